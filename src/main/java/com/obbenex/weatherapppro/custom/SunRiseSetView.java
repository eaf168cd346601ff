/*
 * Draws a dashed half-circle and a yellow sun whose place on it is a fraction from 0 to 1.
 * setSunPercentage stores the clamped fraction and redraws the sun there at once. playSunAnimation
 * then sweeps the drawn position from 0 up to that fraction over 1.5 seconds, so it has to follow
 * a setSunPercentage call to reach the right place.
 */
package com.obbenex.weatherapppro.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The day's arc from sunrise (left) to sunset (right) with the sun on it at the share of the day
 * that has passed.
 */
public class SunRiseSetView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The target fraction. shownPercentage is where onDraw actually puts the sun, and the
     * animation moves only that value.
     */
    private float sunPercentage;
    private float shownPercentage;

    public SunRiseSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        arcPaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        sunPaint.setColor(Color.rgb(255, 193, 7));
    }

    /**
     * Before sunrise the sun stays at the arc's start, after sunset at its end.
     */
    public void setSunPercentage(float percentage) {
        sunPercentage = Math.max(0f, Math.min(1f, percentage));
        shownPercentage = sunPercentage;
        invalidate();
    }

    public float getSunPercentage() {
        return sunPercentage;
    }

    /**
     * Moves the sun from sunrise to its place along the arc.
     */
    public void playSunAnimation() {
        // The sweep always starts from 0 (the arc's left end) and ends at the stored fraction.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, sunPercentage);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownPercentage = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float sunRadius = 8 * getResources().getDisplayMetrics().density;
        // The arc's radius fits within half the width and the full height, minus the sun's radius
        // to leave room for the sun. A view too small for this draws nothing.
        float radius = Math.min(getWidth() / 2f, getHeight()) - sunRadius;
        if (radius <= 0) {
            return;
        }
        // The center sits half a sun radius above the bottom edge, so the arc's two ends lie near
        // the bottom.
        float cx = getWidth() / 2f, cy = getHeight() - sunRadius / 2;
        // A start angle of 180 with a 180-degree sweep draws the upper half, from the left end
        // through the top to the right end.
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 180, 180, false, arcPaint);
        // Fraction 0 gives the angle pi (left end), 0.5 gives pi/2 (top) and 1 gives 0 (right
        // end). The sine is subtracted because screen y grows downward.
        double angle = Math.PI * (1 - shownPercentage);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy - (float) (radius * Math.sin(angle)), sunRadius, sunPaint);
    }
}

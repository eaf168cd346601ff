/*
 * Draws a turbine mast, three blades and a hub, plus an arrow at the top right when the trend is
 * UP. One endless one-second animator acts as a frame clock. Each frame adds the current turning
 * speed times the elapsed play time to the blade angle, so a new wind speed takes effect on the
 * next frame without a restart. start begins the animator only once, and detaching from the window
 * cancels it.
 */
package com.obbenex.weatherapppro.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A wind turbine whose blades turn faster as the wind gets stronger, with an arrow for the wind's
 * trend.
 */
public class WindView extends View {
    /**
     * UP is the only trend; any other value, including null, draws no arrow.
     */
    public enum TrendType {UP}

    /** Degrees a second the blades turn in still air, and what each km/h of wind adds. */
    private static final float BASE_DEGREES_PER_SECOND = 30f;
    /**
     * For example, at 10 km/h the blades turn 30 + 12 × 10 = 150 degrees a second.
     */
    private static final float DEGREES_PER_SECOND_PER_KMH = 12f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only its play time is read, never its animated value. It repeats forever, so the blades keep
     * turning until it is cancelled.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private TrendType trendType;
    private float windSpeed;
    /**
     * Blade rotation in degrees, kept within 360 by the update listener and carried across
     * restarts.
     */
    private float bladeAngle;
    /**
     * Play time at the previous frame. It is reset to 0 on start because the animator's play time
     * starts over then.
     */
    private long lastPlayTime;

    public WindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long playTime = animation.getCurrentPlayTime();
                // Adds the angle for the time since the last frame: at 150 degrees a second with
                // 16 ms between frames, the blades move 2.4 degrees. The modulo keeps the angle
                // below 360.
                bladeAngle = (bladeAngle + getDegreesPerSecond() * (playTime - lastPlayTime) / 1000f) % 360f;
                lastPlayTime = playTime;
                invalidate();
            }
        });
    }

    public void setTrendType(TrendType trendType) {
        this.trendType = trendType;
        invalidate();
    }

    /** In km/h. */
    public void setWindSpeed(float windSpeed) {
        // No redraw is asked for here, since the running animator reads the new speed on its next
        // frame.
        this.windSpeed = windSpeed;
    }

    public float getDegreesPerSecond() {
        // Negative speeds count as still air: −5 km/h gives 30 degrees a second, the same as 0.
        return BASE_DEGREES_PER_SECOND + DEGREES_PER_SECOND_PER_KMH * Math.max(0f, windSpeed);
    }

    /** Starts turning the blades; calling it again keeps them turning. */
    public void start() {
        // Acts only when the animator is not already started, so a second call leaves the angle
        // and the clock as they are.
        if (!animator.isStarted()) {
            lastPlayTime = 0;
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless frame updates once the view leaves the window. A later start resumes
        // from the stored angle with the clock reset.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // The hub sits halfway across and a third of the way down. Each blade reaches 90% of the
        // smaller of those two distances.
        float hubX = getWidth() / 2f, hubY = getHeight() / 3f;
        float bladeLength = Math.min(hubX, hubY) * 0.9f;
        paint.setStrokeWidth(3 * density);
        canvas.drawLine(hubX, hubY, hubX, getHeight(), paint);
        paint.setStrokeWidth(5 * density);
        for (int i = 0; i < 3; i++) {
            // The three blades are 120 degrees apart. Because screen y points down, a growing
            // angle turns them clockwise.
            double angle = Math.toRadians(bladeAngle + i * 120);
            canvas.drawLine(hubX, hubY, hubX + (float) (bladeLength * Math.cos(angle)), hubY + (float) (bladeLength * Math.sin(angle)), paint);
        }
        canvas.drawCircle(hubX, hubY, 4 * density, paint);
        if (trendType == TrendType.UP) {
            // A small triangle pointing up, with its tip 4 dp below the top and 10 dp in from the
            // right edge.
            float x = getWidth() - 10 * density, y = 4 * density, size = 6 * density;
            Path arrow = new Path();
            arrow.moveTo(x, y);
            arrow.lineTo(x + size, y + size);
            arrow.lineTo(x - size, y + size);
            arrow.close();
            canvas.drawPath(arrow, paint);
        }
    }
}

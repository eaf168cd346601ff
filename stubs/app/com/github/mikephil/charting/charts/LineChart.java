/*
 * Stand-in for MPAndroidChart's LineChart (that library is not served by the registries here): a
 * View that keeps its LineData and draws each data set between the left axis' minimum and
 * maximum, revealing it from the left when animated. Touch gestures are not handled.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends View {
    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private float phaseX = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void clearValues() {
        data = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    /** This stand-in takes no touch gestures, so the gesture switches below change nothing. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    /** Reveals the data sets from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, while MPAndroidChart's chart draws its no-data
        // text.
        if (data == null) {
            return;
        }
        RectF bounds = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? data.getYMin() : axisLeft.getAxisMinimum();
        float yMax = Float.isNaN(axisLeft.getAxisMaximum()) ? data.getYMax() : axisLeft.getAxisMaximum();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        if (xAxis.isEnabled()) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
        }
        if (axisLeft.isEnabled()) {
            canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
        }
        // Every data set is scaled to the left axis' range here, while MPAndroidChart plots sets
        // against the axis they depend on. This stub also never draws axis labels, grid lines or
        // the description.
        for (int i = 0; i < data.getDataSetCount(); i++) {
            data.getDataSetByIndex(i).draw(canvas, bounds, yMin, yMax, phaseX);
            if (legend.isEnabled()) {
                paint.setColor(data.getDataSetByIndex(i).getColor());
                paint.setTextSize(12 * getResources().getDisplayMetrics().density);
                canvas.drawText(data.getDataSetByIndex(i).getLabel(), bounds.left, bounds.bottom - i * paint.getTextSize(), paint);
            }
        }
    }
}

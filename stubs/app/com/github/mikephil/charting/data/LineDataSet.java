/*
 * Stand-in for MPAndroidChart's LineDataSet (that library is not served by the registries here):
 * entries in x order and how they are drawn (line, fill, circles, icons and value labels).
 */
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineDataSet implements ILineDataSet {
    private List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;
    private boolean drawCircles = true;
    private boolean drawIcons = true;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);
    private float yMin, yMax;

    public LineDataSet(List<Entry> values, String label) {
        this.label = label;
        setValues(values);
    }

    public void setValues(List<Entry> values) {
        this.values = new ArrayList<>(values);
        calcMinMax();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /** The legend's line width and form size; this stand-in's legend draws the label alone. */
    public void setFormLineWidth(float formLineWidth) {
    }

    public void setFormSize(float formSize) {
    }

    public int getEntryCount() {
        return values.size();
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    @Override
    public void calcMinMax() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (Entry e : values) {
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    @Override
    public void draw(Canvas canvas, RectF bounds, float yMin, float yMax, float phaseX) {
        int count = (int) Math.ceil(values.size() * phaseX);
        // When all values are equal and no axis range is set, this stub draws nothing.
        // MPAndroidChart widens such an empty range by one on each side and draws a flat line.
        if (count < 1 || yMax <= yMin) {
            return;
        }
        float xMin = values.get(0).getX();
        float xRange = Math.max(values.get(values.size() - 1).getX() - xMin, 1f);
        float density = Resources.getSystem().getDisplayMetrics().density;
        float[] px = new float[count], py = new float[count];
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = values.get(i);
            px[i] = bounds.left + (e.getX() - xMin) / xRange * bounds.width();
            py[i] = bounds.bottom - (e.getY() - yMin) / (yMax - yMin) * bounds.height();
            if (i == 0) {
                line.moveTo(px[i], py[i]);
            } else {
                line.lineTo(px[i], py[i]);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(px[count - 1], bounds.bottom);
            fill.lineTo(px[0], bounds.bottom);
            fill.close();
            if (fillDrawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                fillDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
                fillDrawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setColor(fillColor);
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth * density);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(valueTextSize * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            if (drawCircles) {
                paint.setColor(color);
                canvas.drawCircle(px[i], py[i], 4 * density, paint);
            }
            Drawable icon = values.get(i).getIcon();
            if (drawIcons && icon != null) {
                int half = (int) (8 * density);
                icon.setBounds((int) px[i] - half, (int) py[i] - half, (int) px[i] + half, (int) py[i] + half);
                icon.draw(canvas);
            }
            paint.setColor(valueTextColor);
            canvas.drawText(String.format(Locale.US, "%.1f", values.get(i).getY()), px[i], py[i] - 6 * density, paint);
        }
    }
}

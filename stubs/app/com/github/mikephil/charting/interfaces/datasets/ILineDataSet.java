/*
 * Stand-in for MPAndroidChart's ILineDataSet (that library is not served by the registries here).
 */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface ILineDataSet {
    String getLabel();

    int getColor();

    float getYMin();

    float getYMax();

    void calcMinMax();

    /**
     * Draws the set into bounds, yMin at the bottom and yMax at the top; phaseX is the share of
     * the entries drawn, from the left.
     */
    void draw(Canvas canvas, RectF bounds, float yMin, float yMax, float phaseX);
}

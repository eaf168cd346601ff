/*
 * Stand-in for MPAndroidChart's YAxis (that library is not served by the registries here): the
 * value range the chart draws between; NaN until set, and the data's own range is used then.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}

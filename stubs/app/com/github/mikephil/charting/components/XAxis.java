/*
 * Stand-in for MPAndroidChart's XAxis (that library is not served by the registries here).
 */
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    /** This stand-in draws no grid lines. */
    public void setDrawGridLines(boolean drawGridLines) {
    }
}

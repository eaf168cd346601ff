/*
 * Stand-in for MPAndroidChart's XAxis (that library is not served by the registries here).
 */
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    private boolean drawGridLines = true;

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }
}

/*
 * Stand-in for MPAndroidChart's ComponentBase (that library is not served by the registries
 * here): a part of a chart that can be switched off; also the chart's description and legend.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

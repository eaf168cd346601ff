/*
 * An immutable pair of a display name and a selected flag, both fixed when the object is
 * constructed.
 */
package com.obbenex.weatherapppro.ui;

public class DrawerItemModel {
    private final String name;
    private final boolean selected;

    public DrawerItemModel(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}

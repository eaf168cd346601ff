package com.obbenex.weatherapppro.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbenex.weatherapppro.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the saved places and the widgets' places as JSON in SharedPreferences, each with its
 * last forecast, so cached forecasts survive a restart.
 */
public class LocationUtil {
    private static final String PREFERENCES = "locations";
    private static final String SAVED_LOCATIONS = "savedLocations";
    private static final String WIDGET_LOCATIONS = "widgetLocations";

    /**
     * The current location first, then the others in the order they were added.
     */
    public static List<Location> getSavedLocations(Context context) {
        return read(context, SAVED_LOCATIONS);
    }

    /**
     * Replaces the saved place equal to this one, or adds it: a current one at the front, any
     * other at the end.
     */
    public static void saveLocation(Location location, Context context) {
        List<Location> locations = read(context, SAVED_LOCATIONS);
        int index = locations.indexOf(location);
        if (index >= 0) {
            locations.set(index, location);
        } else if (location.isCurrent()) {
            locations.add(0, location);
        } else {
            locations.add(location);
        }
        write(context, SAVED_LOCATIONS, locations);
    }

    public static void removeLocation(Location location, Context context) {
        List<Location> locations = read(context, SAVED_LOCATIONS);
        locations.remove(location);
        write(context, SAVED_LOCATIONS, locations);
    }

    public static ArrayList<Location> getSavedWidgetLocations(Context context) {
        return read(context, WIDGET_LOCATIONS);
    }

    /**
     * Replaces the place saved for the same widget, or adds it.
     */
    public static void saveWidgetLocation(Location location, Context context) {
        ArrayList<Location> locations = read(context, WIDGET_LOCATIONS);
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).getWidgetId() == location.getWidgetId()) {
                locations.set(i, location);
                write(context, WIDGET_LOCATIONS, locations);
                return;
            }
        }
        locations.add(location);
        write(context, WIDGET_LOCATIONS, locations);
    }

    public static void removeWidgetLocation(Context context, int widgetId) {
        ArrayList<Location> locations = read(context, WIDGET_LOCATIONS);
        for (int i = locations.size() - 1; i >= 0; i--) {
            if (locations.get(i).getWidgetId() == widgetId) {
                locations.remove(i);
            }
        }
        write(context, WIDGET_LOCATIONS, locations);
    }

    private static ArrayList<Location> read(Context context, String key) {
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
        ArrayList<Location> locations = new Gson().fromJson(json, new TypeToken<ArrayList<Location>>() {
        }.getType());
        return locations != null ? locations : new ArrayList<Location>();
    }

    private static void write(Context context, String key, List<Location> locations) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(key, new Gson().toJson(locations)).commit();
    }
}

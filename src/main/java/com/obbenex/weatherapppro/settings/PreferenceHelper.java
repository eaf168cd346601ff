/*
 * Wraps the default SharedPreferences in one process-wide instance created by init. getInstance
 * returns null until init has run, so init must come first, as it does in
 * WeatherApplication.onCreate. A second init replaces the instance.
 */
package com.obbenex.weatherapppro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences, reachable without a Context once the Application has
 * called init.
 */
public class PreferenceHelper {
    private static PreferenceHelper instance;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        // Keeps the application context, so an activity passed in is not held.
        instance = new PreferenceHelper(context.getApplicationContext());
    }

    public static PreferenceHelper getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        // commit writes the value synchronously before returning.
        preferences.edit().putBoolean(key, value).commit();
    }
}

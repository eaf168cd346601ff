/*
 * Sets up the shared PreferenceHelper when the process starts, so that later getInstance calls
 * find it.
 */
package com.obbenex.weatherapppro;

import android.app.Application;

import com.obbenex.weatherapppro.settings.PreferenceHelper;

public class WeatherApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHelper.init(this);
    }
}

/*
 * Checks a cold start end to end in Robolectric. A place is saved with coordinates but no
 * forecast. The launcher intent must resolve to SplashActivity, the splash must start
 * MainActivity, and the main screen must fetch a forecast for the place and show its name,
 * temperature and summary.
 */
package com.obbenex.weatherapppro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.obbenex.weatherapppro.data.LocationUtil;
import com.obbenex.weatherapppro.model.Location;
import com.obbenex.weatherapppro.ui.MainActivity;
import com.obbenex.weatherapppro.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensMainScreenWithTheSavedPlacesForecast() throws Exception {
        // The forecast service is started before any activity is built, because the main screen
        // requests the missing forecast as soon as it starts.
        Phone.startForecastService();
        Location berlin = new Location("Berlin");
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.40);
        // The place is saved without a forecast, so the wait below passes only after the app has
        // fetched and stored one.
        LocationUtil.saveLocation(berlin, Phone.app());

        Intent launch = Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The splash screen's start of MainActivity is only recorded, so the recorded intent is
        // replayed here to build the main screen with the same extras.
        Intent next = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        // The fetch runs asynchronously, so the test polls the saved place instead of reading it
        // at once.
        Phone.waitUntil(() -> LocationUtil.getSavedLocations(Phone.app()).get(0).getWeatherResponse() != null);
        WeatherResponse forecast = LocationUtil.getSavedLocations(Phone.app()).get(0).getWeatherResponse();
        assertEquals("Etc/GMT-1", forecast.getTimezone());
        assertEquals("Berlin", ((TextView) main.findViewById(R.id.tvToolbarTitle)).getText().toString());
        // The temperature is shown rounded and followed by a degree sign, e.g. 12.6 shows as
        // "13°".
        assertEquals(Math.round(forecast.getCurrently().getTemperature()) + "\u00B0",
                ((TextView) main.findViewById(R.id.temp)).getText().toString());
        assertEquals(forecast.getCurrently().getSummary(), ((TextView) main.findViewById(R.id.summary)).getText().toString());
    }
}

/*
 * Tests one place's forecast page (LocationFragment) inside MainActivity. One test checks each
 * rendered field against the stored forecast, and one checks that the refreshData broadcast
 * redraws with new units and weather. Another covers pull-to-refresh: a fresh forecast is redrawn,
 * an old one is fetched, a failure shows a snackbar, the spinner always stops, and a fetch started
 * before the activity is destroyed still completes. The last test opens the hourly details screen.
 * Helpers build forecasts with chosen precipitation from the test server's raw maps, and the pull
 * helper calls the page's refresh listener.
 */
package com.obbenex.weatherapppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.obbenex.weatherapppro.custom.SunRiseSetView;
import com.obbenex.weatherapppro.custom.WindView;
import com.obbenex.weatherapppro.data.LocationUtil;
import com.obbenex.weatherapppro.model.Location;
import com.obbenex.weatherapppro.ui.LocationFragment;
import com.obbenex.weatherapppro.ui.MainActivity;
import com.obbenex.weatherapppro.ui.ViewUtil;
import com.obbenex.weatherapppro.ui.WeatherMoreDetails;
import com.yalantis.phoenix.PullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import forecast.ForecastServer;

@RunWith(RobolectricTestRunner.class)
public class ForecastPageTest {
    @Before
    public void startService() throws Exception {
        // Runs before every test so that any page can fetch a forecast.
        Phone.startForecastService();
    }

    @After
    public void deviceTimeZone() {
        // Setting null returns to the JVM's own default zone, so a zone set in one test does not
        // leak into the next.
        TimeZone.setDefault(null);
    }

    private static View page(MainActivity main, int index) {
        // The test takes the container's child at an index as the page at that index.
        return ((ViewGroup) main.findViewById(R.id.container)).getChildAt(index);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static WeatherResponse withPrecipitation(double intensity) {
        Map<String, Object> forecast = ForecastServer.forecast(52.52, 13.40, System.currentTimeMillis() / 1000);
        Map<String, Object> currently = (Map<String, Object>) forecast.get("currently");
        // Only the current conditions change: probability 0.8 and type rain, with the given
        // intensity; 0 is stored as an Integer and other values as a Double.
        currently.put("precipIntensity", intensity == 0 ? (Object) 0 : (Object) intensity);
        currently.put("precipProbability", 0.8);
        currently.put("precipType", "rain");
        return Phone.read(forecast);
    }

    private static void saveWithPrecipitation(String name, double intensity) {
        Location location = new Location(name);
        location.setWeatherResponse(withPrecipitation(intensity));
        // The place is saved with its forecast already present and no coordinates set.
        LocationUtil.saveLocation(location, Phone.app());
    }

    @Test
    public void aPageShowsThePlacesForecast() throws Exception {
        saveWithPrecipitation("Berlin", 0.5);
        saveWithPrecipitation("Potsdam", 0);
        // The device zone differs from the forecast's, so any text formatted in the device zone
        // instead of the place's zone would fail the time and day checks.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(main, 0);
        WeatherResponse forecast = Phone.saved().get(0).getWeatherResponse();
        DataPoint now = forecast.getCurrently();
        DataPoint today = forecast.getDaily().getData().get(0);

        assertEquals(Math.round(now.getTemperature()) + "\u00B0", text(page, R.id.temp));
        // With no preference stored, the page shows Celsius and km/h.
        assertEquals("C", text(page, R.id.tempUnit));
        assertEquals(ViewUtil.getPercentValue(now.getHumidity()), text(page, R.id.humidity));
        assertEquals(Math.round(Double.parseDouble(now.getWindSpeed())) + " kmph", text(page, R.id.wind2));
        assertEquals("Rain", text(page, R.id.precipitation_type));
        assertEquals("80%", text(page, R.id.precipitation));
        // Potsdam has zero intensity, so its page shows no type even though the probability is
        // 0.8.
        assertEquals("", text(page(main, 1), R.id.precipitation_type));
        assertEquals(Math.round(today.getTemperatureMax()) + "\u00B0", text(page, R.id.max_temp));
        assertEquals(ViewUtil.getFormattedTime(today.getSunriseTime(), forecast.getTimezone(), true), text(page, R.id.sunrise));

        RecyclerView hourly = page.findViewById(R.id.hourly);
        assertEquals(forecast.getHourly().getData().size(), hourly.getAdapter().getItemCount());
        assertEquals(ViewUtil.getFormattedTimeForHourlyList(forecast.getHourly().getData().get(0).getTime() * 1000, forecast.getTimezone(), true),
                ((TextView) hourly.getChildAt(0).findViewById(R.id.tvTime)).getText().toString());
        LineChart chart = page.findViewById(R.id.chart1);
        assertEquals(forecast.getHourly().getData().size(), ((LineDataSet) chart.getData().getDataSetByIndex(0)).getEntryCount());
        // The left axis is given 2 units of headroom above the highest plotted value.
        assertEquals(chart.getData().getYMax() + 2, chart.getAxisLeft().getAxisMaximum(), 0);
        RecyclerView daily = page.findViewById(R.id.daily);
        // The daily list has 7 rows, and its first row shows the day at index 1, so today is
        // skipped; day names use the place's zone.
        assertEquals(7, daily.getAdapter().getItemCount());
        SimpleDateFormat dayName = new SimpleDateFormat("EEE");
        dayName.setTimeZone(TimeZone.getTimeZone(forecast.getTimezone()));
        assertEquals(dayName.format(new Date(forecast.getDaily().getData().get(1).getTime() * 1000L)),
                ((TextView) daily.getChildAt(0).findViewById(R.id.tvDay)).getText().toString());
        assertEquals(7, ((RecyclerView) page.findViewById(R.id.dailyChart)).getAdapter().getItemCount());
        float sun = ViewUtil.calculateSunRiseSunSetPercentage(today.getSunriseTime(), today.getSunsetTime(), forecast.getTimezone());
        // The sun position is clamped to the range 0 to 1; e.g. a raw 1.3 after sunset shows as 1.
        assertEquals(Math.max(0, Math.min(1, sun)), ((SunRiseSetView) page.findViewById(R.id.sunrise_graph)).getSunPercentage(), 0.01);
        // The wind view spins at 30 + 12 × wind speed degrees per second; e.g. speed 5 gives 90.
        assertEquals(30 + 12 * Float.parseFloat(now.getWindSpeed()), ((WindView) page.findViewById(R.id.windview)).getDegreesPerSecond(), 0.01);
    }

    @Test
    public void pullToRefreshRedrawsOrFetchesAndAlwaysStopsTheSpinner() throws Exception {
        Phone.save("Berlin", 52.52, 13.40, 0);
        // A latitude of 95 lies outside -90 to 90, and the test expects every fetch for this place
        // to fail until the latitude is changed.
        Phone.save("Nowhere", 95, 0, 0);
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("isNotificationEnabled", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        PullToRefreshView pull = page(main, 0).findViewById(R.id.pull_to_refresh);
        PullToRefreshView failing = page(main, 1).findViewById(R.id.pull_to_refresh);

        // Berlin's forecast is fresh, so the pull only redraws, the spinner stops at once, and the
        // enabled notification is posted.
        pull(pull);
        assertFalse(pull.isRefreshing());
        assertEquals(1, shadowOf(main.getSystemService(android.app.NotificationManager.class)).size());

        for (LocationFragment fragment : new LocationFragment[]{fragment(main, 0), fragment(main, 1)}) {
            Location location = ReflectionHelpers.getField(fragment, "mLocation");
            // Both pages' place objects get a forecast 90 units old, so the next pull must fetch
            // instead of redraw.
            location.setWeatherResponse(Phone.forecast(52.52, 13.40, 90));
        }
        long old = ((Location) ReflectionHelpers.getField(fragment(main, 0), "mLocation")).getWeatherResponse().getCurrently().getTime();
        pull(pull);
        Phone.waitUntil(() -> !pull.isRefreshing());
        // The fetched forecast replaces the saved one at index 0.
        assertTrue(Phone.saved().get(0).getWeatherResponse().getCurrently().getTime() > old);

        pull(failing);
        Phone.waitUntil(() -> !failing.isRefreshing());
        // The failed fetch still stops the spinner and shows the no-forecast snackbar.
        Phone.waitUntil(() -> main.getString(R.string.no_forecast).equals(Phone.text(main, android.support.design.R.id.snackbar_text)));

        Location nowhere = ReflectionHelpers.getField(fragment(main, 1), "mLocation");
        // With no forecast and a valid latitude, the pull fetches, and the result is saved at
        // index 1.
        nowhere.setWeatherResponse(null);
        nowhere.setLatitude(52.52);
        pull(failing);
        Phone.waitUntil(() -> !failing.isRefreshing());
        assertNotNull(Phone.saved().get(1).getWeatherResponse());

        Location berlin = ReflectionHelpers.getField(fragment(main, 0), "mLocation");
        berlin.setWeatherResponse(Phone.forecast(52.52, 13.40, 120));
        long stale = berlin.getWeatherResponse().getCurrently().getTime();
        pull(pull);
        // The activity is destroyed while the fetch is in flight, and the place object must still
        // receive the newer forecast.
        controller.pause().stop().destroy();
        Phone.waitUntil(() -> berlin.getWeatherResponse().getCurrently().getTime() > stale);
    }

    private static LocationFragment fragment(MainActivity main, int index) {
        return (LocationFragment) main.getSupportFragmentManager().getFragments().get(index);
    }

    private static void pull(PullToRefreshView view) {
        // The spinner is set first and the private listener is called directly, as a real pull
        // would do.
        view.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view, "mListener")).onRefresh();
    }

    @Test
    public void theRefreshBroadcastRedrawsInTheNewUnitsAndWeather() throws Exception {
        saveWithPrecipitation("Berlin", 0.5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The preference is changed after start, so only the broadcast below can bring Fahrenheit
        // to the page.
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("isCelsius", false).commit();
        Location berlin = ReflectionHelpers.getField(fragment(main, 0), "mLocation");
        berlin.setWeatherResponse(withPrecipitation(0));
        main.sendBroadcast(new Intent("refreshData"));
        Phone.waitUntil(() -> true);
        double celsius = berlin.getWeatherResponse().getCurrently().getTemperature();
        // The forecast stays in Celsius; ViewUtil converts it for display.
        assertEquals(ViewUtil.getCelciusFerenhitPref(celsius, false) + "\u00B0", text(page(main, 0), R.id.temp));
        assertEquals("F", text(page(main, 0), R.id.tempUnit));
        assertEquals("", text(page(main, 0), R.id.precipitation_type));
        // After the redraw with zero intensity, both the type and the percentage are blank.
        assertEquals("", text(page(main, 0), R.id.precipitation));
    }

    @Test
    public void moreDetailsListsTheHoursOfThatPlace() throws Exception {
        Location berlin = Phone.save("Berlin", 52.52, 13.40, 0);
        berlin.setAddressLoc("Berlin, Germany");
        // The place is saved again so that the stored copy has the address shown as the details
        // subtitle.
        LocationUtil.saveLocation(berlin, Phone.app());
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("isKmPerHour", false)
                .putBoolean("is12HrFormat", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main, 0).findViewById(R.id.hourlyMore).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();

        ActivityController<WeatherMoreDetails> controller = Robolectric.buildActivity(WeatherMoreDetails.class, details).setup();
        WeatherMoreDetails screen = controller.get();
        assertEquals("Berlin", Phone.text(screen, R.id.tvToolbarTitle));
        assertEquals("Berlin, Germany", Phone.text(screen, R.id.tvToolbarSubTitle));
        RecyclerView hours = screen.findViewById(R.id.hourly);
        DataPoint first = berlin.getWeatherResponse().getHourly().getData().get(0);
        assertEquals(berlin.getWeatherResponse().getHourly().getData().size(), hours.getAdapter().getItemCount());
        assertEquals(ViewUtil.getKmpMphSpeed(Double.parseDouble(first.getWindSpeed()), false) + " mph",
                ((TextView) hours.getChildAt(0).findViewById(R.id.wind2)).getText().toString());
        // Hourly times on the details screen are in the place's zone and 24-hour format.
        assertEquals(ViewUtil.getFormattedTime(first.getTime() * 1000, berlin.getWeatherResponse().getTimezone(), false),
                ((TextView) hours.getChildAt(0).findViewById(R.id.tvTime)).getText().toString());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        // The home button finishes the details screen.
        assertTrue(screen.isFinishing());

        ((Location) ReflectionHelpers.getField(fragment(main, 0), "mLocation")).setWeatherResponse(null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request and the screen opened before
        }
        page(main, 0).findViewById(R.id.hourlyMore).performClick();
        // A page without a forecast opens nothing from the hourly "more" button.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

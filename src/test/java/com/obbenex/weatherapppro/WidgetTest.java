/*
 * Robolectric tests of the home-screen widget. Widgets are created through ShadowAppWidgetManager.
 * The configure activity is driven by clicks on its list of saved places or by the result of its
 * place picker. SimpleWidgetProvider's update, click and delete handling is checked against the
 * view drawn for each widget id. Every test first starts the local forecast server and stores
 * places through LocationUtil, whose saved and widget lists the assertions read back.
 */
package com.obbenex.weatherapppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.obbenex.weatherapppro.data.LocationUtil;
import com.obbenex.weatherapppro.model.Location;
import com.obbenex.weatherapppro.ui.SplashActivity;
import com.obbenex.weatherapppro.widget.NewAppWidgetConfigureActivity;
import com.obbenex.weatherapppro.widget.SimpleWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Shadow of the app's AppWidgetManager: createWidget returns a new widget id and getViewFor
     * gives the view last drawn for an id.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Phone.app()));

    @Before
    public void startService() throws Exception {
        Phone.startForecastService();
    }

    private int placeWidget() {
        return widgets.createWidget(SimpleWidgetProvider.class, R.layout.new_app_widget);
    }

    /**
     * A null widgetId leaves the extra out, so the activity sees a configure request with no
     * widget; setup() runs create, start and resume before the test touches the screen.
     */
    private static NewAppWidgetConfigureActivity configure(Integer widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        if (widgetId != null) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        return Robolectric.buildActivity(NewAppWidgetConfigureActivity.class, intent).setup().get();
    }

    /**
     * Reads the text of one view in the widget's drawn layout, which is whatever the provider or
     * configure activity last applied to that id.
     */
    private String shown(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void aSavedPlaceConfiguresTheWidgetFetchingAnOldForecastFirst() throws Exception {
        // Forecast ages: Berlin's is fresh (0 minutes), Oslo's is 90 minutes old and Nowhere has
        // none because its age is negative; Nowhere's latitude of 95 lies outside the valid range
        // of ±90.
        Location berlin = Phone.save("Berlin", 52.52, 13.40, 0);
        Phone.save("Oslo", 59.91, 10.75, 90);
        Phone.save("Nowhere", 95, 0, -1);
        int first = placeWidget(), second = placeWidget(), third = placeWidget();

        NewAppWidgetConfigureActivity screen = configure(first);
        RecyclerView rows = screen.findViewById(R.id.recManageLocations);
        // The clicks below assume the rows follow save order: row 0 is Berlin, row 1 is Oslo, row
        // 2 is Nowhere.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(0).performClick();
        // Berlin's fresh forecast lets the click finish at once, so the result and the widget
        // texts are checked without waiting.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(first, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Berlin", shown(first, R.id.location));
        // Math.round gives a long, so a temperature of 21.6 is expected as "22°".
        assertEquals(Math.round(berlin.getWeatherResponse().getCurrently().getTemperature()) + "\u00B0", shown(first, R.id.temp));

        NewAppWidgetConfigureActivity oslo = configure(second);
        ((RecyclerView) oslo.findViewById(R.id.recManageLocations)).getChildAt(1).performClick();
        // Oslo's forecast is 90 minutes old, so the screen finishes only after a new fetch, and
        // the test polls for that.
        Phone.waitUntil(oslo::isFinishing);
        assertEquals("Oslo", shown(second, R.id.location));

        NewAppWidgetConfigureActivity nowhere = configure(third);
        ((RecyclerView) nowhere.findViewById(R.id.recManageLocations)).getChildAt(2).performClick();
        // The test expects no forecast for Nowhere: a no_forecast toast appears, the screen stays
        // open and its result stays RESULT_CANCELED.
        Phone.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(nowhere.getString(R.string.no_forecast), ShadowToast.getTextOfLatestToast());
        assertFalse(nowhere.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nowhere).getResultCode());
    }

    @Test
    public void aSearchedPlaceConfiguresTheWidgetAndNoWidgetIdCancels() throws Exception {
        // Without a widget id the configure screen finishes itself as soon as it opens.
        assertTrue(configure(null).isFinishing());

        int widget = placeWidget();
        // The location permission is granted before the screen opens. receiveResult then hands the
        // picker's answer (Madrid, 40.42, -3.70) to the activity's onActivityResult.
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NewAppWidgetConfigureActivity screen = configure(widget);
        screen.findViewById(R.id.linSelectLocation).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PlaceAutocomplete.EXTRA_NAME, "Madrid")
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 40.42).putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, -3.70));
        Phone.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Madrid must be stored as the first widget place and linked to this widget's id.
        assertEquals(widget, LocationUtil.getSavedWidgetLocations(Phone.app()).get(0).getWidgetId());
        assertEquals("Madrid", shown(widget, R.id.location));
    }

    /**
     * Binds a place to a widget id and stores it with a forecast of the given age through
     * saveWidgetLocation. This list is separate from the list that Phone.save fills.
     */
    private static Location widgetPlace(String name, double latitude, double longitude, int widgetId, long ageMinutes) {
        Location location = new Location(name);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setWidgetId(widgetId);
        location.setWeatherResponse(Phone.forecast(latitude, longitude, ageMinutes));
        LocationUtil.saveWidgetLocation(location, Phone.app());
        return location;
    }

    @Test
    public void updatesFetchOldForecastsAndDrawOnlyConfiguredWidgets() throws Exception {
        int configured = placeWidget(), unconfigured = placeWidget(), berlin = placeWidget();
        Phone.save("Oslo", 59.91, 10.75, 120);
        Phone.save("Berlin", 52.52, 13.40, -1);
        // old is the time of the Oslo widget's 60-minute-old forecast. The update counts as done
        // only once the first widget place holds a forecast with a later time.
        long old = widgetPlace("Oslo", 59.91, 10.75, configured, 60).getWeatherResponse().getCurrently().getTime();
        widgetPlace("Berlin", 52.52, 13.40, berlin, 0);

        new SimpleWidgetProvider().onUpdate(Phone.app(), AppWidgetManager.getInstance(Phone.app()), new int[]{configured, unconfigured, berlin});
        Phone.waitUntil(() -> LocationUtil.getSavedWidgetLocations(Phone.app()).get(0).getWeatherResponse().getCurrently().getTime() > old);
        assertEquals("Oslo", shown(configured, R.id.location));
        // No widget place has the unconfigured id, so the test expects its location text to stay
        // empty.
        assertEquals("", shown(unconfigured, R.id.location));
        assertEquals("Berlin", shown(berlin, R.id.location));

        // Broadcasts are cleared first so that get(0) is the one sent by the refresh click.
        shadowOf(Phone.app()).clearBroadcastIntents();
        widgets.getViewFor(configured).findViewById(R.id.ivActionRefreshButton).performClick();
        Intent refresh = shadowOf(Phone.app()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction());
        assertEquals(configured, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        // Clicking the widget body is expected to start SplashActivity.
        widgets.getViewFor(configured).findViewById(R.id.linWidget).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());

        // Deleting the configured widget removes its widget place and leaves only Berlin's, hence
        // the size of 1.
        new SimpleWidgetProvider().onReceive(Phone.app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, configured));
        assertEquals(1, LocationUtil.getSavedWidgetLocations(Phone.app()).size());
    }
}

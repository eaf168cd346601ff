/*
 * Tests the main screen's handling of saved places. Pages follow the saved order, and only old or
 * missing forecasts are fetched. The device's place is added as a current first page. Refused
 * permission, no location fix, no network and a failed request each show their panel. Further
 * tests cover the place picker, deleting the shown page, the manage screen's deletions and the
 * background chosen for the shown page. Phone.save's last argument sets how old the saved forecast
 * is, and -1 leaves the place without one, as the waits for a non-null response show.
 */
package com.obbenex.weatherapppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.obbenex.weatherapppro.data.LocationUtil;
import com.obbenex.weatherapppro.model.Location;
import com.obbenex.weatherapppro.ui.MainActivity;
import com.obbenex.weatherapppro.ui.ManageLocations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import forecast.ForecastServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void startService() throws Exception {
        Phone.startForecastService();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static long time(Location location) {
        return location.getWeatherResponse().getCurrently().getTime();
    }

    @Test
    public void savedPlacesArePagedInOrderAndOnlyOldForecastsAreFetched() throws Exception {
        // The test expects Berlin, at 30, to keep its forecast, Oslo, at 61, to be fetched again,
        // and Rome to get its first forecast.
        long recent = time(Phone.save("Berlin", 52.52, 13.40, 30));
        long old = time(Phone.save("Oslo", 59.91, 10.75, 61));
        Phone.save("Rome", 41.90, 12.50, -1);
        MainActivity main = start();

        ViewPager pager = main.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Oslo", pager.getAdapter().getPageTitle(1));
        // The toolbar shows the first page's name on start.
        assertEquals("Berlin", Phone.text(main, R.id.tvToolbarTitle));
        Phone.waitUntil(() -> Phone.saved().get(2).getWeatherResponse() != null && time(Phone.saved().get(1)) > old);
        // Berlin's forecast time is unchanged, so it was not fetched again.
        assertEquals(recent, time(Phone.saved().get(0)));
    }

    @Test
    public void theDevicesPlaceBecomesTheFirstPage() throws Exception {
        Phone.save("Berlin", 52.52, 13.40, 0);
        // The device's place has a name, an empty second part and a country; the expected address
        // leaves out the empty part.
        Phone.locate(48.8566, 2.3522, "Paris", "", "France");
        MainActivity main = start();

        Phone.waitUntil(() -> Phone.saved().size() == 2 && Phone.saved().get(0).getWeatherResponse() != null);
        Location paris = Phone.saved().get(0);
        // The device's place is saved first, ahead of the place that was already saved, and is
        // marked current.
        assertTrue(paris.isCurrent());
        assertEquals("Paris", paris.getName());
        assertEquals("Paris, France", paris.getAddressLoc());
        assertEquals("Paris", ((ViewPager) main.findViewById(R.id.container)).getAdapter().getPageTitle(0));

        // With no name, the place's name becomes its coordinates to four decimals, "45.5000,
        // 1.2500"; the count reaching 3 shows the older current place is kept.
        Phone.locate(45.5, 1.25, null, "Nouvelle-Aquitaine", "France");
        start();
        Phone.waitUntil(() -> Phone.saved().size() == 3);
        assertEquals("45.5000, 1.2500", Phone.saved().get(0).getName());
        assertEquals("Nouvelle-Aquitaine, France", Phone.saved().get(0).getAddressLoc());
    }

    @Test
    public void refusedPermissionOrNoFixShowsItsPanel() throws Exception {
        MainActivity main = start();
        assertEquals(4397, shadowOf(main).getLastRequestedPermission().requestCode);
        // A refused location permission shows the data-not-found panel with the permission text.
        main.onRequestPermissionsResult(4397, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, main.findViewById(R.id.linDataNotFound).getVisibility());
        assertEquals(main.getString(R.string.permission_location_denied), Phone.text(main, R.id.tvNotFound));

        shadowOf(Phone.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted, but no device location was set, so the no-location text appears.
        MainActivity withoutFix = start();
        Phone.waitUntil(() -> withoutFix.findViewById(R.id.linDataNotFound).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_device_location), Phone.text(withoutFix, R.id.tvNotFound));
    }

    @Test
    public void aPickedPlaceIsAddedOnce() throws Exception {
        Phone.save("Berlin", 52.52, 13.40, 0);
        MainActivity main = start();
        // The picker is opened for a result, and its reply is fed back through receiveResult.
        main.addLocation((View) null);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4398, picker.requestCode);
        Intent madrid = new Intent().putExtra(PlaceAutocomplete.EXTRA_NAME, "Madrid")
                .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, "Madrid, Spain")
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 40.42).putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, -3.70);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, madrid);

        ViewPager pager = main.findViewById(R.id.container);
        // The new place is appended and becomes the shown page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Madrid", Phone.text(main, R.id.tvToolbarTitle));
        Phone.waitUntil(() -> Phone.saved().size() == 2 && Phone.saved().get(1).getWeatherResponse() != null);
        assertEquals("Madrid, Spain", Phone.saved().get(1).getAddressLoc());

        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, madrid.putExtra(PlaceAutocomplete.EXTRA_NAME, "MADRID"));
        shadowOf(main).receiveResult(picker.intent, PlaceAutocomplete.RESULT_ERROR, new Intent());
        // Neither the same place under an upper-case name nor an error result adds a page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, Phone.saved().size());
    }

    @Test
    public void deleteRemovesTheShownPlaceButNeverTheCurrentOne() throws Exception {
        Location here = new Location("Paris");
        here.setCurrent(true);
        here.setWeatherResponse(Phone.forecast(48.86, 2.35, 0));
        LocationUtil.saveLocation(here, Phone.app());
        Phone.save("Oslo", 59.91, 10.75, 0);
        MainActivity main = start();
        ViewPager pager = main.findViewById(R.id.container);

        // The current place hides the delete button, and a delete call still only shows the
        // cannot-delete snackbar.
        assertEquals(View.GONE, main.findViewById(R.id.ivDeleteLocation).getVisibility());
        main.deleteLocation(null);
        Phone.waitUntil(() -> main.getString(R.string.cannot_delete_location).equals(
                Phone.text(main, android.support.design.R.id.snackbar_text)));

        pager.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivDeleteLocation).getVisibility());
        main.deleteLocation(null);
        assertEquals(1, pager.getAdapter().getCount());
        // Deleting Oslo removes both its page and its saved entry, and the pager falls back to
        // Paris.
        assertEquals(1, Phone.saved().size());
        assertEquals("Paris", Phone.text(main, R.id.tvToolbarTitle));
    }

    @Test
    public void manageLocationsDeletesARowAndTheMainScreenReloads() throws Exception {
        Phone.save("Berlin", 52.52, 13.40, 0);
        Phone.save("Oslo", 59.91, 10.75, 0);
        MainActivity main = start();
        main.findViewById(R.id.linManageLocation).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4399, request.requestCode);

        ManageLocations manage = Robolectric.buildActivity(ManageLocations.class, request.intent).setup().get();
        RecyclerView rows = manage.findViewById(R.id.recManageLocations);
        assertEquals(2, rows.getChildCount());
        // The manage screen stores the deletion immediately.
        rows.getChildAt(1).findViewById(R.id.ivDeleteLocation).performClick();
        assertEquals(1, Phone.saved().size());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // Even a cancelled result makes the main screen reload its pages from storage.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getAdapter().getCount());
    }

    @Test
    public void offlineShowsTheNoInternetPanelAndRequestsNothing() throws Exception {
        // No active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long old = time(Phone.save("Berlin", 52.52, 13.40, 120));
        MainActivity offline = start();
        assertEquals(offline.getString(R.string.no_internet), Phone.text(offline, R.id.tvNotFound));
        // Offline, the pager is hidden behind the no-internet panel.
        assertEquals(View.GONE, offline.findViewById(R.id.container).getVisibility());
        Thread.sleep(300); // time for a request that must not be made
        Phone.waitUntil(() -> true);
        // The old forecast is left untouched, so no request was sent.
        assertEquals(old, time(Phone.saved().get(0)));
    }

    @Test
    public void aFailedRequestShowsTheNoForecastPanel() throws Exception {
        // The out-of-range latitude makes the fetch fail, which shows the no-forecast panel.
        Phone.save("Nowhere", 95, 0, -1);
        MainActivity main = start();
        Phone.waitUntil(() -> main.findViewById(R.id.linDataNotFound).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_forecast), Phone.text(main, R.id.tvNotFound));
    }

    @Test
    public void theShownPageSetsTitleBackgroundAndDeleteButton() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Berlin's sunrise was an hour ago and its sunset is an hour away, so it is day there;
        // both times for Oslo are past, so it is night.
        saveWith("Berlin", "snow", now - 3600, now + 3600);
        saveWith("Oslo", "rain", now - 36000, now - 7200);
        MainActivity main = start();
        ImageView background = main.findViewById(R.id.main_content);
        // The background comes from the shown page's icon and day or night, here snow by day.
        assertEquals(R.drawable.snow_day, shadowOf(background.getDrawable()).getCreatedFromResId());

        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1, false);
        assertEquals("Oslo", Phone.text(main, R.id.tvToolbarTitle));
        assertEquals(R.drawable.rain_night, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivDeleteLocation).getVisibility());
    }

    @SuppressWarnings("unchecked")
    private static void saveWith(String name, String icon, long sunrise, long sunset) {
        // Only the current icon and today's sunrise and sunset are changed in the raw map before
        // it is parsed and saved.
        Map<String, Object> forecast = ForecastServer.forecast(50, 10, System.currentTimeMillis() / 1000);
        ((Map<String, Object>) forecast.get("currently")).put("icon", icon);
        Map<String, Object> today = ((List<Map<String, Object>>) ((Map<String, Object>) forecast.get("daily")).get("data")).get(0);
        today.put("sunriseTime", sunrise);
        today.put("sunsetTime", sunset);
        Location location = new Location(name);
        location.setWeatherResponse(Phone.read(forecast));
        LocationUtil.saveLocation(location, Phone.app());
    }
}

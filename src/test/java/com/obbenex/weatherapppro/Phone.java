package com.obbenex.weatherapppro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.obbenex.weatherapppro.data.LocationUtil;
import com.obbenex.weatherapppro.model.Location;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import forecast.ForecastServer;

/** Plays the phone's part for the app: network, forecast service, location and geocoder. */
public final class Phone {
    private static ForecastServer server;

    /** Starts the forecast stand-in once and points the app's base-URL setting at it. */
    public static void startForecastService() throws IOException {
        if (server == null) {
            server = ForecastServer.start();
        }
        System.setProperty("weather.api.url", server.getUrl());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the location permission, takes a fix and has the geocoder name the place. */
    public static void locate(double latitude, double longitude, String locality, String adminArea, String country) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setLocality(locality);
        address.setAdminArea(adminArea);
        address.setCountryName(country);
        PhoneGeocoder.answer = Collections.singletonList(address);
    }

    /** A forecast made the given minutes ago, as the app's client reads it. */
    public static WeatherResponse forecast(double latitude, double longitude, long ageMinutes) {
        return read(ForecastServer.forecast(latitude, longitude, System.currentTimeMillis() / 1000 - ageMinutes * 60));
    }

    public static WeatherResponse read(Map<String, Object> forecast) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(forecast), WeatherResponse.class);
    }

    /** Saves a place, with a forecast of that age or none (a negative age). */
    public static Location save(String name, double latitude, double longitude, long ageMinutes) {
        Location location = new Location(name);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setWeatherResponse(ageMinutes < 0 ? null : forecast(latitude, longitude, ageMinutes));
        LocationUtil.saveLocation(location, app());
        return location;
    }

    public static List<Location> saved() {
        return LocationUtil.getSavedLocations(app());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main thread's work until the condition holds, while answers arrive from the network. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }
}

/*
 * Keeps home-screen weather widgets showing a saved place's current conditions, and fetches new
 * data once the stored reading is an hour or more old. onUpdate passes each widget id to
 * updateNewWidgetData. That method finds the widget's saved place and either draws it at once or
 * fetches from NetworkUtil and draws in the callback. buildRemoteView may first adopt a newer
 * forecast stored for a same-named place in the main list, then fills in the text, icons and
 * background. Drawing also wires a refresh button that rebroadcasts an update for that one id,
 * plus a tap area that opens SplashActivity. onDeleted drops the saved place of removed widgets.
 */
package com.obbenex.weatherapppro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obbenex.weatherapppro.R;
import com.obbenex.weatherapppro.data.LocationUtil;
import com.obbenex.weatherapppro.model.Location;
import com.obbenex.weatherapppro.network.NetworkUtil;
import com.obbenex.weatherapppro.settings.AppConstants;
import com.obbenex.weatherapppro.ui.SplashActivity;
import com.obbenex.weatherapppro.ui.ViewUtil;
import com.johnhiott.darkskyandroidlib.models.DataBlock;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

/**
 * Implementation of App Widget functionality.
 */

public class SimpleWidgetProvider extends AppWidgetProvider {
    /**
     * Shared static state: updateNewWidgetData resets it to null and then sets it to the match for
     * the widget being handled, so it only reflects the most recent widget processed.
     */
    static Location mLocation;

    /**
     * Writes at error level under a single tag, so the refresh decisions can be followed in the
     * log.
     */
    public static void pringLog(String message) {
        Log.e("MyAppWidget", message);

    }

    /**
     * Package-level entry point that only delegates to updateNewWidgetData.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        updateNewWidgetData(context, appWidgetManager, appWidgetId);
    }

    /**
     * Looks up the saved widget place by widget id, and the first match wins. If there is no
     * match, or no current reading, nothing is drawn and the widget keeps its last view.
     */
    private static void updateNewWidgetData(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        ArrayList<Location> lstWidgetLocations = LocationUtil.getSavedWidgetLocations(context);
        mLocation = null;
        for (int i = 0; i < lstWidgetLocations.size(); i++) {
            if (lstWidgetLocations.get(i).getWidgetId() == appWidgetId) {
                mLocation = lstWidgetLocations.get(i);
                break;
            }
        }
        if (mLocation == null || mLocation.getWeatherResponse() == null || mLocation.getWeatherResponse().getCurrently() == null) {
            return;
        }
        // The reading's time is in seconds since the epoch, hence the factor of 1000. TimeUnit
        // truncates, so a reading 59 minutes old gives hours 0 and is reused, while one 90 minutes
        // old (diff 5,400,000 ms) gives hours 1 and triggers a fetch.
        long millisecond = mLocation.getWeatherResponse().getCurrently().getTime() * 1000;
        long now = Calendar.getInstance().getTimeInMillis();
        long diff = now - millisecond;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        long hours = TimeUnit.MILLISECONDS.toHours(diff);
        pringLog(seconds + " Seconds, " + minutes + " Minutes, " + hours + " Hours");
        // A reading whose time lies ahead of the device clock gives a negative diff, so hours
        // stays below 1 and the stored data is shown.
        if (hours < 1) {
            Log.e("APICallDiff", "Display old Data");
            buildWidgetAndDisplay(context, mLocation, appWidgetManager, appWidgetId);
        } else {
            pringLog("Display new Api Data");
            getLatestWeatherData(mLocation, context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Asynchronous: nothing is drawn until onData runs. The fresh response is stored on the place
     * and persisted before drawing, so the next update measures age from the new reading.
     */
    private static void getLatestWeatherData(final Location location, final Context context, final AppWidgetManager appWidgetManager,
                                             final int appWidgetId) {
        NetworkUtil.getWeatherData(location, new NetworkUtil.WeatherDataCallback() {
            @Override
            public void onData(WeatherResponse weatherResponse) {
                pringLog("Update widget Id : " + appWidgetId + " with location : " + location.getName());
                location.setWeatherResponse(weatherResponse);
                LocationUtil.saveWidgetLocation(location, context);
                buildWidgetAndDisplay(context, location, appWidgetManager, appWidgetId);
            }

            @Override
            public void onError(RetrofitError retrofitError) {
                // On a failed fetch the widget keeps its previous view and only a short toast is
                // shown.
                Toast.makeText(context, context.getString(R.string.no_forecast), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void buildWidgetAndDisplay(Context context, Location location, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = buildRemoteView(context, location);
        if (views != null) {
            // Tapping refresh sends this provider a standard update broadcast carrying only this
            // widget's id, which arrives back in onUpdate.
            Intent refreshIntent = new Intent(context, SimpleWidgetProvider.class);
            refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = {appWidgetId};
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            // The widget id serves as the request code. PendingIntent identity ignores extras, so
            // without distinct codes every widget would share one PendingIntent, and
            // FLAG_UPDATE_CURRENT would leave them all with the last widget's ids.
            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.ivActionRefreshButton, refreshPendingIntent);
            views.setOnClickPendingIntent(R.id.linWidget, getOpenAppPendingIntentNew(context, appWidgetId));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Uses the same per-widget request code for the same reason, and passes the widget id to
     * SplashActivity as an extra.
     */
    private static PendingIntent getOpenAppPendingIntentNew(Context context, int appWidgetId) {
        Intent openIntent = new Intent(context, SplashActivity.class);
        openIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getActivity(context, appWidgetId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the widget layout for the place. This can replace and persist the place's weather
     * response as a side effect.
     */
    private static RemoteViews buildRemoteView(Context context, Location location) {
        List<Location> lstLocations = LocationUtil.getSavedLocations(context);
        // A main-screen place of the same name lends its forecast only when it is the newer one.
        for (int i = 0; i < lstLocations.size(); i++) {
            WeatherResponse savedResponse = lstLocations.get(i).getWeatherResponse();
            // Matching is by case-insensitive name, and only a strictly later current time counts
            // as newer. Each adopted response becomes the baseline for later entries, so among
            // several matches the newest one ends up on the widget.
            if (lstLocations.get(i).getName().equalsIgnoreCase(location.getName()) && savedResponse != null
                    && savedResponse.getCurrently().getTime() > location.getWeatherResponse().getCurrently().getTime()) {
                location.setWeatherResponse(savedResponse);
                LocationUtil.saveWidgetLocation(location, context);
            }
        }

        DataPoint todayWeather = location.getWeatherResponse().getCurrently();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both settings default to true when unset, meaning Celsius and the 12-hour clock.
        boolean isCelsius = prefs.getBoolean("isCelsius", true);
        boolean is12HrFormat = prefs.getBoolean("is12HrFormat", true);


        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);

        if (location != null && location.getWeatherResponse() != null) {

            String timezone = location.getWeatherResponse().getTimezone();

            views.setTextViewText(R.id.location, location.getName());
            // The date and time show the present moment, not the reading time, formatted in the
            // forecast's own timezone.
            views.setTextViewText(R.id.date, ViewUtil.getLocalFormattedDayDate(Calendar.getInstance().getTimeInMillis(), timezone));
            views.setTextViewText(R.id.time, ViewUtil.getFormattedTime(Calendar.getInstance().getTimeInMillis(), timezone, is12HrFormat));
            // The temperature goes through the unit preference; the unit letter is shown
            // separately in tempUnit.
            views.setTextViewText(R.id.temp, ViewUtil.getCelciusFerenhitPref(todayWeather.getTemperature(), isCelsius) + AppConstants.TEMPERATURE_UNIT);
            views.setTextViewText(R.id.tempUnit, (isCelsius ? AppConstants.TEMPERATURE_UNIT_C : AppConstants.TEMPERATURE_UNIT_F));
            views.setTextViewText(R.id.summary, todayWeather.getSummary());

            // Turns the forecast's icon keyword into a drawable. Sleet reuses the hail foreground
            // icon but has its own background below.
            Map<String, Integer> mapIcons = new HashMap<>();
            mapIcons.put("fog", R.drawable.icon_fog);
            mapIcons.put("hail", R.drawable.icon_hail);
            mapIcons.put("rain", R.drawable.icon_rain);
            mapIcons.put("snow", R.drawable.icon_snow);
            mapIcons.put("wind", R.drawable.icon_wind);
            mapIcons.put("sleet", R.drawable.icon_hail);
            mapIcons.put("cloudy", R.drawable.icon_cloud);
            mapIcons.put("clear-day", R.drawable.icon_sun);
            mapIcons.put("tornado", R.drawable.icon_tornado);
            mapIcons.put("clear-night", R.drawable.icon_moon);
            mapIcons.put("thunderstorm", R.drawable.icon_thunderstorm);
            mapIcons.put("partly-cloudy-day", R.drawable.icon_cloud_sun);
            mapIcons.put("partly-cloudy-night", R.drawable.icon_cloud_moon);

            // The foreground icon is looked up by the current reading's icon keyword.
            views.setImageViewResource(R.id.image, mapIcons.get(todayWeather.getIcon()));

            Map<String, Integer> mapBGIcons = new HashMap<>();
            mapBGIcons.put("fog", R.drawable.widget_bg_fog);
            mapBGIcons.put("rain", R.drawable.widget_bg_rain);
            mapBGIcons.put("snow", R.drawable.widget_bg_snow);
            mapBGIcons.put("wind", R.drawable.widget_bg_wind);
            mapBGIcons.put("hail", R.drawable.widget_bg_hail);
            mapBGIcons.put("sleet", R.drawable.widget_bg_sleet);
            mapBGIcons.put("cloudy", R.drawable.widget_bg_cloudy);
            mapBGIcons.put("tornado", R.drawable.widget_bg_tornado);
            mapBGIcons.put("clear-day", R.drawable.widget_bg_clear_day);
            mapBGIcons.put("clear-night", R.drawable.widget_bg_clear_night);
            mapBGIcons.put("thunderstorm", R.drawable.widget_bg_thunderstorm);
            mapBGIcons.put("partly-cloudy-day", R.drawable.widget_bg_partly_cloudy_day);
            mapBGIcons.put("partly-cloudy-night", R.drawable.widget_bg_partly_cloudy_night);

            // The background image is looked up by the same keyword in the second map.
            views.setImageViewResource(R.id.ivWidgetBG, mapBGIcons.get(todayWeather.getIcon()));


            DataBlock dailyForcast = location.getWeatherResponse().getDaily();

            // The first daily entry is taken as today and supplies the minimum and maximum
            // temperatures.
            if (dailyForcast != null && dailyForcast.getData().size() > 0) {
                List<DataPoint> datapointsweek = new ArrayList<>();
                for (int i = 1; i < dailyForcast.getData().size(); i++) {
                    datapointsweek.add(dailyForcast.getData().get(i));
                }
                DataPoint dp = dailyForcast.getData().get(0);
                views.setTextViewText(R.id.min_temp, ViewUtil.getCelciusFerenhitPref(dp.getTemperatureMin(), isCelsius) + AppConstants.TEMPERATURE_UNIT);
                views.setTextViewText(R.id.max_temp, ViewUtil.getCelciusFerenhitPref(dp.getTemperatureMax(), isCelsius) + AppConstants.TEMPERATURE_UNIT);
            }

        }
        return views;
    }

    /**
     * Runs both on the system's scheduled updates and on refresh-button broadcasts, which carry a
     * single id.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateNewWidgetData(context, appWidgetManager, appWidgetId);
        }
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Removes each deleted widget's saved place, so a later widget that reuses the id will
            // not match stale data.
            LocationUtil.removeWidgetLocation(context, appWidgetId);
        }
    }


}

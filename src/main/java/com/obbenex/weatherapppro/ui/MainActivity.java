/*
 * Hosts the main weather screen: a swipeable pager with one page per saved place, a navigation
 * drawer of settings and links, and an optional ongoing notification showing the first place's
 * current weather. Startup loads saved places from LocationUtil and restores drawer switches from
 * default shared preferences. It then refreshes the pager, requests forecasts that are an hour old
 * or more, and asks for the device position through a Google Play Services client. Whenever a
 * place is added or its forecast arrives, it is written back through LocationUtil. The mLocations
 * list is the single source the pager adapter, background, delete button and notification all
 * read. Its index 0 holds the device-position entry once that has been found.
 */
package com.obbenex.weatherapppro.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;

import com.obbenex.weatherapppro.R;
import com.obbenex.weatherapppro.data.LocationUtil;
import com.obbenex.weatherapppro.model.Location;
import com.obbenex.weatherapppro.network.NetworkUtil;
import com.obbenex.weatherapppro.settings.AppConstants;
import com.obbenex.weatherapppro.settings.PreferenceHelper;
import com.obbenex.weatherapppro.ui.adapter.SectionsPagerAdapter;
import com.obbenex.weatherapppro.widget.SimpleWidgetProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

/**
 * Activity acting as its own listener for the drawer radio buttons, the drawer row clicks and the
 * Play Services connection callbacks, so each of those paths ends in a method of this class.
 */
public class MainActivity extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Channel id shared by createChannel and the NotificationCompat builder in makeNotification;
     * the two must match for the notification to appear on Android O and later.
     */
    private static final String CHANNEL_ID = "weather_app_channel";
    /**
     * Created lazily by the first refreshLocations call and reused afterwards, so the pager keeps
     * one adapter for the activity's life.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Ordered to match pager pages: page n shows mLocations.get(n). A current-position entry is
     * inserted at index 0 and others are appended, so page 0 is the device position when one was
     * found.
     */
    private List<Location> mLocations = new ArrayList<>();
    /**
     * Stays null until buildGoogleApiClient runs, which is why onStop and onConnectionSuspended
     * test it before use.
     */
    private GoogleApiClient mGoogleApiClient;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;

    /**
     * Drawer radio buttons, looked up in initDrawerData before listeners are attached.
     */
    private RadioButton radFerenhit, radCelcius, radMiPerHour, radKmPerHour, radHr24, radHr12;

    /**
     * Avoids repeating the maker when the model string already starts with it, ignoring case. For
     * example, maker "abc" and model "abc Z1" give "Abc Z1", while maker "abc" and model "Z1" give
     * "Abc Z1" by joining the two.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged; null or empty input gives
     * an empty string rather than throwing.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Reads versionName from the package manager for this app's own package; if the lookup fails,
     * the stack trace is printed and an empty string is returned.
     */
    public static String getAppVersion(Activity activity) {

        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return packageInfo.versionName;
    }

    /**
     * Builds the four-line device and build summary used as the body of both drawer email intents.
     */
    public static String getEmailMsg(Activity activity) {
        return "Device : " + getDeviceName() + "\n"
                + "App version : " + getAppVersion(activity) + "\n"
                + "Device OS : " + Build.VERSION.RELEASE + "\n"
                + "SDK version : " + Build.VERSION.SDK_INT;
    }

    /**
     * Order matters here: the drawer views are restored and wired before the toolbar and drawer
     * toggle are set up. The pager listener is attached before initData first fills the pager, and
     * saved places are loaded into mLocations before initData reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initDrawerData();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initNavigationDrawer();

        mViewPager = findViewById(R.id.container);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the toolbar title and background in step with the visible page. The delete
            // icon is hidden on page 0 because that page may be the device-position entry, which
            // cannot be deleted.
            @Override
            public void onPageSelected(int position) {
                ((TextView) MainActivity.this.findViewById(R.id.tvToolbarTitle)).setText(mViewPager.getAdapter().getPageTitle(position));
                changeBackground();
                showDeleteItem(position != 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Replaces the empty initial list with the persisted places so that initData, the adapter
        // and the first notification all see them.
        mLocations = LocationUtil.getSavedLocations(this);
        initData();
        (findViewById(R.id.linManageLocation)).setOnClickListener(this);
        (findViewById(R.id.linNotification)).setOnClickListener(this);
        (findViewById(R.id.linStatusBar)).setOnClickListener(this);
        (findViewById(R.id.linGoToPro)).setOnClickListener(this);
        (findViewById(R.id.linFeedbackSuggestion)).setOnClickListener(this);
        (findViewById(R.id.linReportProblem)).setOnClickListener(this);
        (findViewById(R.id.linShareApp)).setOnClickListener(this);

    }

    /**
     * Starts from the data view, then lets later steps hide it again. The notification is first
     * built from cached data at index 0 if that entry already has a current reading. The pager
     * then fills, and forecasts are requested, or the offline panel is shown. Finally the device
     * position is requested, which may add a new index 0 entry.
     */
    private void initData() {
        mViewPager.setVisibility(View.VISIBLE);
        findViewById(R.id.pageIndicatorView).setVisibility(View.VISIBLE);
        findViewById(R.id.linDataNotFound).setVisibility(View.GONE);
        // The same four-part guard appears before every makeNotification call, because
        // makeNotification reads getCurrently() without checking it.
        if (mLocations != null && mLocations.size() > 0 && mLocations.get(0).getWeatherResponse() != null && mLocations.get(0).getWeatherResponse().getCurrently() != null) {
            makeNotification(mLocations.get(0));
        }
        refreshLocations();
        loadForecasts();
        locationCheck();
    }

    /**
     * Uses a low-importance channel, no launcher badge and public lock-screen visibility;
     * recreating a channel with the same id on each call only updates it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The user-visible name of the channel.
        CharSequence name = "Weather app";
        // The user-visible description of the channel.
        String description = "Weather controls";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        // Configure the notification channel.
        mChannel.setDescription(description);
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Does nothing unless the isNotificationEnabled preference is true. It cancels any earlier
     * notification with the same id, then posts a new ongoing notification built from the
     * location's current data point. It uses the user's unit and clock preferences, and a custom
     * RemoteViews layout for the body.
     */
    public void makeNotification(Location location) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isNotificationEnabled = pref.getBoolean("isNotificationEnabled", false);
        if (isNotificationEnabled) {
            removeNotifications();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel();
            }
            // Tapping the notification goes back to this activity. CLEAR_TOP with SINGLE_TOP
            // reuses a running instance on top of the task instead of stacking another one, and
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request
            // code 0.
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("title", "title");
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.customnotification);
            boolean isCelcius = pref.getBoolean("isCelsius", true);
            boolean isStausBarNotificationEnabled = pref.getBoolean("isStatusBarNotificationEnabled", false);
            final DataPoint currentData = location.getWeatherResponse().getCurrently();
            // Temperature-to-drawable index; the drawable list starts at -41 degrees
            int indexDrawable = Integer.parseInt(ViewUtil.getCelciusFerenhitPref(currentData.getTemperature(), isCelcius));
            // Clamps to the drawable list. Below -40 the index becomes -41 and then slot 0. Above
            // 130 it becomes the last slot, because length - 1 - 41 + 41 = length - 1. A reading
            // of 25 maps to tempDrawableList[66].
            if (indexDrawable < -40) {
                indexDrawable = -41;
            } else if (indexDrawable > 130) {
                indexDrawable = AppConstants.tempDrawableList.length - 1 - 41;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            // The temperature-number small icon is used only when the status-bar option is on;
            // otherwise a fixed sun icon is shown. setOngoing keeps the notification from being
            // swiped away.
            builder.setSmallIcon(isStausBarNotificationEnabled ? AppConstants.tempDrawableList[indexDrawable + 41] : R.drawable.icon_sun)
                    .setTicker(getString(R.string.app_name))
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentIntent(pendingNotificationIntent)
                    .setContent(contentView);

            // Maps the forecast's icon keyword to a drawable. Sleet reuses the hail image, and the
            // value is unboxed into setImageViewResource, so every keyword that can arrive needs
            // an entry here.
            Map<String, Integer> imageMap = new HashMap<String, Integer>();
            imageMap.put("fog", R.drawable.icon_fog);
            imageMap.put("hail", R.drawable.icon_hail);
            imageMap.put("rain", R.drawable.icon_rain);
            imageMap.put("snow", R.drawable.icon_snow);
            imageMap.put("wind", R.drawable.icon_wind);
            imageMap.put("sleet", R.drawable.icon_hail);
            imageMap.put("cloudy", R.drawable.icon_cloud);
            imageMap.put("clear-day", R.drawable.icon_sun);
            imageMap.put("tornado", R.drawable.icon_tornado);
            imageMap.put("clear-night", R.drawable.icon_moon);
            imageMap.put("thunderstorm", R.drawable.icon_thunderstorm);
            imageMap.put("partly-cloudy-day", R.drawable.icon_cloud_sun);
            imageMap.put("partly-cloudy-night", R.drawable.icon_cloud_moon);
            contentView.setImageViewResource(R.id.image, imageMap.get(currentData.getIcon()));
            boolean is12HrFormat = pref.getBoolean("is12HrFormat", true);
            String timezone = location.getWeatherResponse().getTimezone();
            contentView.setTextViewText(R.id.temp, ViewUtil.getCelciusFerenhitPref(currentData.getTemperature(), isCelcius) + AppConstants.TEMPERATURE_UNIT);
            contentView.setTextViewText(R.id.tempUnit, isCelcius ? AppConstants.TEMPERATURE_UNIT_C : AppConstants.TEMPERATURE_UNIT_F);
            contentView.setTextViewText(R.id.summary, currentData.getSummary());
            contentView.setTextViewText(R.id.tvLocationName, location.getName());
            // Shows the device's present time rendered in the place's own time zone, not the time
            // of the forecast reading.
            contentView.setTextViewText(R.id.tvTime, ViewUtil.getFormattedTime(Calendar.getInstance().getTimeInMillis(), timezone, is12HrFormat));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 4398 lets removeNotifications cancel exactly this notification and lets
            // each rebuild replace the previous one.
            notificationManager.notify(4398, builder.build());

        }
    }

    /**
     * Cancels only the id used by makeNotification, through the application context.
     */
    public void removeNotifications() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(4398);
    }

    /**
     * The toggle's hamburger indicator is turned off, so the drawer is opened from the toolbar by
     * openCloseDrawer or by swiping. syncState aligns the toggle with the drawer's current open or
     * closed state.
     */
    public void initNavigationDrawer() {
        drawerLayout = findViewById(R.id.drawer);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Until the isRated flag is set, Back shows a rate dialog instead of leaving. The dialog
     * cannot be cancelled, so the user must pick a button. "No thanks" closes the activity without
     * setting the flag, so the dialog appears again on the next Back press.
     */
    @Override
    public void onBackPressed() {
        if (!PreferenceHelper.getInstance().getBoolean("isRated", false)) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_rate_us);
            dialog.findViewById(R.id.btnNoThanks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    MainActivity.this.finish();
                }
            });
            dialog.findViewById(R.id.btnRateUs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openAppInPlayStore();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }


    }

    /**
     * The rated flag is set before the store is opened, so the dialog stops appearing even if the
     * user never rates. The store app's market URI is tried first, and the web store page is
     * opened when no activity handles that scheme.
     */
    private void openAppInPlayStore() {
        PreferenceHelper.getInstance().setBoolean("isRated", true);
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * With a network, each saved place goes through requestForecast, which decides between cached
     * and fresh data. Without one, the pager is hidden and the no-internet panel is shown, and no
     * place is fetched.
     */
    private void loadForecasts() {
        if (NetworkUtil.isNetworkConnected(this)) {
            for (Location location : mLocations) {
                requestForecast(location);
            }
        } else {
            mViewPager.setVisibility(View.GONE);
            findViewById(R.id.pageIndicatorView).setVisibility(View.INVISIBLE);
            findViewById(R.id.linDataNotFound).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.ivNotFound)).setImageResource(R.drawable.ic_no_internet);
            ((TextView) findViewById(R.id.tvNotFound)).setText(getString(R.string.no_internet));
        }
    }

    /**
     * Needs a non-empty list, because it indexes mLocations by the pager's current item. Places
     * without a weather response are skipped. Today's sunrise and sunset give a day fraction that,
     * with the current icon keyword, picks the background.
     */
    public void changeBackground() {
        Location loc = mLocations.get(mViewPager.getCurrentItem());
        if (loc != null && loc.getWeatherResponse() != null) {
            String timeZone = loc.getWeatherResponse().getTimezone();
            DataPoint dailyData = loc.getWeatherResponse().getDaily().getData().get(0);
            float currentInPercentage = ViewUtil.calculateSunRiseSunSetPercentage(dailyData.getSunriseTime(), dailyData.getSunsetTime(), timeZone);
            String icon = loc.getWeatherResponse().getCurrently().getIcon();
            ((ImageView) findViewById(R.id.main_content)).setImageResource(getDayNightBackground(currentInPercentage, icon));
        }
    }

    /**
     * A fraction in (0, 1] counts as daytime. For example, 0.5 with "rain" gives the rain day
     * image, while 0 or 1.2 gives the night one. Clear and partly cloudy keywords choose by their
     * own day or night suffix and ignore the fraction. Unknown keywords fall back to the clear-day
     * image.
     */
    private int getDayNightBackground(float currentInPercentage, String icon) {
        if (icon.equalsIgnoreCase("fog")) {
            return currentInPercentage > 0 && currentInPercentage <= 1f ? R.drawable.fog_day : R.drawable.fog_night;
        } else if (icon.equalsIgnoreCase("rain")) {
            return currentInPercentage > 0 && currentInPercentage <= 1f ? R.drawable.rain_day : R.drawable.rain_night;
        } else if (icon.equalsIgnoreCase("snow")) {
            return currentInPercentage > 0 && currentInPercentage <= 1f ? R.drawable.snow_day : R.drawable.snow_night;
        } else if (icon.equalsIgnoreCase("wind")) {
            return currentInPercentage > 0 && currentInPercentage <= 1f ? R.drawable.wind_day : R.drawable.wind_night;
        } else if (icon.equalsIgnoreCase("hail")) {
            return currentInPercentage > 0 && currentInPercentage <= 1f ? R.drawable.hail_day : R.drawable.hail_day;
        } else if (icon.equalsIgnoreCase("sleet")) {
            return currentInPercentage > 0 && currentInPercentage <= 1f ? R.drawable.sleet_day : R.drawable.sleet_night;
        } else if (icon.equalsIgnoreCase("cloudy")) {
            return currentInPercentage > 0 && currentInPercentage <= 1f ? R.drawable.cloudy_day : R.drawable.cloudy_night;
        } else if (icon.equalsIgnoreCase("tornado")) {
            return currentInPercentage > 0 && currentInPercentage <= 1f ? R.drawable.tornado : R.drawable.tornado;
        } else if (icon.equalsIgnoreCase("clear-day")) {
            return R.drawable.clear_day;
        } else if (icon.equalsIgnoreCase("clear-night")) {
            return R.drawable.clear_night;
        } else if (icon.equalsIgnoreCase("thunderstorm")) {
            return currentInPercentage > 0 && currentInPercentage <= 1f ? R.drawable.thunderstorm_day : R.drawable.thunderstorm_night;
        } else if (icon.equalsIgnoreCase("partly-cloudy-day")) {
            return R.drawable.partly_cloudy_day;
        } else if (icon.equalsIgnoreCase("partly-cloudy-night")) {
            return R.drawable.partly_cloudy_night;
        }
        return R.drawable.clear_day;
    }

    /**
     * Reuses cached data younger than one hour and otherwise calls the API. Places with no stored
     * response or reading always go to the API.
     */
    public void requestForecast(final Location location) {
        if (location != null && location.getWeatherResponse() != null && location.getWeatherResponse().getCurrently() != null) {
            // The reading time is in seconds, so it is multiplied by 1000 to compare with the
            // device clock in milliseconds. A reading taken 59 minutes ago gives hours = 0 and
            // stays cached; one 61 minutes old gives hours = 1 and is fetched again.
            long apiRequestTime = location.getWeatherResponse().getCurrently().getTime() * 1000;
            long diff = Calendar.getInstance().getTimeInMillis() - apiRequestTime;
            long seconds, min, hours;
            seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            min = TimeUnit.MILLISECONDS.toMinutes(diff);
            hours = TimeUnit.MILLISECONDS.toHours(diff);
            Log.e("APICallDiff", seconds + " Seconds, " +
                    min + " Minutes, " +
                    hours + " Hours");
            if (hours < 1) {
                Log.e("APICallDiff", "Display old Data");
                // Cached data only needs the pager redrawn; no network call is made.
                refreshLocations();
            } else {
                Log.e("APICallDiff", "Display new Api Data");
                callWeatherApi(location);
            }
        } else {
            Log.e("APICallDiff", "Location model is null so Display new Api Data");
            callWeatherApi(location);
        }

    }

    /**
     * Starts an asynchronous fetch through NetworkUtil. On success the location object itself is
     * updated, so the list entry the pager shows changes in place before the refresh and save. On
     * error the whole pager is replaced by the no-forecast panel, even when other places already
     * have data.
     */
    private void callWeatherApi(final Location location) {
        NetworkUtil.getWeatherData(location, new NetworkUtil.WeatherDataCallback() {
            @Override
            public void onData(WeatherResponse response) {
                location.setWeatherResponse(response);
                refreshLocations();
                // Persisting after each successful fetch lets the next launch treat this response
                // as cached for up to an hour.
                LocationUtil.saveLocation(location, MainActivity.this);
            }

            @Override
            public void onError(RetrofitError error) {
                mViewPager.setVisibility(View.GONE);
                findViewById(R.id.pageIndicatorView).setVisibility(View.INVISIBLE);
                findViewById(R.id.linDataNotFound).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.ivNotFound)).setImageResource(R.drawable.ic_menu_manage_location);
                ((TextView) findViewById(R.id.tvNotFound)).setText(getString(R.string.no_forecast));
            }
        });
    }

    /**
     * Opens the full-screen place picker limited to cities. Its result returns to onActivityResult
     * with request code 4398. If Play Services is missing or needs repair, both exceptions are
     * swallowed and nothing opens.
     */
    public void openLocationSearch() {
        try {
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                    .build();
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .setFilter(typeFilter)
                    .build(this);
            startActivityForResult(intent, 4398);

        } catch (GooglePlayServicesRepairableException e) {

        } catch (GooglePlayServicesNotAvailableException e) {

        }
    }

    /**
     * Request code 4399 comes back from ManageLocations and 4398 from the place picker. The picker
     * result is used only on RESULT_OK with a non-null place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4399) {
            List<Location> mylocations = LocationUtil.getSavedLocations(this);
            // Only a change in the number of saved places triggers a reload. The list is then read
            // again from storage and initData rebuilds the whole screen, including forecasts and
            // the location check.
            if (mLocations.size() != mylocations.size()) {
                mLocations = LocationUtil.getSavedLocations(this);
                initData();
            }
        } else if (requestCode == 4398) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                if (place != null) {
                    addLocation(buildLocation(place.getName().toString(), place.getAddress().toString(),
                            place.getLatLng().latitude, place.getLatLng().longitude));
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // The error status is fetched and not acted on, so a failed search leaves the
                // screen unchanged.
                PlaceAutocomplete.getStatus(this, data);
            }
        }
    }

    /**
     * Builds a place from picker data that already has a name and address, so no geocoding is
     * needed.
     */
    public Location buildLocation(String name, String address, double latitude, double longitude) {
        Location location = new Location(name);
        location.setAddressLoc(address);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Builds a place from bare coordinates and fills its name and address by reverse geocoding,
     * which runs on the calling thread.
     */
    public Location buildLocation(double latitude, double longitude) {
        Location location = new Location(latitude, longitude);
        setLocationNameAddress(location, latitude, longitude);
        return location;
    }

    /**
     * Uses the first geocoder match only. The address joins sub-locality, locality, admin area and
     * country, skipping empty parts. For example, empty sub-locality, locality "Town", area
     * "Region" and country "Land" give "Town, Region, Land". On an I/O failure the name falls back
     * to the current-location string. With no geocoder present, the location keeps whatever its
     * constructor set.
     */
    public void setLocationNameAddress(Location location, double latitude, double longitude) {
        if (Geocoder.isPresent()) {
            Geocoder geoCoder = new Geocoder(this);
            List<Address> address;
            try {
                address = geoCoder.getFromLocation(latitude, longitude, 1);
                if (address != null && address.size() > 0) {
                    if (!TextUtils.isEmpty(address.get(0).getLocality()))
                        location.setName(address.get(0).getLocality());
                    String locatinAddress =
                            (TextUtils.isEmpty(address.get(0).getSubLocality()) ? "" : address.get(0).getSubLocality() + ", ")
                                    + (TextUtils.isEmpty(address.get(0).getLocality()) ? "" : address.get(0).getLocality() + ", ")
                                    + (TextUtils.isEmpty(address.get(0).getAdminArea()) ? "" : address.get(0).getAdminArea() + ", ")
                                    + (TextUtils.isEmpty(address.get(0).getCountryName()) ? "" : address.get(0).getCountryName());

                    location.setAddressLoc("" + locatinAddress);
                }
            } catch (IOException e) {
                e.printStackTrace();
                location.setName(getString(R.string.current_location));
            }
        }
    }

    /**
     * Releases the location client when the activity leaves the screen. The client field is kept,
     * so onConnectionSuspended and onStop still see a non-null reference afterwards.
     */
    @Override
    protected void onStop() {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Hides the delete icon entirely with GONE, not INVISIBLE, so it also leaves no gap in the
     * toolbar.
     */
    private void showDeleteItem(boolean show) {
        findViewById(R.id.ivDeleteLocation).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs once the client built in buildGoogleApiClient connects. That only happens after the
     * fine-location permission was confirmed, which is why the SecurityException from
     * getLastLocation is declared rather than caught. A null last position shows the
     * no-device-location panel instead of adding a page.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) throws SecurityException {

        android.location.Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            // The device position is marked as current so addLocation places it at index 0, and
            // deleteLocation refuses to remove it.
            Location loc = buildLocation(location.getLatitude(), location.getLongitude());
            loc.setCurrent(true);
            addLocation(loc);
        } else {
            mViewPager.setVisibility(View.GONE);
            findViewById(R.id.pageIndicatorView).setVisibility(View.INVISIBLE);
            findViewById(R.id.linDataNotFound).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.ivNotFound)).setImageResource(R.drawable.ic_menu_manage_location);
            ((TextView) findViewById(R.id.tvNotFound)).setText(getString(R.string.no_device_location));
        }
    }

    /**
     * Ignores places already in the list, as judged by Location's own equality. A new current
     * position goes to page 0 and the view stays where it is; other places are appended and the
     * pager jumps to the new last page. The place is saved before its forecast is requested, so it
     * persists even if the request fails.
     */
    public void addLocation(Location location) {

        if (!mLocations.contains(location)) {
            if (location.isCurrent()) {
                mLocations.add(0, location);
            } else {
                mLocations.add(location);
            }
            LocationUtil.saveLocation(location, this);
            refreshLocations();
            if (!location.isCurrent()) {
                mViewPager.setCurrentItem(mLocations.size() - 1);
            }
            requestForecast(location);
        }
    }

    /**
     * Shared redraw step: it pushes the list into the adapter, or creates the adapter on the first
     * call. When there is at least one place, it restores the data view and syncs the toolbar
     * title, background and delete icon with the current page. An empty list leaves whatever panel
     * is showing.
     */
    private void refreshLocations() {
        if (mSectionsPagerAdapter != null) {
            mSectionsPagerAdapter.setLocations(mLocations);
            mSectionsPagerAdapter.notifyDataSetChanged();
        } else {
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), mLocations);
            mViewPager.setAdapter(mSectionsPagerAdapter);
        }

        if (mLocations.size() > 0) {
            mViewPager.setVisibility(View.VISIBLE);
            findViewById(R.id.pageIndicatorView).setVisibility(View.VISIBLE);
            findViewById(R.id.linDataNotFound).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvToolbarTitle)).setText(mLocations.get(mViewPager.getCurrentItem()).getName());
            changeBackground();
            showDeleteItem(mViewPager.getCurrentItem() != 0);
        }
    }

    /**
     * Connection is asynchronous: connect returns at once, and the result arrives later in
     * onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Needs both a network and the fine-location permission before building the client. A missing
     * permission is requested with code 4397, answered in onRequestPermissionsResult. Without a
     * network no position is requested at all.
     */
    public void locationCheck() {
        if (NetworkUtil.isNetworkConnected(this)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4397);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 4397 is handled here. A grant builds the client, a denial or empty result
        // shows the permission-denied panel, and other codes go to the superclass.
        switch (requestCode) {
            case 4397:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    buildGoogleApiClient();
                } else {
                    mViewPager.setVisibility(View.GONE);
                    findViewById(R.id.pageIndicatorView).setVisibility(View.INVISIBLE);
                    findViewById(R.id.linDataNotFound).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.ivNotFound)).setImageResource(R.drawable.ic_location_permission_denid);
                    ((TextView) findViewById(R.id.tvNotFound)).setText(getString(R.string.permission_location_denied));
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks the same client to reconnect after a suspension, so a later onConnected can still add
     * the device position.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    /**
     * Any connection failure shows the same no-device-location panel used when no last position is
     * known, hiding the pager.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mViewPager.setVisibility(View.GONE);
        findViewById(R.id.pageIndicatorView).setVisibility(View.INVISIBLE);
        findViewById(R.id.linDataNotFound).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.ivNotFound)).setImageResource(R.drawable.ic_menu_manage_location);
        ((TextView) findViewById(R.id.tvNotFound)).setText(getString(R.string.no_device_location));
    }

    /**
     * Short snackbar anchored to the pager, with a dismiss action that closes it before its
     * timeout.
     */
    public void showMessage(String message) {
        final Snackbar snackBar = Snackbar.make(mViewPager, message, Snackbar.LENGTH_SHORT);
        snackBar.setAction(getString(R.string.dismiss), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackBar.dismiss();
            }
        });
        snackBar.show();
    }

    /**
     * The View parameter matches the signature used by layout onClick attributes; the click only
     * opens the place search.
     */
    public void addLocation(View view) {
        openLocationSearch();
    }

    /**
     * Deletes the place on the visible page, both from the list and from storage. The
     * device-position entry, or an empty list, gives a cannot-delete message instead.
     */
    public void deleteLocation(View view) {
        if (mLocations.size() > 0) {
            Location selectedLocation = mLocations.get(mViewPager.getCurrentItem());
            if (!selectedLocation.isCurrent() && mLocations.contains(selectedLocation)) {
                mLocations.remove(selectedLocation);
                LocationUtil.removeLocation(selectedLocation, this);
                refreshLocations();
            } else {
                showMessage(getString(R.string.cannot_delete_location));
            }
        } else {
            showMessage(getString(R.string.cannot_delete_location));
        }
    }

    /**
     * Toggles the start-side drawer, which stands in for the disabled toggle indicator.
     */
    public void openCloseDrawer(View view) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    ////////////////////////////////Navigation Drawer Click Handling////////////////////////////////
    private void initDrawerData() {
        // Restores both notification switches and the three radio pairs from preferences before
        // any listener is set. This order keeps the restore from firing onCheckedChanged and
        // rewriting the same preferences or sending refresh broadcasts. Defaults: notifications
        // off, status-bar icon off, Celsius, km/h and 12-hour clock.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isNotificationEnabled = pref.getBoolean("isNotificationEnabled", false);
        ((Switch) findViewById(R.id.switchNotification)).setChecked(isNotificationEnabled);
        boolean isStausBarNotificationEnabled = pref.getBoolean("isStatusBarNotificationEnabled", false);
        ((Switch) findViewById(R.id.switchStatusBar)).setChecked(isStausBarNotificationEnabled);
        radFerenhit = findViewById(R.id.radFerenhit);
        radCelcius = findViewById(R.id.radCelcius);
        radMiPerHour = findViewById(R.id.radMiPerHour);
        radKmPerHour = findViewById(R.id.radKmPerHour);
        radHr24 = findViewById(R.id.radHr24);
        radHr12 = findViewById(R.id.radHr12);
        boolean isCelcius = pref.getBoolean("isCelsius", true);
        if (isCelcius) {
            radCelcius.setChecked(true);
        } else {
            radFerenhit.setChecked(true);
        }
        boolean isKmPerHour = pref.getBoolean("isKmPerHour", true);
        if (isKmPerHour) {
            radKmPerHour.setChecked(true);
        } else {
            radMiPerHour.setChecked(true);
        }
        boolean is12HrFormat = pref.getBoolean("is12HrFormat", true);
        if (is12HrFormat) {
            radHr12.setChecked(true);
        } else {
            radHr24.setChecked(true);
        }
        radFerenhit.setOnCheckedChangeListener(this);
        radCelcius.setOnCheckedChangeListener(this);
        radMiPerHour.setOnCheckedChangeListener(this);
        radKmPerHour.setOnCheckedChangeListener(this);
        radHr24.setOnCheckedChangeListener(this);
        radHr12.setOnCheckedChangeListener(this);
    }

    /**
     * Checking one radio unchecks its partner, so this runs twice per change. The isChecked guard
     * makes only the newly checked button write its preference. Temperature and clock changes also
     * rebuild the notification and widgets; speed-unit changes only send the refresh broadcast.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.radCelcius:
                if (isChecked) {
                    setBooleanPrefrences("isCelsius", true);
                    sendRefreshBroadcast();
                    refreshWidgetAndNotification();
                }
                break;
            case R.id.radFerenhit:
                if (isChecked) {
                    setBooleanPrefrences("isCelsius", false);
                    sendRefreshBroadcast();
                    refreshWidgetAndNotification();
                }
                break;
            case R.id.radHr12:
                if (isChecked) {
                    setBooleanPrefrences("is12HrFormat", true);
                    sendRefreshBroadcast();
                    refreshWidgetAndNotification();
                }
                break;
            case R.id.radHr24:
                if (isChecked) {
                    setBooleanPrefrences("is12HrFormat", false);
                    sendRefreshBroadcast();
                    refreshWidgetAndNotification();
                }
                break;
            case R.id.radKmPerHour:
                if (isChecked) {
                    setBooleanPrefrences("isKmPerHour", true);
                    sendRefreshBroadcast();
                }
                break;
            case R.id.radMiPerHour:
                if (isChecked) {
                    setBooleanPrefrences("isKmPerHour", false);
                    sendRefreshBroadcast();
                }
                break;
        }
    }

    /**
     * Rebuilds the notification from index 0 when it has a current reading, then asks every placed
     * widget of SimpleWidgetProvider to update. Each widget gets its own broadcast carrying a
     * one-element id array; with no widgets placed, the loop sends nothing.
     */
    private void refreshWidgetAndNotification() {
        if (mLocations != null && mLocations.size() > 0 && mLocations.get(0).getWeatherResponse() != null && mLocations.get(0).getWeatherResponse().getCurrently() != null) {
            makeNotification(mLocations.get(0));
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        ComponentName name = new ComponentName(getApplication(), SimpleWidgetProvider.class);
        int[] ids = appWidgetManager.getAppWidgetIds(name);
        for (int i = 0; i < ids.length; i++) {
            int[] appWidgetId = new int[]{ids[i]};
            Intent intent = new Intent(this, SimpleWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linManageLocation:
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivityForResult(new Intent(this, ManageLocations.class), 4399);

                break;
            case R.id.linNotification:
                // Flips the stored flag and mirrors it on the switch. Turning on only posts a
                // notification if the first place already has a current reading; otherwise one
                // appears on the next makeNotification call.
                boolean notificationEnabled = getBooleanPrefrences("isNotificationEnabled", false);
                if (notificationEnabled) {
                    setBooleanPrefrences("isNotificationEnabled", false);
                    ((Switch) findViewById(R.id.switchNotification)).setChecked(false);
                    removeNotifications();
                } else {
                    setBooleanPrefrences("isNotificationEnabled", true);
                    ((Switch) findViewById(R.id.switchNotification)).setChecked(true);
                    if (mLocations != null && mLocations.size() > 0 && mLocations.get(0).getWeatherResponse() != null && mLocations.get(0).getWeatherResponse().getCurrently() != null) {
                        makeNotification(mLocations.get(0));
                    }
                }
                break;
            case R.id.linStatusBar:
                // Only the preference and switch change here. The notification's small icon
                // follows the new setting the next time makeNotification runs.
                boolean statusBarNotificationEnabled = getBooleanPrefrences("isStatusBarNotificationEnabled", false);
                if (statusBarNotificationEnabled) {
                    setBooleanPrefrences("isStatusBarNotificationEnabled", false);
                    ((Switch) findViewById(R.id.switchStatusBar)).setChecked(false);
                } else {
                    setBooleanPrefrences("isStatusBarNotificationEnabled", true);
                    ((Switch) findViewById(R.id.switchStatusBar)).setChecked(true);
                }
                break;
            case R.id.linGoToPro:
                drawerLayout.closeDrawer(GravityCompat.START);
                // Opens the store listing through the market scheme first and falls back to the
                // web page when that launch throws.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.obbenex.weatherapppro"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obbenex.weatherapppro"));
                    startActivity(intent);
                }
                break;
            case R.id.linFeedbackSuggestion:
                drawerLayout.closeDrawer(GravityCompat.START);
                // SENDTO with a mailto URI limits the chooser to email apps; the body begins with
                // the device summary from getEmailMsg.
                Intent feedback = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getString(R.string.mainEmail), null));
                feedback.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_and_suggestions));
                feedback.putExtra(Intent.EXTRA_TEXT, MainActivity.getEmailMsg(this) + "\n\n");
                startActivity(Intent.createChooser(feedback, getString(R.string.txt_send_email) + "..."));
                break;
            case R.id.linReportProblem:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getString(R.string.mainEmail), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_problem));
                intent.putExtra(Intent.EXTRA_TEXT, MainActivity.getEmailMsg(this) + "\n\n");
                startActivity(Intent.createChooser(intent, getString(R.string.txt_send_email) + "..."));
                break;
            case R.id.linShareApp:
                drawerLayout.closeDrawer(GravityCompat.START);
                String appName = getString(R.string.app_name);
                String appLinkPlay = getString(R.string.playstore_link);
                String message = getString(R.string.txt_share_app_msg) + " \n" +
                        appLinkPlay;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appName);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
                break;
        }
    }

    /**
     * Implicit broadcast with the plain action "refreshData", picked up by whatever receivers are
     * registered for it.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("refreshData");
        sendBroadcast(intent);
    }

    /**
     * Stores an integer under the given key with commit, which writes synchronously before
     * returning.
     */
    private void updateAdsCountPrefrences(String key, int count) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, count);
        editor.commit();
    }

    /**
     * Returns 0 when the key has never been stored.
     */
    private int getAdsCountPrefrences(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getInt(key, 0);

    }

    /**
     * Reads from the same default preference file that initDrawerData and makeNotification use, so
     * the keys are shared with them.
     */
    private boolean getBooleanPrefrences(String key, boolean defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getBoolean(key, defaultValue);
    }

    /**
     * Uses commit rather than apply, so the value is on disk before the broadcasts and
     * notification rebuild that follow in onCheckedChanged and onClick read it back.
     */
    public void setBooleanPrefrences(String key, boolean setValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, setValue);
        editor.commit();
    }
}

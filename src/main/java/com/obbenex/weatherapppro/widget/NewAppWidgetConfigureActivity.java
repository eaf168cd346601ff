/*
 * Configures a newly placed home-screen widget by letting the user pick its location, either from
 * the saved list or through place autocomplete. The result starts as canceled and the widget ID is
 * read from the intent extras. Both paths end in addWidgetInHomeScreen, which stamps the widget ID
 * on the location, saves it, redraws the widget and returns RESULT_OK. A saved location whose
 * current weather is under an hour old is used as is. Autocomplete picks and stale locations first
 * get a fresh forecast from NetworkUtil, and the widget is added only when that data arrives.
 */
package com.obbenex.weatherapppro.widget;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbenex.weatherapppro.R;
import com.obbenex.weatherapppro.data.LocationUtil;
import com.obbenex.weatherapppro.model.Location;
import com.obbenex.weatherapppro.network.NetworkUtil;
import com.obbenex.weatherapppro.ui.adapter.AddWidgetLocationAdapter;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

/**
 * The configuration screen for the {@link SimpleWidgetProvider SimpleWidgetProvider} AppWidget.
 */
public class NewAppWidgetConfigureActivity extends AppCompatActivity {

    /**
     * Stays INVALID_APPWIDGET_ID unless the extras supply an ID; onCreate finishes when it is
     * still invalid.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    Location mSelectedLocation;
    Place place;
    /**
     * This same list instance goes to the adapter, so addWidgetWith can index it with the
     * adapter's click positions.
     */
    private List<Location> mLocations = new ArrayList<>();
    AddWidgetLocationAdapter adapter;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.new_app_widget_configure);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(getString(R.string.select_locations));

        // Replaces the initial empty list before the adapter is built.
        mLocations = LocationUtil.getSavedLocations(this);

        RecyclerView recyclerView = findViewById(R.id.recManageLocations);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AddWidgetLocationAdapter(this, mLocations);
        recyclerView.setAdapter(adapter);

        // Tapping the select-location row reaches the place picker either directly or through a
        // permission request with code 4397. onRequestPermissionsResult opens the picker when that
        // request is granted.
        findViewById(R.id.linSelectLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(NewAppWidgetConfigureActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    selectLocation();
                } else {
                    ActivityCompat.requestPermissions(NewAppWidgetConfigureActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            4397);
                }
            }
        });

        // When fine location is not yet granted, a request goes out at startup, and granting it
        // also opens the picker.
        locationCheck();

        // Find the widget id from the intent.
        Intent intent = getIntent();
        // Extras may be null, which leaves the ID invalid.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The result is already RESULT_CANCELED, so the host drops the widget.
            finish();
            return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectLocation() {
        try {
            AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                    .build();
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(autocompleteFilter).build(this);
            // Request code 4398 is matched in onActivityResult.
            startActivityForResult(intent, 4398);

        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play Services is either not installed or not up to date. Prompt
            // the user to correct the issue.
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates that Google Play Services is not available and the problem is not easily
            // resolvable.
        }
    }

    public void locationCheck() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(NewAppWidgetConfigureActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    4397);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 4397:
                // grantResults can be empty when the permission dialog is interrupted, so length
                // is checked before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectLocation();
                } else {
                    Toast.makeText(this, getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds an unsaved Location holding only a name and coordinates; the weather is attached
     * later by addLocation.
     */
    public Location buildLocation(String name, double lat, double lon) {
        Location location = new Location(name);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4398) {
            if (resultCode == RESULT_OK) {
                place = PlaceAutocomplete.getPlace(this, data);
                if (place != null) {
                    // A picked place always goes through addLocation, so a fresh forecast is
                    // fetched before the widget is added.
                    addLocation(buildLocation(place.getName().toString(), place.getLatLng().latitude, place.getLatLng().longitude));
                } else {
                    Toast.makeText(this, "Please select at least one location to add widget in your homescreen.", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(this, data);
            }
        }
    }

    /**
     * Asynchronous: the widget is added only inside onData. On error a toast appears and the
     * activity stays open with its result still canceled.
     */
    public void addLocation(final Location location) {
        NetworkUtil.getWeatherData(location, new NetworkUtil.WeatherDataCallback() {
            @Override
            public void onData(WeatherResponse response) {
                location.setWeatherResponse(response);
                addWidgetInHomeScreen(location);
            }

            @Override
            public void onError(RetrofitError error) {
                Toast.makeText(NewAppWidgetConfigureActivity.this, getString(R.string.no_forecast), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addWidgetInHomeScreen(Location location) {
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this);
        // The saved widget location carries the ID of the widget it belongs to.
        location.setWidgetId(mAppWidgetId);
        LocationUtil.saveWidgetLocation(location, this);
        SimpleWidgetProvider.updateAppWidget(this, mAppWidgetManager, mAppWidgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // RESULT_OK with EXTRA_APPWIDGET_ID is what tells the host to keep the widget, and finish
        // closes the configuration screen.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    public void addWidgetWith(int position) {
        Location location = mLocations.get(position);
        // Cached weather is reused only when the location has a currently block whose time can
        // date it.
        if (location != null && location.getWeatherResponse() != null && location.getWeatherResponse().getCurrently() != null) {
            // The currently time is in Unix seconds, so it is scaled to milliseconds to compare
            // with the device clock.
            long apiRequestTime = location.getWeatherResponse().getCurrently().getTime() * 1000L;
            long diff = Calendar.getInstance().getTimeInMillis() - apiRequestTime;
            long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
            Log.e("APICallDiff", diffSeconds + " Seconds, " + diffMinutes + " Minutes, " + diffHours + " Hours");
            // TimeUnit truncates, so data 59 minutes old gives diffHours 0 and is reused, while 90
            // minutes gives 1 and triggers a fetch. A negative difference, meaning a time ahead of
            // the device clock, also counts as fresh.
            if (diffHours < 1) {
                Log.e("APICallDiff", "Display old Data");
                addWidgetInHomeScreen(location);
            } else {
                Log.e("APICallDiff", "Display new Api Data");
                addLocation(location);
            }
        } else {
            Log.e("APICallDiff", "Location model is null so Display new Api Data");
            addLocation(location);
        }
    }
}

/*
 * Shows the hourly forecast for one saved location, chosen by the latitude and longitude passed in
 * the launching intent. onCreate sets the toolbar texts from the title and subtitle extras. It
 * then scans the saved locations for one whose coordinates match exactly, and binds that
 * location's hourly data block to a vertical RecyclerView. The adapter also gets the unit and
 * clock-format flags from preferences. The toolbar's up arrow is routed to ordinary back
 * navigation.
 */
package com.obbenex.weatherapppro.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obbenex.weatherapppro.R;
import com.obbenex.weatherapppro.data.LocationUtil;
import com.obbenex.weatherapppro.model.Location;
import com.obbenex.weatherapppro.ui.adapter.HourlyWeatherDetailsAdapter;
import com.johnhiott.darkskyandroidlib.models.DataBlock;

import java.util.List;

public class WeatherMoreDetails extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_more_details);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked, and the text goes into the tvToolbarTitle view below
        // instead.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String mTitle = getIntent().getStringExtra("title");
        String mSubtitle = getIntent().getStringExtra("subTitle");
        // Missing extras default to 0, so an intent without coordinates only matches a location
        // saved at exactly (0, 0).
        double lattitude = getIntent().getDoubleExtra("lattitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(!TextUtils.isEmpty(mTitle) ? mTitle : getString(R.string.app_name));
        ((TextView) findViewById(R.id.tvToolbarSubTitle)).setText(!TextUtils.isEmpty(mSubtitle) ? mSubtitle : getString(R.string.app_name));
        // setText above falls back to the app name, but an empty subtitle still hides the view, so
        // that fallback is never seen.
        findViewById(R.id.tvToolbarSubTitle).setVisibility(TextUtils.isEmpty(mSubtitle) ? View.GONE : View.VISIBLE);

        List<Location> mLocationList = LocationUtil.getSavedLocations(this);
        for (int i = 0; i < mLocationList.size(); i++) {
            // The doubles are compared with exact equality, so the extras must carry the very
            // values stored for the location. If none match, the list stays empty. If several
            // share the coordinates, each match rebinds the adapter and the last one wins.
            if (mLocationList.get(i).getLatitude() == lattitude && mLocationList.get(i).getLongitude() == longitude) {
                final String mTimeZone = mLocationList.get(i).getWeatherResponse().getTimezone();
                final DataBlock mHourlyData = mLocationList.get(i).getWeatherResponse().getHourly();
                // With no hourly block, the RecyclerView is left without an adapter or layout
                // manager and shows nothing.
                if (mHourlyData != null) {
                    RecyclerView hourlyWeatherForcastView = findViewById(R.id.hourly);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    hourlyWeatherForcastView.setLayoutManager(linearLayoutManager);
                    // Both flags come from the default SharedPreferences, and a missing key counts
                    // as true.
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean isKmPerHour = pref.getBoolean("isKmPerHour", true);
                    boolean is12Hr = pref.getBoolean("is12HrFormat", true);
                    hourlyWeatherForcastView.setAdapter(new HourlyWeatherDetailsAdapter(mHourlyData.getData(), mTimeZone, isKmPerHour, is12Hr));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back, and the superclass result is still returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

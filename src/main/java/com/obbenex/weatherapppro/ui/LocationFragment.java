/*
 * Shows the forecast stored on one Location: current conditions, an hourly list and line chart,
 * the sunrise and sunset view, and a daily list and chart. newInstance attaches the location.
 * onCreateView binds the views and fills the icon and precipitation maps. onActivityCreated wires
 * pull-to-refresh and draws once through populateData. A pull redraws from the stored response if
 * its current reading is under an hour old; otherwise it calls the network, and the answer is
 * stored on the location, redrawn and saved. While the fragment is resumed, a "refreshData"
 * broadcast also triggers a redraw from the stored data.
 */
package com.obbenex.weatherapppro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbenex.weatherapppro.R;
import com.obbenex.weatherapppro.custom.SunRiseSetView;
import com.obbenex.weatherapppro.custom.WindView;
import com.obbenex.weatherapppro.data.LocationUtil;
import com.obbenex.weatherapppro.model.Location;
import com.obbenex.weatherapppro.network.NetworkUtil;
import com.obbenex.weatherapppro.settings.AppConstants;
import com.obbenex.weatherapppro.ui.adapter.DailyAdapter;
import com.obbenex.weatherapppro.ui.adapter.DailyChartAdapter;
import com.obbenex.weatherapppro.ui.adapter.HourlyAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.johnhiott.darkskyandroidlib.models.DataBlock;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

public class LocationFragment extends Fragment {
    /**
     * The location whose stored WeatherResponse drives all drawing. It is assigned only in
     * setLocation, and callWeatherApi replaces its response in place.
     */
    private Location mLocation;
    ImageView image;
    ProgressBar progressBar;
    WindView windView;

    SunRiseSetView mSunRiseSetView;
    TextView mSunrise, mSunset;
    TextView hourlyMore;
    /**
     * Maps the response's precipType value to a localized label. It is filled in onCreateView
     * because it needs getContext. A type not in the map yields null, and setText then leaves the
     * field unchanged.
     */
    private Map<String, String> precipitationTypeMap = new HashMap<>();
    /**
     * Maps the response's icon code to a drawable. Codes may share a drawable: sleet and hail both
     * use icon_hail.
     */
    private Map<String, Integer> mIconMap = new HashMap<>();

    private PullToRefreshView mSwipeRefresh;
    private LineChart mChart;

    /**
     * Creates the fragment and hands it the location through setLocation. Nothing is put in the
     * fragment's arguments bundle.
     */
    public static LocationFragment newInstance(final Location mLocation) {
        LocationFragment f = new LocationFragment();
        f.setLocation(mLocation);
        return f;
    }

    /**
     * Called from onCreateView; running it again only overwrites the same keys with the same
     * values.
     */
    private void initIcons() {
        mIconMap.put("fog", R.drawable.icon_fog);
        mIconMap.put("wind", R.drawable.icon_wind);
        mIconMap.put("hail", R.drawable.icon_hail);
        mIconMap.put("rain", R.drawable.icon_rain);
        mIconMap.put("snow", R.drawable.icon_snow);
        mIconMap.put("sleet", R.drawable.icon_hail);
        mIconMap.put("cloudy", R.drawable.icon_cloud);
        mIconMap.put("tornado", R.drawable.icon_tornado);
        mIconMap.put("clear-day", R.drawable.icon_sun);
        mIconMap.put("clear-night", R.drawable.icon_moon);
        mIconMap.put("thunderstorm", R.drawable.icon_thunderstorm);
        mIconMap.put("partly-cloudy-day", R.drawable.icon_cloud_sun);
        mIconMap.put("partly-cloudy-night", R.drawable.icon_cloud_moon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container; the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        // The spinner shows and the weather icon stays hidden until populateData finds a current
        // reading and swaps them.
        progressBar.setVisibility(View.VISIBLE);
        image = view.findViewById(R.id.image);
        image.setVisibility(View.INVISIBLE);
        mSwipeRefresh = view.findViewById(R.id.pull_to_refresh);
        mSunRiseSetView = view.findViewById(R.id.sunrise_graph);
        mSunrise = view.findViewById(R.id.sunrise);
        mSunset = view.findViewById(R.id.sunset);
        hourlyMore = view.findViewById(R.id.hourlyMore);
        // Html.fromHtml turns the u tag into an underline span, so the label looks like a link.
        hourlyMore.setText(Html.fromHtml("<u>more details</u>"));
        hourlyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details screen opens only once a response exists. The name, address and
                // coordinates travel as extras under these exact keys, which the receiving
                // activity must read back.
                if (null != mLocation && null != mLocation.getWeatherResponse()) {
                    Intent intent = new Intent(getActivity(), WeatherMoreDetails.class);
                    intent.putExtra("title", mLocation.getName());
                    intent.putExtra("subTitle", mLocation.getAddressLoc());
                    intent.putExtra("lattitude", mLocation.getLatitude());
                    intent.putExtra("longitude", mLocation.getLongitude());
                    startActivity(intent);
                }
            }
        });

        // The icon and precipitation maps must be filled here because populateData first runs
        // later, in onActivityCreated.
        initIcons();
        windView = view.findViewById(R.id.windview);
        precipitationTypeMap.put("snow", getContext().getString(R.string.snow));
        precipitationTypeMap.put("sleet", getContext().getString(R.string.sleet));
        precipitationTypeMap.put("rain", getContext().getString(R.string.rain));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The receiver is registered in onResume and removed in onPause, so broadcasts are
            // handled only while the fragment is resumed.
            getActivity().registerReceiver(refreshDataBroadcast, new IntentFilter("refreshData"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            // unregisterReceiver throws when the receiver is not registered. The catch prints the
            // error so that super.onPause still runs.
            getActivity().unregisterReceiver(refreshDataBroadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Redraws from the response already stored on the location; it makes no network call.
     */
    public BroadcastReceiver refreshDataBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            populateData();
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is set here because the view exists by now, after onCreateView.
        mSwipeRefresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a current reading present, a notification is built from it before
                // requestWeather runs. The host activity must be a MainActivity, or the cast
                // throws.
                if (null != mLocation && null != mLocation.getWeatherResponse() && null != mLocation.getWeatherResponse().getCurrently()) {
                    ((MainActivity)getActivity()).makeNotification(mLocation);
                }
                requestWeather();
            }
        });
        // The first draw uses whatever response the location already holds. With none,
        // populateData only starts the wind view, and the spinner keeps showing.
        populateData();
    }

    /**
     * Decides between redrawing stored data and calling the API, based on the age of the currently
     * block. With no location, response or current block, it goes straight to the API.
     */
    private void requestWeather() {
        // check if we are one hour gone
        if (null != mLocation && null != mLocation.getWeatherResponse() && null != mLocation.getWeatherResponse().getCurrently()) {
            // The reading's time is in Unix seconds, so it is scaled to milliseconds before being
            // subtracted from the device clock.
            long milliseconds = mLocation.getWeatherResponse().getCurrently().getTime() * 1000L;
            Calendar calendar = Calendar.getInstance();
            long diff = calendar.getTimeInMillis() - milliseconds;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            Log.e("APICallDiff", seconds + " Seconds, " + minutes + " Minutes, " + hours + " Hours");

            // toHours truncates. A reading 59 minutes old gives hours 0, and the stored data is
            // redrawn; at 60 minutes hours becomes 1 and the API is called.
            if (hours < 1) {
                Log.e("APICallDiff", "Display old Data");
                populateData();
                // The refresh animation is stopped here because no network callback will stop it
                // on this path.
                mSwipeRefresh.setRefreshing(false);
            } else {
                Log.e("APICallDiff", "Display new Api Data");
                callWeatherApi(mLocation);
            }
        } else {
            Log.e("APICallDiff", "Location model is null so Display new Api Data");
            callWeatherApi(mLocation);
        }

    }

    /**
     * On success, the response is stored on the location before saving. This way the persisted
     * location carries the new data and the redraw sees it. The spinner is stopped on both
     * outcomes. An answer that comes after the fragment has left its activity is only kept on
     * the location: nothing is drawn, saved or shown.
     */
    private void callWeatherApi(final Location location) {
        NetworkUtil.getWeatherData(location, new NetworkUtil.WeatherDataCallback() {
            @Override
            public void onData(final WeatherResponse data) {
                location.setWeatherResponse(data);
                if (null == getActivity()) return;
                populateData();
                // Saving comes after the redraw, so the stored location carries the response just
                // drawn.
                LocationUtil.saveLocation(location, getContext());
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(RetrofitError error) {
                mSwipeRefresh.setRefreshing(false);
                // getString and the activity cast both need an attached fragment, so the message
                // is skipped once the fragment is detached.
                if (null == getActivity()) return;
                ((MainActivity) getActivity()).showMessage(getString(R.string.no_forecast));

            }
        });
    }

    /**
     * Called at the start of every populateData, so start runs on each redraw even when there is
     * no response to show.
     */
    private void setupWindView() {
        windView.setTrendType(WindView.TrendType.UP);
        windView.start();
    }

    /**
     * Redraws every section from mLocation's stored response and the unit preferences. The
     * current, hourly and daily sections are each skipped when their block is null. Preferences
     * default to Celsius, km/h and 12-hour time. It calls getView, so it must run only while the
     * fragment's view exists.
     */
    private void populateData() {
        setupWindView();
        String timezone;
        if (null != mLocation && null != mLocation.getWeatherResponse()) {

            timezone = mLocation.getWeatherResponse().getTimezone();
            DataPoint currentData = mLocation.getWeatherResponse().getCurrently();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean isCelsius = sharedPreferences.getBoolean("isCelsius", true);
            boolean isKMPH = sharedPreferences.getBoolean("isKmPerHour", true);
            boolean isTwelveHr = sharedPreferences.getBoolean("is12HrFormat", true);
            if (null != currentData) {

                // Wind speed arrives as a string. It is parsed here for the wind view without unit
                // conversion, and parsed again below for the text.
                windView.setWindSpeed(Float.parseFloat(currentData.getWindSpeed()));
                image.setImageResource(mIconMap.get(currentData.getIcon()));
                progressBar.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                // Shows the device's current time, not the reading's time, formatted in the
                // location's timezone.
                setText(R.id.date, ViewUtil.getLocalFormattedDate1224(Calendar.getInstance().getTimeInMillis(), timezone,isTwelveHr));
                // TEMPERATURE_UNIT is appended in both modes, while the tempUnit field gets the C-
                // or F-specific constant.
                setText(R.id.temp, ViewUtil.getCelciusFerenhitPref(currentData.getTemperature(), isCelsius) + AppConstants.TEMPERATURE_UNIT);
                setText(R.id.tempUnit, isCelsius ? AppConstants.TEMPERATURE_UNIT_C : AppConstants.TEMPERATURE_UNIT_F);
                setText(R.id.summary, currentData.getSummary());
                setText(R.id.humidity, ViewUtil.getPercentValue(currentData.getHumidity()));
                // Speed is treated as km/h. With the mph preference, ViewUtil scales it by 0.6214,
                // so 10 becomes "6 mph".
                setText(R.id.wind2, ViewUtil.getKmpMphSpeed(Double.parseDouble(currentData.getWindSpeed()), isKMPH) + (isKMPH ? " kmph" : " mph"));
                setText(R.id.feels_like, ViewUtil.getCelciusFerenhitPref(currentData.getApparentTemperature(), isCelsius) + AppConstants.TEMPERATURE_UNIT);
                // The dew point comes as a string and is parsed first, unlike the temperature
                // values, which are passed as doubles.
                setText(R.id.dew_point, ViewUtil.getCelciusFerenhitPref(Double.parseDouble(currentData.getDewPoint()), isCelsius) + AppConstants.TEMPERATURE_UNIT);
                setText(R.id.pressure, ViewUtil.getRoundedValue(currentData.getPressure()) + " hPa");
                setText(R.id.visibility, currentData.getVisibility() + " km");

                //show precipitation and type only if there is rain/snow/sleet, else empty them
                if (null != currentData.getPrecipIntensity() && !currentData.getPrecipIntensity().equals("0")) {
                    setText(R.id.precipitation_type, precipitationTypeMap.get(currentData.getPrecipType()));
                    setText(R.id.precipitation, ViewUtil.getPercentValue(currentData.getPrecipProbability()));
                } else {
                    setText(R.id.precipitation_type, "");
                    setText(R.id.precipitation, "");
                }

            }


            DataBlock hourly = mLocation.getWeatherResponse().getHourly();
            if (null != hourly) {
                setText(R.id.hourly_summary, hourly.getSummary());

                // The layout manager and adapter are built anew on every redraw rather than
                // updated.
                RecyclerView hourlyRecyler = getView().findViewById(R.id.hourly);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                hourlyRecyler.setLayoutManager(linearLayoutManager);
                hourlyRecyler.setAdapter(new HourlyAdapter(hourly.getData(), timezone, isCelsius,isTwelveHr));

                /****** Graph Code START */
                ArrayList<Float> hourlyTemp = new ArrayList<>();
                // Each hourly temperature is rounded in the chosen unit and parsed back to float,
                // so the chart plots whole degrees.
                for (int i = 0; i < hourly.getData().size(); i++) {
                    hourlyTemp.add(Float.parseFloat(ViewUtil.getCelciusFerenhitPref(hourly.getData().get(i).getTemperature(), isCelsius)));
                }

                mChart = getView().findViewById(R.id.chart1);

                if (null != mChart.getData()) {
                    // Removes the values left from an earlier redraw before the chart is set up
                    // again.
                    mChart.clearValues();
                }

                mChart.setDoubleTapToZoomEnabled(false);
                mChart.setPinchZoom(false);
                mChart.setOnTouchListener(null);
                mChart.setHighlightPerDragEnabled(false);
                // no description text
                mChart.getDescription().setEnabled(false);
                mChart.setDragEnabled(true);

                XAxis xAxis = mChart.getXAxis();
                xAxis.setDrawGridLines(false);
                xAxis.setEnabled(false);

                YAxis leftAxis = mChart.getAxisLeft();
                // The hourly axis spans the min and max in whole degrees, padded by 2 on each
                // side. For example, hourly temperatures from 14 to 22 give an axis from 12 to 24.
                int min = Integer.parseInt(ViewUtil.getCelciusFerenhitPref(hourly.getData().get(0).getTemperature(), isCelsius));
                int max = min;
                for (int i = 0; i < hourly.getData().size(); i++) {
                    int currentTemperature = Integer.parseInt(ViewUtil.getCelciusFerenhitPref(hourly.getData().get(i).getTemperature(), isCelsius));
                    if (currentTemperature > max) {
                        max = currentTemperature;
                    }
                    if (currentTemperature < min) {
                        min = currentTemperature;
                    }
                    Log.e("HOURLY TEMPERATURE", "MAX : " + max + " MIN : " + min);
                }
                Log.e("HOURLY TEMPERATURE", "Final MAX : " + max + " $ MIN : " + min);
                max = max + 2;
                leftAxis.setAxisMaximum(Float.parseFloat("" + max));
                min = min - 2;
                leftAxis.setAxisMinimum(Float.parseFloat("" + min));
                leftAxis.setEnabled(false);

                YAxis rightAxis = mChart.getAxisRight();
                rightAxis.setEnabled(false);

                setData(hourlyTemp);
                mChart.animateX(2500);
                mChart.getLegend().setEnabled(false);

                /****** Graph Code END */
            }

            DataBlock daily = mLocation.getWeatherResponse().getDaily();

            // Day 0 supplies sunrise, sunset and today's min and max. Days from index 1 onward go
            // to the daily list and chart, so 8 daily points give 7 entries.
            if (null != daily && daily.getData().size() > 0) {
                List<DataPoint> dailyPoints = new ArrayList<>();
                for (int i = 1;i<daily.getData().size();i++){
                    dailyPoints.add(daily.getData().get(i));
                }
                DataPoint dp = daily.getData().get(0);
                mSunrise.setText(ViewUtil.getFormattedTime(dp.getSunriseTime(), timezone, isTwelveHr));
                mSunset.setText(ViewUtil.getFormattedTime(dp.getSunsetTime(), timezone,isTwelveHr));

                // This is the share of daylight already passed; the view receives it before its
                // animation is played.
                float sunPecentage = ViewUtil.calculateSunRiseSunSetPercentage(dp.getSunriseTime(), dp.getSunsetTime(),timezone);
                mSunRiseSetView.setSunPercentage(sunPecentage);
                mSunRiseSetView.playSunAnimation();

                setText(R.id.min_temp, ViewUtil.getCelciusFerenhitPref(dp.getTemperatureMin(), isCelsius) + AppConstants.TEMPERATURE_UNIT);
                setText(R.id.max_temp, ViewUtil.getCelciusFerenhitPref(dp.getTemperatureMax(), isCelsius) + AppConstants.TEMPERATURE_UNIT);

                RecyclerView dailyRecycler = getView().findViewById(R.id.daily);
                dailyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                dailyRecycler.setAdapter(new DailyAdapter(dailyPoints, timezone, isCelsius));

                /** TEMPERATURE GRAPH DATA */
                RecyclerView dailyGraphRecyler = getView().findViewById(R.id.dailyChart);
                dailyGraphRecyler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

                // The daily chart's scale uses only each day's maximum, starting from the first
                // entry after today. Unlike the hourly axis, these bounds are passed without
                // padding.
                int min = Integer.parseInt(ViewUtil.getCelciusFerenhitPref(dailyPoints.get(0).getTemperatureMax(), isCelsius));
                int max = min;
                for (int i = 0; i < dailyPoints.size(); i++) {
                    int currentTemperature = Integer.parseInt(ViewUtil.getCelciusFerenhitPref(dailyPoints.get(i).getTemperatureMax(), isCelsius));
                    if (currentTemperature > max) {
                        max = currentTemperature;
                    }
                    if (currentTemperature < min) {
                        min = currentTemperature;
                    }
                    Log.e("TEMPERATURE", "MAX : " + max + " MIN : " + min);
                }
                Log.e("TEMPERATURE", "Final MAX : " + max + " $ MIN : " + min);
                DailyChartAdapter dailyChartAdapter = new DailyChartAdapter(getActivity(), dailyPoints, max, min, isCelsius);
                dailyGraphRecyler.setAdapter(dailyChartAdapter);

            }

        }
    }

    /*****
     * Graph
     **********************************/

    private void setData(ArrayList<Float> temperatureData) {

        // Each temperature becomes an Entry whose x is its index, so hours plot at 0, 1, 2 and so
        // on. An icon is attached, but the new data set turns icon drawing off.
        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < temperatureData.size(); i++) {
            values.add(new Entry(i, temperatureData.get(i), getResources().getDrawable(R.drawable.ic_check_white)));
        }

        // When the chart already holds a data set, only its values are swapped, and both the data
        // and the chart are told to recompute before the chart redraws. Otherwise a white, filled
        // set is built.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            ((LineDataSet) mChart.getData().getDataSetByIndex(0)).setValues(values);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } else {
            LineDataSet set1 = new LineDataSet(values, "DataSet 1");

            set1.setDrawIcons(false);

            set1.setColor(Color.WHITE);
            set1.setLineWidth(1f);

            set1.setValueTextColor(Color.WHITE);
            set1.setDrawCircles(false);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);
            set1.setFormLineWidth(1f);
            set1.setFormSize(15.f);

            // From API 18 the fill is the fade_red drawable; older devices get a plain white fill.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_red);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.WHITE);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            // set data
            mChart.setData(data);
        }
    }


    /**
     * Only stores the reference and does not redraw; the next populateData uses the new location.
     */
    public void setLocation(Location mLocation) {
        this.mLocation = mLocation;
    }

    /**
     * Null text leaves the view unchanged rather than clearing it, and an id missing from the
     * layout is ignored. getView must be non-null when this is called.
     */
    private void setText(int id, String text) {
        if (text != null) {
            TextView textView = getView().findViewById(id);
            if (textView != null)
                textView.setText(text);
        }
    }

}

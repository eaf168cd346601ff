/*
 * Binds each hourly forecast point to a row showing its time, icon and temperature. It also holds
 * the icon table that DailyAdapter uses. ICONS maps the forecast's icon names to drawables once,
 * when the class loads, and getIcon falls back to the sun for any name not in the table. ViewUtil
 * formats the time in the place's timezone with the 12- or 24-hour choice, and converts the
 * temperature to the chosen unit.
 */
package com.obbenex.weatherapppro.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.obbenex.weatherapppro.R;
import com.obbenex.weatherapppro.settings.AppConstants;
import com.obbenex.weatherapppro.ui.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row an hour: the time in the place's timezone, the weather icon and the temperature.
 */
public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.ViewHolder> {
    /**
     * Filled once in the static block below and only read afterwards.
     */
    private static final Map<String, Integer> ICONS = new HashMap<>();

    static {
        ICONS.put("fog", R.drawable.icon_fog);
        ICONS.put("wind", R.drawable.icon_wind);
        ICONS.put("hail", R.drawable.icon_hail);
        ICONS.put("rain", R.drawable.icon_rain);
        ICONS.put("snow", R.drawable.icon_snow);
        // Sleet has no drawable of its own and shares the hail icon.
        ICONS.put("sleet", R.drawable.icon_hail);
        ICONS.put("cloudy", R.drawable.icon_cloud);
        ICONS.put("tornado", R.drawable.icon_tornado);
        ICONS.put("clear-day", R.drawable.icon_sun);
        ICONS.put("clear-night", R.drawable.icon_moon);
        ICONS.put("thunderstorm", R.drawable.icon_thunderstorm);
        ICONS.put("partly-cloudy-day", R.drawable.icon_cloud_sun);
        ICONS.put("partly-cloudy-night", R.drawable.icon_cloud_moon);
    }

    private final List<DataPoint> mData;
    private final String mTimezone;
    private final boolean isCelsius, isTwelveHr;

    public HourlyAdapter(List<DataPoint> data, String timezone, boolean isCelsius, boolean isTwelveHr) {
        mData = data;
        mTimezone = timezone;
        this.isCelsius = isCelsius;
        this.isTwelveHr = isTwelveHr;
    }

    /**
     * The drawable for a forecast icon name; an unknown name shows the sun.
     */
    static int getIcon(String icon) {
        // A null name and an unlisted name both miss the map and give the sun.
        Integer drawable = ICONS.get(icon);
        return drawable != null ? drawable : R.drawable.icon_sun;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hourly_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataPoint dataPoint = mData.get(position);
        // Seconds times 1000L give the milliseconds, as a long, that ViewUtil takes, with the
        // place's timezone and the 12-hour flag.
        holder.tvTime.setText(ViewUtil.getFormattedTimeForHourlyList(dataPoint.getTime() * 1000L, mTimezone, isTwelveHr));
        holder.image.setImageResource(getIcon(dataPoint.getIcon()));
        // The converted value comes back as a string, and the degree sign is appended to it.
        holder.temp.setText(ViewUtil.getCelciusFerenhitPref(dataPoint.getTemperature(), isCelsius) + AppConstants.TEMPERATURE_UNIT);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Finds the three views once for each row view, so that binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime, temp;
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvTime);
            image = itemView.findViewById(R.id.image);
            temp = itemView.findViewById(R.id.temp);
        }
    }
}

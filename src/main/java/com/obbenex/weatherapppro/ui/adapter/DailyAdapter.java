/*
 * Binds one daily forecast point to each row: the weekday name in the place's timezone, an icon
 * from HourlyAdapter.getIcon, and the maximum and minimum temperatures. ViewUtil converts the
 * temperatures to the chosen unit, and a degree sign is added. The list, the timezone and the unit
 * are fixed at construction, so changing any of them needs a new adapter.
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

import java.util.List;

/**
 * One row a day: the day's name, the weather icon and the maximum and minimum temperature.
 */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.ViewHolder> {
    private final List<DataPoint> mData;
    private final boolean isCelsius;
    /**
     * The timezone ViewUtil uses to pick the weekday, so the day name matches the place rather
     * than the device.
     */
    private final String mTimezone;

    /**
     * Day names follow the place's timezone.
     */
    public DailyAdapter(List<DataPoint> data, String timezone, boolean isCelsius) {
        mData = data;
        this.isCelsius = isCelsius;
        mTimezone = timezone;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataPoint dataPoint = mData.get(position);
        // Forecast times are in seconds. Multiplying by 1000L gives milliseconds as a long, which
        // matters because a value such as 1,700,000,000 × 1000 is far beyond int range.
        holder.tvDay.setText(ViewUtil.getDayOfWeek(dataPoint.getTime() * 1000L, mTimezone));
        // Uses the hourly list's icon table, so an unknown icon name shows the sun here too.
        holder.image.setImageResource(HourlyAdapter.getIcon(dataPoint.getIcon()));
        // ViewUtil returns the converted temperature as a string, and the degree sign is appended
        // to it.
        holder.maxTemp.setText(ViewUtil.getCelciusFerenhitPref(dataPoint.getTemperatureMax(), isCelsius) + AppConstants.TEMPERATURE_UNIT);
        holder.minTemp.setText(ViewUtil.getCelciusFerenhitPref(dataPoint.getTemperatureMin(), isCelsius) + AppConstants.TEMPERATURE_UNIT);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Finds the four views once for each row view, so that binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDay, maxTemp, minTemp;
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            tvDay = itemView.findViewById(R.id.tvDay);
            image = itemView.findViewById(R.id.image);
            maxTemp = itemView.findViewById(R.id.max_temp);
            minTemp = itemView.findViewById(R.id.min_temp);
        }
    }
}

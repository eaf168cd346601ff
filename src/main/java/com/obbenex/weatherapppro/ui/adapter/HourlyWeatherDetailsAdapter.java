/*
 * Binds each hourly forecast point to one row of the hourly details list. The caller supplies the
 * points, the place's timezone and the unit flags once, at construction, so a change of unit or
 * clock format takes effect only in a new adapter. onCreateViewHolder inflates a row and caches
 * its views in a ViewHolder, and onBindViewHolder fills those cached views from the point at the
 * given position.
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
import com.obbenex.weatherapppro.ui.ViewUtil;

import java.util.List;

/**
 * One row an hour: date and time in the place's timezone, icon, summary, wind in the chosen unit,
 * humidity and the chance of precipitation.
 */
public class HourlyWeatherDetailsAdapter extends RecyclerView.Adapter<HourlyWeatherDetailsAdapter.ViewHolder> {
    /**
     * The list is kept exactly as passed, so the item count and the rows follow any later change
     * to it, and the owner must then call a notify method.
     */
    private final List<DataPoint> mData;
    private final String mTimezone;
    private final boolean isKmPerHour, is12Hr;

    public HourlyWeatherDetailsAdapter(List<DataPoint> data, String timezone, boolean isKmPerHour, boolean is12Hr) {
        mData = data;
        mTimezone = timezone;
        this.isKmPerHour = isKmPerHour;
        this.is12Hr = is12Hr;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to RecyclerView, which adds it to the parent
        // itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hourly_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataPoint dataPoint = mData.get(position);
        // The point's time is in seconds, while the formatters take milliseconds; the 1000L makes
        // the product long, so 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
        long time = dataPoint.getTime() * 1000L;
        holder.date.setText(ViewUtil.getLocalFormattedDateHourly(time, mTimezone));
        holder.tvTime.setText(ViewUtil.getFormattedTime(time, mTimezone, is12Hr));
        // The same icon mapping as the hourly strip on the main page is used, so both lists show
        // the same picture for an hour.
        holder.image.setImageResource(HourlyAdapter.getIcon(dataPoint.getIcon()));
        holder.summary.setText(dataPoint.getSummary());
        // Wind speed comes as text, and Double.parseDouble throws on null or non-numeric input;
        // the unit suffix is chosen by the same flag that drives the conversion.
        holder.wind.setText(ViewUtil.getKmpMphSpeed(Double.parseDouble(dataPoint.getWindSpeed()), isKmPerHour) + (isKmPerHour ? " kmph" : " mph"));
        holder.humidity.setText(ViewUtil.getPercentValue(dataPoint.getHumidity()));
        holder.precipitation.setText(ViewUtil.getPercentValue(dataPoint.getPrecipProbability()));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Each row's views are looked up once here, so binding a reused row does no tree search; the
     * wind text is the view with id wind2.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView date, tvTime, summary, wind, humidity, precipitation;
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            tvTime = itemView.findViewById(R.id.tvTime);
            image = itemView.findViewById(R.id.image);
            summary = itemView.findViewById(R.id.summary);
            wind = itemView.findViewById(R.id.wind2);
            humidity = itemView.findViewById(R.id.humidity);
            precipitation = itemView.findViewById(R.id.precipitation);
        }
    }
}

/*
 * Sets each column's marker height by where that day's maximum temperature falls between min and
 * max, and labels the marker with that value. Heights run from 8 dp for a day at min to 72 dp for
 * a day at max. min and max must be in the unit isCelsius selects, because they are compared with
 * values already converted to that unit.
 */
package com.obbenex.weatherapppro.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.obbenex.weatherapppro.R;
import com.obbenex.weatherapppro.settings.AppConstants;
import com.obbenex.weatherapppro.ui.ViewUtil;

import java.util.List;

/**
 * One column a day: a marker whose height places the day's maximum temperature between the
 * lowest (min) and highest (max) of the days' maxima, with its value above it.
 */
public class DailyChartAdapter extends RecyclerView.Adapter<DailyChartAdapter.ViewHolder> {
    private static final int MIN_MARKER_DP = 8;
    /**
     * The lowest marker height and the extra height added at the top of the range, in dp; 8 + 64
     * gives the 72 dp maximum.
     */
    private static final int MARKER_RANGE_DP = 64;

    private final Context mContext;
    private final List<DataPoint> mData;
    private final int max, min;
    private final boolean isCelsius;

    public DailyChartAdapter(Context context, List<DataPoint> data, int max, int min, boolean isCelsius) {
        mContext = context;
        mData = data;
        this.max = max;
        this.min = min;
        this.isCelsius = isCelsius;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_chart_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // parseInt requires ViewUtil to return a whole number as text. The result is in the chosen
        // unit and is used for both the height and the label.
        int temperature = Integer.parseInt(ViewUtil.getCelciusFerenhitPref(mData.get(position).getTemperatureMax(), isCelsius));
        // Equal min and max give full height instead of a division by zero. For example, with min
        // 10, max 20 and a day at 15, the share is 0.5.
        float share = max == min ? 1f : (temperature - min) / (float) (max - min);
        float density = mContext.getResources().getDisplayMetrics().density;
        // With a share of 0.5 the height is 8 + 0.5 × 64 = 40 dp, which is 80 px at density 2. A
        // day outside min to max gets a height below 8 dp or above 72 dp.
        holder.marker.getLayoutParams().height = Math.round((MIN_MARKER_DP + share * MARKER_RANGE_DP) * density);
        // A changed height in the layout params is not applied until a layout pass, and
        // requestLayout asks for one.
        holder.marker.requestLayout();
        holder.temp.setText(temperature + AppConstants.TEMPERATURE_UNIT);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView temp;
        View marker;

        ViewHolder(View itemView) {
            super(itemView);
            temp = itemView.findViewById(R.id.temp);
            marker = itemView.findViewById(R.id.marker);
        }
    }
}

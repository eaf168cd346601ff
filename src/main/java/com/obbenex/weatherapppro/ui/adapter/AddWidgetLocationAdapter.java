/*
 * Lists saved locations as rows on the widget configuration screen. It reuses the
 * my_locations_item row layout with the delete icon always hidden. Tapping a row calls back into
 * the hosting NewAppWidgetConfigureActivity with that row's position. The activity indexes the
 * same list it passed in with that position, so the context must be that activity and the list
 * order must not change underneath it.
 */
package com.obbenex.weatherapppro.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbenex.weatherapppro.R;
import com.obbenex.weatherapppro.model.Location;
import com.obbenex.weatherapppro.widget.NewAppWidgetConfigureActivity;

import java.util.List;

/**
 * Adapter class for adding locations in the widget
 */

public class AddWidgetLocationAdapter extends RecyclerView.Adapter<AddWidgetLocationAdapter.ViewHolder> {
    /**
     * The list is the activity's own instance, so adapter positions and the activity's indices
     * refer to the same entries.
     */
    private List<Location> mData;
    Context mContext;

    public AddWidgetLocationAdapter(Context mContext, List<Location> mData) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_locations_item, parent, false);
        return new ViewHolder((ViewGroup) view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Location mLocation = mData.get(position);
        holder.tvLocationName.setText(mLocation.getName());
        // The address view is set to GONE or VISIBLE on every bind, because a recycled holder may
        // still carry the visibility from the row it showed before.
        if (!TextUtils.isEmpty(mLocation.getAddressLoc())) {
            holder.tvLocationAddress.setText(mLocation.getAddressLoc());
            holder.tvLocationAddress.setVisibility(View.VISIBLE);
        } else {
            holder.tvLocationAddress.setVisibility(View.GONE);
        }
        holder.ivDeleteLocation.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLocationName;
        public TextView tvLocationAddress;
        public ImageView ivDeleteLocation;

        public ViewHolder(ViewGroup itemView) {
            super(itemView);
            tvLocationName = itemView.findViewById(R.id.tvLocationName);
            tvLocationAddress = itemView.findViewById(R.id.tvLocationAddress);
            ivDeleteLocation = itemView.findViewById(R.id.ivDeleteLocation);

            // The listener is attached once per holder. getLayoutPosition is read at click time,
            // so it reflects whichever row the holder currently shows. A context that is not a
            // NewAppWidgetConfigureActivity throws ClassCastException on click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((NewAppWidgetConfigureActivity) mContext).addWidgetWith(getLayoutPosition());
                }
            });
        }
    }
}

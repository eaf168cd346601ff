/*
 * Supplies the rows of a drawer list from a list of DrawerItemModel. Each row shows the item's
 * name in colorBlack when selected and colorBlack50 otherwise. Rows use the view-holder pattern: a
 * newly inflated row stores its looked-up views in its tag, so a recycled convertView skips
 * findViewById.
 */
package com.obbenex.weatherapppro.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbenex.weatherapppro.R;
import com.obbenex.weatherapppro.ui.DrawerItemModel;

import java.util.List;

public class DrawerItemAdapter extends BaseAdapter {

    private List<DrawerItemModel> drawerItemList;
    private LayoutInflater lInflater;
    private Context mContext;

    public DrawerItemAdapter(Context context, List<DrawerItemModel> drawerItems) {
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        drawerItemList = drawerItems;
    }

    @Override
    public int getCount() {
        return drawerItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the model, so callers needing the
        // DrawerItemModel must index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        DrawerItemModel drawerItem = drawerItemList.get(position);
        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder is attached as the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = lInflater.inflate(R.layout.row_drawer_item, parent, false);
            holder.rowMainLinear = view.findViewById(R.id.rowMainLinear);
            holder.textInListView = view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.textInListView.setText(drawerItem.getName());
        // The color is set in both branches so a recycled row never keeps the selection color of
        // the item it showed before.
        if (drawerItem.isSelected()) {
            holder.textInListView.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
        } else {
            holder.textInListView.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack50));
        }
        return view;
    }

    static class ViewHolder {
        TextView textInListView;
        LinearLayout rowMainLinear;
    }
}

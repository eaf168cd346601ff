/*
 * Shows the saved places in a list and lets the user delete any of them except the current
 * location. onCreate reads the list once from LocationUtil into mLocations, which the adapter both
 * shows and edits. A delete takes the row out of that list and out of storage, then animates the
 * row away. The toolbar's home arrow acts like the back button.
 */
package com.obbenex.weatherapppro.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbenex.weatherapppro.R;
import com.obbenex.weatherapppro.data.LocationUtil;
import com.obbenex.weatherapppro.model.Location;

import java.util.List;

/**
 * Lists the saved places; a row's delete icon removes that place. The current location cannot be
 * removed and shows no delete icon. MainActivity reloads its pages on return.
 */
public class ManageLocations extends AppCompatActivity {
    /**
     * The adapter's data in stored order, with the current location first. Each delete keeps it in
     * step with storage.
     */
    private List<Location> mLocations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_locations);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // The setSupportActionBar call just above is what makes getSupportActionBar non-null here.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(getString(R.string.manage_locations));

        // Read only once, so changes stored elsewhere while this screen is open do not appear in
        // the list.
        mLocations = LocationUtil.getSavedLocations(this);
        RecyclerView recyclerView = findViewById(R.id.recManageLocations);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LocationsAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes the screen like back; the super call then handles any other item.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_locations_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Location location = mLocations.get(position);
            holder.tvLocationName.setText(location.getName());
            holder.tvLocationAddress.setText(location.getAddressLoc());
            // Hides the address line when it is null or empty, so that the row shows only the
            // name.
            holder.tvLocationAddress.setVisibility(TextUtils.isEmpty(location.getAddressLoc()) ? View.GONE : View.VISIBLE);
            // The current location gets no delete icon, so this screen offers no way to remove it.
            holder.ivDeleteLocation.setVisibility(location.isCurrent() ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return mLocations.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvLocationName, tvLocationAddress;
            ImageView ivDeleteLocation;

            ViewHolder(View itemView) {
                super(itemView);
                tvLocationName = itemView.findViewById(R.id.tvLocationName);
                tvLocationAddress = itemView.findViewById(R.id.tvLocationAddress);
                ivDeleteLocation = itemView.findViewById(R.id.ivDeleteLocation);
                ivDeleteLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition gives the row's position now. After earlier deletes
                        // this can differ from the position it was bound at.
                        int position = getAdapterPosition();
                        // Removes the place from the in-memory list first and then from storage,
                        // where it matches by name with case ignored. The adapter is then told
                        // about the removed row, so positions stay in line with mLocations.
                        LocationUtil.removeLocation(mLocations.remove(position), ManageLocations.this);
                        notifyItemRemoved(position);
                    }
                });
            }
        }
    }
}

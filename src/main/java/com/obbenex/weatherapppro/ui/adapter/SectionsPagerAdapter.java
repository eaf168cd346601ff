/*
 * Feeds the main screen's ViewPager with one page per saved location, in list order. The list is
 * held by reference, and setLocations only swaps that reference. The pager sees a new count, and
 * rebuilds its pages, only after notifyDataSetChanged.
 */
package com.obbenex.weatherapppro.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obbenex.weatherapppro.model.Location;
import com.obbenex.weatherapppro.ui.LocationFragment;

import java.util.List;

/**
 * One LocationFragment a place, titled with its name. notifyDataSetChanged rebuilds every page,
 * so new forecasts and a changed list show.
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
    private List<Location> mLocations;

    public SectionsPagerAdapter(FragmentManager fm, List<Location> locations) {
        super(fm);
        mLocations = locations;
    }

    /**
     * Call notifyDataSetChanged after this; otherwise ViewPager finds getCount differing from its
     * cached count and throws IllegalStateException.
     */
    public void setLocations(List<Location> locations) {
        mLocations = locations;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call from the location at that position, so the
        // position must be inside the current list.
        return LocationFragment.newInstance(mLocations.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mLocations.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mLocations.get(position).getName();
    }
}

/*
 * Creates a fresh fragment whenever the pager asks for a page. Page 0 is the map and every other
 * position is the list; the page count comes from the caller.
 */
package com.synevia.prod.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.synevia.prod.fragment.CoolocListFragment;
import com.synevia.prod.fragment.MapFragment;

/**
 * The pages of the home tabs: the map, then the list.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Any count above 2 repeats the list page for each extra position.
     */
    private final int tabCount;

    public TabPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new MapFragment() : new CoolocListFragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}

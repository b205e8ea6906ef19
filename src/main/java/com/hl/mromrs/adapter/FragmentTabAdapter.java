/*
 * Serves a fixed array of ready-made fragments to a pager by position. The page count is the array
 * length, or zero when the array is null.
 */
package com.hl.mromrs.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed array of fragments
 *
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

    Fragment fragments[];

    public FragmentTabAdapter(FragmentManager fm,Fragment[] frags){
        super(fm);
        fragments = frags;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.length;
    }
}

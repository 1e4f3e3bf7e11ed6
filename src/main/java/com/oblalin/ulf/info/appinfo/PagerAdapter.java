/*
 * Serves a caller-supplied list of fragments to a ViewPager. Each position maps directly to a list
 * index and the count is the list size. Positions 0 and 1 take their tab titles from string
 * resources; any other position gets a generated title.
 */
package com.oblalin.ulf.info.appinfo;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.oblalin.ulf.R;

import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private Context mCtx;

    public PagerAdapter(Context ctx,FragmentManager fm,List<Fragment> fragments) {
        super(fm);
        mCtx = ctx;
        this.fragments = fragments;
    }


    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return this.fragments.get(position);
    }


    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: return mCtx.getResources().getString(R.string.bredex_tab);
            case 1: return mCtx.getResources().getString(R.string.license_tab);
            // For example, position 2 yields "Tab 2".
            default: return "Tab " + position;
        }
    }
}

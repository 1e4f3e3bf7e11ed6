package com.oblalin.ulf.info.appinfo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblalin.ulf.R;

import java.util.ArrayList;

/**
 * Hosts the two-tab pager. The fragment list order sets the tab order and must match the titles in
 * PagerAdapter.getPageTitle.
 */
public class AboutAppFragment extends Fragment {
    private View mRootView;
    private TabLayout mTabLayout;
    private RelativeLayout mNestedParent;
    private LinearLayout mTabContainer;
    private WrapContentViewPager mViewPager;
    private PagerAdapter mPagerAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_about_this_app, container, false);

        // look up the tabLayout
        mTabLayout = (TabLayout)mRootView.findViewById(R.id.sticky);//tabLayout id is sticky
        mNestedParent = (RelativeLayout)mRootView.findViewById(R.id.nested_parent);

        // create the fragments for the viewpager
       ArrayList<Fragment> fragments = new ArrayList<>();
        // Position 0 must be this fragment and position 1 the licenses fragment, or the tab titles
        // will not match the pages.
        fragments.add(new AboutBredexFragment());
        fragments.add(new AboutLicensesFragment());

        //set up the viewpager
        mPagerAdapter = new PagerAdapter(getActivity().getBaseContext(),getActivity().getSupportFragmentManager(),fragments);
        mViewPager = (WrapContentViewPager) mRootView.findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // intentionally empty
            }


            @Override
            public void onPageSelected(int position) {
                //used to correctly measure and display height for each page
                mViewPager.resizePager(position);
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                // intentionally empty
            }
        });
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's page titles.
        mViewPager.setAdapter(mPagerAdapter);

        //connect the tabs with the viewpager
        mTabLayout.setupWithViewPager(mViewPager);// join the tabLayout with the viewpager

        return mRootView;
    }
}

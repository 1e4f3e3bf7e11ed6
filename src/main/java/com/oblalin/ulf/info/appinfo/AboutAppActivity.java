/*
 * Hosts AboutAppFragment inside the shared drawer activity, which asks this class for its layout,
 * title, fragment and back-stack entry. On the first start it looks up the scroll view, header and
 * toolbar. It then registers a layout listener that reports the current scroll position, so
 * scroll-driven state is applied once layout has real sizes. Scroll callbacks are passed on to the
 * base activity.
 */
package com.oblalin.ulf.info.appinfo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;

import com.oblalin.ulf.R;
import com.oblalin.ulf.coreactivities.NonTopNavDrawerActivity;
import com.oblalin.ulf.utils.BackStackItem;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public class AboutAppActivity extends NonTopNavDrawerActivity implements ObservableScrollViewCallbacks {

    private AboutAppFragment mCurrentFrag;

    private ObservableScrollView mObservableScrollView;
    private Toolbar mToolbar;
    private View mScrollableLayout;
    private TabLayout mTabLayout;

    @Override
    protected int getLayout() {
        return R.layout.activity_about_this_app;
    }

    @Override
    protected Bundle getSwapFragmentArgs() {
        // No arguments are handed to the swapped-in fragment.
        return null;
    }


    @Override
    protected Fragment getFragmentToSwap() {
        // Each call creates a new fragment and replaces the stored reference with it.
        mCurrentFrag = new AboutAppFragment();
        return mCurrentFrag;
    }


    @Override
    protected String getActivityTitle() {
        return getString(R.string.info_about_this_app);
    }


    @Override
    protected BackStackItem createBackStackItem() {
        return new BackStackItem(this,null);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The views and their tree stay across restarts, so they are set up, and the listener
        // below added, on the first start only.
        if (mObservableScrollView != null) {
            return;
        }
        mObservableScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollableLayout = findViewById(R.id.image_title);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        //request state after layout is inflated
        mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Both flags are false, so this is reported as neither a first scroll nor a drag.
                // The listener stays registered, so this runs on every global layout pass, not
                // just the first.
                onScrollChanged(mObservableScrollView.getCurrentScrollY(),false,false);
            }
        });
    }


    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Only forwards to the base activity, so scroll handling is entirely the parent's.
        super.onScrollChanged(scrollY, firstScroll, dragging);
    }
}

/*
 * Hosts one info page, picked by the title string carried in the back-stack intent: either a
 * feedback form or a web page fragment. getActivityTitle reads that title into m_webTitle, and
 * getFragmentToSwap and getSwapFragmentArgs both read the field, so they depend on
 * getActivityTitle having run first; until then the field is null. The floating-button methods
 * only inflate a menu from a ViewStub, and show and hide do nothing.
 */
package com.oblalin.ulf.info.websites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.oblalin.ulf.R;
import com.oblalin.ulf.coreactivities.NonTopNavDrawerActivity;
import com.oblalin.ulf.info.feedback.FeedbackFragment;
import com.oblalin.ulf.interfaces.OnInflateMenuFloatingButton;
import com.oblalin.ulf.utils.BackStackItem;
import com.github.clans.fab.FloatingActionMenu;

public class InfoItemActivity extends NonTopNavDrawerActivity implements OnInflateMenuFloatingButton {

    protected String m_webTitle;
    @Override
    protected Bundle getSwapFragmentArgs() {
        Bundle args = new Bundle();
        // The fragment gets the title under the same resource key it was read with, and
        // InfoItemWebFragment reads it back with that key in onCreateView.
        args.putString(getString(R.string.info_webview_title), m_webTitle);
        return args;
    }

    @Override
    protected Fragment getFragmentToSwap() {
        // Only the exact contact title gets the feedback fragment; every other title, known or
        // not, gets the web fragment.
        return m_webTitle.equals(getString(R.string.info_contact_adfc)) ? new FeedbackFragment()
                : new InfoItemWebFragment();
    }

    @Override
    protected String getActivityTitle() {
        Intent intent = getBackStackItemArguments();
        m_webTitle = intent.getStringExtra(getString(R.string.info_webview_title));
        return m_webTitle;
    }

    @Override
    protected BackStackItem createBackStackItem() {
        return new BackStackItem(this, null, getBackStackItemArguments());
    }

    @Override
    public void showFloatingButton() {
        //Do Nothing
    }

    @Override
    public void hideFloatingButton() {
        //Do Nothing
    }

    @Override
    public FloatingActionMenu getActivityFloatingButtonWithIds(int fabStubId, int fabInflatedId, int fabButtonId) {
        ViewStub fabLayout = (ViewStub)findViewById(fabStubId);

        // After a ViewStub inflates it leaves the view hierarchy, so a later call finds no stub
        // here and goes straight to the already inflated layout.
        if(fabLayout != null) {
            fabLayout.setLayoutResource(R.layout.include_floating_button_menu_animation);
            fabLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout fabLinear = (LinearLayout)findViewById(fabInflatedId);
        return (FloatingActionMenu)fabLinear.findViewById(fabButtonId);
    }

}

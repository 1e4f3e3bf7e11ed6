/*
 * Dialog-style screen that supplies DialogActivity with the details title for its toolbar and a
 * new DetailFragment as its content.
 */
package com.oblalin.ulf.bikecalendar.details;

import android.support.v4.app.Fragment;

import com.oblalin.ulf.R;
import com.oblalin.ulf.coreactivities.DialogActivity;

public class DetailActivity extends DialogActivity {
    
    @Override
    public String getToolbarTitle() {
        return getString(R.string.details_title);
    }
    
    @Override
    public Fragment getProperFragment() {
        return new DetailFragment();
    }
    
}

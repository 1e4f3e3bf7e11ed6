package com.oblalin.ulf.info.appinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalin.ulf.R;

/**
 * The about page of the app's developer, first tab of the about screen.
 */
public class AboutBredexFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_bredex, container, false);
    }
}

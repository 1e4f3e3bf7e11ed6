/*
 * Shows the app's version and a list of third-party libraries with their licenses. onCreateView
 * builds the library entries in code. It then inflates one row per entry with two underlined
 * texts: the library name and the license name. Tapping either text opens its URL through an
 * intent built by getURLClickListener. getVersionName reads the version from the package manager
 * and falls back to an empty string.
 */
package com.oblalin.ulf.info.appinfo;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalin.ulf.R;

import java.util.ArrayList;

public class AboutLicensesFragment extends Fragment {

    private LinearLayout m_licenseContainer;
    private View m_rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_rootView = inflater.inflate(R.layout.fragment_about_licenses, container, false);
        m_licenseContainer = (LinearLayout) m_rootView.findViewById(R.id.license_list);

        //display app version
        TextView versionTextView = (TextView) m_rootView.findViewById(R.id.app_version);
        // getVersionName never returns null, so at worst the field is set to an empty string.
        versionTextView.setText(getVersionName());


        // The order in which entries are added here is the order the rows appear on screen.
        ArrayList<Library> libraryList = new ArrayList<>();


        // Google Play Services
        Library library = new Library(
                "Google Play Services",
                "Attribution",
                "http://www.google.com/permissions/geoguidelines/attr-guide.html",
                "https://developers.google.com/android/guides/overview");
        // The constructor takes name, license name, license link, then project link. The row wires
        // the name text to the project link and the license text to the license link.
        libraryList.add(library);


        // dmytrodanylyk/circular-progress-button
        library = new Library(
                "dmytrodanylyk/circular-progress-button",
                "MIT License",
                "https://github.com/dmytrodanylyk/circular-progress-button/blob/bc00c24ceda16831ccdba7c956ebd8ed5430a788/LICENSE.md",
                "https://github.com/dmytrodanylyk/circular-progress-button");
        libraryList.add(library);


        // drummer-aidan / maven / material-dialogs
        library = new Library(
                "drummer-aidan / maven / material-dialogs",
                "MIT license",
                "https://github.com/afollestad/material-dialogs/blob/cff8173ecac3908495b60a781af49ed09a6c061e/LICENSE.txt",
                "https://bintray.com/drummer-aidan/maven/material-dialogs/view");
        libraryList.add(library);


        // nispok/snackbar
        library = new Library(
                "nispok/snackbar",
                "MIT license",
                "https://github.com/nispok/snackbar/blob/d9765d363aaa0aa07715102e39caa354792a67eb/LICENSE",
                "https://github.com/nispok/snackbar");
        libraryList.add(library);


        // ksoichiro/Android-ObservableScrollView
        library = new Library(
                "ksoichiro/Android-ObservableScrollView",
                "Apache License, Version 2.0",
                "https://github.com/ksoichiro/Android-ObservableScrollView/blob/35a7ecaf60aeb1dae62e6c14ae1a0f3fcc75708a/LICENSE.txt",
                "https://github.com/ksoichiro/Android-ObservableScrollView");
        libraryList.add(library);


        // JakeWharton/NineOldAndroids
        library = new Library(
                "JakeWharton/NineOldAndroids",
                "Apache License, Version 2.0",
                "https://github.com/JakeWharton/NineOldAndroids/blob/f58aabafc33a382f6009e0ad1476260a626b1711/LICENSE.txt",
                "https://github.com/JakeWharton/NineOldAndroids");
        libraryList.add(library);


        // rengwuxian/MaterialEditText
        library = new Library(
                "rengwuxian/MaterialEditText",
                "Apache License, Version 2.0",
                "https://github.com/rengwuxian/MaterialEditText/blob/0721da5ed15855e9d50ab12569e5e3d2de4a5c55/README.md",
                "https://github.com/rengwuxian/MaterialEditText");
        libraryList.add(library);


        // pnikosis / materialish-progress
        library = new Library(
                "pnikosis/materialish-progress",
                "Apache License, Version 2.0",
                "https://github.com/pnikosis/materialish-progress/blob/7435b5cec6c8b095b99e386e597d9d1df0c95efa/LICENSE",
                "https://github.com/pnikosis/materialish-progress");
        libraryList.add(library);


        // prolificinteractive/material-calendarview
        library = new Library(
                "prolificinteractive/material-calendarview",
                "Apache License, Version 2.0",
                "https://github.com/prolificinteractive/material-calendarview/blob/835a182144ea13eb7a6c14b02945d966721003be/LICENSE.txt",
                "https://github.com/prolificinteractive/material-calendarview");
        libraryList.add(library);


        // vinc3m1/RoundedImageView
        library = new Library(
                "vinc3m1/RoundedImageView",
                "Apache License, Version 2.0",
                "https://github.com/vinc3m1/RoundedImageView/blob/f5fae75e6b964e84063b9f46fc1bb8f8f8027c39/LICENSE",
                "https://github.com/vinc3m1/RoundedImageView");
        libraryList.add(library);


        // shell-software/fab
        library = new Library(
                "shell-software/fab",
                "Apache License, Version 2.0",
                "https://github.com/shell-software/fab/blob/7e6bfc6b0b1b2b348a3cbe47eaed8534cc41e01f/LICENSE",
                "https://github.com/shell-software/fab");
        libraryList.add(library);


        // Clans / FloatingActionButton
        library = new Library(
                "Clans/FloatingActionButton",
                "Apache License, Version 2.0",
                "https://github.com/Clans/FloatingActionButton/blob/8cc1cfc36ae06492f6db1aa80db1ca5c7bad2130/LICENSE",
                "https://github.com/Clans/FloatingActionButton");
        libraryList.add(library);

        // Added last, so this entry is the bottom row of the list.
        library = new Library(
                "Android material design icons",
                "Creative Common Attribution 4.0 International License (CC-BY 4.0)",
                "https://creativecommons.org/licenses/by/4.0/android material icons",
                "https://www.google.com/design/icons/");
        libraryList.add(library);

        // Each entry becomes exactly one row appended to the container, so the thirteen entries
        // above give thirteen rows.
        for (Library lib : libraryList) {
            // Inflated without a parent using the activity's inflater; the row is attached to the
            // container only at the end of this pass. This needs the fragment to be attached,
            // which holds during onCreateView.
            final LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.include_license_layout, null);

            final TextView libraryLink = (TextView) ll.findViewById(R.id.library_link);
            SpannableString libContent = new SpannableString(lib.getName());
            // The span runs from 0 to the full length, underlining the whole text to mark it as a
            // link. For example, "MIT License" is underlined over characters 0 to 11.
            libContent.setSpan(new UnderlineSpan(), 0, libContent.length(), 0);
            libraryLink.setText(libContent);
            // Tapping the library name opens the project page.
            libraryLink.setOnClickListener(getURLClickListener(lib.getLibraryLink()));

            final TextView copyrightLink = (TextView) ll.findViewById(R.id.license_link);
            SpannableString copyRightContent = new SpannableString(lib.getCopyright());
            copyRightContent.setSpan(new UnderlineSpan(), 0, copyRightContent.length(), 0);
            copyrightLink.setText(copyRightContent);
            // Tapping the license name opens the license page, a separate listener with its own
            // captured URL.
            copyrightLink.setOnClickListener(getURLClickListener(lib.getCopyrightLink()));
            m_licenseContainer.addView(ll);
        }

        return m_rootView;
    }


    /**
     * Get the current package versionName
     *
     * @return the versionName
     */
    private String getVersionName() {
        // Stays null if the package lookup fails.
        String versionName = null;

        try {
            PackageManager pm = getActivity().getPackageManager();
            // Flags 0 request no extra package details; only versionName is read.
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is logged and not rethrown, so the screen still builds, just without a
            // version.
            Log.e("", "Error accessing version name and code", e);
        }

        // A null version, whether from a failed lookup or an absent versionName, becomes an empty
        // string.
        return versionName != null ? versionName : "";
    }


    /**
     * Creates a listener for OnClick events
     *
     * @param link String of the URL
     * @return OnClickListener with implicit intent for opening the link
     */
    public View.OnClickListener getURLClickListener(final String link) {

        // The link is captured as a final parameter, so every listener keeps its own URL
        // independent of later calls.
        return new View.OnClickListener() {
            @Override
            /**
             * Handle the onCLickEvent, i.e. start a implict Intent for the URL
             */
            public void onClick(View v) {
                // An implicit view intent lets the system pick an app able to show the URI, such
                // as a browser for web links.
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Uri.parse does not validate its input, so any string yields a Uri here.
                i.setData(Uri.parse(link));
                startActivity(i);
            }
        };
    }
}

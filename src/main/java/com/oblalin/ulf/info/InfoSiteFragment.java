/*
 * Builds a tappable list with one row per entry of a string array resource, and opens a screen
 * chosen by the tapped row's text. The click handler reads the title back from the row and
 * compares it with two string resources. A match opens the partner list or the about screen. Any
 * other title opens a generic item screen, with the title passed as an extra.
 */
package com.oblalin.ulf.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalin.ulf.R;
import com.oblalin.ulf.info.appinfo.AboutAppActivity;
import com.oblalin.ulf.info.partners.PartnerListActivity;
import com.oblalin.ulf.info.websites.InfoItemActivity;

/**
 * Fragment which shows the list of info items and opens the matching screen on click
 */
public class InfoSiteFragment extends Fragment {

    private View rootView;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_infosite, container, false);
        final LinearLayout listLayout = (LinearLayout) rootView.findViewById(R.id.infoList);
        String[] array = getResources().getStringArray(R.array.info_list_items);
        for (String itemtext : array) {
            // The row is inflated without a parent and only joins the list through addView at the
            // end of each loop pass.
            final LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.info_listitem, null);
            TextView tv = (TextView) itemLayout.findViewById(R.id.info_listitem_text);
            tv.setText(itemtext);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title is read back from the clicked view rather than from the loop
                    // variable, so the choice below rests on the text the row actually shows.
                    TextView textView = (TextView) v.findViewById(R.id.info_listitem_text);
                    String title = textView.getText().toString();
                    Intent intent;

                    // Matching uses exact string equality with the resource strings, so an array
                    // entry must equal one of them character for character to reach its dedicated
                    // screen.
                    if (title.equals(getString(R.string.info_supporter))) {
                        intent = new Intent(getActivity(), PartnerListActivity.class);
                    } else if (title.equals(getString(R.string.info_about_this_app))) {
                        intent = new Intent(getActivity(), AboutAppActivity.class);
                    } else {
                        intent = new Intent(getActivity(), InfoItemActivity.class);
                        // The extra's key is itself a string resource, so the receiving screen
                        // must read the title back with that same key.
                        intent.putExtra(getString(R.string.info_webview_title), title);
                    }

                    getActivity().startActivity(intent);
                }
            });
            listLayout.addView(itemLayout);
        }
        return rootView;
    }
}

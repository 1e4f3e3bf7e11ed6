package com.oblalin.ulf.topNavigation.navdrawer;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalin.ulf.R;
import com.oblalin.ulf.interfaces.SelectableNavDrawerItem;

import java.util.ArrayList;

/**
 * This class is an adapter for the navigation drawer, used to display the items and set icons
 *
 * @param <T> The type of item to use in the navigation drawer
 */
public class NavigationDrawerAdapter<T> extends ArrayAdapter<T> {
    /**
     * This is the same list passed to the super constructor, so changes made through it are what
     * the ArrayAdapter counts and returns.
     */
    Context m_context;
    ArrayList<T> m_sectionList;

    /**
     * Constructor of the class that extends an ArrayAdapter
     *
     * @param context         the context where this view resides in
     * @param resource        contains the resource for the layout
     * @param objects         the objects of this adapter
     */
    public NavigationDrawerAdapter(Context context, int resource, ArrayList<T> objects) {
        super(context, resource, objects);
        m_context = context;
        m_sectionList = objects;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every row because its layout depends on the item's title and
        // on whether it is the last row.
        View view = setView(position); // select which layout to render

        TextView textView = (TextView) view.findViewById(R.id.nav_drawer_textview);
        ImageView icon = (ImageView) view.findViewById(R.id.nav_drawer_icon);

        // The row text is the item's toString(). setView and setIcon match this same string
        // against string resources, so it must equal them for the divider and icon to apply.
        textView.setText(m_sectionList.get(position).toString());

        // -1 never equals a row position, so when the context does not implement
        // SelectableNavDrawerItem no row is marked selected.
        int itemSelected = -1; // position starts at 0
        if (m_context instanceof SelectableNavDrawerItem) {
            itemSelected = ((SelectableNavDrawerItem) m_context).getPositionOfSelectedItem();
        }

        if (position == itemSelected) { // visually mark the selected item
            // Only the selected row gets a background color. Every row is freshly inflated, so no
            // earlier selection color carries over.
            view.setBackgroundColor(getContext().getResources().getColor(R.color.selected_nav_drawer_item));
            textView.setTextColor(m_context.getResources().getColor(R.color.ulf_blue));
        } else {
            textView.setTextColor(m_context.getResources().getColor(android.R.color.black));
        }

        // The same comparison decides whether the blue or the grey icon variant is used.
        setIcon(icon, position, position == itemSelected);

        return view;
    }

    /**
     * Allows to change the text of all list elements
     *
     * <p>If attributes need to be changed, every element of the list has to be changed separately</p>
     *
     * @param listItems the new list items
     */
    public void changeListElements(T[] listItems) {
        // The list given to the constructor is refilled in place, so the adapter sees the new
        // items. Callers need notifyDataSetChanged for the drawer to redraw.
        m_sectionList.clear();
        for (int i = 0; i < listItems.length; ++i) {
            m_sectionList.add(listItems[i]);
        }
    }

    /**
     * Inflates a selected drawer item in a simple way or with a decorative divider
     *
     * @param position the position of the selected item
     * @return an inflatable view for this adapter
     */
    public View setView(int position) {
        Resources res = getContext().getResources();
        String title = m_sectionList.get(position).toString();

        View view;

        // Matching is by the localized title, so the divider follows the log out and log in rows
        // wherever they sit in the list.
        if (title.equals(res.getString(R.string.log_out_drawer)) || title.equals(res.getString(R.string.log_in_drawer))) {
            // show a divider
            view = View.inflate(m_context, R.layout.navigation_drawer_listitem_with_divider, null);
        } else {
            view = View.inflate(m_context, R.layout.navigation_drawer_listitem, null);
        }

        // inflate a ghost view in the footer when this item is the last one in the listview
        if (position == getCount() - 1) {
            ViewStub vs = (ViewStub) view.findViewById(R.id.ghost_view_nav_drawer);
            vs.inflate();
        }

        return view;
    }

    /**
     * Sets the icon of the current listItem
     *
     * @param icon             the imageView of this listItem
     * @param position         the position of this listItem
     * @param itemSelected     true if this item is currently selected
     */
    public void setIcon(ImageView icon, int position, boolean itemSelected) {
        Resources res = getContext().getResources();

        String title = m_sectionList.get(position).toString();

        // Titles that match none of the strings keep the icon defined in the layout. The selected
        // branch has no log out case, so a selected log out row also keeps that icon.
        if (itemSelected) {
            if (title.equals(res.getString(R.string.my_ulf_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_person_blue_36dp));
            } else if (title.equals(res.getString(R.string.calender_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_event_blue_24dp));
            } else if (title.equals(res.getString(R.string.rental_station_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_place_blue600_24dp));
            } else if (title.equals(res.getString(R.string.start_screen_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_home_blue));
            } else if (title.equals(res.getString(R.string.ulf_info_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_info_outline_blue600_24dp));
            } else if (title.equals(res.getString(R.string.log_in_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.face_blue_24dp));
            } else if (title.equals(res.getString(R.string.register_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.person_add_blue_24dp));
            }
        } else {
            if (title.equals(res.getString(R.string.my_ulf_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_person_grey600_24dp));
            } else if (title.equals(res.getString(R.string.calender_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_event_grey600_24dp));
            } else if (title.equals(res.getString(R.string.rental_station_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_place_grey600_24dp));
            } else if (title.equals(res.getString(R.string.start_screen_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_home_grey));
            } else if (title.equals(res.getString(R.string.ulf_info_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.ic_info_outline_grey600_24dp));
            } else if (title.equals(res.getString(R.string.log_in_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.face_grey_24dp));
            } else if (title.equals(res.getString(R.string.log_out_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.exit_app_24dp));
            } else if (title.equals(res.getString(R.string.register_drawer))) {
                icon.setImageDrawable(res.getDrawable(R.drawable.person_add_grey_24dp));
            }
        }
    }
}

package com.oblalin.ulf.utils;

import android.app.Activity;
import android.content.Intent;

import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerItem;

/**
 * A BackStackItem represents any item on the backStack.
 *
 * an object of this class will be put on the backStack when a new Activity
 * will be started to be able to go back.
 */
public class BackStackItem {
    /**
     * Fields
     */
    private Activity m_act;
    /**
     * The activity and the drawer item are kept as given. This item keeps the Activity reachable
     * for as long as it sits on the back stack.
     */
    private NavigationDrawerItem m_item;
    private Intent m_args;

    /**
     * Constructor of a BackStackItem
     *
     * @param act   the activity
     * @param item  the chosen item from the navigationDrawer
     */
    public BackStackItem(Activity act, NavigationDrawerItem item) {
        m_act = act;
        m_item = item;
    }

    /**
     * Constructor of a BackStackItem
     *
     * @param act   the activity
     * @param item  the chosen item from the navigationDrawer
     * @param args  the arguments of the activity
     */
    public BackStackItem(Activity act, NavigationDrawerItem item, Intent args) {
        m_act = act;
        m_item = item;
        m_args = args;
    }

    /**
     * A normal getter-method getting the activity
     *
     * @return m_act    the activity
     */
    public Activity getActivity() {
        return m_act;
    }

    /**
     * A normal getter-method getting the navigationDrawerItem
     *
     * @return m_item   the navigationDrawerItem
     */
    public NavigationDrawerItem getNavDrawerItem() {
        return m_item;
    }

    /**
     * A normal getter-method getting the extra arguments of the activity
     *
     * @return m_args   the extra arguments of the activity
     */
    public Intent getArgs() {
        // This is null when the item was built with the two-argument constructor.
        return m_args;
    }
}

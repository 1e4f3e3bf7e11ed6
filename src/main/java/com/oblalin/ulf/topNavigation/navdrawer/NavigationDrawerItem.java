package com.oblalin.ulf.topNavigation.navdrawer;

import com.oblalin.ulf.utils.ValidationUtils;

/**
 * Enum holding the navigation drawer items for an unlogged user and a logged one
 */
public enum NavigationDrawerItem {
    /**
     * Enum element for the position and content of the navigation drawer if user is logged out
     */
    INFO_LOGGED_OUT(3, false),
    /**
     * Within each login group the positions 0 to 5 must be unique and follow the drawer's list
     * order. Declaration order does not matter, because lookup is by position.
     */
    SEARCH_LOGGED_OUT(0, false),
    CALENDAR_LOGGED_OUT(2, false),
    RENTAL_STATIONS_LOGGED_OUT(1, false),
    LOGIN(4, false),
    REGISTRATION(5, false),

    /**
     * Enum element for the position and content of the navigation drawer if user is logged in
     */
    INFO_LOGGED_IN(4, true),
    SEARCH_LOGGED_IN(1, true),
    CALENDAR_LOGGED_IN(3, true),
    MY_PROFILE_LOGGED_IN(0, true),
    RENTAL_STATIONS_LOGGED_IN(2, true),
    LOGOUT(5, true);

    private int m_position;
    private boolean m_logged;

    /**
     * Constructor of the enum
     *
     * @param position the items position in the listView
     * @param logged   true if the enum is for the loggedIn-menu
     */
    NavigationDrawerItem(int position, boolean logged) {
        m_position = position;
        m_logged = logged;
    }

    /**
     * Returns the position of the enum in the navigation drawer
     *
     * @return the position
     */
    public int getPositionOfItem() {
        return m_position;
    }

    /**
     * Returns if this enumValue is needed for the logged-in menu
     *
     * @return true if this enumValue is needed for the logged-in menu
     */
    private boolean isShownInLoggedMenu() {
        return m_logged;
    }

    /**
     * Returns the enumValue of the menu-element at the position in the listView
     *
     * @param position the position of the listElement the enum value will be selected for
     * @return the enumValue
     */
    public static NavigationDrawerItem itemAtPosition(int position) {
        NavigationDrawerItem[] items = values();
        // Only items of the current login state are considered, so the same position maps to
        // different items. For example, 0 is SEARCH_LOGGED_OUT when logged out and
        // MY_PROFILE_LOGGED_IN when logged in.
        boolean logged = ValidationUtils.userLoggedIn();
        for (int i = 0; i < items.length; ++i) {
            NavigationDrawerItem item = items[i];

            if (item.isShownInLoggedMenu() == logged && item.getPositionOfItem() == position) {
                return item;
            }
        }

        // when nothing is found take the search item
        return logged ? SEARCH_LOGGED_IN : SEARCH_LOGGED_OUT;
    }

}

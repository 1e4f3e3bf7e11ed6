package com.oblalin.ulf.topNavigation.navdrawer;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.bikecalendar.CalendarFragment;
import com.oblalin.ulf.info.InfoSiteFragment;
import com.oblalin.ulf.login.LoginFragment;
import com.oblalin.ulf.profile.ProfileFragment;
import com.oblalin.ulf.registration.RegistrationFragment;
import com.oblalin.ulf.search.SearchFragment;
import com.oblalin.ulf.topNavigation.MainActivity;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Class responsible to react to clicks in the NavigationDrawer on a selected item.
 * It selects the accordant fragment for the clicked item and defines what should happen on
 * logout.
 *
 * Depending on the user being logged in, the fragment to be swapped differs.
 */
public class NavigationDrawerSwapper {

    /**
     * Member variables
     */
    private NavigationDrawerItem m_currentNavDrawerItem;
    private int m_currentPosition;
    private FrameLayout m_fLayout;
    private Resources m_res;
    private OnLoggedOutListener m_activity;

    /**
     * Constructor for NavigationDrawer
     *
     * @param fLayout   The fragments base layout.
     * @param aca       The activity
     */
    public NavigationDrawerSwapper(FrameLayout fLayout, AppCompatActivity aca) {
        // This turns a failed cast into an error that names the activity, so a wrong host activity
        // fails at construction.
        try {
            m_activity = (OnLoggedOutListener) aca;
        } catch (ClassCastException e) {
            throw new ClassCastException(aca.toString() + " must implement OnLoggedOutListener");
        }

        m_fLayout = fLayout;
        // m_activity is aca itself, so this cast back to AppCompatActivity holds.
        m_res = ((AppCompatActivity) m_activity).getResources();

    }

    /**
     * Swaps the fragment shown when a nav_drawer item was clicked on
     *
     * @param newPosition The position of the nav-item selected in the menu
     *
     * @return the new destination fragment
     */
    public Fragment swapFragment(NavigationDrawerItem newPosition) {
        Fragment fragment = null;
        // user_name and profile_pic are looked up in fLayout. Both must exist there, or the header
        // updates below throw NullPointerException.
        TextView userName = (TextView) m_fLayout.findViewById(R.id.user_name);
        RoundedImageView profilePic = (RoundedImageView) m_fLayout.findViewById(R.id.profile_pic);

        // These are recorded before the login check. They therefore hold the requested item even
        // when it belongs to the other login state and null is returned.
        m_currentNavDrawerItem = newPosition;
        m_currentPosition = newPosition.getPositionOfItem();

        // user is logged in
        if (ValidationUtils.userLoggedIn()) {
            userName.setText(ApplicationState.getAppUser().getFullName());
            profilePic.setImageDrawable(m_res.getDrawable(R.drawable.unlocked_face));

            switch (newPosition) {
                case MY_PROFILE_LOGGED_IN:
                    fragment = new ProfileFragment();
                    break;
                case INFO_LOGGED_IN:
                    fragment = new InfoSiteFragment();
                    break;
                case SEARCH_LOGGED_IN:
                    fragment = new SearchFragment();
                    break;
                case CALENDAR_LOGGED_IN:
                    fragment = new CalendarFragment();
                    break;
                // The result is null here, so callers must handle a null fragment.
                case RENTAL_STATIONS_LOGGED_IN:
                    // no fragment is shown for this item
                    break;
                case LOGOUT:
                    // The user and token are cleared first because the recursive call below
                    // expects userLoggedIn() to report false. It then takes the logged out branch
                    // instead of reaching default.
                    ApplicationState.setAppUser(null);
                    Utils.deleteTokenFromSharedPreferences((MainActivity) m_activity);
                    userName.setText(m_res.getString(R.string.user_logged_out));
                    m_activity.userHasLoggedOut();
                    ApplicationState.setMyReservationsLoaded(false);
                    // The recursion resets the header to unknown_user and overwrites the current
                    // item and position with SEARCH_LOGGED_OUT, which is 0.
                    fragment = swapFragment(NavigationDrawerItem.SEARCH_LOGGED_OUT);
                    break;
                default:
                    // no fragment for this item, only log the error
                    Log.e("User Logged In", "No position specified in the navDrawer");
                    break;
            }
        } else {
            userName.setText(m_res.getString(R.string.user_logged_out));
            profilePic.setImageDrawable(m_res.getDrawable(R.drawable.unknown_user));

            switch (newPosition) {
                case INFO_LOGGED_OUT:
                    fragment = new InfoSiteFragment();
                    break;
                case LOGIN:
                    fragment = new LoginFragment();
                    break;
                case SEARCH_LOGGED_OUT:
                    fragment = new SearchFragment();
                    break;
                case CALENDAR_LOGGED_OUT:
                    fragment = new CalendarFragment();
                    break;
                case RENTAL_STATIONS_LOGGED_OUT:
                    // no fragment is shown for this item
                    break;
                case REGISTRATION:
                    fragment = new RegistrationFragment();
                    break;
                default:
                    // no fragment for this item, only log the error
                    Log.e("User Logged Out", "No position specified in the navDrawer");
                    break;
            }
        }

        // This can be null for rental stations and for items that do not match the current login
        // state.
        return fragment;
    }

    /**
     * This method is a standard getter
     *
     * @return the current position in the navigation drawer.
     */
    public int getCurrentPosition() {
        return m_currentPosition;
    }

    /**
     * This interface serves to ensure that the activity which uses this navigation drawer
     * implements the onLoggedOut method.
     */
    public interface OnLoggedOutListener {
        /**
         * Triggered when userHasLoggedOut
         */
        void userHasLoggedOut();
    }
}

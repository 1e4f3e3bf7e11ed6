package com.oblalin.ulf.stations;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.coreactivities.ReloadableActivity;
import com.oblalin.ulf.interfaces.OnInflateFloatingButton;
import com.oblalin.ulf.interfaces.OnMapMarkersLoaded;
import com.oblalin.ulf.topNavigation.MainActivity;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerAdapter;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerItem;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerSwapper;
import com.oblalin.ulf.utils.BackStackItem;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;

/**
 * Activity that shows self-service bike stations either displayed in a Google Map or in a ListView.
 */
public class StationActivity extends ReloadableActivity implements NavigationDrawerSwapper.OnLoggedOutListener,
        OnInflateFloatingButton, OnMapMarkersLoaded {
    /**
     * First floating-button slot, used for buttonId R.id.fab_reserved_space; null until a fragment
     * first asks for it.
     */
    private ActionButton m_fab1;
    /**
     * Second floating-button slot, used for any other buttonId; null until first requested.
     */
    private ActionButton m_fab2;
    private DrawerLayout m_drawerLayout;
    private ActionBarDrawerToggle m_drawerToggle;
    private ListView m_leftDrawerList;               // this view holds all the items in the left drawer
    private ArrayList<String> m_leftSliderData;
    private NavigationDrawerItem m_drawerItem;
    private Toolbar m_toolbarView;
    private FragmentManager m_fm;
    private FrameLayout m_drawerHeader;
    private NavigationDrawerAdapter<String> m_navigationDrawerAdapter;
    private NavigationDrawerSwapper m_swapper;
    private Menu m_menu;
    private ProgressWheel m_progressWheel;
    private FrameLayout m_overlayLayout;

    // true if the user has selected the map to display Partners, false if in ListView
    private boolean m_mapMode = true;

    /**
     * Step order matters: the drawer items must be loaded before the selected position is set and
     * before the toolbar title is read from m_leftSliderData at that position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // The adapter below keeps this same list instance, so later clear/add calls on it reach
        // the drawer after notifyDataSetChanged.
        m_leftSliderData = new ArrayList<>();
        m_leftDrawerList = (ListView) findViewById(R.id.left_drawer);
        m_drawerHeader = (FrameLayout) findViewById(R.id.profile_layout);
        m_overlayLayout = (FrameLayout) findViewById(R.id.overlay_layout);

        // Simple progress bar is shown as a star point of having a data loaded
        m_progressWheel = (ProgressWheel) findViewById(R.id.progressbar);
        // The wheel starts visible because the map is the default view; it stays up until
        // mapMarkersRequestDone or a switch to the list hides it.
        m_progressWheel.setVisibility(View.VISIBLE);

        m_drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // we store an instance of the constructor of our navigation drawer class
        m_navigationDrawerAdapter = new NavigationDrawerAdapter<>(this, android.R.layout.simple_list_item_1, m_leftSliderData);

        // we fill the left slider list and the header
        fillAndGetNavDrawerList();
        m_leftDrawerList.setAdapter(m_navigationDrawerAdapter);

        // if a user is logged in or out, after its state, we set the new position of the selected item
        m_swapper = new NavigationDrawerSwapper(m_drawerHeader, this);
        m_drawerItem = ValidationUtils.userLoggedIn() ?
                NavigationDrawerItem.RENTAL_STATIONS_LOGGED_IN : NavigationDrawerItem.RENTAL_STATIONS_LOGGED_OUT;
        setPositionOfSelectedItem(m_drawerItem.getPositionOfItem());
        m_navigationDrawerAdapter.notifyDataSetChanged();

        Bundle args = getIntent().getExtras();
        // An entry is pushed onto the back stack unless the activity was reached by going back
        // (back_pressed true), which would push a second copy of the same entry. With no extras,
        // or no such key, it is always pushed.
        if (args != null && args.containsKey(getString(R.string.back_pressed))) {
            boolean backPressed = args.getBoolean(getString(R.string.back_pressed));
            if (!backPressed)
                ApplicationState.putFragmentIntoStack(new BackStackItem(this, m_drawerItem));
        } else
            ApplicationState.putFragmentIntoStack(new BackStackItem(this, m_drawerItem));

        initDrawer();

        TextView userName = (TextView) m_drawerHeader.findViewById(R.id.user_name);
        RoundedImageView profilePic = (RoundedImageView) m_drawerHeader.findViewById(R.id.profile_pic);
        if (ValidationUtils.userLoggedIn()) {
            userName.setText(ApplicationState.getAppUser().getFullName());
            profilePic.setImageDrawable(getResources().getDrawable(R.drawable.unlocked_face));
        } else {
            userName.setText(getString(R.string.user_logged_out));
            profilePic.setImageDrawable(getResources().getDrawable(R.drawable.unknown_user));
        }
        m_toolbarView = (Toolbar) findViewById(R.id.toolbar);

        // we handle toolbar the same way as in MainActivity
        setSupportActionBar(m_toolbarView);
        // The selected position must be a valid index into the array loaded by
        // fillAndGetNavDrawerList, or get() throws.
        getSupportActionBar().setTitle(m_leftSliderData.get(getPositionOfSelectedItem()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // if the activity was started with the tag of the StationListFragment, the listview is opened directly
        Intent intent = getIntent();
        // Map is the default; only an exact StationListFragment.TAG extra opens the list instead.
        Fragment frag = new MapFragment();
        if (intent != null && (intent.getStringExtra(getString(R.string.open_from_fragment_with_tag)) != null)) {
            if (intent.getStringExtra(getString(R.string.open_from_fragment_with_tag)).equals(StationListFragment.TAG)) {
                frag = new StationListFragment();
                // The list fragment shows its own progress wheel, so the activity's wheel and
                // overlay are hidden at once. m_mapMode is set before the menu is created, so
                // setIconsAlpha highlights the list icon.
                hideProgressBar();
                m_mapMode = false;
            }
        }
        swapFragment(frag);
    }

    /**
     * Replaces the currently displayed fragment of the activity, be it
     * a map or a listview fragment.
     * @param frag - the fragment is either MapFragment or StationListFragment
     */
    public void swapFragment(Fragment frag) {
        m_fm = getSupportFragmentManager();
        FragmentTransaction ft = m_fm.beginTransaction();
        // replace removes whatever fragment is in the container, so only one of map and list
        // exists at a time.
        ft.replace(R.id.container, frag);
        ft.commit();
    }

    /**
     * Method to get a String array of the items to be put into the drawer
     * @return - String[], the strings are put into the left drawer list adapter
     */
    public String[] fillAndGetNavDrawerList() {
        String[] data;

        // The item array is chosen by whether an app user is set, not by ValidationUtils.
        if (ApplicationState.getAppUser() != null)
            data = getResources().getStringArray(R.array.nav_drawer_items_logged_user);
        else
            data = getResources().getStringArray(R.array.nav_drawer_items_unknown_user);

        // we clean the list and again populate with the current items
        m_leftSliderData.clear();
        // The list is cleared first, so repeated calls replace the items instead of appending
        // duplicates.
        for (String menuItem : data)
            m_leftSliderData.add(menuItem);

        return data;
    }

    // we connect the actionbardrawertoggle with the drawerlayout and handle clicks on the drawer items
    private void initDrawer() {
        m_drawerToggle = setDrawerToggle(m_drawerLayout, m_toolbarView, null);
        m_drawerLayout.setDrawerListener(m_drawerToggle);
        m_leftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_navigationDrawerAdapter.notifyDataSetChanged();
                m_drawerLayout.closeDrawers();
                // we set new position of the selected item in nav drawer
                setNavDrawerNewPosition(position);
            }
        });
    }

    /**
     * Any item other than rental stations restarts MainActivity on the chosen drawer position and
     * closes this activity.
     */
    protected void handleNavItemClick(int position) {
        boolean logOut = false;
        NavigationDrawerItem current = NavigationDrawerItem.itemAtPosition(position);
        if (current == NavigationDrawerItem.RENTAL_STATIONS_LOGGED_IN ||
                current == NavigationDrawerItem.RENTAL_STATIONS_LOGGED_OUT) // if user taps on the rental stations item, do nothing
            return;

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // For logout, the target becomes the logged-out search item. The user and stored token are
        // removed before MainActivity starts, and it also gets log_me_out = true.
        if (ValidationUtils.userLoggedIn() && position == NavigationDrawerItem.LOGOUT.getPositionOfItem()) {
            position = NavigationDrawerItem.SEARCH_LOGGED_OUT.getPositionOfItem();
            logOut = true;

            // we delete token from the shared preferences and app user from ApplicationState
            ApplicationState.setAppUser(null);
            Utils.deleteTokenFromSharedPreferences(this);
        }

        intent.putExtra(getString(R.string.log_me_out), logOut);
        intent.putExtra(getString(R.string.go_to_fragment), position);
        startActivity(intent);

        // 0, 0 disables the switch animation, so the handover looks like a fragment change.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void changeNavDrawerListTo(boolean isLogged) {
        String[] data;
        if (isLogged)
            data = getResources().getStringArray(R.array.nav_drawer_items_logged_user);
        else
            data = getResources().getStringArray(R.array.nav_drawer_items_unknown_user);

        m_leftSliderData.clear();
        // Cleared above, so a login change swaps the whole item set rather than adding to it.
        for (int i = 0; i < data.length; i++)
            m_leftSliderData.add(data[i]);

        m_navigationDrawerAdapter.changeListElements(data);
        m_navigationDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void navigateToItem(int position) {
        handleNavItemClick(position);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        m_drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        m_drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * m_menu is only set here, so setIconsAlpha must not run before the options menu exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stations, menu);
        m_menu = menu;
        setIconsAlpha();
        return true;
    }

    /**
     * Method to set correctly transparent values for the chosen menu item
     */
    public void setIconsAlpha() {
        // Alpha ranges over 0..255: the active mode's icon is fully opaque, the other is drawn at
        // 150 (about 59%).
        MenuItem list = m_menu.findItem(R.id.action_list);
        MenuItem map = m_menu.findItem(R.id.action_map);

        if (m_mapMode) {
            map.getIcon().setAlpha(255);
            list.getIcon().setAlpha(150);
        } else {
            map.getIcon().setAlpha(150);
            list.getIcon().setAlpha(255);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_map: {
                // Tapping the mode already shown does nothing, so no fragment is rebuilt.
                if (!m_mapMode) {
                    // dismiss open snackbars
                    Utils.dismissSnackbars();

                    swapFragment(new MapFragment());
                    m_mapMode = true;
                    setIconsAlpha();

                    // as the map data is loaded in the map fragment we show here also a progress bar
                    showProgressBar();
                }
                break;
            }
            case R.id.action_list: {
                if (m_mapMode) {
                    // dismiss open snackbars
                    Utils.dismissSnackbars();

                    swapFragment(new StationListFragment());
                    m_mapMode = false;
                    setIconsAlpha();
                    // The list has no floating buttons, so any shown by the map are hidden.
                    hideFloatingButton();

                    Utils.dismissSnackbars();

                    hideProgressBar();
                }
                break;
            }
            default:
                // The drawer toggle gets the home/up button first; other items go to the
                // superclass.
                handled = m_drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void userHasLoggedOut() {
        // nothing to do in this activity
    }

    /**
     * Helper method to hide progressBar
     */
    private void hideProgressBar() {
        m_progressWheel.setVisibility(View.GONE);
        m_overlayLayout.setVisibility(View.GONE);
    }

    /**
     * Helper method to show progressBar
     */
    private void showProgressBar() {
        m_overlayLayout.setVisibility(View.VISIBLE);
        m_progressWheel.setVisibility(View.VISIBLE);
    }

    /**
     * Implementing interface method to get Fab's in fragments without ids
     * @param stubId View stub id which becomes visible
     * @param inflatedId View inflated layout id which includes the Fab
     * @param buttonId button id
     * @return ActionButton from the stub
     */
    @Override
    public ActionButton getActivityFloatingButtonWithIds(int stubId, int inflatedId, int buttonId) {
        ActionButton auxFab;
        int fabNumber;
        // Each slot is filled once and cached, so the stub is inflated only on the first request
        // for that slot.
        if (buttonId == R.id.fab_reserved_space) {
            auxFab = m_fab1; fabNumber = 1;
        } else {
            auxFab = m_fab2; fabNumber = 2;
        }
        if (auxFab == null) {
            // After a ViewStub inflates, it leaves the hierarchy and findViewById returns null,
            // hence the null check on later lookups.
            ViewStub fabLayout = (ViewStub) findViewById(stubId);
            if (fabLayout != null)
                fabLayout.setVisibility(View.VISIBLE);

            // inflatedId must name the layout the stub inflated into (or one already in the
            // layout), or fabLinear is null.
            LinearLayout fabLinear = (LinearLayout) findViewById(inflatedId);
            auxFab = (ActionButton) fabLinear.findViewById(buttonId);
            // New buttons start hidden; showFloatingButton makes them visible once the map markers
            // are loaded.
            auxFab.hide();

            if (fabNumber == 1)
                m_fab1 = auxFab;
            else
                m_fab2 = auxFab;
        }
        return auxFab;
    }

    @Override
    public void hideFloatingButton() {
        // Either slot may still be empty if no fragment has requested it.
        if (m_fab1 != null)
            m_fab1.hide();
        if (m_fab2 != null)
            m_fab2.hide();
    }

    @Override
    public void showFloatingButton() {
        if (m_fab1 != null)
            m_fab1.show();
        if (m_fab2 != null)
            m_fab2.show();
    }

    /**
     * Implementing of the {@link OnMapMarkersLoaded} interface. Called when google map has been prepared to be visible
     * @param showFabs indiactes if fab to select station, destination is to be displayed or not
     */
    @Override
    public void mapMarkersRequestDone(boolean showFabs) {
        // The overlay is removed even when showFabs is false.
        hideProgressBar();
        if (showFabs)
            showFloatingButton();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it and leaves the back stack alone.
        if (!m_drawerLayout.isDrawerOpen(Gravity.START)) {
            // The current screen's entry is popped first, so the next entry is the screen to
            // return to.
            ApplicationState.removeItemFromStack();
            BackStackItem item = ApplicationState.getNextItemInStack();
            if (item == null) {
                NavigationDrawerItem searchItem;
                if (ValidationUtils.userLoggedIn())
                    searchItem = NavigationDrawerItem.SEARCH_LOGGED_IN;
                else
                    searchItem = NavigationDrawerItem.SEARCH_LOGGED_OUT;

                // we initiate empty activity in case none has been in the stack
                item = new BackStackItem(new MainActivity(), searchItem);
            }

            Intent intent = new Intent(getApplicationContext(), item.getActivity().getClass());

            // When the target is MainActivity, it is told which drawer position to open, and its
            // entry is popped as well.
            if (item.getActivity() instanceof MainActivity) {
                int position = item.getNavDrawerItem().getPositionOfItem();
                intent.putExtra(getString(R.string.go_to_fragment), position);
                ApplicationState.removeItemFromStack();
            }
            // we clear the activities above the target activity if it is already in the task
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // back_pressed = true stops the target from pushing itself onto the back stack again.
            intent.putExtra(getString(R.string.back_pressed), true);
            intent.putExtra(getString(R.string.log_me_out), false);
            startActivity(intent);

            overridePendingTransition(0, 0);
            finish();
        } else // close the left drawer
            m_drawerLayout.closeDrawers();
    }
}

/*
 * Hosts the app's main screen: a toolbar over a parallax scroll view, a left navigation drawer,
 * and one content fragment at a time in the container, swapped through NavigationDrawerSwapper.
 * Navigation goes through switchFragmentTo, which also records items on the back stack held in
 * ApplicationState; onBackPressed pops that stack. At startup the activity either opens the item
 * passed in the intent or restores the session with a headless OAuthNetworkFragment. A progress
 * overlay stays up while requests are outstanding. Callbacks from that fragment and from the
 * search fragment count those requests down until the overlay can hide.
 */
package com.oblalin.ulf.topNavigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavera.frontend.ulf0main.Bike;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.bikecalendar.CalendarFragment;
import com.oblalin.ulf.coreactivities.ReloadableActivity;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.interfaces.OnInflateFloatingButton;
import com.oblalin.ulf.interfaces.OnSearchFragmentSelected;
import com.oblalin.ulf.login.LoginFragment;
import com.oblalin.ulf.profile.ProfileFragment;
import com.oblalin.ulf.registration.RegistrationFragment;
import com.oblalin.ulf.search.SearchFragment;
import com.oblalin.ulf.stations.StationActivity;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerAdapter;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerItem;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerSwapper;
import com.oblalin.ulf.utils.BackStackItem;
import com.oblalin.ulf.utils.ValidationUtils;
import com.crashlytics.android.Crashlytics;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.software.shell.fab.ActionButton;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

/**
 * Acts as the listener for every child fragment it hosts, so fragments report login, registration,
 * search, calendar and network events back here rather than navigating on their own.
 */
public class MainActivity extends ReloadableActivity implements
        ObservableScrollViewCallbacks,
        LoginFragment.OnLoggedUserListener,
        RegistrationFragment.OnRegisterUserListener,
        OAuthNetworkFragment.OnRequestFromActivityListener,
        NavigationDrawerSwapper.OnLoggedOutListener,
        OnInflateFloatingButton,
        CalendarFragment.OnLoginActionClickListener,
        SearchFragment.OnUserClickedShortcutListener,
        OnSearchFragmentSelected,
        CalendarFragment.OnCalendarFragmentStateListener,
        ProfileFragment.OnUserNameChangedListener,
        SearchFragment.OnReloadInfoListener {

    private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
    /**
     * Key in the shared settings preferences; a missing key counts as a first run.
     */
    private static final String FIRST_RUN_SHARED_PREF = "firstRun";

    //Login state flags for the navigation drawer
    private static final boolean LOGGED_IN = true;
    private static final boolean LOGGED_OUT = false;

    //Request counter to hide progress bar
    private int m_reqCounter = 0;
    /**
     * Set to 1 at each reload start, so a reload keeps the overlay up until one decrement arrives.
     */
    private int m_reloadCounter = 1;
    /**
     * Chooses which counter hideProgressBar checks: m_reloadCounter while a reload runs,
     * m_reqCounter otherwise.
     */
    private boolean m_isReloading = false;

    //Left Sliding Drawer
    private int m_baseColor;
    /**
     * Its background color is recomputed on every scroll from m_baseColor and the scroll offset.
     */
    private Toolbar m_toolbarView;
    private View m_imageView;
    private ObservableScrollView m_scrollView;
    /**
     * Scroll distance in pixels over which the toolbar fades from transparent to opaque.
     */
    private int m_parallaxImageHeight;
    private NavigationDrawerSwapper m_swapper;
    private Fragment m_backendFragment;
    private FrameLayout m_drawerHeader;
    private FrameLayout m_progressionLayout;
    private View m_progressionWheel;
    /**
     * Backing list shared with the drawer adapter; setActivityTitle and onCalendarFragmentResumed
     * index it by the swapper's current position, so it must match the drawer items currently
     * shown.
     */
    private ArrayList<String> m_leftSliderData;
    private ListView m_leftDrawerList;
    private DrawerLayout m_drawerLayout;
    private FragmentManager m_fm;
    private ActionBarDrawerToggle m_drawerToggle;
    private LinearLayout m_scrollHintLayout;
    private NavigationDrawerAdapter<String> m_navigationDrawerAdapter;
    private TextView m_userName;
    private FrameLayout m_background;
    private RelativeLayout m_logoLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        // Must come before any findViewById call below, since all views come from this layout.
        setContentView(R.layout.activity_main);

        // A pending ad image load counts as one outstanding request, so the overlay stays up until
        // its completion is reported.
        if (!ApplicationState.isNewAdvImageLoaded()) {
            m_reqCounter++;
        }
        m_userName = (TextView) findViewById(R.id.user_name);

        m_background = (FrameLayout) findViewById(R.id.activity_background);
        m_scrollView = (ObservableScrollView)findViewById(R.id.scroll);

        m_progressionLayout = (FrameLayout) findViewById(R.id.progression_layout);
        m_progressionWheel = m_progressionLayout.findViewById(R.id.progressbar);
        m_leftSliderData = new ArrayList<>();
        m_leftDrawerList = (ListView) findViewById(R.id.left_drawer);
        m_drawerHeader = (FrameLayout) findViewById(R.id.profile_layout);
        m_logoLayout = (RelativeLayout) findViewById(R.id.adfc_logo);


        m_drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        m_navigationDrawerAdapter = new NavigationDrawerAdapter<>(this,
                android.R.layout.simple_list_item_1, m_leftSliderData);

        // Fills m_leftSliderData before the adapter is attached, choosing logged-in or guest items
        // by whether an app user is set.
        fillAndGetNavDrawerList();
        m_leftDrawerList.setAdapter(m_navigationDrawerAdapter);

        m_imageView = findViewById(R.id.image);
        m_toolbarView = (Toolbar) findViewById(R.id.toolbar);
        m_baseColor = getResources().getColor(R.color.orange);
        setSupportActionBar(m_toolbarView);
        // Starts the toolbar fully transparent (alpha 0) so it blends with the parallax image
        // until the user scrolls.
        m_toolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.primary)));


        //Add ScrollView callbacks
        m_scrollView = (ObservableScrollView) findViewById(R.id.scroll);
        // From here on onScrollChanged drives the toolbar fade and the image translation.
        m_scrollView.setScrollViewCallbacks(this);

        m_parallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

        //Fragment swapper based on Navigation Drawer
        m_swapper = new NavigationDrawerSwapper(m_drawerHeader, this);

        //Init left drawer
        NavigationDrawerItem startItem;

        if (ValidationUtils.userLoggedIn()) {
            startItem = NavigationDrawerItem.SEARCH_LOGGED_IN;
        } else {
            startItem = NavigationDrawerItem.SEARCH_LOGGED_OUT;
        }

        Bundle extras = getIntent().getExtras();
        // An intent carrying go_to_fragment opens that drawer position directly and skips the
        // token login; otherwise the default search item is selected and the session is restored
        // from storage.
        if (extras != null && extras.containsKey(getString(R.string.go_to_fragment))) {
            int position = extras.getInt(getString(R.string.go_to_fragment));

            if (extras.containsKey(getString(R.string.log_me_out))) {
                boolean logOut = extras.getBoolean(getString(R.string.log_me_out));
                if (logOut) {
                    // Runs before the drawer list is used, so the guest item list is in place when
                    // the requested position is resolved.
                    userHasLoggedOut();
                }
            }

            startItem = NavigationDrawerItem.itemAtPosition(position);
            setPositionOfSelectedItem(position);
            m_navigationDrawerAdapter.notifyDataSetChanged();
        } else {
            //Select the start item in the navigation drawer
            setPositionOfSelectedItem(startItem.getPositionOfItem());
            loginWithToken();
        }

        m_fm = getSupportFragmentManager();
        FragmentTransaction ft = m_fm.beginTransaction();

        //Show fragment corresponding to position
        Fragment fragment = m_swapper.swapFragment(startItem);
        // Forwards all intent extras to the first fragment, so that fragment can read the same
        // keys it was opened with.
        if (extras != null && fragment != null) {
            fragment.setArguments(extras);
        }

        //Add item to the stack
        if (startItem != NavigationDrawerItem.RENTAL_STATIONS_LOGGED_IN
                && startItem != NavigationDrawerItem.RENTAL_STATIONS_LOGGED_OUT) {
            ApplicationState.putFragmentIntoStack(new BackStackItem(this, startItem));
        }

        //Fall back to the search fragment
        if (fragment == null) {
            fragment = new SearchFragment();
        }

        String className = fragment.getClass().getName();
        // Fragments are tagged with their class name; updateCalendarScrollHint finds the calendar
        // fragment by this tag.
        ft.replace(R.id.container, fragment, className);
        ft.commit();

        // Called after setSupportActionBar and the scroll view setup, because the drawer toggle is
        // built from the toolbar and scroll view.
        initDrawer();

        displayWelcomeScreenIfFirstRun();

        setActivityTitle();
    }

    /**
     * Inflates the welcome overlay once and locks the drawer closed until the user picks either
     * button. The flag is written as false right away, so the overlay is not shown again even if
     * the app is left without a tap.
     */
    private void displayWelcomeScreenIfFirstRun() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.shared_settings), MODE_PRIVATE);
        boolean firstRun = sharedPref.getBoolean(FIRST_RUN_SHARED_PREF, true);
        if (firstRun) {
            ViewStub firstRunStub = (ViewStub) findViewById(R.id.stub_welcome);
            final FrameLayout welcomeLayout = (FrameLayout) firstRunStub.inflate();
            m_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            TextView registerText = (TextView) welcomeLayout.findViewById(R.id.welcome_register_textbutton);
            TextView browseText = (TextView) welcomeLayout.findViewById(R.id.welcome_browse_textbutton);

            registerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registration is pushed onto the back stack, so Back returns to the screen
                    // under the overlay.
                    MainActivity.this.switchFragmentTo(NavigationDrawerItem.REGISTRATION, true);
                    MainActivity.this.m_navigationDrawerAdapter.notifyDataSetChanged();

                    welcomeLayout.setVisibility(View.GONE);
                    m_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            });

            browseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    welcomeLayout.setVisibility(View.GONE);
                    m_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            });

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(FIRST_RUN_SHARED_PREF, false);
            editor.apply();
        }
    }

    /**
     * Initializes drawer and put an Listener on item click
     */
    private void initDrawer() {
        // setDrawerToggle comes from ReloadableActivity; the returned toggle is later used by
        // onPostCreate, configuration changes and menu handling.
        m_drawerToggle = setDrawerToggle(m_drawerLayout, m_toolbarView, m_scrollView);
        m_drawerLayout.setDrawerListener(m_drawerToggle);

        m_leftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //Update the status of selected item in navigation drawer
                m_navigationDrawerAdapter.notifyDataSetChanged();
                m_drawerLayout.closeDrawers();
                // Tapping the item that is already selected only closes the drawer and does not
                // rebuild the fragment.
                if (getPositionOfSelectedItem() != position) {
                    setNavDrawerNewPosition(position);
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the hamburger icon with the drawer state after the activity's state has been
        // restored.
        m_drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        m_drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first chance at the home button; other items fall through to the
        // default handling.
        return m_drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reapplies the toolbar alpha and image offset for the restored scroll position, since no
        // scroll event fires on restore.
        onScrollChanged(m_scrollView.getCurrentScrollY(), false, false);
    }

    /**
     * Fades the toolbar in and moves the image at half the scroll speed. With a parallax height of
     * 300 px: scrollY 0 gives alpha 1 - 300/300 = 0, scrollY 150 gives 0.5, and any scrollY of 300
     * or more gives 1 because max clamps the difference at 0.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        //Special callback for Calendar Fragment
        NavigationDrawerItem currentItem = NavigationDrawerItem.itemAtPosition(m_swapper.getCurrentPosition());

        if (currentItem == NavigationDrawerItem.CALENDAR_LOGGED_IN ||
                currentItem == NavigationDrawerItem.CALENDAR_LOGGED_OUT) {
            // The calendar's hint depends on whether its content is scrolled to the bottom, so it
            // is re-evaluated on every scroll.
            updateCalendarScrollHint();
        }

        //Change Toolbar's background and the image's translation
        float alpha = 1 - (float) Math.max(0, m_parallaxImageHeight - scrollY) / m_parallaxImageHeight;
        m_toolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, m_baseColor));
        // Integer division, so scrollY 151 moves the image by 75 px.
        ViewHelper.setTranslationY(m_imageView, scrollY / 2);
    }

    /**
     * Shows the scroll hint while the calendar is not scrolled down and hides it once it is.
     * Without a calendar fragment in the manager nothing changes.
     */
    public void updateCalendarScrollHint() {
        CalendarFragment calendarFrag = (CalendarFragment) getSupportFragmentManager().findFragmentByTag(CalendarFragment.class.getName());
        if (calendarFrag != null && !calendarFrag.isScrolledDown()) {
            showScrollHint();
        } else if (calendarFrag != null) {
            hideScrollHint();
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Updates the navigation drawer for the logged user and shows the profile
     */
    @Override
    public void onUserSuccessfullyLoggedIn() {
        // Resets history so the stack becomes search followed by profile, and Back from the
        // profile lands on search.
        ApplicationState.emptyStack();
        ApplicationState.putFragmentIntoStack(new BackStackItem(this, NavigationDrawerItem.SEARCH_LOGGED_IN));
        String[] data = fillAndGetNavDrawerList();
        m_navigationDrawerAdapter.changeListElements(data);
        m_navigationDrawerAdapter.notifyDataSetChanged();
        switchFragmentTo(NavigationDrawerItem.MY_PROFILE_LOGGED_IN, true);
    }

    /**
     * Rebuilds m_leftSliderData in place, which keeps the list instance shared with the adapter,
     * and returns the same array for changeListElements.
     */
    public String[] fillAndGetNavDrawerList() {
        String[] data;
        if (ApplicationState.getAppUser() != null) {
            data = getResources().getStringArray(R.array.nav_drawer_items_logged_user);

        } else {
            data = getResources().getStringArray(R.array.nav_drawer_items_unknown_user);

        }
        m_leftSliderData.clear();
        for (String menuItem : data) {
            m_leftSliderData.add(menuItem);
        }
        return data;
    }

    private void showScrollHint() {

        // A ViewStub can be inflated only once, so the inflated layout is cached and reused on
        // later calls.
        if (m_scrollHintLayout == null) {
            ViewStub scrollHintStub = (ViewStub) findViewById(R.id.stub_scroll_hint);
            m_scrollHintLayout = (LinearLayout) scrollHintStub.inflate();
        }
        ImageButton img_button = (ImageButton) m_scrollHintLayout.findViewById(R.id.scrollButton);
        // The click listener is set again on every call, replacing the previous one.
        img_button.setOnClickListener(getScrollButtonClickListener());
        m_scrollHintLayout.setVisibility(View.VISIBLE);

    }

    private void hideScrollHint() {
        // Null until the hint has been shown at least once; hiding before that does nothing.
        if (m_scrollHintLayout != null) {
            m_scrollHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Change the navigation items according to the current user
     *
     * @param isLogged true if you want to show the section for a logged user
     */
    @Override
    protected void changeNavDrawerListTo(final boolean isLogged) {
        String[] data;
        if (isLogged) {
            data = getResources().getStringArray(R.array.nav_drawer_items_logged_user);
        } else {
            data = getResources().getStringArray(R.array.nav_drawer_items_unknown_user);
        }
        // Keeps m_leftSliderData aligned with the adapter so titles looked up by position match
        // the new item set.
        m_leftSliderData.clear();
        for (int i = 0; i < data.length; i++) {
            m_leftSliderData.add(data[i]);
        }
        m_navigationDrawerAdapter.changeListElements(data);
        m_navigationDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void navigateToItem(final int position) {
        switchFragmentTo(NavigationDrawerItem.itemAtPosition(position), true);
    }

    /**
     * Swap fragment in the main content view
     *
     * @param position   navigation drawer item to show
     * @param addToStack true to put the item into the back stack
     */
    public void switchFragmentTo(final NavigationDrawerItem position, final boolean addToStack) {

        if (position != NavigationDrawerItem.RENTAL_STATIONS_LOGGED_IN &&
                position != NavigationDrawerItem.RENTAL_STATIONS_LOGGED_OUT) {
            if (addToStack) {
                ApplicationState.putFragmentIntoStack(new BackStackItem(this, position));
            }

            FragmentTransaction ft = m_fm.beginTransaction();

            //Show fragment corresponding to position
            Fragment fragment = m_swapper.swapFragment(position);
            int itemPos = m_swapper.getCurrentPosition();
            // The swapper may return no fragment; search is shown instead, and the selected
            // position follows the login state.
            if (fragment == null) {
                fragment = new SearchFragment();
                NavigationDrawerItem item;
                if (ValidationUtils.userLoggedIn()) {
                    item = NavigationDrawerItem.SEARCH_LOGGED_IN;
                } else {
                    item = NavigationDrawerItem.SEARCH_LOGGED_OUT;
                }
                itemPos = item.getPositionOfItem();
            }
            String className = fragment.getClass().getName();

            ft.replace(R.id.container, fragment, className);

            // Allows the commit after state has been saved, as when this runs from network or
            // back-navigation callbacks.
            ft.commitAllowingStateLoss();

            //Update Title of Toolbar
            setPositionOfSelectedItem(itemPos);
            // Must follow setPositionOfSelectedItem because the title is read from the swapper's
            // current position.
            setActivityTitle();
            m_navigationDrawerAdapter.notifyDataSetChanged();
            if (position == NavigationDrawerItem.CALENDAR_LOGGED_IN || position == NavigationDrawerItem.CALENDAR_LOGGED_OUT) {
                // Runs the replace immediately so the calendar fragment is attached before control
                // returns, rather than on a later loop pass.
                m_fm.executePendingTransactions();
            }
        } else {
            //Rental stations are shown in their own activity
            Intent intent = new Intent(this, StationActivity.class);

            // CLEAR_TOP together with finish() leaves StationActivity as the screen in front, with
            // no transition animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }


    /**
     * Sets the toolbar title from the drawer label at the current position. Calendar items are
     * skipped because onCalendarFragmentResumed sets their title.
     */
    private void setActivityTitle() {
        NavigationDrawerItem item = NavigationDrawerItem.itemAtPosition(m_swapper.getCurrentPosition());
        if (item != NavigationDrawerItem.CALENDAR_LOGGED_IN && item != NavigationDrawerItem.CALENDAR_LOGGED_OUT) {
            getSupportActionBar().setTitle(m_leftSliderData.get(m_swapper.getCurrentPosition()));
        }
    }

    /**
     * Try to update the user information with his/her token
     */
    private void loginWithToken() {
        //Shared Preferences storing the session
        SharedPreferences prfs = getSharedPreferences(getResources().
                getString(R.string.shared_settings), MODE_PRIVATE);
        //An empty String means the user hasn't logged yet
        String sessionToken = prfs.
                getString(getResources().getString(R.string.session_token), "");

        // Expiry is compared with System.currentTimeMillis(), so it is stored in epoch
        // milliseconds; 0 means no expiry was saved.
        long expiryDate = prfs.
                getLong(getResources().getString(R.string.token_expiry_date), 0);

        long currentDate = System.currentTimeMillis();

        //Create new bundle
        Bundle bundle = new Bundle();

        showProgressBar();
        //The user has logged in in a previous session. Let's Log him in with the stored token
        if (sessionToken != null && !sessionToken.equals("")) {
            // A stored token that is still valid configures the session, an expired one is
            // refreshed, and no token configures a guest. The result arrives in onResponseDone.
            if (expiryDate > currentDate) {
                //Token hasn't expired yet
                bundle.putInt(getResources().getString(R.string.request_code), NetworkHeadlessFragment.TYPE_CONFIGURE_SESSION);
            } else {
                //The session token has expired. We should try to refresh it
                bundle.putInt(getResources().getString(R.string.request_code), NetworkHeadlessFragment.TYPE_REFRESH_TOKEN);
            }
        } else {
            //Nothing stored in the prfs!
            bundle.putInt(getResources().getString(R.string.request_code), NetworkHeadlessFragment.TYPE_CONFIGURE_AS_GUEST);
        }

        // Counts the login request as outstanding; onResponseDone counts it down when the headless
        // fragment replies.
        m_reqCounter++;
        //Start the headless network fragment for the login request
        m_backendFragment = new OAuthNetworkFragment();
        m_backendFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Added without a container view, so the fragment only performs the request and shows no
        // UI.
        ft.add(m_backendFragment, "OAuthNetworkFragment").commit();
    }


    /**
     * Hides a Progress Bar during network connection if request counter is 0
     */
    private void hideProgressBar() {
        // Hides only when the selected counter reaches 0. Example on a fresh start with no ad
        // image loaded: m_reqCounter goes 1 then 2 after the login request; a guest reply brings
        // it to 1 and the overlay stays until a search response brings it to 0.
        int currentCounter = m_isReloading ? m_reloadCounter : m_reqCounter;
        if (currentCounter == 0) {
            m_progressionWheel.setVisibility(View.GONE);
            m_progressionLayout.setVisibility(View.GONE);
            m_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Finishing a reload also clears the reload flag in ApplicationState so the data is
            // not reloaded again.
            if (m_isReloading) {
                m_isReloading = false;
                ApplicationState.setReloadInfoRequired(false);
            }
        }
    }


    /**
     * Shows a Progress Bar during network connection and locks the drawer
     */
    private void showProgressBar() {
        m_progressionWheel.setVisibility(View.VISIBLE);
        m_progressionLayout.setVisibility(View.VISIBLE);
        // The drawer stays locked closed while the overlay is shown, which blocks navigation until
        // requests finish.
        m_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onResponseDone(final int code) {
        switch (code) {
            case NetworkHeadlessFragment.CONFIG_WITH_TOKEN_FAILED:
                m_reqCounter = decreaseReqCounter(m_reqCounter);
                break;
            case NetworkHeadlessFragment.CONFIG_AS_GUEST_SUCCESSFUL:
                m_reqCounter = decreaseReqCounter(m_reqCounter);
                break;
            case NetworkHeadlessFragment.CONFIG_WITH_TOKEN_SUCCESSFUL:
                updateForConfiguredWithToken();
                m_reqCounter = decreaseReqCounter(m_reqCounter);
                break;
            // Leaves both counters unchanged; hideProgressBar below only rechecks the current
            // count.
            case NetworkHeadlessFragment.BIKES_PARTNERS_SETTINGS_AND_LOCAL_GROUPS_SUCCESSFUL:
                break;
            default:
                m_reqCounter = decreaseReqCounter(m_reqCounter);
                // Unknown codes count down the reload counter as well, so a reload waiting on such
                // a reply can still finish.
                if (m_isReloading) {
                    m_reloadCounter = decreaseReqCounter(m_reloadCounter);
                }
                Log.w(this.getClass().toString(), "onResponseDone(int code = "+ code +"), from NetworkHeadlessFragment. Not handled in main activity");
        }
        hideProgressBar();
    }

    /**
     * Decrements but never goes below zero: 3 becomes 2, and 0 stays 0, so extra replies cannot
     * leave a negative count.
     */
    private int decreaseReqCounter(int counter) {
        return (counter > 0) ? (counter - 1) : counter;
    }

    private void updateForConfiguredWithToken() {
        //Set up for logged user
        ApplicationState.emptyStack();
        changeNavDrawerListTo(LOGGED_IN);
        switchFragmentTo(NavigationDrawerItem.SEARCH_LOGGED_IN, true);
    }

    @Override
    public void onUserSuccessfullyRegistered() {
        switchFragmentTo(NavigationDrawerItem.LOGIN, true);
    }


    @Override
    public void onRegistrationClick() {
        switchFragmentTo(NavigationDrawerItem.REGISTRATION, true);
        m_navigationDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void userHasLoggedOut() {
        ApplicationState.emptyStack();
        ApplicationState.setMyReservationsLoaded(false);
        changeNavDrawerListTo(LOGGED_OUT);
    }

    @Override
    public ActionButton getActivityFloatingButtonWithIds(final int stubIds, final int inflateIds, final int buttonId) {
        // Making a ViewStub visible inflates it. Once inflated, the stub id no longer resolves and
        // the null check skips it, and the inflated layout is found by inflateIds.
        ViewStub fabLayout = (ViewStub) findViewById(stubIds);
        if (fabLayout != null) {
            fabLayout.setVisibility(View.VISIBLE);
        }
        LinearLayout fabLinear = (LinearLayout) findViewById(inflateIds);
        ActionButton fab = (ActionButton) fabLinear.findViewById(buttonId);
        // The button starts hidden; the calling fragment decides when to show it.
        fab.hide();
        return fab;
    }

    @Override
    public void hideFloatingButton() {
        ActionButton fab = (ActionButton) findViewById(R.id.fab_reserved_space);
        if (fab != null) {
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFloatingButton() {

    }

    @Override
    public void onLoginActionClick() {
        switchFragmentTo(NavigationDrawerItem.LOGIN, true);
        m_navigationDrawerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onUserClickedShortcut(final NavigationDrawerItem item, final Bike bike) {
        //If item requested is not the calendar, then just swap the fragment
        if (item == NavigationDrawerItem.CALENDAR_LOGGED_IN
                || item == NavigationDrawerItem.CALENDAR_LOGGED_OUT) {
            // A bike from a search shortcut is passed to the calendar as a serializable argument,
            // so the calendar opens for that bike.
            if (bike != null) {
                FragmentTransaction ft = m_fm.beginTransaction();
                Bundle args = new Bundle();
                args.putSerializable(getString(R.string.open_calendar_for_bike), bike);

                // Recorded on the back stack by hand because this branch bypasses
                // switchFragmentTo.
                ApplicationState.putFragmentIntoStack(new BackStackItem(this, item));

                Fragment fragment = m_swapper.swapFragment(item);
                fragment.setArguments(args);

                ft.replace(R.id.container, fragment, CalendarFragment.class.getName());
                ft.commit();
                //Update selected navigation drawer item
                setPositionOfSelectedItem(m_swapper.getCurrentPosition());
            } else {
                //Open Calendar stand alone
                switchFragmentTo(item, true);
            }
        } else {
            switchFragmentTo(item, true);
        }
        m_navigationDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchFragmentViewCreated() {

        // Search uses its own look: blue background and toolbar base color, no parallax image, the
        // logo, and an empty title.
        m_imageView.setVisibility(View.GONE);
        m_background.setBackgroundColor(getResources().getColor(R.color.ulf_blue));
        // Changing m_baseColor takes effect on the next onScrollChanged, when the toolbar color is
        // recomputed.
        m_baseColor = getResources().getColor(R.color.ulf_blue);
        m_logoLayout.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle("");


    }

    @Override
    public void onSearchFragmentDestroyView() {
        // Restores the default look for every other fragment, reversing
        // onSearchFragmentViewCreated.
        m_imageView.setVisibility(View.VISIBLE);
        m_baseColor = getResources().getColor(R.color.orange);
        m_background.setBackgroundColor(getResources().getColor(R.color.background_app));
        m_logoLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSearchFragmentResponseArrived() {
        // A search response counts toward the reload when one is running, otherwise toward startup
        // requests.
        if (m_isReloading) {
            m_reloadCounter = decreaseReqCounter(m_reloadCounter);
        } else {
            m_reqCounter = decreaseReqCounter(m_reqCounter);
        }
        hideProgressBar();
    }

    public View.OnClickListener getScrollButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers the scroll until after any pending layout, so fullScroll sees the
                // final content height.
                m_scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        m_scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        };
    }

    @Override
    public void onCalendarFragmentResumed() {
        // Called when the calendar resumes, because setActivityTitle skips calendar items.
        getSupportActionBar().setTitle(m_leftSliderData.get(m_swapper.getCurrentPosition()));
    }

    @Override
    public void onCalendarFragmentLayoutChanged() {
        updateCalendarScrollHint();
    }

    @Override
    public void onCalendarFragmentDetached() {
        hideScrollHint();
    }

    @Override
    public void onUserNameChanged() {
        // Assumes an app user is set, since the name is read straight from
        // ApplicationState.getAppUser().
        m_userName.setText(ApplicationState.getAppUser().getFullName());
    }

    @Override
    public void onBackPressed() {
        // An open drawer is only closed; otherwise the current entry is popped from the back stack
        // and the previous one is shown.
        if (!m_drawerLayout.isDrawerOpen(Gravity.START)) {
            ApplicationState.removeItemFromStack();
            if (ApplicationState.getStackCount() > 0) {
                BackStackItem nextItem = ApplicationState.getNextItemInStack();
                if (nextItem.getActivity() instanceof MainActivity) {
                    // Passes false so returning to an entry does not push it onto the stack again.
                    switchFragmentTo(nextItem.getNavDrawerItem(), false);
                } else {
                    // Entries owned by another activity are reopened by starting that activity's
                    // class with CLEAR_TOP and the back_pressed extra, and this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), nextItem.getActivity().getClass());

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(getString(R.string.log_me_out), LOGGED_OUT);
                    intent.putExtra(getString(R.string.back_pressed), true);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            } else {
                // An empty stack after the pop leaves the default back behavior to close the
                // activity.
                super.onBackPressed();
            }
        } else {
            m_drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onReloadStart() {
        m_isReloading = true;
        // Resets the reload counter to 1, so one countdown, from onAdvReloadFinished or a search
        // response, ends the reload.
        m_reloadCounter = 1;
        showProgressBar();
    }

    @Override
    public void onAdvReloadFinished() {
        // Counts down the reload counter whether or not a reload is running; without a reload,
        // hideProgressBar checks m_reqCounter instead.
        m_reloadCounter = decreaseReqCounter(m_reloadCounter);
        hideProgressBar();
    }
}

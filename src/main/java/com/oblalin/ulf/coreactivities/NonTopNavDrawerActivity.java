/*
 * Base activity for screens outside the top navigation. It shows a left navigation drawer whose
 * items come from string arrays chosen by login state, and a toolbar that fades in as the content
 * scrolls over a parallax image. It records itself on the shared back stack in ApplicationState
 * and handles Back and drawer choices by starting another activity and finishing itself, with no
 * transition animation. Subclasses supply the title, the content fragment and its arguments, and
 * the BackStackItem that stands for them. onCreate reads the back-stack arguments before pushing
 * its own item, and swaps in the content fragment last.
 */
package com.oblalin.ulf.coreactivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.stations.StationActivity;
import com.oblalin.ulf.topNavigation.MainActivity;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerAdapter;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerItem;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerSwapper;
import com.oblalin.ulf.utils.BackStackItem;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * {@link AppCompatActivity} with UI and behaviour changed to left NavigationDrawer
 */
public abstract class NonTopNavDrawerActivity extends ReloadableActivity implements
		ObservableScrollViewCallbacks, NavigationDrawerSwapper.OnLoggedOutListener {

	/**
	 * Flags passed to changeNavDrawerListTo to choose the logged-in or logged-out item array.
	 */
	protected static final boolean LOGGED_IN = true;
	protected static final boolean LOGGED_OUT = false;

	protected ObservableScrollView m_scrollView;
	protected ListView m_leftDrawerList;
	protected NavigationDrawerAdapter<String> m_navigationDrawerAdapter;
	protected ArrayList<String> m_leftSliderData;
	protected Toolbar m_toolbarView;
	protected View m_imageView;
	/**
	 * Scroll distance in pixels over which the toolbar goes from transparent to opaque.
	 */
	protected int m_parallaxImageHeight;
	protected ActionBarDrawerToggle m_drawerToggle;
	protected DrawerLayout m_drawerLayout;
	protected FragmentManager m_fm;
	protected FrameLayout m_drawerHeader;
	protected NavigationDrawerSwapper m_swapper;
	/**
	 * Intent whose extras a subclass reads through getBackStackItemArguments, taken either from
	 * the current back-stack item or from the launching intent.
	 */
	private Intent m_backStackArguments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());

		m_leftSliderData = new ArrayList<>();
		m_leftDrawerList = (ListView) findViewById(R.id.left_drawer);
		m_drawerHeader = (FrameLayout) findViewById(R.id.profile_layout);
		m_drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		m_navigationDrawerAdapter = new NavigationDrawerAdapter<String>(this, android.R.layout.simple_list_item_1,
				m_leftSliderData);
		// Fills m_leftSliderData, the list given to the adapter above, before the adapter is
		// attached to the ListView.
		fillAndGetNavDrawerList();
		m_leftDrawerList.setAdapter(m_navigationDrawerAdapter);

		m_imageView = findViewById(R.id.image);
		m_toolbarView = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(m_toolbarView);
		// Alpha 0 makes the toolbar fully transparent until onScrollChanged starts raising it.
		m_toolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.primary)));

		m_scrollView = (ObservableScrollView) findViewById(R.id.scroll);
		m_scrollView.setScrollViewCallbacks(this);

		m_parallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

		m_swapper = new NavigationDrawerSwapper(m_drawerHeader, this);

		// -1 marks that no top-navigation drawer item is selected on this screen.
		setPositionOfSelectedItem(NON_TOP_NAV_DRAWER_ITEM_POS);

		m_navigationDrawerAdapter.notifyDataSetChanged();
		// This is read before pushItemToBackStack, so it shows the stack as this activity found
		// it. The launching intent is used when there is no item or the item has no args.
		BackStackItem currentItem = ApplicationState.getNextItemInStack();
		m_backStackArguments = (currentItem != null && currentItem.getArgs() != null) ? currentItem.getArgs() : this
				.getIntent();

		setActivityTitle(getActivityTitle());

		pushItemToBackStack();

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
		// The content fragment is added last, after the toolbar, drawer and header are ready.
		swapFragment(getFragmentToSwap(), getSwapFragmentArgs());
	}

	@Override
	public void userHasLoggedOut() {
		// Logging out drops the whole navigation history, and the drawer switches to the
		// logged-out items.
		ApplicationState.emptyStack();
		changeNavDrawerListTo(LOGGED_OUT);
	}

	/**
	 * The array is chosen by whether an app user is set, not by ValidationUtils. m_leftSliderData
	 * is cleared first so repeated calls don't duplicate items.
	 */
	public String[] fillAndGetNavDrawerList() {
		// put values from resources to the adapter in proper order
		String[] data = null;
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

	private void setActivityTitle(String title) {
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private void initDrawer() {
		m_drawerToggle = setDrawerToggle(this.m_drawerLayout, this.m_toolbarView, null);
		this.m_drawerLayout.setDrawerListener(m_drawerToggle);

		// With the drawer indicator disabled the toolbar icon works as Up, which navigateUp routes
		// to onBackPressed.
		m_drawerToggle.setDrawerIndicatorEnabled(false);
		m_drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateUp();
			}
		});

		m_leftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// close the drawer and remember the selected position
				m_navigationDrawerAdapter.notifyDataSetChanged();
				m_drawerLayout.closeDrawers();
				// Only the position is stored here; the navigation itself happens in
				// ReloadableActivity's onDrawerClosed once the drawer has finished closing.
				setNavDrawerNewPosition(position);
			}
		});
	}

	/**
	 * Maps a drawer position to a new activity. The rental-stations position opens
	 * StationActivity; every other position opens MainActivity with go_to_fragment set to that
	 * position. For a logged-in user, the logout position first clears the user and the stored
	 * token, then is treated as the logged-out search position. The current activity finishes in
	 * every case.
	 */
	protected void handleNavItemClick(int position) {

		boolean isLogged = false, logOut = false;
		if (ValidationUtils.userLoggedIn()) {
			isLogged = true;
			if (position == NavigationDrawerItem.LOGOUT.getPositionOfItem()) {
				// this is replacement for removal clicked item
				position = NavigationDrawerItem.SEARCH_LOGGED_OUT.getPositionOfItem();
				logOut = true;

				ApplicationState.setAppUser(null);
				Utils.deleteTokenFromSharedPreferences(this);
			}
		}

		// send request of MainActivity redraw
		Intent intent = new Intent(getApplicationContext(), StationActivity.class);
		// The rental-stations position is taken from the login state before this click, so on
		// logout the remapped search position is compared with the logged-in rental position.
		NavigationDrawerItem item = NavigationDrawerItem.RENTAL_STATIONS_LOGGED_OUT;
		if (isLogged) {
			item = NavigationDrawerItem.RENTAL_STATIONS_LOGGED_IN;
		}
		if (position != item.getPositionOfItem()) {
			intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.putExtra(getString(R.string.go_to_fragment), position);
		}
		// Tells the target activity whether this click was a logout.
		intent.putExtra(getString(R.string.log_me_out), logOut);

		startActivityForResult(intent, -1);
		// Zero animations plus finish make the switch look like an in-place screen change rather
		// than a new activity.
		overridePendingTransition(0, 0);
		finish();
	}

	protected Intent getBackStackItemArguments() {
		return m_backStackArguments;
	}

	private void navigateUp() {
		onBackPressed();
	}

	@Override
	protected void changeNavDrawerListTo(boolean isLogged) {

		// put values from resources to the adapter in proper order
		String[] data = null;
		if (isLogged) {
			data = getResources().getStringArray(R.array.nav_drawer_items_logged_user);
		} else {
			data = getResources().getStringArray(R.array.nav_drawer_items_unknown_user);
		}

		m_leftSliderData.clear();

		for (int i = 0; i < data.length; i++) {
			m_leftSliderData.add(data[i]);
		}
		m_navigationDrawerAdapter.changeListElements(data);
		m_navigationDrawerAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces whatever is in the container. The fragment is tagged with its class name, so it can
	 * be found by findFragmentByTag with that name.
	 */
	public void swapFragment(Fragment frag, Bundle args) {
		frag.setArguments(args);

		m_fm = getSupportFragmentManager();
		FragmentTransaction ft = m_fm.beginTransaction();
		ft.replace(R.id.container, frag, frag.getClass().getName());
		ft.commit();

	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		int baseColor = getResources().getColor(R.color.orange);
		// With a 200 px image height, scrollY 50 gives alpha 1 - 150/200 = 0.25, scrollY 0 gives
		// 0, and any scrollY of 200 or more gives 1. The image then moves by half the scroll, in
		// integer pixels, for the parallax effect.
		float alpha = 1 - (float) Math.max(0, m_parallaxImageHeight - scrollY) / m_parallaxImageHeight;
		m_toolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
		ViewHelper.setTranslationY(m_imageView, scrollY / 2);
	}

	@Override
	public void onDownMotionEvent() {
		// ignore
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// ignore
	}

	/**
	 * Pushes this screen's BackStackItem unless the activity was started with back_pressed true,
	 * so returning through Back does not add a duplicate entry.
	 */
	protected void pushItemToBackStack() {
		// push current fragment to stack
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null && bundle.containsKey(getString(R.string.back_pressed))) {
			boolean backPressed = bundle.getBoolean(getString(R.string.back_pressed));
			if (!backPressed) {
				ApplicationState.putFragmentIntoStack(createBackStackItem());
			}
		} else {
			ApplicationState.putFragmentIntoStack(createBackStackItem());
		}

	}

	@Override
	public void onBackPressed() {
		// While the drawer is open, Back only closes it.
		if (!m_drawerLayout.isDrawerOpen(GravityCompat.START)) {
			// Removes this screen's entry and goes to the next one. An empty stack falls back to
			// the search item on MainActivity for the current login state.
			ApplicationState.removeItemFromStack();
			BackStackItem item = ApplicationState.getNextItemInStack();
			if (item == null) {
				NavigationDrawerItem i = ValidationUtils.userLoggedIn() ? NavigationDrawerItem.SEARCH_LOGGED_IN
						: NavigationDrawerItem.SEARCH_LOGGED_OUT;
				item = new BackStackItem(new MainActivity(), i);
			}
			Intent intent = new Intent(getApplicationContext(), item.getActivity().getClass());
			// A MainActivity target gets the drawer position to show, and its entry is also
			// removed from the stack before MainActivity starts.
			if (item.getActivity() instanceof MainActivity) {
				int position = item.getNavDrawerItem().getPositionOfItem();
				intent.putExtra(getString(R.string.go_to_fragment), position);
				ApplicationState.removeItemFromStack();
			}
			// back_pressed true is what pushItemToBackStack checks to skip re-pushing, and
			// log_me_out is set false so the target does not log out.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(getString(R.string.back_pressed), true);
			intent.putExtra(getString(R.string.log_me_out), false);

			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		} else {
			m_drawerLayout.closeDrawers();
		}
	}

	protected abstract String getActivityTitle();

	protected abstract Fragment getFragmentToSwap();

	protected abstract Bundle getSwapFragmentArgs();

	/**
	 * Subclasses may override this, but the layout must contain every view id that onCreate looks
	 * up.
	 */
	protected int getLayout() {
		return R.layout.activity_main;
	}

	/**
	 * Called from pushItemToBackStack each time this screen is recorded on the back stack.
	 */
	protected abstract BackStackItem createBackStackItem();

	@Override
	protected void navigateToItem(int position) {
		handleNavItemClick(position);
	}

}

/*
 * Base activity that reloads from a clean navigation state after a long stay in the background, or
 * on request from the drawer's reload row. onPause stores the time into ApplicationState, and
 * onResume compares it with the current time. The drawer toggle it builds acts only after the
 * drawer closes: either a forced reload, or navigation to the drawer position a subclass stored
 * with setNavDrawerNewPosition. Subclasses supply changeNavDrawerListTo and navigateToItem.
 */
package com.oblalin.ulf.coreactivities;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.interfaces.SelectableNavDrawerItem;
import com.oblalin.ulf.topNavigation.MainActivity;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerItem;
import com.oblalin.ulf.utils.BackStackItem;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;

public abstract class ReloadableActivity extends AppCompatActivity implements SelectableNavDrawerItem {

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms.
	 */
	private static final long TIME_TO_RELOAD = 30 * 60 * 1000;// 30 min
	/**
	 * Sentinel meaning no drawer position is pending or selected.
	 */
	protected static final int NON_TOP_NAV_DRAWER_ITEM_POS = -1;

	private int m_selectedItem;
	private int m_newPosition = NON_TOP_NAV_DRAWER_ITEM_POS;
	/**
	 * Starts true so the first onResume also runs the reload check.
	 */
	private boolean m_comesFromBackground = true;
	/**
	 * Set when the reload row is tapped; onDrawerClosed acts on it after the drawer has closed.
	 */
	private boolean m_closeToReload = false;

	@Override
	public int getPositionOfSelectedItem() {
		return m_selectedItem;
	}

	@Override
	public void setPositionOfSelectedItem(int item) {
		m_selectedItem = item;
	}

	@Override
	public void onPause() {
		super.onPause();
		m_comesFromBackground = true;
		// elapsedRealtime counts from boot and keeps counting during sleep, so the gap measured on
		// resume covers time with the device asleep.
		ApplicationState.setStartInBackground(SystemClock.elapsedRealtime());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (m_comesFromBackground) {
			reloadData(SystemClock.elapsedRealtime(), ApplicationState.getStartInBackground());
			ApplicationState.getStartInBackground();
			m_comesFromBackground = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		View root = this.getWindow().getDecorView().getRootView();
		final DrawerLayout drawLay = (DrawerLayout) root.findViewById(R.id.drawerLayout);
		View reloadRow = root.findViewById(R.id.reload_view);
		// The reload row is wired only when the layout has both it and a drawer. The click closes
		// the drawer and sets the flag, and the reload then runs from onDrawerClosed.
		if (reloadRow != null && drawLay != null) {
			reloadRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					drawLay.closeDrawers();
					m_closeToReload = true;
				}
			});
		}
	}

	protected boolean isClosedToReload() {
		return m_closeToReload;
	}

	/**
	 * Empties the stack, marks reload info as required, and rebuilds the stack with the search
	 * entry on MainActivity under the entry that was on top. It then triggers back navigation from
	 * that rebuilt stack.
	 */
	protected void forceReloadData() {
		m_closeToReload = false;
		NavigationDrawerItem item = ValidationUtils.userLoggedIn() ? NavigationDrawerItem.SEARCH_LOGGED_IN
				: NavigationDrawerItem.SEARCH_LOGGED_OUT;
		BackStackItem backItem = ApplicationState.getNextItemInStack();
		ApplicationState.emptyStack();
		ApplicationState.setReloadInfoRequired(true);
		ApplicationState.putFragmentIntoStack(new BackStackItem(new MainActivity(), item));
		ApplicationState.putFragmentIntoStack(backItem);
		onBackPressed();
	}

	private void reloadData(long currentTime, long intoBackgroundTime) {
		// A stored time of 0 skips the reload. For example, pausing at 1,000,000 and resuming at
		// 2,900,000 gives 1,900,000 ms, which is at least 1,800,000, so a reload is forced.
		if (intoBackgroundTime != 0 && (currentTime - intoBackgroundTime) >= TIME_TO_RELOAD) {
			forceReloadData();
		}
	}

	protected ActionBarDrawerToggle setDrawerToggle(DrawerLayout drawerLayout, Toolbar toolbar, final View focusedView) {

		final Activity act = this;
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// A requested reload takes precedence over a pending drawer position.
				if (isClosedToReload()) {
					forceReloadData();
				} else if (m_newPosition != NON_TOP_NAV_DRAWER_ITEM_POS) {
					navigateToItem(m_newPosition);
					// Reset so a later close without a new selection does nothing.
					m_newPosition = NON_TOP_NAV_DRAWER_ITEM_POS;
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// The item list is refreshed on each opening, so it matches the login state at
				// that moment.
				changeNavDrawerListTo(ApplicationState.getAppUser() != null);
				Utils.dismissSnackbars();
				// focusedView is whatever the caller passed in; NonTopNavDrawerActivity passes
				// null.
				Utils.forceKeyboardToHide(focusedView, act);
			}
		};
		return drawerToggle;
	}

	protected int getNavDrawerNewPosition() {
		return m_newPosition;
	}

	protected void setNavDrawerNewPosition(int newPos) {
		m_newPosition = newPos;
	}

	protected abstract void changeNavDrawerListTo(boolean isLogged);

	protected abstract void navigateToItem(int position);
}

/*
 * Base for activities shown as a dialog. onCreate sets up a blue toolbar with a close icon, titles
 * it with the bike name from the launching intent's extras followed by the subclass's toolbar
 * title, and places the fragment from getProperFragment into the container. The intent extras are
 * passed unchanged to that fragment as its arguments. Nothing is added on a restore, so the
 * fragment manager's restored fragment stays in place.
 */
package com.oblalin.ulf.coreactivities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.oblalin.ulf.R;
import com.oblalin.ulf.interfaces.FragmentEligible;
import com.oblalin.ulf.interfaces.ToolbarTitleEligible;
import com.oblalin.ulf.utils.Utils;

/**
 * Abstract {@link AppCompatActivity} for {@link Activity}s showed as Dialog
 */
public abstract class DialogActivity extends AppCompatActivity implements FragmentEligible, ToolbarTitleEligible {

	private Toolbar m_ToolbarView;
	private String m_bikeName;
	private FragmentManager m_fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dialog);
		m_ToolbarView = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(m_ToolbarView);

		Bundle args = this.getIntent().getExtras();
		// Extras are read with no null check, so every launching intent must carry extras; the
		// bike name is looked up under the reserved_bike resource string.
		m_bikeName = args.getString(getString(R.string.reserved_bike));

		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);

		// change action bar color
		String color = Utils.getColorAsString(getResources().getColor(R.color.ulf_blue), getBaseContext());
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// For example, a bike name "Bike 7" and toolbar title "Reservation" give the title "Bike 7
		// Reservation".
		getSupportActionBar().setTitle(m_bikeName + " " + getToolbarTitle());

		m_fm = getSupportFragmentManager();
		// After a configuration change the restored fragment keeps what the user entered.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction ft = m_fm.beginTransaction();

		// The fragment gets the same extras Bundle the activity was started with, so keys such as
		// reserved_bike are available to it as well.
		Fragment f = getProperFragment();
		f.setArguments(args);
		ft.replace(R.id.container, f, f.getTag());

		ft.commit();
	}

	/**
	 * Get the name of the bike
	 * @return the bike name
	 */
	protected String getMyBikeName() {
		// Holds the name read in onCreate, so it is null before onCreate has run.
		return m_bikeName;
	}

}

/*
 * Supplies the inherited hooks with a PartnerListFragment to show, no fragment arguments, the
 * partner list title string and a back-stack entry.
 */
package com.oblalin.ulf.info.partners;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.oblalin.ulf.R;
import com.oblalin.ulf.coreactivities.NonTopNavDrawerActivity;
import com.oblalin.ulf.utils.BackStackItem;

public class PartnerListActivity extends NonTopNavDrawerActivity {
	
	@Override
	protected Bundle getSwapFragmentArgs() {
		return null;
	}
	
	@Override
	protected Fragment getFragmentToSwap() {
		return new PartnerListFragment();
	}
	
	@Override
	protected String getActivityTitle() {
		return getString(R.string.info_partner_list_title);
	}
	
	@Override
	protected BackStackItem createBackStackItem() {
		// This entry carries no extra intent arguments, since the list fragment reads none.
		return new BackStackItem(this, null);
	}
}

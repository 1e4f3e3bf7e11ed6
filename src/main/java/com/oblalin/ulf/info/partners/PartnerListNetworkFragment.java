/*
 * Runs the partner-list load for PartnerListFragment: processRequest dispatches on the target
 * request code, and loadPartners fetches the partners asynchronously, stores each in
 * ApplicationState under its href, marks them loaded and returns PARTNERS_LOADED. Failures, and a
 * request arriving while the fragment is not added, go to the inherited treatException.
 */
package com.oblalin.ulf.info.partners;

import android.os.Bundle;
import android.util.Log;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.ulf0main.Partner;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.corefragments.AppHandledError;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;

import java.util.List;

public class PartnerListNetworkFragment extends NetworkHeadlessFragment {
	public static final String TAG = "PartnerListNetworkFragment";
	public static final int PARTNERS_LOADED = 0;
	public static final int TYPE_GET_PARTNERS = 28;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void processRequest(int requestCode, Bundle args) {
		// Dispatches on the target request code rather than on the requestCode parameter.
		int targetRequestCode = getTargetRequestCode();
		if (isAdded()) {
			switch (targetRequestCode) {
				case TYPE_GET_PARTNERS:
					loadPartners();
					break;
				default:
					Log.e(TAG, "The request code is invalid");
					break;
			}
		} else {
			treatException(AppHandledError.NON_ADDED_FRAGMENT);
		}
	}
	
	@Override
	public String getHeadlessFragmentTag() {
		return TAG;
	}
	
	/**
	 * This method loads the partners from QuaveRa and adds the new ones to the ApplicationState class
	 */
	private void loadPartners() {
		Partner.getPartnersWithReferencedHrefsAsync("", new AOMCallback<List<Partner>>() {
			
			@Override
			public void isDone(List<Partner> resultObject, QuaveraRequestException exception) {
				if (exception == null) {
					for (Partner p : resultObject) {
						ApplicationState.addPartnerAsGlobal(p.getHref(), p);
					}
					// The loaded flag is set only after every partner in the response has been
					// stored.
					ApplicationState.setPartnersAreLoaded();
					returnResponse(null, PARTNERS_LOADED);
				} else {
					treatException(exception.getStatus());
				}
			}
		});
	}
}

/*
 * Serves PartnerFragment's two requests: processRequest dispatches on the requestCode parameter,
 * sending TYPE_GET_PARTNER_INFO to an asynchronous logo load for the Partner in the arguments and
 * TYPE_GET_ALLOCATIONS to a load of all bike allocations. Successful loads are returned with
 * IMAGE_LOADED or ALLOCATIONS_LOADED through the inherited returnResponse, and failures or a
 * detached fragment go to treatException.
 */
package com.oblalin.ulf.info.partners.detail;

import android.content.Intent;
import android.os.Bundle;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.ulf0main.BikeAllocation;
import com.quavera.frontend.ulf0main.Partner;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.AppHandledError;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.utils.comparators.AllocationComparatorByStartDate;

import java.util.List;
import java.util.TreeSet;

public class PartnerNetworkFragment extends NetworkHeadlessFragment {
	public static final String TAG = "PartnerNetworkFragment";
	public static final int TYPE_GET_PARTNER_INFO = 60;
	public static final int TYPE_GET_ALLOCATIONS = 61;
	public static final int IMAGE_LOADED = 345;
	public static final int ALLOCATIONS_LOADED = 234;
	
	@Override
	protected void processRequest(int requestCode, Bundle args) {
		// Any other request code is ignored without a response.
		if (requestCode == TYPE_GET_PARTNER_INFO) {
			// For this code the args bundle must hold the Partner under the get_partner_info key,
			// and a null bundle would throw here.
			Partner p = (Partner) args.getSerializable(getString(R.string.get_partner_info));
			loadPartnerInfo(p);
		} else if (requestCode == TYPE_GET_ALLOCATIONS) {
			loadAllocations();
		}
	}
	
	private void loadPartnerInfo(Partner p) {
		p.loadLogoAsync(new AOMCallback<byte[]>() {
			
			@Override
			public void isDone(byte[] resultObject, QuaveraRequestException exception) {
				if (exception == null) {
					// isAdded is checked before getString, which needs the fragment attached to
					// resolve resources.
					if (isAdded()) {
						Intent intent = new Intent();
						intent.putExtra(getString(R.string.get_partner_image), resultObject);
						returnResponse(intent, IMAGE_LOADED);
					} else {
						treatException(AppHandledError.NON_HANDLED_ERROR);
					}
				} else {
					treatException(exception.getStatus());
				}
			}
		});
	}
	
	public void loadAllocations() {
		final Intent response = new Intent();
		final TreeSet<BikeAllocation> allocations = new TreeSet<BikeAllocation>(new AllocationComparatorByStartDate());
		BikeAllocation.getBikeAllocationsWithReferencedHrefsAsync("", new AOMCallback<List<BikeAllocation>>() {
			
			@Override
			public void isDone(List<BikeAllocation> resultObject, QuaveraRequestException exception) {
				if (exception == null) {
					for (BikeAllocation tmp : resultObject) {
						allocations.add(tmp);
					}
					// Allocations are stored in ApplicationState before the attachment check, so
					// they are kept even if no response can be sent.
					ApplicationState.setAllocationsLoaded(allocations);
					if (isAdded()) {
						// The TreeSet goes into the intent as a Serializable extra.
						response.putExtra(getResources().getString(R.string.get_allocations_map), allocations);
						returnResponse(response, ALLOCATIONS_LOADED);
					} else {
						treatException(AppHandledError.NON_ADDED_FRAGMENT);
					}
				} else {
					treatException(exception.getStatus());
				}
			}
		});
	}
	
	@Override
	public String getHeadlessFragmentTag() {
		return null;
	}
}

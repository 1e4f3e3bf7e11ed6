/*
 * Fetches the current user's bike allocations on request and returns them sorted to the requesting
 * screen. processRequest picks the fetch, and the async callback fills a sorted set, stores it in
 * ApplicationState, then replies through returnResponse.
 */
package com.oblalin.ulf.stations;

import android.content.Intent;
import android.os.Bundle;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.ulf0main.BikeAllocation;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.AppHandledError;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.utils.comparators.AllocationComparatorByStartDate;

import java.util.List;
import java.util.TreeSet;

public class StationNetworkFragment extends NetworkHeadlessFragment{

    public static final String TAG = "MapNetworkHeadlessFragment";
    public static final int TYPE_GET_ALL_ALLOCATIONS = 60;

    public static final int ALLOCATIONS_LOADED = 0;


    @Override
    public String getHeadlessFragmentTag() {
        return TAG;
    }

    @Override
    public void processRequest(int requestCode, Bundle data) {
        // Dispatch reads the fragment's target request code, not the requestCode parameter.
        switch (getTargetRequestCode()){
            case TYPE_GET_ALL_ALLOCATIONS: loadAllocations();
                break;
            default:
        }
    }


    public void loadAllocations(){

        final Intent response = new Intent();
        // The set orders by the comparator, and allocations it ranks equal are kept only once.
        final TreeSet<BikeAllocation> allocations = new TreeSet<>(new AllocationComparatorByStartDate());

        BikeAllocation.getBikeAllocationsWithReferencedHrefsAsync("", new AOMCallback<List<BikeAllocation>>(){
            @Override
            public void isDone(List<BikeAllocation> resultObject, QuaveraRequestException exception) {

                if(exception == null){
                    for(BikeAllocation tmp : resultObject)
                        allocations.add(tmp);
                    // The shared state is updated before the attachment check, so it changes even
                    // when no reply can be sent.
                    ApplicationState.setAllocationsLoaded(allocations);
                    if(isAdded()) {
                        // The whole set goes under a key read from string resources, which needs
                        // an attached fragment.
                        response.putExtra(getResources().getString(R.string.get_allocations_map), allocations);
                        returnResponse(response, ALLOCATIONS_LOADED);
                    }else
                        treatException(AppHandledError.NON_ADDED_FRAGMENT_HANDLED);

                }else
                    treatException(exception.getStatus());

            }
        });

    }

}

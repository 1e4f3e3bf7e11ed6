package com.oblalin.ulf.bikecalendar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.ulf0main.BikeAllocation;
import com.quavera.frontend.ulf0main.Reservation;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;

import java.util.ArrayList;
import java.util.List;

public class CalendarNetworkFragment extends NetworkHeadlessFragment
{
    public static final String TAG = "CalendarNetworkFragment";

    public static final int RESERVATIONS_LOADED = 0;
    public static final int ALLOCATIONS_LOADED = 1;

    public static final int TYPE_GET_ALL_RESERVATIONS = 51;
    public static final int TYPE_GET_ALLOCATIONS = 52;

    private int m_idCounter;

    @Override
    public String getHeadlessFragmentTag()
    {
        return TAG;
    }

    @Override
    public void processRequest(int requestCode, final Bundle args)
    {
        // Dispatch uses the target request code; the requestCode argument is not consulted.
        int targetRequestCode = getTargetRequestCode();

        // The request is only started while the fragment is attached, because getString needs a
        // context.
        if (isAdded() == true)
        {
            switch (targetRequestCode)
            {
                case TYPE_GET_ALL_RESERVATIONS:
                    String bikeId = args.getString(getString(R.string.request_reservation_for_bike));
                    loadReservations(bikeId);
                    break;

                case TYPE_GET_ALLOCATIONS:
                    // bikeId reuses the variable declared in the first case, since all cases of a
                    // switch share one scope.
                    bikeId = args.getString(getString(R.string.request_allocation_for_bike));
                    loadAllocations(bikeId);
                    break;
                default:
                    Log.e(TAG, "The request code is invalid");
                    break;
            }
        }
        else
        {
            // Fragment is no longer attached
            returnResponse(null, NON_ADDED_FRAGMENT_HANDLED);
        }
    }

    /**
     * Fetches all the reservations of the associated bike from the QuaveRa server
     * @param bikeId The id of the bike to request reservations for
     */
    public void loadReservations(String bikeId)
    {
        final Intent response = new Intent();
        final ArrayList<Reservation> reservations = new ArrayList<>();

        // Load only reservations for the current bike
        String query = buildBikeIdQuery(bikeId);

        // Load all reservations from the server plus references
        Reservation.getReservationsWithReferencedHrefsAsync(query, new AOMCallback<List<Reservation>>()
        {

            @Override
            public void isDone(List<Reservation> resultObject, QuaveraRequestException e)
            {
                if (e == null)
                {
                    // Loop through all the reservations
                    for (Reservation tmp : resultObject)
                    {
                        reservations.add(tmp);
                    }

                    // The callback can arrive after the fragment has been detached, and
                    // getResources needs it to be attached.
                    if (isAdded() == true)
                    {
                        response.putExtra(getResources().getString(R.string.get_reservations_calendar), reservations);

                        returnResponse(response, RESERVATIONS_LOADED);
                    }
                    else
                    {
                        // Fragment is no longer attached
                        returnResponse(response, NON_ADDED_FRAGMENT_HANDLED);
                    }
                }
                else
                {
                    // On failure no response is returned here; only the exception status is passed
                    // on.
                    treatException(e.getStatus());
                }
            }
        });
    }

    /**
     * Loads all the allocations for the current bike given the bikeId
     * @param bikeId The id of the bike to request allocations for
     */
    public void loadAllocations(String bikeId)
    {
        final Intent response = new Intent();
        final ArrayList<BikeAllocation> allocations = new ArrayList<>();

        // Load only allocations for the current bike
        String query = buildBikeIdQuery(bikeId);

        // Load all allocations from the server plus references
        BikeAllocation.getBikeAllocationsWithReferencedHrefsAsync(query, new AOMCallback<List<BikeAllocation>>()
        {
            @Override
            public void isDone(List<BikeAllocation> resultObject, QuaveraRequestException e)
            {
                if (e == null)
                {
                    // Loop through all the allocations
                    for (BikeAllocation tmp : resultObject)
                    {
                        allocations.add(tmp);
                    }

                    if (isAdded() == true)
                    {
                        response.putExtra(getResources().getString(R.string.get_allocations_calendar), allocations);

                        returnResponse(response, ALLOCATIONS_LOADED);
                    }
                    else
                    {
                        // Fragment is no longer attached
                        returnResponse(response, NON_ADDED_FRAGMENT_HANDLED);
                    }
                }
                else
                {
                    // On failure no response is returned here; only the exception status is passed
                    // on.
                    treatException(e.getStatus());
                }
            }
        });
    }

    /**
     * Builds a String query with the bikeId passed in
     * @param bikeId The id of the bike to load entries for
     */
    private String buildBikeIdQuery(String bikeId)
    {
        // Load only entries for the current bike
        String query = "";
        // bikeId must not be null. An empty bikeId yields an empty query with no bike filter.
        if (bikeId.equals("") == false)
        {
            // Example: bikeId "abc" gives bikeId.id == id("abc").
            query = "bikeId.id == id(\"" + bikeId + "\")";
        }

        return query;
    }
}

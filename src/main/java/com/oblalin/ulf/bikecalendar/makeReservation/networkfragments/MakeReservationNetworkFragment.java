/*
 * Headless fragment that turns a save request from the reservation form into a backend add and
 * reports the outcome to its target fragment. processRequest reads the reservation and the bike
 * from the request bundle and passes them to the inherited add flow. That flow later calls
 * afterReservationSuccessfullyAdded, which puts the saved reservation into an Intent and returns
 * it with RESERVATIONS_SAVED.
 */
package com.oblalin.ulf.bikecalendar.makeReservation.networkfragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quavera.frontend.ulf0main.Bike;
import com.quavera.frontend.ulf0main.Reservation;
import com.oblalin.ulf.R;

/**
 * The headless fragment that communicate with the UI and the backend outside the UI and share the results
 */
public class MakeReservationNetworkFragment extends ReservationNetworkFragment {

    public static final String TAG = "MakeReservationNetworkFragment";
    /**
     * Request code shared with the form: the subclasses of ReservationFragment send it, and
     * onActivityResult checks for it.
     */
    public static final int TYPE_SAVE_RESERVATIONS = 57;
    /**
     * Result code for a completed save. The form then shows a success toast and finishes the
     * activity with RESULT_OK.
     */
    public static final int RESERVATIONS_SAVED = 0;

    @Override
    public void processRequest(int requestCode, Bundle requestData) {

        // The switch uses the target request code, not the requestCode parameter.
        int targetRequestCode = getTargetRequestCode();

        if (isAdded()) {
            switch (targetRequestCode) {

                case TYPE_SAVE_RESERVATIONS:

                    Reservation resv = (Reservation) requestData.
                            getSerializable(getString(R.string.add_reservation));
                    Bike bike = (Bike) requestData.getSerializable(getString(R.string.bike_reservation));

                    // A null bike means the form had no current bike. The one-argument overload
                    // then looks the bike up from the reservation itself.
                    if (bike != null) {
                        addReservation(resv, bike);
                    } else {
                        // No bike given: the bike is looked up by the reservation's href
                        addReservation(resv);
                    }
                    break;
                default:
                    Log.e(TAG, "The request code is invalid");
                    break;
            }
        } else {
            // When the fragment is not attached, it reports RESERVATION_FAILED with no Intent.
            returnResponse(null, RESERVATION_FAILED);
        }
    }

    @Override
    public String getHeadlessFragmentTag() {
        return TAG;
    }

    @Override
    public void afterReservationSuccessfullyDeleted(Reservation resv) {
        // not needed yet
    }

    @Override
    public void afterReservationSuccessfullyAdded(Reservation resv) {
        Intent intent = new Intent();

        // The reservation is stored under the same saved_reservation key that the base class uses
        // for its other save results.
        intent.putExtra(getString(R.string.saved_reservation), resv);

        returnResponse(intent, RESERVATIONS_SAVED);
    }


}

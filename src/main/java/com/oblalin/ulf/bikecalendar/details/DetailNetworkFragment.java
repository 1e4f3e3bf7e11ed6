/*
 * Headless fragment that runs the detail screen's two network requests, a user lookup and a
 * delete, and reports each back through returnResponse. It chooses the request from its target
 * request code, compared with DetailFragment's TYPE_ constants, and ignores the requestCode
 * parameter. The delete runs through the inherited ReservationNetworkFragment logic and ends in
 * afterReservationSuccessfullyDeleted.
 */
package com.oblalin.ulf.bikecalendar.details;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.ulf0main.AppUser;
import com.quavera.frontend.ulf0main.Reservation;
import com.oblalin.ulf.R;
import com.oblalin.ulf.bikecalendar.makeReservation.networkfragments.ReservationNetworkFragment;
import com.oblalin.ulf.corefragments.AppHandledError;

public class DetailNetworkFragment extends ReservationNetworkFragment {
    
    public static final String TAG                          = "DetailNetworkFragment";
    
    public static final int    TYPE_GET_USER                = 51;
    public static final int    TYPE_DELETE_RESERVATION      = 52;
    
    public static final int    RESERVATION_DELETED         = 0;
    public static final int    USER_LOADED                  = 1;
    
    @Override
    public void processRequest(final int requestCode, Bundle args) {
        int realType = getTargetRequestCode();
        if (isAdded()) {
            switch (realType) {
                case TYPE_GET_USER:
                    Reservation res = (Reservation) args.getSerializable(getString(R.string.load_user_for_reservation));
                    loadUserForReservations(res);
                    break;
                case TYPE_DELETE_RESERVATION:
                    Reservation resDel = (Reservation) args.getSerializable(getString(R.string.delete_reservation_in_details));
                    deleteReservation(resDel);
                    break;
                default:
                    Log.e(TAG, "The request code is invalid");
                    break;
            }
        } else {
            // While detached, any request, a user lookup included, is answered with
            // DELETION_FAILED and no data.
            returnResponse(null, DELETION_FAILED);
        }
    }
    
    private void loadUserForReservations(final Reservation resv) {
        resv.loadUserIdAsync(new AOMCallback<AppUser>() {
            public void isDone(final AppUser object, QuaveraRequestException exception) {
                if (exception == null) {
                    Intent data = new Intent();
                    // The async callback may run after the fragment was detached, so this check
                    // comes before getString, which needs an attached fragment.
                    if (isAdded()) {
                        data.putExtra(getString(R.string.user_from_reservation), object);
                        returnResponse(data, USER_LOADED);
                    } else {
                        treatException(AppHandledError.NON_HANDLED_ERROR);
                    }
                } else {
                    // On failure, the exception's status goes to treatException.
                    treatException(exception.getStatus());
                }
            }
        });
    }
    
    @Override
    public String getHeadlessFragmentTag() {
        return TAG;
    }
    
    /**
     * processRequest never starts an add, so nothing happens here.
     */
    @Override
    public void afterReservationSuccessfullyAdded(final Reservation reservation) {
    }
    
    @Override
    public void afterReservationSuccessfullyDeleted(final Reservation resvToDelete) {
        Intent data = new Intent();

        // The deleted reservation travels under this key to DetailFragment, which passes the whole
        // Intent on as the activity result.
        data.putExtra(getString(R.string.deleted_reservation), resvToDelete);

        returnResponse(data, RESERVATION_DELETED);
    }
    
}

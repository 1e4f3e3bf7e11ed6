/*
 * Opens the reservation dialog with a form fragment chosen by the user's role: admin, then
 * station, otherwise a regular user. Before the fragment is handed to the dialog base class, it is
 * given the bike from the application state whose name matches getMyBikeName().
 */
package com.oblalin.ulf.bikecalendar.makeReservation;

import android.support.v4.app.Fragment;

import com.quavera.frontend.ulf0main.Bike;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.bikecalendar.makeReservation.uifragments.AdminReservationFragment;
import com.oblalin.ulf.bikecalendar.makeReservation.uifragments.ReservationFragment;
import com.oblalin.ulf.bikecalendar.makeReservation.uifragments.StationReservationFragment;
import com.oblalin.ulf.bikecalendar.makeReservation.uifragments.UserReservationFragment;
import com.oblalin.ulf.coreactivities.DialogActivity;

import java.util.ArrayList;

/**
 * The activity that contains all the UI logic to make a reservation
 */
public class MakeReservationActivity extends DialogActivity {

    @Override
    public Fragment getProperFragment() {
        return getFragmentForUserType();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.make_reservation_title);
    }

    private Fragment getFragmentForUserType() {
        ReservationFragment rf;
        // Admin is checked before station, so a user for whom both checks hold gets the admin
        // form.
        if (ApplicationState.isAdminUser()) {
            rf = new AdminReservationFragment();
        } else if (ApplicationState.isStationUser()) {
            rf = new StationReservationFragment();
        } else {
            rf = new UserReservationFragment();
        }
        ArrayList<Bike> bikes = ApplicationState.getBikes();
        // The first bike whose name matches wins because of the break. If none matches,
        // setCurrentBike is never called and the fragment's bike stays null unless a saved state
        // restores it.
        for (Bike b: bikes) {
            if (b.getBikeName().equals(getMyBikeName())) {
                rf.setCurrentBike(b);
                break;
            }
        }
        return rf;
    }

}

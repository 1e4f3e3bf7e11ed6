/*
 * Builds a Reservation from this fragment's start and end dates, titled with the logged-in user's
 * full name, and sends it with the current bike to the communication layer under the
 * save-reservations request code.
 */
package com.oblalin.ulf.bikecalendar.makeReservation.uifragments;

import android.os.Bundle;

import com.quavera.frontend.ulf0main.Reservation;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.bikecalendar.makeReservation.networkfragments.MakeReservationNetworkFragment;

/**
 * {@link Fragment} for making a {@link Reservation} as a user.
 *
 * @see ReservationFragment
 */
public class UserReservationFragment extends ReservationFragment {

	public static final String TAG = "MakeReservationFragment";

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_reservation_user;
	}

	@Override
	public void sendSaveRequest() {
		Reservation res = new Reservation();
		res.setStartDate(getStartDate());
		res.setEndDate(getEndDate());
		// Reservations made here are always created with public visibility set to 0.
		res.setPublicVisible(0L);
		res.setTitle(ApplicationState.getAppUser().getFullName());

		Bundle args = new Bundle();
		// Both values go into one Bundle, keyed by string resources, so the receiving network
		// fragment must read them with the same resource keys.
		args.putSerializable(getResources().getString(R.string.add_reservation), res);
		args.putSerializable(getResources().getString(R.string.bike_reservation), getCurrentBike());

		getCommunication().sendRequestWithCode(MakeReservationNetworkFragment.TYPE_SAVE_RESERVATIONS, args);
	}

}

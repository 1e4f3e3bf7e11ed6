/*
 * Station-user variant of the reservation form, with a name field and a description. After the
 * base class inflates the layout, it finds these fields and gives the name field the station hint.
 * sendSaveRequest builds a reservation that is never publicly visible and is titled with the
 * entered name. It sends the reservation with the current bike under TYPE_SAVE_RESERVATIONS.
 */
package com.oblalin.ulf.bikecalendar.makeReservation.uifragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavera.frontend.ulf0main.Reservation;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.bikecalendar.makeReservation.networkfragments.MakeReservationNetworkFragment;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Implements the graphic user interface of make reservation use case for a station user
 */
public class StationReservationFragment extends ReservationFragment {

    private MaterialEditText m_description;
    private MaterialEditText m_title;

    private View m_rootView;

    public StationReservationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first so that getRootView returns the inflated root rather than null.
        super.onCreateView(inflater, container, savedInstanceState);

        m_rootView = this.getRootView();

        // The title is read from the person_name view, which the station layout uses in place of a
        // title field.
        m_title = (MaterialEditText) m_rootView.findViewById(R.id.person_name);
        m_title.setHint(getString(R.string.hint_station));
        m_description = (MaterialEditText) m_rootView.findViewById(R.id.description);

        return m_rootView;
    }

    @Override
    public void sendSaveRequest() {

        Reservation res = new Reservation();

        res.setStartDate(getStartDate());
        res.setEndDate(getEndDate());

        // Visibility is fixed at 0, where the admin form reads it from a switch.
        res.setPublicVisible(0L);

        // A blank or whitespace-only name falls back to the signed-in user's full name. Any other
        // input is stored untrimmed.
        res.setTitle(m_title.getText().toString().trim().equals("") ? ApplicationState.getAppUser().getFullName() :
                m_title.getText().toString());

        res.setInfoText(m_description.getText().toString());

        Bundle args = new Bundle();

        args.putSerializable(getResources().getString(R.string.add_reservation), res);
        // This may be null when the activity matched no bike, and the network fragment then looks
        // the bike up from the reservation.
        args.putSerializable(getResources().getString(R.string.bike_reservation), getCurrentBike());

        this.getCommunication().sendRequestWithCode(MakeReservationNetworkFragment.TYPE_SAVE_RESERVATIONS, args);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_reservation_station;
    }
}

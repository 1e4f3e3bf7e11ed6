/*
 * Admin variant of the reservation form. It adds a visibility switch, a title and a description to
 * the base date, station and duration views. onCreateView lets the base class inflate the layout
 * first and then looks up its own views in that same root. sendSaveRequest builds a Reservation
 * from the base dates and these fields. It then sends the reservation with the current bike under
 * TYPE_SAVE_RESERVATIONS.
 */
package com.oblalin.ulf.bikecalendar.makeReservation.uifragments;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavera.frontend.ulf0main.Reservation;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.bikecalendar.makeReservation.networkfragments.MakeReservationNetworkFragment;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Implements the graphic user interface of make reservation use case
 */
public class AdminReservationFragment extends ReservationFragment {

    public static final String TAG = "MakeReservationFragment";

    private MaterialEditText m_description;
    private MaterialEditText m_title;
    private SwitchCompat m_switch;

    private View m_rootView;

    public AdminReservationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first: it inflates getFragmentLayout() and stores the root that getRootView
        // returns, which is null before this call.
        super.onCreateView(inflater, container, savedInstanceState);

        m_rootView = this.getRootView();

        m_switch = (SwitchCompat) m_rootView.findViewById(R.id.switch_termin);
        m_title = (MaterialEditText) m_rootView.findViewById(R.id.title);
        m_description = (MaterialEditText) m_rootView.findViewById(R.id.description);

        return m_rootView;
    }

    @Override
    public void sendSaveRequest() {

        Reservation res = new Reservation();

        res.setStartDate(getStartDate());
        res.setEndDate(getEndDate());

        // A checked switch stores visibility 1, an unchecked one 0.
        res.setPublicVisible(m_switch.isChecked() ? 1L : 0L);

        // A blank or whitespace-only title falls back to the user's full name. Any other title is
        // stored untrimmed, so " Tour " keeps its spaces.
        res.setTitle(m_title.getText().toString().trim().equals("") ? ApplicationState.getAppUser().getFullName() :
                m_title.getText().toString());

        res.setInfoText(m_description.getText().toString());

        Bundle args = new Bundle();

        args.putSerializable(getResources().getString(R.string.add_reservation), res);
        // This may be null when the activity matched no bike, which sends the network fragment
        // down its one-argument add path.
        args.putSerializable(getResources().getString(R.string.bike_reservation), getCurrentBike());

        this.getCommunication().sendRequestWithCode(MakeReservationNetworkFragment.TYPE_SAVE_RESERVATIONS, args);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_reservation_admin;
    }
}

package com.oblalin.ulf.bikecalendar.makeReservation.interfaces;

/**
 * The fragment that implements this interface must return the corresponding layout of its fragment
 */
public interface LayoutEligible {

    /**
     * The layout resource that ReservationFragment.onCreateView inflates as the fragment's root
     * view.
     */
    int getFragmentLayout();

}

package com.oblalin.ulf.bikecalendar.makeReservation.interfaces;

import com.quavera.frontend.ulf0main.Reservation;

/**
 * The headless fragment that communicates with the backend and the other components must implement
 * this interface
 */
public interface ReservationManagable {

    /**
     * Notifies to the delete process
     *
     * @param resv that is deleted
     */
    void afterReservationSuccessfullyDeleted(Reservation resv);

    /**
     * Notifies to the add process
     *
     * @param resv that is added
     */
    void afterReservationSuccessfullyAdded(Reservation resv);

}

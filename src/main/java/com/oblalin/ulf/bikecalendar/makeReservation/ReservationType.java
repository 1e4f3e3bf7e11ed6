/*
 * Enumerates five reservation kinds as plain constants with no fields.
 */
package com.oblalin.ulf.bikecalendar.makeReservation;

public enum ReservationType {
    PUBLIC, PRIVATE, PARTIALLY, COMPLETE, MY_RESERVATION
}

/*
 * Station marker kinds: bike present or not, each plain or adfc.
 */
package com.oblalin.ulf.stations;

public enum MarkerType {
    WITH_BIKE,
    WITHOUT_BIKE,
    ADFC_WITH_BIKE,
    ADFC_WITHOUT_BIKE
}

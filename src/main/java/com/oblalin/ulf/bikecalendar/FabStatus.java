package com.oblalin.ulf.bikecalendar;

/**
 * Determines the type of floating action button that should be displayed
 */
public enum FabStatus
{
    /**
     * HIDDEN means no button is shown; BOOK and INFO choose its type.
     */
    BOOK,
    INFO,
    HIDDEN
}

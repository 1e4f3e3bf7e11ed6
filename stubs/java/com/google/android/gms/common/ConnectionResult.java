// Stand-in for Google Play services' ConnectionResult, not the real library: only the member the app reads.
package com.google.android.gms.common;

/**
 * Result codes of the Play services check.
 */
public class ConnectionResult {

    /** Play services are present and usable. */
    public static final int SUCCESS = 0;
}

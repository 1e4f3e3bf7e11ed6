// Stand-in for Google Play services' GooglePlayServicesUtil, not the real library: the map stand-in
// needs no device service, so Play services are always available.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Availability check of Play services.
 */
public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * @return {@link ConnectionResult#SUCCESS}, since the map stand-in needs nothing from the device
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

// Stand-in for the Google Maps API, not the real library: only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * Makes {@link BitmapDescriptor}s for marker icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

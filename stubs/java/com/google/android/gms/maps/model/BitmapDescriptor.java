// Stand-in for the Google Maps API, not the real library: only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker image, kept as the id of the drawable it comes from.
 */
public final class BitmapDescriptor {

    private final int m_resourceId;

    BitmapDescriptor(int resourceId) {
        m_resourceId = resourceId;
    }

    public int getResourceId() {
        return m_resourceId;
    }
}

// Stand-in for the Google Maps API, not the real library: only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * Where the map's camera looks and how far it is zoomed in.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

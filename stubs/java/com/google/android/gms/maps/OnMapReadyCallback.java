// Stand-in for the Google Maps API, not the real library: only the members the app calls.
package com.google.android.gms.maps;

/**
 * Told once the {@link GoogleMap} of a {@link SupportMapFragment} can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

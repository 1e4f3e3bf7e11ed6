// Stand-in for the Google Maps API, not the real library: only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move, made by {@link CameraUpdateFactory}: either a target with a zoom, or bounds that
 * are to be shown with a padding.
 */
public final class CameraUpdate {

    final LatLng m_target;
    final float m_zoom;
    final LatLngBounds m_bounds;
    final int m_padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        m_target = target;
        m_zoom = zoom;
        m_bounds = bounds;
        m_padding = padding;
    }
}

// Stand-in for the Google Maps API, not the real library: only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * What a marker is to show; handed to GoogleMap.addMarker.
 */
public final class MarkerOptions {

    LatLng m_position;
    String m_title;
    String m_snippet;
    BitmapDescriptor m_icon;
    float m_infoWindowAnchorU = 0.5f;
    float m_infoWindowAnchorV = 0f;

    public MarkerOptions position(LatLng position) {
        m_position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        m_title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        m_snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        m_icon = icon;
        return this;
    }

    /**
     * @param u horizontal anchor of the info window on the icon, 0 (left) to 1 (right)
     * @param v vertical anchor of the info window on the icon, 0 (top) to 1 (bottom)
     */
    public MarkerOptions infoWindowAnchor(float u, float v) {
        m_infoWindowAnchorU = u;
        m_infoWindowAnchorV = v;
        return this;
    }
}

// Stand-in for the Google Maps API, not the real library: only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker placed on a map. It keeps a copy of the options it was added with.
 */
public final class Marker {

    /**
     * Shows a marker's info window; implemented by the map that holds the marker.
     */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);
    }

    private final InfoWindowHost m_host;
    private final LatLng m_position;
    private final String m_title;
    private final String m_snippet;
    private final BitmapDescriptor m_icon;

    public Marker(InfoWindowHost host, MarkerOptions options) {
        m_host = host;
        m_position = options.m_position;
        m_title = options.m_title;
        m_snippet = options.m_snippet;
        m_icon = options.m_icon;
    }

    public LatLng getPosition() {
        return m_position;
    }

    public String getTitle() {
        return m_title;
    }

    public String getSnippet() {
        return m_snippet;
    }

    public BitmapDescriptor getIcon() {
        return m_icon;
    }

    public void showInfoWindow() {
        m_host.showInfoWindow(this);
    }
}

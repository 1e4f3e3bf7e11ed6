// Stand-in for the Google Maps API, not the real library: only the members the app calls.
package com.google.android.gms.maps;

/**
 * Which of the map's own controls are switched on. Nothing is drawn; the settings are only kept.
 */
public final class UiSettings {

    private boolean m_myLocationButtonEnabled = true;
    private boolean m_mapToolbarEnabled = true;
    private boolean m_compassEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        m_myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        m_mapToolbarEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        m_compassEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return m_myLocationButtonEnabled;
    }

    public boolean isMapToolbarEnabled() {
        return m_mapToolbarEnabled;
    }

    public boolean isCompassEnabled() {
        return m_compassEnabled;
    }
}

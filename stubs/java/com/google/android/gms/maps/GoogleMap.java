// Stand-in for the Google Maps API, not the real library: a map that draws nothing but keeps the
// markers, listeners, settings and camera it is given, so that what the app puts on it can be read
// back. Only the members the app calls, plus getMarkers, getInfoWindowView and
// performInfoWindowClick for tests.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a {@link SupportMapFragment}.
 */
public final class GoogleMap implements Marker.InfoWindowHost {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * Builds the view of a marker's info window: getInfoWindow for the whole window, or null to
     * keep the default frame and have getInfoContents fill it.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context m_context;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final UiSettings m_uiSettings = new UiSettings();
    private final ArrayList<Marker> m_markers = new ArrayList<>();
    private CameraPosition m_camera = new CameraPosition(new LatLng(0, 0), 0f);
    private boolean m_myLocationEnabled;
    private OnInfoWindowClickListener m_infoWindowClickListener;
    private InfoWindowAdapter m_infoWindowAdapter;
    private OnCameraChangeListener m_cameraChangeListener;
    private View m_infoWindowView;

    /**
     * @param context used to ask the system for the device's location
     */
    GoogleMap(Context context) {
        m_context = context;
    }

    public UiSettings getUiSettings() {
        return m_uiSettings;
    }

    /**
     * Removes all markers and the open info window.
     */
    public void clear() {
        m_markers.clear();
        m_infoWindowView = null;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        m_markers.add(marker);
        return marker;
    }

    /**
     * @return the markers on the map, in the order they were added
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(m_markers);
    }

    /**
     * Nothing has to be loaded, so the callback runs on the main thread as soon as it gets there.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        m_myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return m_myLocationEnabled;
    }

    /**
     * @return the newest last known location of the enabled location providers, or null when the
     * my-location layer is off, no provider knows one, or the app may not read it
     */
    public Location getMyLocation() {
        if (!m_myLocationEnabled) {
            return null;
        }
        LocationManager lm = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location loc = lm.getLastKnownLocation(provider);
                if (loc != null && (newest == null || loc.getTime() > newest.getTime())) {
                    newest = loc;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        m_infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        m_infoWindowAdapter = adapter;
    }

    /**
     * Builds the marker's info window with the adapter; without an adapter nothing is built.
     */
    @Override
    public void showInfoWindow(Marker marker) {
        View v = null;
        if (m_infoWindowAdapter != null) {
            v = m_infoWindowAdapter.getInfoWindow(marker);
            if (v == null) {
                v = m_infoWindowAdapter.getInfoContents(marker);
            }
        }
        m_infoWindowView = v;
    }

    /**
     * @return the view of the info window shown last, or null when none is open
     */
    public View getInfoWindowView() {
        return m_infoWindowView;
    }

    /**
     * Clicks the info window of the given marker, as the user would.
     */
    public void performInfoWindowClick(Marker marker) {
        if (m_infoWindowClickListener != null) {
            m_infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public CameraPosition getCameraPosition() {
        return m_camera;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        m_cameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    /**
     * Moves at once, so the animation is always finished, never cancelled.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        apply(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * A target with a zoom is taken as it is. Bounds move the target to their center and keep the
     * zoom, since the stand-in has no screen to fit them into.
     */
    private void apply(CameraUpdate update) {
        if (update.m_bounds != null) {
            m_camera = new CameraPosition(update.m_bounds.getCenter(), m_camera.zoom);
        } else {
            m_camera = new CameraPosition(update.m_target, update.m_zoom);
        }
        if (m_cameraChangeListener != null) {
            m_cameraChangeListener.onCameraChange(m_camera);
        }
    }
}

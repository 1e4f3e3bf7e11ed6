// Stand-in for the Google Maps API, not the real library: a support-library fragment holding a
// GoogleMap stand-in that draws nothing. Only the members the app calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A fragment showing a map. The map exists from the fragment's first view on.
 */
public class SupportMapFragment extends Fragment {

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final ArrayList<OnMapReadyCallback> m_pending = new ArrayList<>();
    private GoogleMap m_map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (m_map == null) {
            m_map = new GoogleMap(getActivity().getApplicationContext());
        }
        deliverMap();
        return new FrameLayout(inflater.getContext());
    }

    /**
     * @return the map, or null before the fragment's view was created
     */
    public GoogleMap getMap() {
        return m_map;
    }

    /**
     * Hands the map to the callback on the main thread, once the map exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        m_pending.add(callback);
        deliverMap();
    }

    private void deliverMap() {
        if (m_map == null || m_pending.isEmpty()) {
            return;
        }
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                // A fragment removed in the meantime has no one left to tell.
                while (isAdded() && !m_pending.isEmpty()) {
                    m_pending.remove(0).onMapReady(m_map);
                }
            }
        });
    }
}

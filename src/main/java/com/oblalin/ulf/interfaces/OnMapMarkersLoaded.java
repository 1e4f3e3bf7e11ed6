package com.oblalin.ulf.interfaces;

/**
 * Callback reporting whether a map marker load request succeeded.
 */
public interface OnMapMarkersLoaded {
    /**
     * Notifies that a request for loading the map markers was done
     *
     * @param success
     *            true if the request was loaded with success, false otherwise
     */
    public void mapMarkersRequestDone(boolean success);
}

package com.oblalin.ulf.interfaces;

/**
 * Callbacks for the search fragment's view lifecycle and for arriving search responses.
 */
public interface OnSearchFragmentSelected {
    /**
     * Notifies that a response for search request has arrived
     */
    public void onSearchFragmentResponseArrived();

    /**
     * Notifies that the search fragment's view was created
     */
    public void onSearchFragmentViewCreated();

    /**
     * Notifies that the search fragment's view was destroyed
     */
    public void onSearchFragmentDestroyView();
}

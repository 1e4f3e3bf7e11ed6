/*
 * Returns a title string for the toolbar, as the implementer computes it.
 */
package com.oblalin.ulf.interfaces;

public interface ToolbarTitleEligible {
    String getToolbarTitle();
}

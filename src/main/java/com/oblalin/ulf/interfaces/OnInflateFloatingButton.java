/*
 * Shows or hides an activity's floating action button, or inflates it and returns it by stub and
 * view ids.
 */
package com.oblalin.ulf.interfaces;

import com.software.shell.fab.ActionButton;

public interface OnInflateFloatingButton {
    public void showFloatingButton();
    public void hideFloatingButton();
    public ActionButton getActivityFloatingButtonWithIds(int fabStubId, int fabInflatedId, int fabButtonId);
}

/*
 * Same contract, but returns a FloatingActionMenu; InfoItemActivity inflates it from a ViewStub
 * and leaves show and hide empty.
 */
package com.oblalin.ulf.interfaces;

import com.github.clans.fab.FloatingActionMenu;

public interface OnInflateMenuFloatingButton {
    public void showFloatingButton();
    public void hideFloatingButton();
    public FloatingActionMenu getActivityFloatingButtonWithIds(int fabStubId, int fabInflatedId, int fabButtonId);
}

package com.oblalin.ulf.interfaces;

/**
 * Lets an implementer report and update its selected navigation drawer position.
 */
public interface SelectableNavDrawerItem {
    /**
     * Gets the position of a specific item into the navigation drawer
     *
     * @return An integer with the position of the item into the navigation drawer
     */
    int getPositionOfSelectedItem();

    /**
     * Sets the position of a specific item into the navigation drawer
     *
     * @param position
     *            the position of the item into the navigation drawer
     */
    void setPositionOfSelectedItem(int position);
}

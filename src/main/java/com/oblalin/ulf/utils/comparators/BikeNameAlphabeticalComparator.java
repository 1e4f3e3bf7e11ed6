package com.oblalin.ulf.utils.comparators;

import com.quavera.frontend.ulf0main.Bike;

import java.util.Comparator;

/**
 * Orders bikes alphabetically by name, ignoring case first. Bikes with the very same name compare
 * equal.
 */
public class BikeNameAlphabeticalComparator implements Comparator<Bike> {

    @Override
    public int compare(Bike lhs, Bike rhs) {
        String lName = lhs.getBikeName();
        String rName = rhs.getBikeName();
        int result = lName.compareToIgnoreCase(rName);
        return result != 0 ? result : lName.compareTo(rName);
    }
}

package com.oblalin.ulf.utils.comparators;

import com.quavera.frontend.ulf0main.BikeAllocation;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders bike allocations by start date, earliest first; allocations without a start date come
 * first. Allocations starting at the same time are ordered by href, so only the same allocation
 * compares equal and a TreeSet keeps the allocations of all bikes.
 */
public class AllocationComparatorByStartDate implements Comparator<BikeAllocation>, Serializable {

    @Override
    public int compare(BikeAllocation lhs, BikeAllocation rhs) {
        int result = compareNullsFirst(lhs.getStartDate(), rhs.getStartDate());
        return result != 0 ? result : compareNullsFirst(lhs.getHref(), rhs.getHref());
    }

    private static <T extends Comparable<? super T>> int compareNullsFirst(T lhs, T rhs) {
        if (lhs == null || rhs == null) {
            return lhs == rhs ? 0 : lhs == null ? -1 : 1;
        }
        return lhs.compareTo(rhs);
    }
}

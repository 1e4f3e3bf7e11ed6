package com.oblalin.ulf.utils.comparators;

import com.quavera.frontend.ulf0main.Partner;

import java.util.Comparator;

/**
 * Orders partners alphabetically by title, ignoring case first. Partners with the very same title
 * compare equal; a missing (null) partner comes after all others.
 */
public class PartnerAlphabeticalComparator implements Comparator<Partner> {

    @Override
    public int compare(Partner lhs, Partner rhs) {
        if (lhs == null || rhs == null) {
            return lhs == rhs ? 0 : lhs == null ? 1 : -1;
        }
        int result = lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        return result != 0 ? result : lhs.getTitle().compareTo(rhs.getTitle());
    }
}

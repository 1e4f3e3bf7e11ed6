package com.oblalin.ulf.utils.comparators;

import com.quavera.frontend.ulf0main.LocalGroup;

import java.util.Comparator;

/**
 * Orders local groups alphabetically by title, ignoring case first. A missing (null) group comes
 * after all others.
 */
public class LocalGroupAlphabeticalComparator implements Comparator<LocalGroup> {

    @Override
    public int compare(LocalGroup lhs, LocalGroup rhs) {
        if (lhs == null || rhs == null) {
            return lhs == rhs ? 0 : lhs == null ? 1 : -1;
        }
        int result = lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        return result != 0 ? result : lhs.getTitle().compareTo(rhs.getTitle());
    }
}

/*
 * Returns a Fragment that the implementer supplies on request.
 */
package com.oblalin.ulf.interfaces;

import android.support.v4.app.Fragment;

public interface FragmentEligible {
    Fragment getProperFragment();
}

/*
 * Returns the tag string a headless fragment is known by, such as its TAG.
 */
package com.oblalin.ulf.interfaces;

public interface FindableByTag {
    String getHeadlessFragmentTag();
}

/*
 * Creates a network headless fragment, names its tag and finds an existing one by that tag.
 */
package com.oblalin.ulf.interfaces;

import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;

public interface NetworkFragmentCreator {

    NetworkHeadlessFragment createNetworkFragment();

    String getNetworkFragmentTag();

    NetworkHeadlessFragment findNetworkFragmentByTag(String fragmentTag);
}

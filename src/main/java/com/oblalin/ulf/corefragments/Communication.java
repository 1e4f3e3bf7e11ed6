/*
 * Hands a request code and argument bundle to a network headless fragment, reusing the one found
 * under the network fragment tag or creating a new one and adding it to the activity. The calling
 * fragment becomes the target, so answers come back through its onActivityResult with this code as
 * the request code. The lookup, the tag and the creation of the fragment are left to subclasses.
 */
package com.oblalin.ulf.corefragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.oblalin.ulf.interfaces.NetworkFragmentCreator;

public abstract class Communication implements NetworkFragmentCreator{

    /**
     * The fragment through which the Communication was instantiated
     */
    Fragment m_frag;

    public Communication(Fragment frag){
        m_frag = frag;
    }

    public void sendRequestWithCode(int code, Bundle bundle){
        boolean fgExists = true;
        NetworkHeadlessFragment networkFragment =
                findNetworkFragmentByTag(getNetworkFragmentTag());
        if(networkFragment == null) {
            networkFragment = createNetworkFragment();
            fgExists = false;
        }
        if(fgExists) {
            /**
             * Case when the network fragment already exists
             */
            networkFragment.setTargetFragment(m_frag, code);
            // A found fragment is retained and will not run onCreate again, so the request has to
            // be started directly here.
            networkFragment.performRemainingLoadingAndRequest(code, bundle);
        } else {
            /**
             * Create the network fragment and add it to the activity
             */
            networkFragment.setArguments(bundle);
            networkFragment.setTargetFragment(m_frag, code);
            // The new fragment runs the request from its own onCreate, reading the code through
            // getTargetRequestCode; commitAllowingStateLoss lets the add go through even after the
            // activity state has been saved.
            m_frag.getActivity().getSupportFragmentManager().beginTransaction()
                    .add(networkFragment, getNetworkFragmentTag()).commitAllowingStateLoss();
        }
    }

}

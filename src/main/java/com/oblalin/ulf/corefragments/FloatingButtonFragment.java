/*
 * Base fragment that uses a floating action button owned by its host activity: onAttach keeps the
 * activity as an OnInflateFloatingButton, subclasses get the button through
 * getFloatingButtonWithIds, and onDetach asks the activity to hide it.
 */
package com.oblalin.ulf.corefragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.oblalin.ulf.interfaces.OnInflateFloatingButton;
import com.software.shell.fab.ActionButton;

public abstract class FloatingButtonFragment extends Fragment {

        private OnInflateFloatingButton m_callback;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                m_callback = (OnInflateFloatingButton) activity;
            } catch (ClassCastException e) {
                // A host activity without the interface makes the attach fail at once, with a
                // message naming the activity.
                throw new ClassCastException(activity.toString() + " must implement onInflateFloatingButton");
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            /**
             * When the fragment is destroyed the floating button should disappear
             */
            m_callback.hideFloatingButton();
        }

        /**
         * The three ids are passed unchanged to the activity; this works only after onAttach,
         * because the callback is null before it.
         */
        protected ActionButton getFloatingButtonWithIds (int stubId, int inflatedId, int buttonId){
            return m_callback.getActivityFloatingButtonWithIds(stubId,inflatedId, buttonId);
        }

}

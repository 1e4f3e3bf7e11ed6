/*
 * Carries out the subject-options request for FeedbackFragment. processRequest dispatches on the
 * target request code, and loadSubjectOptions fetches the FeedbackSettings list asynchronously,
 * stores a copy in ApplicationState and reports SUBJECT_OPTIONS_LOADED through returnResponse. A
 * failure hands the exception's status to treatException.
 */
package com.oblalin.ulf.info.feedback;

import android.os.Bundle;
import android.util.Log;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.ulf0main.FeedbackSettings;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.corefragments.AppHandledError;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment takes care of the request for the feedback subject options.
 */
public class FeedbackNetworkFragment extends NetworkHeadlessFragment {

    public static final String TAG = "FeedbackNetworkFragment";
    /**
     * FeedbackFragment checks for this value as a request code in onActivityResult.
     */
    public static final int TYPE_GET_SUBJECT_OPTIONS = 28;
    public static final int SUBJECT_OPTIONS_LOADED = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processRequest(int requestCode, Bundle b) {

        // The dispatch uses the target request code, not the requestCode parameter.
        int flag = getTargetRequestCode();

        // When the fragment is not added, it reports NON_ADDED_FRAGMENT instead of starting the
        // request.
        if (isAdded()) {
            switch (flag) {
                case TYPE_GET_SUBJECT_OPTIONS: {
                    loadSubjectOptions();
                    break;
                }
                default: {
                    Log.e(TAG, "The request code is invalid");
                }
            }
        } else {
            treatException(AppHandledError.NON_ADDED_FRAGMENT);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getHeadlessFragmentTag() {
        return FeedbackNetworkFragment.TAG;
    }


    private void loadSubjectOptions(){
        FeedbackSettings.getFeedbackSettingssAsync("", new AOMCallback<List<FeedbackSettings>>() {
            @Override
            public void isDone(List<FeedbackSettings> resultObject, QuaveraRequestException exception) {
                if (exception == null) {
                    // The returned list is copied into a new ArrayList before it is stored, and
                    // FeedbackFragment later reads it from ApplicationState.
                    ArrayList<FeedbackSettings> fSettings = new ArrayList<FeedbackSettings>(resultObject);
                    ApplicationState.setFeedbackSettingsLoaded(fSettings);
                    returnResponse(null, SUBJECT_OPTIONS_LOADED);

                } else {
                    treatException(exception.getStatus());
                }
            }
        });
    }
}

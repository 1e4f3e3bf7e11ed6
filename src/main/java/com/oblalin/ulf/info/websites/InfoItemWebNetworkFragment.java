/*
 * Headless fragment that fetches the server settings the info pages need. processRequest
 * dispatches on the fragment's target request code; TYPE_GET_SETTINGS starts loadSettingsInfo. On
 * success the first Setting's reservation durations and the Setting itself go into
 * ApplicationState, and SETTINGS_LOADED is returned, the code InfoItemWebFragment checks in
 * onActivityResult. Failures go to treatException with the request's status.
 */
package com.oblalin.ulf.info.websites;

import android.os.Bundle;
import android.util.Log;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.ulf0main.Setting;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.corefragments.AppHandledError;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;

import java.util.List;

public class InfoItemWebNetworkFragment extends NetworkHeadlessFragment {

    public static final int TYPE_GET_SETTINGS = 84;
    public static final String TAG = "InfoItemNetworkFragment";
    public static final int SETTINGS_LOADED = 234;

    @Override
    protected void processRequest(int requestCode, Bundle args) {
        // The dispatch uses getTargetRequestCode, not the requestCode parameter.
        int typeOfRequest = getTargetRequestCode();
        // A fragment not attached to an activity reports NON_ADDED_FRAGMENT instead of starting a
        // request.
        if(isAdded()) {
            switch (typeOfRequest) {
                case TYPE_GET_SETTINGS:
                    loadSettingsInfo();
                    break;
                default:
                    Log.e(TAG, "The request code is invalid");
                    break;
            }
        } else {
            treatException(AppHandledError.NON_ADDED_FRAGMENT);
        }
    }

    @Override
    public String getHeadlessFragmentTag() {
        return TAG;
    }

    public void loadSettingsInfo() {
        Setting.getSettingsAsync("", new AOMCallback<List<Setting>>() {

            @Override
            public void isDone(List<Setting> resultObject, QuaveraRequestException exception) {
                if (exception == null) {
                    // Only the first Setting in the result list is read.
                    Setting settings = resultObject.get(0);
                    ApplicationState.setMaxReservDurationAdmin(settings.getMaxDurationForAdmin());
                    ApplicationState.setMaxReservDurationUser(settings.getMaxDurationForNormalUser());
                    ApplicationState.setSettingsLoaded(settings);
                    // No data is sent back; the code alone tells the caller that ApplicationState
                    // now holds the settings.
                    returnResponse(null, SETTINGS_LOADED);
                }  else {
                    treatException(exception.getStatus());
                }
            }
        });
    }
}

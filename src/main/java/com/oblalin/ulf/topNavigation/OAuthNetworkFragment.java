/*
 * Runs sign-in setup without a UI: it configures the datastore with a stored session token,
 * refreshes tokens, and falls back to guest mode. The ApplicationState flags for "config
 * requested" and "configured" are shared across calls. They stop a second setup from starting
 * while one is running, and they let a finished setup answer at once. Each outcome goes to the
 * host activity as a response code through the listener captured in onAttach.
 */
package com.oblalin.ulf.topNavigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.helper.TokenContainer;
import com.quavera.frontend.ulf0main.AppUser;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.AppHandledError;
import com.oblalin.ulf.corefragments.UserRoleNetworkFragment;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;

public class OAuthNetworkFragment extends UserRoleNetworkFragment{

    public static final String TAG = "OAuthNetworkFragment";
    /**
     * Set in onAttach; returnResponse calls it directly, so no response can be delivered before
     * the fragment has been attached.
     */
    OnRequestFromActivityListener m_callback;

    // Container Activity must implement this interface
    public interface OnRequestFromActivityListener{
        public void onResponseDone(int responseCode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming the activity.
            m_callback = (OnRequestFromActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRequestFromActivityListener");
        }
    }

    @Override
    public String getHeadlessFragmentTag() {
        return OAuthNetworkFragment.TAG;
    }

    @Override
    public void processRequest(int requestCode, Bundle args) {

        // Reading the request code needs resources, so a detached fragment reports an error
        // instead.
        if(isAdded()) {
            // Dispatch uses the code stored in the arguments bundle, not the requestCode
            // parameter.
            int internalRequestCode = args.getInt(getResources().getString(R.string.request_code));
            switch (internalRequestCode) {
                case TYPE_CONFIGURE_SESSION:
                    configureWithSessionToken();
                    break;
                case TYPE_LOAD_BIKES_AND_PARTNERS:
                    loadBikes(true);
                    break;
                case TYPE_REFRESH_TOKEN:
                    refreshToken();
                    break;
                case TYPE_CONFIGURE_AS_GUEST:
                    configureAsGuest(true);
                    break;

                default:
                    Log.e(OAuthNetworkFragment.TAG, "The request code is invalid");
            }
        }else
            treatException(AppHandledError.NON_ADDED_FRAGMENT_HANDLED);
    }

    public void configureWithSessionToken(){
        // Setup starts only when none is running and none has finished. If one is already done,
        // success is returned at once. If one is still running, this call sends nothing.
        if(!ApplicationState.getConfigRequested() && !ApplicationState.isConfigured()) {
            SharedPreferences prfs = getActivity().getSharedPreferences(
                    getString(R.string.shared_settings), Context.MODE_PRIVATE);
            // When no token is saved, the lookup gets the stated default.
            final String sessionToken = prfs.getString(getString(R.string.session_token), "");

            final AppUser user = new AppUser();

            // The flag is raised before the async load so that overlapping calls hit the guard
            // above.
            ApplicationState.setConfigRequested(true);
            Datastore.configureWithSessionToken("https://quavera.org/yambas/rest/apps/ULF0", "YOUR_API_KEY",
                    "LIVE", sessionToken);

            user.loadMeAsync(new AOMEmptyCallback() {
                @Override
                public void isDone(QuaveraRequestException exception) {
                    // On success the token is kept on the user, the shared state is marked
                    // configured, and the flag is cleared. Loading the user's role then continues
                    // with the success code.
                    if(exception == null) {
                        user.setSessionToken(sessionToken);
                        // to indicate that the system was configured
                        ApplicationState.setConfigured();
                        ApplicationState.setAppUser(user);
                        ApplicationState.setConfigRequested(false);
                        setProcessOAuthRequestOver();
                        // load the role of this user
                        loadUserRole(user, CONFIG_WITH_TOKEN_SUCCESSFUL);
                    }
                    else{
                        // On failure the saved token is deleted so it is not tried again, the
                        // error is reported, the flag is cleared, and setup switches to guest
                        // mode.
                        Utils.deleteTokenFromSharedPreferences(getActivity());
                        treatException(exception.getStatus());
                        ApplicationState.setConfigRequested(false);
                        setProcessOAuthRequestOver();
                        configureAsGuest(true);
                    }
                }
            });
        }else if(ApplicationState.isConfigured())
            returnResponse(null, CONFIG_WITH_TOKEN_SUCCESSFUL);
    }

    public void refreshToken(){
        // Uses the same guard as configureWithSessionToken, so only one setup runs at a time.
        if(!ApplicationState.getConfigRequested() && !ApplicationState.isConfigured()) {
            final AppUser user = new AppUser();
            // Kept for saving the new tokens, which may arrive after this fragment is detached.
            final Activity activity = getActivity();
            SharedPreferences prfs;
            prfs = getActivity().getSharedPreferences(
                            getResources().getString(R.string.shared_settings), Context.MODE_PRIVATE);
            final String refreshToken = prfs.getString(getResources().getString(R.string.refresh_token), "");
            ApplicationState.setConfigRequested(true);
            user.requestTokenContainerAsync(refreshToken, true, new AOMCallback<TokenContainer>() {
                @Override
                public void isDone(TokenContainer resultObject, QuaveraRequestException e) {
                    // The flag is cleared first in both branches; otherwise
                    // configureWithSessionToken's guard would block the follow-up call on success.
                    ApplicationState.setConfigRequested(false);
                    if (e == null) {
                        Utils.saveTokenInSharedPreferences(resultObject, activity);
                        // configureWithSessionToken needs an attached fragment for preferences and
                        // strings. When detached, the new tokens are still saved, but a failure is
                        // reported and setup falls back to guest.
                        if (isAdded())
                            configureWithSessionToken();
                        else {
                            setProcessOAuthRequestOver();
                            treatException(AppHandledError.CONFIG_WITH_TOKEN_FAILED);
                            configureAsGuest(false);
                        }
                    } else {
                        setProcessOAuthRequestOver();
                        treatException(e.getStatus());
                        configureAsGuest(true);
                    }
                }
            });
        }else{
            // If setup is finished, the code sent depends on whether a user is logged in. If a
            // request is still running and nothing is configured, no response is sent.
            if(ApplicationState.isConfigured()) {
                setProcessOAuthRequestOver();
                returnResponse(null,
                        ValidationUtils.userLoggedIn() ? CONFIG_WITH_TOKEN_SUCCESSFUL : CONFIG_AS_GUEST_SUCCESSFUL);
            }
        }
    }

    @Override
    public void returnResponse(Intent response, int responseCode) {
        m_callback.onResponseDone(responseCode);
    }

}

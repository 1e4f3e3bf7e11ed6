package com.oblalin.ulf.login;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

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

/**
 * Headless worker for LoginFragment. Every path ends in loadUserRole with LOGIN_SUCCESSFUL or in
 * treatException with a Status or an AppHandledError.
 */
public class LoginNetworkFragment extends UserRoleNetworkFragment {

    // Constants for debugging

    public static final String TAG = "LoginNetworkHeadlessFragment";
    /**
     * Gates the user-name log in requestToken.
     */
    public static final boolean DEBUG = true;

    // Constants for request codes

    public static final int TYPE_LOGIN = 50;
    /**
     * Request codes shared with LoginFragment.onActivityResult. Both sides must agree on 50, 51
     * and 52.
     */
    public static final int TYPE_PASSWORD_FORGOTTEN = 51;
    public static final int TYPE_VALIDATE_PIN = 52;

    // Result code for a successful login

    public final static int LOGIN_SUCCESSFUL = 0;

    /**
     * The user whose e-mail is still to be confirmed with the PIN. It becomes the app's user only
     * once confirmed and logged in.
     */
    private static AppUser s_unconfirmedUser;

    /**
     * Submethod of the abstract network base fragment that processes the sent request.
     * @param requestCode The request code
     * @param bundle The data was sent from the fragment2fragment communication {@Link LoginFragment}
     */
    @Override
    public void processRequest(int requestCode, Bundle bundle) {

        // The parameter is overwritten, so the switch follows the target request code, not the
        // value passed in.
        requestCode = this.getTargetRequestCode();

        // Check if the fragment is added to its activity
        if(this.isAdded()){
            // A code other than the three below gets no response at all.
            switch(requestCode){
                case TYPE_LOGIN:
                    // Retrieve all the necessary data
                    String email = bundle.getString(getResources().getString(R.string.set_email));
                    String password = bundle.getString(getResources().getString(R.string.set_password));
                    // Set the data inside the new user and send it to logIn method
                    logIn(email, password);
                    break;
                case TYPE_PASSWORD_FORGOTTEN:
                    String emailPassw = bundle.getString(getResources().getString(R.string.reset_password));
                    // Send the entered email from the forgotten password dialog to get the email for the forgotten password
                    sendNewPassword(emailPassw);
                    break;
                case TYPE_VALIDATE_PIN:
                    // Get the pin to send it in the backend for the user to get active status
                    String pin = bundle.getString(getString(R.string.validate_pin));
                    sendValidatePin(pin);
                    break;
            }
        } else {
            // Return non added fragment code
            treatException(AppHandledError.NON_ADDED_FRAGMENT);
        }
    }

    /**
     * Send user request and get the role at the end
     * @param email Email-Address
     * @param password Password
     */
    public void logIn(final String email, String password) {
        // The credentials go into Datastore before loadMeAsync, so the load authenticates as this
        // user.
        final AppUser user = new AppUser();
        Log.d("User test", "User :" + email);
        user.setUserName(email);
        user.setPassword(password);

        Datastore.configureWithCredentials(user);
        user.loadMeAsync(new AOMEmptyCallback() {
            @Override
            public void isDone(QuaveraRequestException exception) {
                // Success needs both active == 1 and confirmed == 1. After that come any
                // exception, then an unconfirmed email. Whatever remains is confirmed but not
                // active.
                if (exception == null && user.getActive() == 1 && user.getEmailAddressConfirmed() == 1) {
                    // Request token to activate
                    requestToken(user);
                } else if (exception != null) {
                    treatException(exception.getStatus());
                } else if (user != null && user.getEmailAddressConfirmed() == 0) {
                    // Keep the user to be able to send a request to validate pin
                    s_unconfirmedUser = user;
                    treatException(AppHandledError.NON_CONFIRMED_EMAIL);
                } else {
                    treatException(AppHandledError.NON_ACTIVE_USER);
                }
            }
        });
    }

    /**
     * Sends a request to get the users token for further usage inside of the application.
     * @param user Logged in user
     */
    private void requestToken(final AppUser user){
        if (DEBUG) Log.d("User test", "User :" + user.getUserName());
        // Request the token asynchronously
        user.requestTokenContainerAsync(true, new AOMCallback<TokenContainer>() {
            /**
             * Implement the {@Link AOMCallback} to get the result of the token container.
             * If the token request was successful, save the token and load the role of the user.
             * Otherwise end the request with the exception status.
             * @param result The received token container
             * @param exception End the request with the exception status
             */
            @Override
            public void isDone(TokenContainer result, QuaveraRequestException exception) {
                // The token is stored only while an activity is attached, but the role is loaded
                // either way.
                if (exception == null) {
                    if(getActivity() != null){
                        // Save the token in the shared preferences
                        Utils.saveTokenInSharedPreferences(result, getActivity());
                    }
                    // Load role of the logged in user
                    loadUserRole(user, LOGIN_SUCCESSFUL);
                }else{
                    treatException(exception.getStatus());
                }
            }
        });
    }

    /**
     * Sends a request for a new password to the backend using Quavera model method.
     * @param email Email address to send the new password
     */
    public void sendNewPassword(final String email) {
        // A reset request identifies the user by email as the user name, with an empty password.
        final AppUser user = new AppUser();
        user.setUserName(email);
        user.setPassword("");

        Datastore.configureWithCredentials(user);
        // The answer may come after the user has left the screen, when the fragment has no
        // activity any more, so its toasts use the application context taken now.
        final Context context = getActivity().getApplicationContext();
        user.requestNewPasswordAsync(new AOMCallback<String>() {
            @Override
            public void isDone(String result, QuaveraRequestException exception) {
                if (exception == null) {
                    // On success the Datastore is reconfigured as guest, replacing the credentials
                    // set above.
                    Datastore.configureAsGuest("https://quavera.org/yambas/rest/apps/APP_NAME_PLACEHOLDER", "API_KEY_PLACEHOLDER", "LIVE");
                    Toast.makeText(context,
                            context.getString(R.string.forgotten_password_toast_successful), Toast.LENGTH_LONG).show();
                } else {
                    switch (exception.getStatus()) {
                        // MODEL_NOT_FOUND gets its own message naming the entered email. Every
                        // other status gets the generic failure toast.
                        case MODEL_NOT_FOUND:
                            Toast.makeText(context,
                                    String.format(context.getString(R.string.forgotten_password_toast_no_email), email), Toast.LENGTH_LONG).show();

                            break;
                        default:
                            Toast.makeText(context,context.getString(R.string.forgotten_password_toast_wrong),Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Validates the inserted pin from the dialog that was sent to the user email,
     * by this email will be confirmed.
     */
    public void sendValidatePin(String pin) {
        // Save user to be able to send the inserted pin to login
        final AppUser user = s_unconfirmedUser;
        // Set the pin that has to be sent to check for email confirmed
        user.setConfirmationPin(pin);
        // Save the user in the backend, in order to be active
        user.saveAsync(new AOMEmptyCallback() {
            @Override
            public void isDone(QuaveraRequestException exception) {
                // The confirmed flag is read from the user after the save returns.
                if (exception == null) {
                    // Check if confirmation pin is correct
                    if(user.getEmailAddressConfirmed() == 1){
                        // Send token request
                        requestToken(user);
                    } else {
                        // Set the application user to null in order null operations to be prohibited
                        ApplicationState.setAppUser(null);
                        // Return the error code for false pin
                        treatException(AppHandledError.FALSE_PIN);
                    }
                } else {
                    treatException(exception.getStatus());
                }
            }
        });
    }

    @Override
    public String getHeadlessFragmentTag(){
        return TAG;
    }
}

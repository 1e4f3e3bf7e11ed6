package com.oblalin.ulf.registration;

import android.os.Bundle;
import android.util.Log;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.ulf0main.AppUser;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.utils.ValidationUtils;

/**
 * Headless fragment that creates a new AppUser from the registration data and saves it.
 */
public class RegistrationNetworkFragment extends NetworkHeadlessFragment {

    /** The tag of the fragment */
    public static final String TAG = "RegistrationNetworkFragment";
    /** The type of registering the app (type of request) */
    public static final int TYPE_REGISTER = 55;
    /** The code to show that the registration was done correctly */
    public static final int REGISTRATION_SUCCESSFUL = 5;

    @Override
    public void processRequest(int requestCode, Bundle args) {
        // Dispatch uses getTargetRequestCode(); registerUser takes the data sent with this request.
        switch (getTargetRequestCode()) {
            case TYPE_REGISTER:
                registerUser(args);
                break;
            default:
                Log.e(TAG, "invalid request code");
                break;
        }
    }

    /**
     * Creates a user and tries to save it in the cloud
     */
    public void registerUser(Bundle variables) {
        // Create an empty user
        AppUser appUser = new AppUser();
        // Set the parameters to the user
        appUser.setUserName(variables.getString(getResources().getString(R.string.register_email)));
        // The lowercased email also serves as the user name.
        appUser.setFullName(variables.getString(getResources().getString(R.string.register_user)));
        appUser.setPassword(variables.getString(getResources().getString(R.string.register_password)));
        // If the phone is right, it is about to be saved in the user
        String phone = variables.getString(getResources().getString(R.string.register_phone));
        // An invalid phone number is left unset rather than failing the registration.
        if (ValidationUtils.phoneValid(phone)) {
            appUser.setPhoneNumber
                    (variables.getString(getResources().getString(R.string.register_phone)));
        }
        appUser.setNewsletterAccepted(
                variables.getLong(getResources().getString(R.string.register_newletters_accepted)));
        // New users start inactive and with an unconfirmed email.
        appUser.setActive(0L);
        appUser.setEmailAddressConfirmed(0L);
        // Configure the user with the credentials
        Datastore.configureWithCredentials(appUser);
        // Try to save the user asynchronously
        appUser.saveAsync(new AOMEmptyCallback() {
            @Override
            public void isDone(QuaveraRequestException exception) {
                // If QuaveraRequestException exception is null the process has gone fine
                if (exception == null) {
                    // Success returns no intent, only REGISTRATION_SUCCESSFUL.
                    returnResponse(null, REGISTRATION_SUCCESSFUL);
                } else {
                    // If not, the exception is treated
                    treatException(exception.getStatus());
                }
            }
        });
    }

    @Override
    public String getHeadlessFragmentTag() {
        return TAG;
    }
}

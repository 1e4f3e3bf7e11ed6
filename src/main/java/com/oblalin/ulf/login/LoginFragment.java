package com.oblalin.ulf.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;
import com.dd.CircularProgressButton;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Login screen. Requests go through m_communication to a LoginNetworkFragment, and each outcome
 * comes back to onActivityResult, keyed by the request code that was sent.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    // Debug
    private boolean DEBUG = false;

    /**
     * Interface to communicate with LoginActivity
     */
    public interface OnLoggedUserListener {
        void onRegistrationClick();
        void onUserSuccessfullyLoggedIn();
    }

    /**
     * Callback to the activity that holds this fragment.
     */
    OnLoggedUserListener m_callback;

    /**
     * Created in onCreate, so it exists before any view callback can send a request.
     */
    private Communication m_communication;

    private View m_rootView;
    private CircularProgressButton m_bLogin;
    private MaterialEditText m_email;
    private MaterialEditText m_password;
    private TextView m_passwordForgotten;
    private TextView m_register;

    /**
     * Empty constructor
     * Required for Fragment to work properly
     */
    public LoginFragment(){

    }

    /**
     * On every attach a fragment we ensure that the context is an OnLoggedUserListener
     * Otherwise throw ClassCastException
     * @param activity The Activity that holds this fragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnLoggedUserListener. Any other activity fails at attach
            // time, with its name in the message, rather than later on a click.
            m_callback = (OnLoggedUserListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnLoggedUserListener");
        }
    }

    /**
     * Create and setup all fragment variables.
     *
     * @param savedInstanceState Can pass needed data to the fragment
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialization of headless fragment's object

        m_communication = new Communication(this) {

            // The tag returned here and the tag used in findNetworkFragmentByTag must both be
            // LoginNetworkFragment.TAG. A different fragment under that tag would throw
            // ClassCastException on the cast below.
            @Override
            public NetworkHeadlessFragment createNetworkFragment() {
                return new LoginNetworkFragment();
            }

            @Override
            public String getNetworkFragmentTag() {
                return LoginNetworkFragment.TAG;
            }

            @Override
            public NetworkHeadlessFragment findNetworkFragmentByTag(String str) {
                // Looks up through the activity's support FragmentManager, so this only works
                // while the fragment is attached.
                return (LoginNetworkFragment) LoginFragment.this.getActivity().getSupportFragmentManager()
                        .findFragmentByTag(str);
            }
        };
    }

    /**
     * Create the view of the fragment and set it up
     * @param inflater A inflater to inflate the fragment
     * @param container A container to implant the inflated view
     * @param savedInstanceState Can pass needed data to the fragment view
     * @return The inflated and set up view of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        m_rootView = inflater.inflate(R.layout.fragment_login, container, false);

        m_bLogin = (CircularProgressButton)m_rootView.findViewById(R.id.bLogin);
        // The button's progress doubles as the request state. It is 50 while a login request runs
        // and 0 when idle, and onClick only acts at 0.
        m_bLogin.setIndeterminateProgressMode(true);

        m_email = (MaterialEditText)m_rootView.findViewById(R.id.email);
        m_password = (MaterialEditText)m_rootView.findViewById(R.id.password);
        m_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                // Done on the keyboard goes through performClick, so it runs the same validation
                // and in-flight guard as a tap.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    m_bLogin.performClick();
                }
                // Returning false leaves the event unconsumed, so the editor's default Done
                // handling still runs.
                return false;
            }
        });

        m_passwordForgotten = (TextView)m_rootView.findViewById(R.id.forgot_password);
        m_register = (TextView)m_rootView.findViewById(R.id.register_link);

        // Click event for the button login
        m_bLogin.setOnClickListener(this);

        // Setup the button to forget the password
        m_passwordForgotten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Resources res = getResources();
                // Materialize the dialog with the view inflater and strings
                Utils.showMaterialDialogWithoutTitle(R.layout.dialog_password_forgotten,
                        res.getString(R.string.forgotten_password_dialog_ok_button),
                        res.getString(R.string.forgotten_password_dialog_cancel_button),
                        getActivity(), onSendPasswordDialogButtonClick());
            }
        });

        // Setup the button for the next fragment (Register)
        m_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_callback.onRegistrationClick();
            }
        });

        // When DEBUG is false the fields start empty.
        if(DEBUG){
            m_email.setText("tester@login.example");
            m_password.setText("PASSWORD_PLACEHOLDER");
        }

        // Focus goes to the email field first so the keyboard that is forced open below types into
        // it.
        m_email.requestFocus();

        // ForceFocus to the keyboard to appear automatically
        Utils.forceKeyboardToShow(getActivity());

        // Return the modified view for building the activity
        return m_rootView;
    }

    /**
     * Callbacks for the PIN dialog. An invalid PIN keeps the dialog open with an error. A valid
     * one sends the request, hides the keyboard, then closes the dialog.
     */
    private MaterialDialog.ButtonCallback onSendPinDialogButtonClick(){
        return new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Get the pin edittext object
                final MaterialEditText enterPin = (MaterialEditText)dialog.getCustomView().findViewById(R.id.insert_pin);
                // Check for a valid pin
                if(!ValidationUtils.pinValid(enterPin.getText().toString())){
                    // Setting the error, if the pin is not valid
                    enterPin.setError(getResources().getString(R.string.pin_empty_error));
                } else {
                    // The validate request also carries the email and password still in the login
                    // fields.
                    sendValidatePinRequest(enterPin.getText().toString());
                    // Force keyboard to hide
                    Utils.forceKeyboardToHide(enterPin, getActivity());
                    // Close dialog
                    dialog.dismiss();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                // Only close the dialog
                dialog.dismiss();
            }
        };
    }

    /**
     * Callbacks for the reset-password dialog. An invalid email keeps it open with an error.
     * Unlike login, this email is sent without lowercasing.
     */
    private MaterialDialog.ButtonCallback onSendPasswordDialogButtonClick(){
        return new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Get the email edittext object
                final MaterialEditText enterEmail = (MaterialEditText)dialog.getCustomView().findViewById(R.id.reset_password_email);
                // Check for valid Email, and value is not empty
                if(!ValidationUtils.emailValid(enterEmail.getText().toString())){
                    // Setting the error, if the email is not valid
                    enterEmail.setError(getResources().getString(R.string.email_error));
                } else {
                    sendNewPasswordRequest(enterEmail.getText().toString());
                    // Close dialog
                    dialog.dismiss();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                // Only close the dialog
                dialog.dismiss();
            }
        };
    }

    @Override
    public void onResume(){
        super.onResume();
        // Back to idle on resume, so onClick's progress guard accepts a new login.
        m_bLogin.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
    }


    /**
     * Receiving our requested data from {@Link Communication}
     * @param requestCode Let us know which request was sent to get the responseCode inside it
     * @param resultCode We compare the response with the {@Link LoginNetworkFragment} response codes
     * @param data Optional
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result resets the button first, so the user can retry whatever the outcome.
        m_bLogin.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
        Log.d("Result code",""+resultCode);
        // Login result codes: 0 success, -2 wrong credentials, -1 no network, -6 email not
        // confirmed (PIN dialog), -7 inactive user, -20 configuration not updated. Any other code
        // shows the unknown-error snackbar with a login retry.
        if (requestCode == LoginNetworkFragment.TYPE_LOGIN) {
            // Login went successful
            if (resultCode == LoginNetworkFragment.LOGIN_SUCCESSFUL) {
                // Notify the activity
               m_callback.onUserSuccessfullyLoggedIn();

            } else if (resultCode == NetworkHeadlessFragment.PASSWORD_ERROR){
                // If login credentials were incorrect, show error while login
                m_password.setError(getResources().getString(R.string.login_error));

            } else if (resultCode == NetworkHeadlessFragment.NETWORK_ERROR){
                // If network was lost show network error
                Utils.showSnackbar(getResources().getString(R.string.internet_message_error),
                        getResources().getString(R.string.retry_action_error), getActivity(),
                        clickLoginSnackBarAction());

            } else if (resultCode == NetworkHeadlessFragment.NON_CONFIRMED_EMAIL){
                // Show dialog to insert the pin that was sent to the email
                Utils.showMaterialDialogWithoutTitle(R.layout.dialog_insert_pin,
                        getString(R.string.insert_pin_dialog_ok_button),
                        getString(R.string.insert_pin_dialog_cancel_button),
                        getActivity(), onSendPinDialogButtonClick());
            } else if (resultCode == NetworkHeadlessFragment.NON_ACTIVE_USER){
                // Show dialog that user is not active yet
                Utils.showNonActiveUserDialog(getActivity());

            } else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN){
                // Show toast that the configuration model is not updated
                Utils.showToastConfigurationIsNotUpdated(getActivity());
            }
            else {
                // If something unexpectedly occurred show snackbar
                Utils.showSnackbar(getResources().getString(R.string.unknown_message_error),
                        getResources().getString(R.string.retry_action_error), getActivity(),
                        clickLoginSnackBarAction());
            }
        } else if (requestCode == LoginNetworkFragment.TYPE_VALIDATE_PIN) {
            // Email was confirmed through entering the pin
            if (resultCode == LoginNetworkFragment.LOGIN_SUCCESSFUL) {
                // Only 0, -1, -12 and -20 are handled for a PIN result. Other codes, and any
                // result for TYPE_PASSWORD_FORGOTTEN, change nothing except the button reset
                // above.
                m_callback.onUserSuccessfullyLoggedIn();

            } else if (resultCode == NetworkHeadlessFragment.NETWORK_ERROR){

                // The retry resends the login request, not the PIN. A -6 answer then reopens the
                // PIN dialog for a fresh entry.
                Utils.showSnackbar(getResources().getString(R.string.network_error),
                        getResources().getString(R.string.retry_action_error), getActivity(),
                        clickPinSnackBarAction());

            } else if (resultCode == NetworkHeadlessFragment.FALSE_PIN) {

                Utils.showSnackbar(getResources().getString(R.string.wrong_pin_error),
                        getResources().getString(R.string.retry_action_error), getActivity(),
                        clickPinSnackBarAction());

            } else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN){
                // Show toast that the configuration model is not updated
                Utils.showToastConfigurationIsNotUpdated(getActivity());
            }
        }
    }

    /**
     * Custom implementation of On Click Listener
     */
    @Override
    public void onClick(View v) {
        // Progress is 50 while a request runs, so taps during that time are ignored and no
        // duplicate request is sent.
        if (m_bLogin.getProgress() == CircularProgressButton.IDLE_STATE_PROGRESS) {
            boolean ok = true;
            // Every check runs even after one fails, so each invalid field shows its own error at
            // once.
            if (m_password.getText().toString().isEmpty()) {
                ok = false;
                m_password.setError(getResources().getString(R.string.password_missing));
            }
            // The email is lowercased both here and when it is put into the request bundle, so the
            // value checked is the value sent.
            if (!ValidationUtils.emailValid(m_email.getText().toString().toLowerCase())) {
                ok = false;
                m_email.setError(getResources().getString(R.string.email_invalid));
            }
            // This runs after the empty check. When both fail on the password, this message
            // replaces the missing-password one.
            if (!ValidationUtils.passwordValid(m_password.getText().toString(), getResources().getInteger(R.integer.min_char_password))) {
                ok = false;
                m_password.setError(getResources().getString(R.string.invalid_password));
            }
            if (ok) {
                // The button is marked busy before sending, which blocks further clicks until a
                // result or onResume resets it.
                m_bLogin.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
                sendLoginRequest();
            }
        }
    }

    /**
     * Implement the snackbar action listener to see what do we do if the snackbar action was clicked
     *
     * @return The action listener
     */
    public ActionClickListener clickLoginSnackBarAction(){
        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                // The snackbar can outlive the fragment. Once detached, getResources and the views
                // are unusable, so a retry is dropped then.
                if (isAdded()) {
                    m_bLogin.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
                    sendLoginRequest();
                }
            }
        };
    }

    /**
     * On snackbar action, send the login request again
     * @return The action listener
     */
    public ActionClickListener clickPinSnackBarAction(){
        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                // Sends the login request with the current fields, not the PIN. As for the login
                // retry, the button is marked busy, and a retry is dropped once detached.
                if (isAdded()) {
                    m_bLogin.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
                    sendLoginRequest();
                }
            }
        };
    }

    /**
     * Send login request to the headless fragment
     */
    public void sendLoginRequest() {
        // Initialization of bundle object
        Bundle bundle = new Bundle();
        // Bundle keys are string resources. LoginNetworkFragment.processRequest reads them back
        // with the same resource ids, so both sides must keep using them.
        bundle.putString(getResources().getString(R.string.set_email), m_email.getText().toString().toLowerCase());
        bundle.putString(getResources().getString(R.string.set_password), m_password.getText().toString());
        // Use Communication object to pass the data to the networkHeadlessFragment
        // With requestCode to use it inside the headless fragment
        m_communication.sendRequestWithCode(LoginNetworkFragment.TYPE_LOGIN, bundle);
    }

    /**
     * Send new password request to the headless fragment
     */
    public void sendNewPasswordRequest(String email) {
        // Initialization of bundle object
        Bundle bundle = new Bundle();
        // Read back under R.string.reset_password in processRequest.
        bundle.putString(getResources().getString(R.string.reset_password), email);
        // Use Communication object to pass the data to the networkHeadlessFragment
        // With requestCode to use it inside the headless fragment
        m_communication.sendRequestWithCode(LoginNetworkFragment.TYPE_PASSWORD_FORGOTTEN, bundle);
    }

    /**
     * Send a request to validate inserted pin to the user email
     * @param pin Inserted pin if correct, validate user
     */
    public void sendValidatePinRequest(String pin) {
        // Initialization of bundle object
        Bundle bundle = new Bundle();
        // Only the PIN is read by the network fragment. The email and password travel along but
        // are not used there.
        bundle.putString(getResources().getString(R.string.validate_pin), pin);
        bundle.putString(getResources().getString(R.string.set_email), m_email.getText().toString().toLowerCase());
        bundle.putString(getResources().getString(R.string.set_password), m_password.getText().toString());
        // Use Communication object to pass the data to the networkHeadlessFragment
        // With requestCode to use it inside the headless fragment
        m_communication.sendRequestWithCode(LoginNetworkFragment.TYPE_VALIDATE_PIN, bundle);
    }


}

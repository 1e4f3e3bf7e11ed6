package com.oblalin.ulf.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.info.websites.InfoItemActivity;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;
import com.dd.CircularProgressButton;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Registration form. It validates input, sends the data through a headless
 * RegistrationNetworkFragment, and maps the result codes to messages.
 */
public class RegistrationFragment extends Fragment implements View.OnClickListener {
    /** The button to save the data in the cloud  */
    private CircularProgressButton m_bRegister;
    /** The communication handling the registration of the app */
    private Communication m_communication;
    /** The view containing the full name */
    private MaterialEditText m_fullName;
    /** The view containing the email */
    private MaterialEditText m_email;
    /** The view containing the password */
    private MaterialEditText m_password;
    /** The view containing the phone number */
    private MaterialEditText m_phone;
    /** The view containing the repeated password */
    private MaterialEditText m_passwordRepeat;
    /** The text of Terms and Conditions  */
    private TextView m_Terms;
    /** The root of this view */
    private View m_rootView;
    /** The Terms and Conditions switch */
    private SwitchCompat m_agb;
    /** The newsletter switch */
    private SwitchCompat m_newsLetters;
    /** The listener notified when the registration is successful */
    OnRegisterUserListener m_Callback;
    /** The error message shown when the switch has not been accepted */
    private TextView m_errorAGB;
    /** Variable indicating if the AGB have been accepted */
    private boolean m_isAGBAccepted = false;

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnRegisterUserListener. Otherwise attaching fails with
        // a ClassCastException.
        super.onAttach(activity);
        // Make sure that container activity implement the callback interface
        try {
            m_Callback = (OnRegisterUserListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLoggedUserListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The network fragment is created, or looked up, under RegistrationNetworkFragment.TAG.
        // The cast requires any fragment stored under that tag to be a
        // RegistrationNetworkFragment.
        m_communication = new Communication(this) {
            @Override
            public NetworkHeadlessFragment createNetworkFragment() {
                return new RegistrationNetworkFragment();
            }

            @Override
            public String getNetworkFragmentTag() {
                return RegistrationNetworkFragment.TAG;
            }

            @Override
            public NetworkHeadlessFragment findNetworkFragmentByTag(String tag) {
                return (RegistrationNetworkFragment) getActivity()
                        .getSupportFragmentManager()
                        .findFragmentByTag(tag);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        m_rootView = inflater.inflate(R.layout.fragment_registration, container, false);

        m_bRegister = (CircularProgressButton) m_rootView.findViewById(R.id.bRegister);
        // Set the indeterminate mode of the button
        m_bRegister.setIndeterminateProgressMode(true);
        m_phone = (MaterialEditText) m_rootView.findViewById(R.id.phone_reg);
        m_fullName = (MaterialEditText) m_rootView.findViewById(R.id.full_name_reg);
        m_email = (MaterialEditText) m_rootView.findViewById(R.id.email_reg);
        m_password = (MaterialEditText) m_rootView.findViewById(R.id.password_reg);
        m_passwordRepeat= (MaterialEditText) m_rootView.findViewById(R.id.password_repeat_reg);
        m_Terms = (TextView) m_rootView.findViewById(R.id.AGB_text);
        m_errorAGB = (TextView) m_rootView.findViewById(R.id.AGB_error_text);
        m_agb = (SwitchCompat) m_rootView.findViewById(R.id.switch_AGB);
        m_newsLetters = (SwitchCompat) m_rootView.findViewById(R.id.switch_newsletters);
        m_agb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle hides the error text, whether the switch is turned on or off.
                m_isAGBAccepted = isChecked;
                if (m_errorAGB.getVisibility() == View.VISIBLE)
                    m_errorAGB.setVisibility(View.GONE);
            }
        });
        m_Terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent agb = new Intent(getActivity(), InfoItemActivity.class);
                agb.putExtra(getString(R.string.info_webview_title), getString(R.string.info_agb));
                getActivity().startActivity(agb);
            }
        });
        m_bRegister.setOnClickListener(this);
        m_fullName.requestFocus();
        Utils.forceKeyboardToShow(getActivity());

        return m_rootView;
    }

    /**
     * Validates the form and sends the request if no request is in progress
     * @param v the clicked button
     */
    @Override
    public void onClick(View v) {
        // If the text views contain invalid data, the error will be shown, else the method executes
        // the request
        if (validateFormular() && m_bRegister.getProgress() == CircularProgressButton.IDLE_STATE_PROGRESS) {
            m_bRegister.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
            sendRegisterRequest();
        }
    }

    /**
     * Returns if the password is sent correctly (if the content of the sent and the repeated
     * password is the same)
     * @return the password is correct or not
     */
    public boolean isPasswordRepeated() {
        // The comparison is exact: case-sensitive and without trimming.
        return m_password.getText().toString().equals(m_passwordRepeat.getText().toString());
    }

    /**
     * Returns if all text views are filled with valid data
     * @return if all text views are filled with valid data or not
     */
    public boolean validateFormular () {
        // Every check runs with no early return, so each invalid field shows its error. Focus ends
        // on the last invalid one, and the terms error text comes last.
        boolean correct = true;
        View view = null;
        // Check if the full name is valid
        if (m_fullName.getText().toString().trim().equals("")) {
            correct = false;
            view = m_fullName;
            m_fullName.setError(getResources().getString(R.string.user_error));
        }
        // Check if the email is valid
        if (!ValidationUtils.emailValid(m_email.getText().toString().toLowerCase())) {
            correct = false;
            view = m_email;
            m_email.setError(getResources().getString(R.string.email_error));
        }
        // Check if the password is valid
        if (!ValidationUtils.passwordValid(m_password.getText().toString(),
                getResources().getInteger(R.integer.min_char_password))) {
            correct = false;
            view = m_password;
            m_password.setError(getResources().getString(R.string.invalid_password));
        }
        // Check if the password was repeated correctly
        if (!isPasswordRepeated()) {
            correct = false;
            view = m_passwordRepeat;
            m_passwordRepeat.setError(getResources().getString(R.string.repeated_password_wrong));
        }
        // Check if the phone is valid
        if (!ValidationUtils.phoneValid(m_phone.getText().toString())) {
            correct = false;
            view = m_phone;
            m_phone.setError(getResources().getString(
                    R.string.phone_number_error));
        }
        if (!m_isAGBAccepted) {
            correct = false;
            view = m_errorAGB;
            m_errorAGB.setVisibility(View.VISIBLE);
        }
        if (null != view)
            view.requestFocus();
        return correct;
    }


    /** 
     * When the fragment is resumed, the button progress is set to 0 
     * */
    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment always leaves the button idle, so sending is possible again.
        m_bRegister.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result resets the button first, so a failed attempt can be retried.
        m_bRegister.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
        Log.d("Result code", resultCode + "");
        if (requestCode == RegistrationNetworkFragment.TYPE_REGISTER) {
            if (resultCode == RegistrationNetworkFragment.REGISTRATION_SUCCESSFUL) {
                Toast.makeText(getActivity().getApplicationContext(), getResources()
                        .getString(R.string.registration_successful), Toast.LENGTH_LONG).show();
                m_Callback.onUserSuccessfullyRegistered();
            } else {
                // If any error, a snackbar with an error message and an action is shown
                if (resultCode == NetworkHeadlessFragment.NETWORK_ERROR) {
                    Utils.showSnackbar(getResources().getString(R.string
                                    .internet_message_error), getResources().getString(R
                                    .string.retry_action_error), getActivity(),
                            clickSnackBarAction());
                } else if (resultCode == NetworkHeadlessFragment.USER_EXISTS_ERROR) {
                    Utils.showSnackbarWithoutAction(getResources().getString(R
                            .string.registration_user_exists_error), getActivity());
                } else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
                    Utils.showToastConfigurationIsNotUpdated(getActivity());
                } else {
                    // The exception was not specific
                    Utils.showSnackbar(getResources().getString(R
                                    .string.unknown_message_error), getResources().getString(R
                                    .string.retry_action_error), getActivity(),
                            clickSnackBarAction());
                }
            }
        }
    }

    /**
     * @return the action of clicking the action snackbar
     */
    public ActionClickListener clickSnackBarAction() {
        // The retry validates the form again and only sends while the fragment is attached.
        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                // The form is validated and the fragment must be attached, then the
                // registration request can be sent
                if (validateFormular() && isAdded()) {
                    m_bRegister.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
                    sendRegisterRequest();
                }
            }
        };
    }

    /**
     *  Send a registration request to the communication
     */
    public void sendRegisterRequest() {
        // Send the request
        Bundle args = new Bundle();
        // These keys must match the ones RegistrationNetworkFragment.registerUser reads.
        args.putString(getResources().getString(R.string.register_user),
                m_fullName.getText().toString());
        args.putString(getResources().getString(R.string.register_email),
                m_email.getText().toString().toLowerCase());
        args.putString(getResources().getString(R.string.register_password),
                m_password.getText().toString());
        args.putString(getResources().getString(R.string.register_phone),
                m_phone.getText().toString());
        // The newsletter choice is sent as a long, 1 or 0, because the user's newsletter field is
        // set from a long.
        args.putLong(getResources().getString(R.string.register_newletters_accepted),
                m_newsLetters.isChecked() ? 1 : 0);
        m_communication.sendRequestWithCode(RegistrationNetworkFragment.TYPE_REGISTER, args);
    }

    /**
     * Interface to notify when the registration is successful
     */
    public interface OnRegisterUserListener {
        /**
         * When the registration is successful
         */
        public void onUserSuccessfullyRegistered();
    }
}

/*
 * Shows the signed-in user's profile details and their reservations in an Android support
 * fragment, and lets the user edit name, phone and password or delete a reservation with undo.
 * Each change goes out through a Communication object backed by a headless ProfileNetworkFragment.
 * The answer comes back through onActivityResult, where the request code and result code decide
 * which layout, snackbar or toast to update. One counter, m_pendingReqCounter, gates every send
 * method, so a new request is dropped while another is still pending. The reservation being
 * deleted is held in m_reservToRecover so that the undo and retry actions can send it again.
 */
package com.oblalin.ulf.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quavera.frontend.ulf0main.AppUser;
import com.quavera.frontend.ulf0main.Bike;
import com.quavera.frontend.ulf0main.Reservation;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.topNavigation.MainActivity;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerItem;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The hosting activity must implement OnUserNameChangedListener, or onAttach throws a
 * ClassCastException that names the activity.
 */
public class ProfileFragment extends Fragment {

    // The callback methods used by hosting activities
    public interface OnUserNameChangedListener {
        /**
         * Called only from onActivityResult, after a full-name change returns USERDATA_CHANGED.
         */
        public void onUserNameChanged();
    }

    // The Communication object
    private Communication m_communication;

    /**
     * Set in onAttach to the host activity cast to the listener; used once, after a successful
     * name change.
     */
    private OnUserNameChangedListener m_callback;

    /**
     * Clicking either icon or the password text opens the matching edit dialog, whose positive
     * button validates the input before sending.
     */
    private ImageView m_editName;
    private ImageView m_editPhone;
    private TextView m_editPassword;

    /**
     * Reservation picked for deletion; the undo action re-adds it and the retry actions resend it.
     * It is saved in onSaveInstanceState and restored in onCreateView so it survives recreation,
     * and it is cleared when the deletion snackbar is dismissed without its action being clicked.
     */
    private Reservation m_reservToRecover;
    /**
     * Replaced only by a RESERVATIONS_LOADED result; hideProgressBarReservations reads it to
     * choose between showing the header and showing the empty-list text.
     */
    private ArrayList<Reservation> m_visibleReservations;

    private LinearLayout m_layoutReservations;

    private TextView m_noReservationText;

    private TextView m_myReservText;

    private TextView m_lEmail;
    private TextView m_lFullName;
    private TextView m_lPhoneNumber;

    private LinearLayout m_reservationHeader;

    private ProgressWheel m_progressBarReserv;

    private ProgressWheel m_progressBarInfo;

    private LinearLayout m_infoData;

    private View m_rootView;

    /**
     * The last values entered in the dialogs, kept so a retry snackbar can resend them without
     * reopening a dialog.
     */
    private String m_newName;
    private String m_newPassword;
    private String m_currPassword;
    private String m_newPhone;

    /**
     * Number of requests in flight; each send method runs only at zero and then increments it, and
     * onActivityResult decrements it without letting it drop below zero, so at most one request is
     * outstanding at a time.
     */
    private int m_pendingReqCounter = 0;
    /**
     * Set by the undo and retry snackbar actions and read and reset in onDismissed, to tell a
     * dismissal after an action click from a plain timeout or swipe.
     */
    public boolean m_isActionClicked = false;
    public boolean DEBUG = false;

    public ProfileFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A cast failure is rethrown with a message naming the activity, so a wrong host fails
            // at attach time instead of at the first callback.
            m_callback = (OnUserNameChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnUserNameChangedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the headless network fragment and its fixed tag; the lookup below ignores its
        // argument and searches the activity's fragment manager by that same tag, so it needs the
        // fragment to be attached.
        m_communication = new Communication(this) {
            @Override
            public NetworkHeadlessFragment createNetworkFragment() {
                return new ProfileNetworkFragment();
            }

            @Override
            public String getNetworkFragmentTag() {
                return "ProfileNetworkFragment";
            }

            @Override
            public NetworkHeadlessFragment findNetworkFragmentByTag(String tag) {
                return (ProfileNetworkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ProfileNetworkFragment");
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        m_rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Every view field is bound here, and must be before setUpUsersInfo and the progress-bar
        // helpers run, since they dereference these fields directly.
        m_infoData = (LinearLayout) m_rootView.findViewById(R.id.info_data);
        m_lFullName = (TextView) m_rootView.findViewById(R.id.usersFullName);
        m_lEmail = (TextView) m_rootView.findViewById(R.id.usersEmail);
        m_lPhoneNumber = (TextView) m_rootView.findViewById(R.id.usersPhoneNumber);
        m_myReservText = (TextView) m_rootView.findViewById(R.id.own_reservations);
        m_noReservationText = (TextView) m_rootView.findViewById(R.id.no_reservation_text);
        m_layoutReservations = (LinearLayout) m_rootView.findViewById(R.id.listReservations);
        m_reservationHeader = (LinearLayout) m_rootView.findViewById(R.id.reservations_header_layout);
        m_editName = (ImageView) m_rootView.findViewById(R.id.edit_name);
        m_editPhone = (ImageView) m_rootView.findViewById(R.id.edit_phoneNumber);
        m_editPassword = (TextView) m_rootView.findViewById(R.id.edit_password);
        m_progressBarReserv = (ProgressWheel) m_rootView.findViewById(R.id.progress_wheel_reservations);
        m_progressBarInfo = (ProgressWheel) m_rootView.findViewById(R.id.progress_wheel_my_info);
        m_editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Resources res = getResources();
                Utils.showMaterialDialogWithoutTitle(R.layout.dialog_edit_name,
                        res.getString(R.string.edit_name_dialog_ok_button),
                        res.getString(R.string.edit_name_dialog_cancel_button),
                        getActivity(),
                        onChangeUsernameDialogButtonClick());
            }
        });

        m_editPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Resources res = getResources();
                Utils.showMaterialDialogWithoutTitle(R.layout.dialog_edit_phone,
                        res.getString(R.string.edit_name_dialog_ok_button),
                        res.getString(R.string.edit_name_dialog_cancel_button),
                        getActivity(),
                        onChangePhoneDialogButtonClick());
            }
        });

        m_editPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Resources res = getResources();
                Utils.showMaterialDialogWithoutTitle(R.layout.dialog_edit_password,
                        res.getString(R.string.edit_password_dialog_ok_button),
                        res.getString(R.string.edit_password_dialog_cancel_button),
                        getActivity(),
                        onChangePasswordDialogButtonClick());
            }
        });

        // Fills the info fields as soon as the view exists; onResume calls it again to pick up
        // changes made elsewhere.
        setUpUsersInfo();
        setHasOptionsMenu(true);

        // Reads back the reservation saved in onSaveInstanceState under the same string-resource
        // key, so an undo or retry still works after recreation.
        if (savedInstanceState != null) {
            m_reservToRecover = (Reservation) savedInstanceState.getSerializable(getResources().getString(R.string.reservation_to_recover));
        }
        return m_rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the reservations are not yet cached, they are fetched; otherwise the cached list is
        // wrapped in an Intent under the same extra key that network results use and marked
        // RESERVATIONS_LOADED, so the one rendering path serves both cases.
        if (!ApplicationState.areMyReservationsLoaded()) {
            sendGetReservationsRequest();
        } else {
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.get_reservations_profile), ApplicationState.getMyReservations());
            // 9234: reservations were loaded successfully
            resetMyReservationsLayout(intent, ProfileNetworkFragment.RESERVATIONS_LOADED);
        }

        setUpUsersInfo();
    }

    /**
     * Always hides the info spinner first; if ApplicationState has no user, the text fields keep
     * whatever they showed before.
     */
    private void setUpUsersInfo() {
        hideProgressBarPersonalInfo();

        AppUser appUser = ApplicationState.getAppUser();

        if (appUser != null) {
            m_lFullName.setText(appUser.getFullName());
            m_lEmail.setText(appUser.getUserName());
            m_lPhoneNumber.setText(appUser.getPhoneNumber());
        }
    }

    /**
     * An empty name sets an error and returns without dismissing, so the dialog stays open for
     * correction. isEmpty only tests for zero length, so a name of a single space passes and is
     * sent.
     */
    private MaterialDialog.ButtonCallback onChangeUsernameDialogButtonClick() {
        return new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                MaterialEditText name = (MaterialEditText) dialog.getCustomView().findViewById(R.id.reset_full_name);

                if (name.getText().toString().isEmpty()) {
                    name.setError(getResources().getString(R.string.user_error));
                    return;
                } else {
                    m_newName = name.getText().toString();

                    sendResetNameRequest(m_newName);

                    dialog.dismiss();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Input that fails ValidationUtils.phoneValid sets an error and keeps the dialog open; valid
     * input is stored in m_newPhone for a possible retry and then sent.
     */
    private MaterialDialog.ButtonCallback onChangePhoneDialogButtonClick() {
        return new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                MaterialEditText phone = (MaterialEditText) dialog.getCustomView().findViewById(R.id.reset_phone);

                if (!ValidationUtils.phoneValid(phone.getText().toString())) {
                    phone.setError(getResources().getString(R.string.phone_number_error));
                    return;
                } else {
                    m_newPhone = phone.getText().toString();
                    sendResetPhoneRequest(m_newPhone);
                    dialog.dismiss();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        };
    }

    /**
     * All three checks run one after another rather than stopping at the first failure, so each
     * invalid field shows its own error at once. The minimum length comes from a resource.
     */
    private MaterialDialog.ButtonCallback onChangePasswordDialogButtonClick() {
        return new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                boolean valid = true;
                final int minChars = getResources().getInteger(R.integer.min_char_password);

                MaterialEditText currentPassword = (MaterialEditText) dialog.getCustomView().findViewById(R.id.current_password);
                MaterialEditText newPassword = (MaterialEditText) dialog.getCustomView().findViewById(R.id.new_password);
                MaterialEditText repeatPassword = (MaterialEditText) dialog.getCustomView().findViewById(R.id.repeat_password);

                // These are stored before validation, so the fields hold the latest typed values
                // even when the dialog stays open because of an error.
                m_currPassword = currentPassword.getText().toString();
                m_newPassword = newPassword.getText().toString();
                String rPasswordTxt = repeatPassword.getText().toString();

                if (!ValidationUtils.passwordValid(m_currPassword, minChars)) {
                    valid = false;
                    currentPassword.setError(getResources().getString(R.string.invalid_password));
                }

                if (!ValidationUtils.passwordValid(m_newPassword, minChars)) {
                    valid = false;
                    newPassword.setError(getResources().getString(R.string.invalid_password));
                }

                // The repeat field fails if it is invalid on its own or differs from the new
                // password; for example, new "abcdefgh" with repeat "abcdefgi" fails here only.
                if (!ValidationUtils.passwordValid(rPasswordTxt, minChars) || !rPasswordTxt.equals(m_newPassword)) {
                    valid = false;
                    repeatPassword.setError(getString(R.string.repeated_password_wrong));
                }

                if (valid) {
                    sendResetPasswordRequest(m_currPassword, m_newPassword);

                    dialog.dismiss();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same key that onCreateView reads; a null value is stored as null and
        // restored as null.
        outState.putSerializable(getResources().getString(R.string.reservation_to_recover), m_reservToRecover);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Decrementing first reopens the send gate, so the re-fetch or retry triggered below can
        // actually go out; for example, a count of 1 drops to 0 before sendGetReservationsRequest
        // runs in the not-found branch.
        if (m_pendingReqCounter > 0) {
            m_pendingReqCounter--;
        }

        // -21: the app user no longer exists
        if (resultCode == NetworkHeadlessFragment.NULL_USER) {
            // NULL_USER is tested before any request code, so every request type ends in logout
            // and a switch to the logged-out search screen, but only when the host is a
            // MainActivity.
            Activity act = getActivity();
            if (act instanceof MainActivity) {
                ((MainActivity) act).userHasLoggedOut();
                ((MainActivity) act).switchFragmentTo(NavigationDrawerItem.SEARCH_LOGGED_OUT, false);
            }
        } else if (requestCode == ProfileNetworkFragment.TYPE_GET_USERS_RESERVATIONS || requestCode == ProfileNetworkFragment.TYPE_ADD_RESERVATION) {
            // Get or add reservation
            resetMyReservationsLayout(data, resultCode);
            // resetMyReservationsLayout runs even on error; it rebuilds rows only for
            // RESERVATIONS_LOADED, otherwise it keeps the old rows and just hides the spinner.
            handleErrorsWithSnackbars(requestCode, resultCode);
        } else if (requestCode == ProfileNetworkFragment.TYPE_DELETE_RESERVATION) {
            // Delete reservation
            if (resultCode == NetworkHeadlessFragment.ID_NOT_FOUND_ERROR) {
                // The reservation no longer exists on the server, so the whole list is fetched
                // again instead of showing an error.
                sendGetReservationsRequest();
            } else {
                resetMyReservationsLayout(data, resultCode);
                handleErrorsWithSnackbars(requestCode, resultCode);

                // A successful delete returns the new list as RESERVATIONS_LOADED; the undo
                // snackbar then captures the deleted reservation for re-adding.
                if (resultCode == ProfileNetworkFragment.RESERVATIONS_LOADED) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View customLayout = inflater.inflate(R.layout.my_reservations_listitem, null);

                    String msg = getResources().getString(R.string.reservation_deleted_successfully);
                    String action = getResources().getString(R.string.reservation_deleted_action);
                    // If Undo is clicked, the flag it sets stops the dismissal listener from
                    // clearing m_reservToRecover; otherwise dismissal clears it.
                    Utils.showSnackbar(msg, action, getActivity(), undoDeletion(m_reservToRecover), snackbarDismissedOnReservationDeleted(m_reservToRecover));
                }
            }
        } else if (requestCode == ProfileNetworkFragment.TYPE_CHANGE_PASSWORD || requestCode == ProfileNetworkFragment.TYPE_CHANGE_FULLNAME || requestCode == ProfileNetworkFragment.TYPE_CHANGE_PHONE) {
            // Reset password, name or phone number
            hideProgressBarPersonalInfo();

            // On success the fields are refilled from ApplicationState; a password change shows a
            // toast, and a name change notifies the host through m_callback.
            if (resultCode == ProfileNetworkFragment.USERDATA_CHANGED) {
                setUpUsersInfo();

                if (requestCode == ProfileNetworkFragment.TYPE_CHANGE_PASSWORD) {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.reset_password_toast_successful), Toast.LENGTH_LONG);
                    toast.show();
                } else if (requestCode == ProfileNetworkFragment.TYPE_CHANGE_FULLNAME) {
                    m_callback.onUserNameChanged();
                }
            } else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
                // An unauthorized token shows a toast with no retry action.
                Utils.showToastConfigurationIsNotUpdated(getActivity());
            } else if (resultCode == NetworkHeadlessFragment.PASSWORD_ERROR) {
                String message = getString(R.string.current_password_wrong);
                String buttonText = getString(R.string.retry_action_error);
                // For a wrong current password, the retry action reopens the password dialog
                // through clickSnackBarAction instead of resending the same password.
                Utils.showSnackbar(message, buttonText, getActivity(), clickSnackBarAction(requestCode, resultCode));
            } else if (resultCode == NetworkHeadlessFragment.NETWORK_ERROR) {
                String message = getString(R.string.network_error);
                String buttonText = getString(R.string.retry_action_error);
                Utils.showSnackbar(message, buttonText, getActivity(), clickSnackBarAction(requestCode, resultCode));
            } else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
                Utils.showToastConfigurationIsNotUpdated(getActivity());
            } else {
                // Any other result code gets a generic message whose retry action resends the
                // stored values.
                String message = getString(R.string.unknown_message_error);
                String buttonText = getString(R.string.retry_action_error);
                Utils.showSnackbar(message, buttonText, getActivity(), clickSnackBarAction(requestCode, resultCode));
            }
        }
    }

    /**
     * A password request with PASSWORD_ERROR simulates a click on the edit-password view, which
     * opens a fresh dialog; any other password error resends the stored pair. A name request
     * resends m_newName, and every other request code falls through to resending m_newPhone.
     */
    public ActionClickListener clickSnackBarAction(final int requestCode, final int resultCode) {
        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                if (requestCode == ProfileNetworkFragment.TYPE_CHANGE_PASSWORD) {
                    if (resultCode == NetworkHeadlessFragment.PASSWORD_ERROR) {
                        m_editPassword.performClick();
                    } else {
                        sendResetPasswordRequest(m_currPassword, m_newPassword);
                    }
                } else if (requestCode == ProfileNetworkFragment.TYPE_CHANGE_FULLNAME) {
                    sendResetNameRequest(m_newName);
                } else {
                    sendResetPhoneRequest(m_newPhone);
                }
            }
        };
    }

    /**
     * Adds one row per reservation that has a "bikeId" reference list; a reservation without one
     * gets no row and no delete button.
     */
    private void inflateLinearLayoutWith(final ArrayList<Reservation> reservations) {
        for (final Reservation resv : reservations) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View customLayout = inflater.inflate(R.layout.my_reservations_listitem, null);
            TextView bikeText = (TextView) customLayout.findViewById(R.id.bike_name_text);
            TextView startDate = (TextView) customLayout.findViewById(R.id.start_date_text);
            TextView endDate = (TextView) customLayout.findViewById(R.id.end_date_text);
            ImageView delete = (ImageView) customLayout.findViewById(R.id.delete_reservation);

            if (resv.getRefModelHrefsForName("bikeId") != null) {
                // The bike is looked up in ApplicationState by the first reference href; if none
                // is found, the name view keeps its default text from the layout.
                Bike b = ApplicationState.getBikeWithHref(resv.getRefModelHrefsForName("bikeId").get(0));

                if (b != null) {
                    bikeText.setText((b != null) ? b.getBikeName() : "");
                }

                Date dateStart = resv.getStartDate();
                // Formats as two-digit day, two-digit month and four-digit year separated by dots,
                // using the default locale and time zone; a null date shows as an empty string.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

                String dStart = "";

                if (dateStart != null) {
                    dStart = sdf.format(dateStart);
                }

                startDate.setText(dStart);

                Date dateEnd = resv.getEndDate();

                endDate.setText((dateEnd != null) ? sdf.format(dateEnd) : "");

                // Each row's delete icon opens a confirmation dialog bound to that row's own
                // reservation object.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showMaterialDialogWithoutTitle(getString(R.string.delete_reservation_dialog_content),
                                getString(R.string.delete_reservation_dialog_ok_button),
                                getString(R.string.delete_reservation_dialog_cancel_button),
                                getActivity(),
                                onDeleteDialogButtonClick(resv));
                    }
                });

                // Rows are added only inside the bikeId check, so the number of rows can be
                // smaller than the list size.
                m_layoutReservations.addView(customLayout);
            }
        }
    }

    /**
     * Only a RESERVATIONS_LOADED result clears and rebuilds the rows from the Intent's extra, and
     * in that case data must carry it. Any other result leaves both the rows and
     * m_visibleReservations unchanged. The list container is made visible in both cases.
     */
    private void resetReservations(Intent data, int resultCode) {
        if (resultCode == ProfileNetworkFragment.RESERVATIONS_LOADED) {
            if (m_layoutReservations != null) {
                m_layoutReservations.removeAllViews();
            }

            m_visibleReservations = (ArrayList<Reservation>)
                    (data.getSerializableExtra(getString(R.string.get_reservations_profile)));

            // A null or empty list adds no rows; hideProgressBarReservations then shows the
            // empty-list text.
            if (m_visibleReservations != null && m_visibleReservations.size() > 0) {
                inflateLinearLayoutWith(m_visibleReservations);
            }
        }

        m_layoutReservations.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is dismissed before the request is sent.
     */
    private MaterialDialog.ButtonCallback onDeleteDialogButtonClick(final Reservation reservation) {
        return new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                // The row's own reservation, not the list entry at the row's index: a reservation
                // without a bike has no row. Kept in a field, and saved in onSaveInstanceState, so
                // the undo and retry snackbars can re-send this reservation later.
                m_reservToRecover = reservation;

                sendDeleteReservationRequest(m_reservToRecover);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Called by every reservation send method; it hides the header, the empty text and the list,
     * and starts the spinner until a result arrives.
     */
    private void showProgressBarReservations() {
        m_reservationHeader.setVisibility(View.GONE);
        m_noReservationText.setVisibility(View.GONE);
        m_layoutReservations.setVisibility(View.GONE);
        m_progressBarReserv.setVisibility(View.VISIBLE);
        m_progressBarReserv.spin();
    }

    /**
     * Rendering must come first, because hideProgressBarReservations reads the
     * m_visibleReservations that resetReservations has just set.
     */
    private void resetMyReservationsLayout(Intent data, int resultCode) {
        resetReservations(data, resultCode);
        hideProgressBarReservations();
    }

    /**
     * Progress is reset to zero for the next spin. A non-empty list shows the header and rows;
     * otherwise the header is hidden and the empty text is shown, with the list container left as
     * resetReservations set it.
     */
    private void hideProgressBarReservations() {
        m_progressBarReserv.setVisibility(View.GONE);
        m_progressBarReserv.setProgress(0.0f);

        if (m_visibleReservations != null && m_visibleReservations.size() > 0) {
            m_layoutReservations.setVisibility(View.VISIBLE);
            m_reservationHeader.setVisibility(View.VISIBLE);
            m_noReservationText.setVisibility(View.GONE);
        } else {
            m_reservationHeader.setVisibility(View.GONE);
            m_noReservationText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown while a name, phone or password request is pending; it hides the info block so stale
     * values are not shown.
     */
    private void showProgressBarPersonalInfo() {
        m_infoData.setVisibility(View.GONE);
        m_progressBarInfo.setVisibility(View.VISIBLE);
        m_progressBarInfo.spin();
    }

    /**
     * Called from setUpUsersInfo and from every user-data result, so the info block becomes
     * visible again on both success and error.
     */
    private void hideProgressBarPersonalInfo() {
        m_progressBarInfo.setVisibility(View.GONE);
        m_infoData.setVisibility(View.VISIBLE);
    }

    /**
     * Re-adds the deleted reservation and sets the flag even if the counter gate drops the add, so
     * m_reservToRecover survives the dismissal either way.
     */
    public ActionClickListener undoDeletion(final Reservation reservation) {
        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                sendAddReservationRequest(reservation);
                m_isActionClicked = true;
            }
        };
    }

    /**
     * Retry for the reservation requests: get re-fetches, while delete and add reuse
     * m_reservToRecover. Any other code sends nothing but still sets the flag.
     */
    public ActionClickListener resendRequest(final int requestCode) {
        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                switch (requestCode) {
                    case ProfileNetworkFragment.TYPE_GET_USERS_RESERVATIONS:
                        sendGetReservationsRequest();
                        break;
                    case ProfileNetworkFragment.TYPE_DELETE_RESERVATION:
                        sendDeleteReservationRequest(m_reservToRecover);
                        break;
                    case ProfileNetworkFragment.TYPE_ADD_RESERVATION:
                        sendAddReservationRequest(m_reservToRecover);
                        break;
                    default:
                        break;
                }

                m_isActionClicked = true;
            }
        };
    }

    /**
     * Only onDismissed does any work. It clears m_reservToRecover unless an action was clicked,
     * then resets the flag for the next snackbar; for example, after Undo the flag is true, so the
     * reservation is kept for a possible add retry and the flag returns to false.
     */
    public EventListener snackbarDismissedOnReservationDeleted(final Reservation reservation) {
        return new EventListener() {
            @Override
            public void onShow(Snackbar snackbar) {
            }

            @Override
            public void onShowByReplace(Snackbar snackbar) {
            }

            @Override
            public void onShown(Snackbar snackbar) {
            }

            @Override
            public void onDismiss(Snackbar snackbar) {
            }

            @Override
            public void onDismissByReplace(Snackbar snackbar) {
            }

            @Override
            public void onDismissed(Snackbar snackbar) {
                if (!m_isActionClicked) {
                    m_reservToRecover = null;
                }
                m_isActionClicked = false;
            }
        };
    }

    /**
     * The refresh item forces a fetch even when reservations are cached, still subject to the
     * pending-request gate; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Handle menu clicks
        int id = item.getItemId();
        switch (id) {
            // Update the list of reservations
            case R.id.action_update:
                sendGetReservationsRequest();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called because setHasOptionsMenu(true) is set in onCreateView.
        inflater.inflate(R.menu.menu_profile_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each send method follows the same pattern: return if a request is pending, show the matching
     * spinner, put the arguments in a Bundle under a string-resource key, increment the counter,
     * then send with the request-type code that onActivityResult branches on.
     */
    public void sendDeleteReservationRequest(Reservation resv) {
        if (m_pendingReqCounter == 0) {
            showProgressBarReservations();

            Bundle args = new Bundle();
            args.putSerializable(getResources().getString(R.string.delete_reservation), resv);

            m_pendingReqCounter++;
            m_communication.sendRequestWithCode(ProfileNetworkFragment.TYPE_DELETE_RESERVATION, args);
        }
    }

    public void sendAddReservationRequest(Reservation resv) {
        if (m_pendingReqCounter == 0) {
            showProgressBarReservations();

            Bundle args = new Bundle();
            args.putSerializable(getResources().getString(R.string.add_reservation), resv);

            m_pendingReqCounter++;
            m_communication.sendRequestWithCode(ProfileNetworkFragment.TYPE_ADD_RESERVATION, args);
        }
    }

    /**
     * The get request carries no arguments, so it passes null instead of a Bundle.
     */
    public void sendGetReservationsRequest() {
        if (m_pendingReqCounter == 0) {
            showProgressBarReservations();

            m_pendingReqCounter++;
            m_communication.sendRequestWithCode(ProfileNetworkFragment.TYPE_GET_USERS_RESERVATIONS, null);
        }
    }

    /**
     * The name goes under the change_fullname key; the result arrives as TYPE_CHANGE_FULLNAME.
     */
    public void sendResetNameRequest(String name) {
        if (m_pendingReqCounter == 0) {
            showProgressBarPersonalInfo();

            Bundle args = new Bundle();
            args.putString(getResources().getString(R.string.change_fullname), name);

            m_pendingReqCounter++;
            m_communication.sendRequestWithCode(ProfileNetworkFragment.TYPE_CHANGE_FULLNAME, args);
        }
    }

    /**
     * The phone number goes under the change_phone_number key; the result arrives as
     * TYPE_CHANGE_PHONE.
     */
    public void sendResetPhoneRequest(String phone) {
        if (m_pendingReqCounter == 0) {
            showProgressBarPersonalInfo();

            Bundle args = new Bundle();
            args.putString(getResources().getString(R.string.change_phone_number), phone);

            m_pendingReqCounter++;
            m_communication.sendRequestWithCode(ProfileNetworkFragment.TYPE_CHANGE_PHONE, args);
        }
    }

    /**
     * Both passwords go in one Bundle under separate keys, so the retry action can resend the
     * stored pair.
     */
    public void sendResetPasswordRequest(String currentPassword, String newPassword) {
        if (m_pendingReqCounter == 0) {
            showProgressBarPersonalInfo();

            Bundle args = new Bundle();
            args.putString(getResources().getString(R.string.current_password), currentPassword);
            args.putString(getResources().getString(R.string.new_password), newPassword);

            m_pendingReqCounter++;
            m_communication.sendRequestWithCode(ProfileNetworkFragment.TYPE_CHANGE_PASSWORD, args);
        }
    }

    /**
     * A network error or an unhandled error gets a snackbar whose retry action resends by request
     * code, and an unauthorized token gets a toast. Every other code, including the
     * RESERVATIONS_LOADED success code passed in after a load, only logs a warning.
     */
    private void handleErrorsWithSnackbars(int requestCode, int resultCode) {
        if (resultCode == NetworkHeadlessFragment.NETWORK_ERROR) {
            Utils.showSnackbar(getResources().getString(R.string.internet_message_error),
                    getResources().getString(R.string.retry_action_error),
                    getActivity(),
                    resendRequest(requestCode));
        } else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
            Utils.showToastConfigurationIsNotUpdated(getActivity());
        } else if (resultCode == NetworkHeadlessFragment.NON_HANDLED_ERROR) {
            Utils.showSnackbar(getResources().getString(R.string.unknown_message_error),
                    getResources().getString(R.string.retry_action_error),
                    getActivity(),
                    resendRequest(requestCode));
        } else {
            Log.w("class " + getClass().getName(), "Error not handled");
        }
    }
}

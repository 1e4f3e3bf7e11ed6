package com.oblalin.ulf.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.ulf0main.AppUser;
import com.quavera.frontend.ulf0main.Reservation;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.bikecalendar.makeReservation.networkfragments.ReservationNetworkFragment;
import com.oblalin.ulf.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Headless fragment that runs the profile requests and reports each result to its target as a
 * result code, with an Intent when one is built.
 */
public class ProfileNetworkFragment extends ReservationNetworkFragment {
    /** The tag of the fragment */
    public static final String TAG = "ProfileNetworkFragment";
    /** The type of getting reservation (type of request) */
    public static final int TYPE_GET_USERS_RESERVATIONS = 51;
    /** The type of changing the phone number (type of request) */
    public static final int TYPE_CHANGE_PHONE = 59;
    /** The type of changing the full name (type of request) */
    public static final int TYPE_CHANGE_FULLNAME = 60;
    /** The type of changing the password (type of request) */
    public static final int TYPE_CHANGE_PASSWORD = 61;
    /** The type of adding a reservation in the admin mode (type of request) */
    public static final int TYPE_ADD_RESERVATION = 62;
    /** The type of deleting a reservation in the admin mode (type of request) */
    public static final int TYPE_DELETE_RESERVATION = 58;
    /** The code returned when the new reservations are loaded */
    public static final int RESERVATIONS_LOADED = 9234;
    /** The code returned when the user's data have been changed */
    public static final int USERDATA_CHANGED = 8923;
    /** Identifier that indicates that the phone number has been changed */
    private final int PHONE_CHANGED = 7000;
    /** Identifier that indicates that the name has been changed */
    private final int NAME_CHANGED = 7001;

    /**
     * Dispatch uses getTargetRequestCode(), so the requestCode argument is not read. The Bundle
     * keys must match the ones the sender put the values under.
     */
    @Override
    public void processRequest(int requestCode, Bundle args) {
        switch (getTargetRequestCode()) {
            case TYPE_CHANGE_PHONE:
                String phoneNumber = args.getString(getResources().getString(R.string
                        .change_phone_number));
                changePhoneNumber(phoneNumber);
                break;
            case TYPE_CHANGE_FULLNAME:
                String fullname = args.getString(getResources().getString(R.string
                        .change_fullname));
                changeFullName(fullname);
                break;
            case TYPE_CHANGE_PASSWORD:
                String currentPassword = args.getString(getResources().getString(R.string
                        .current_password));
                String newPassword = args.getString(getResources().getString(R.string
                        .new_password));
                changePassword(currentPassword, newPassword);
                break;
            case TYPE_GET_USERS_RESERVATIONS:
                loadReservations();
                break;
            case TYPE_ADD_RESERVATION:
                Reservation reservation = (Reservation) args.getSerializable(getResources()
                        .getString(R.string.add_reservation));
                addReservation(reservation);
                break;
            case TYPE_DELETE_RESERVATION:
                Reservation resv = (Reservation) args.getSerializable(getResources().getString(R
                        .string.delete_reservation));
                deleteReservation(resv);
                break;
            default:
                Log.e(TAG, "The request code is invalid");
                break;
        }
    }

    /**
     * Loads the current reservations of the user into a new list.
     */
    public void loadReservations() {
        // The response intent
        final Intent response = new Intent();
        // The reservation list to be loaded with reservations
        final ArrayList<Reservation> reservations = new ArrayList<>();
        // The user of the app
        AppUser appUser = ApplicationState.getAppUser();
        // With no app user, nothing is queried and the caller gets -21 with an empty intent.
        if (appUser != null) {
            // The current time
            Calendar now = Calendar.getInstance();
            // The query of all reservations of the user
            // with the end date greater or equal than the actual date
            String query = "userId.userName like \"" + quoteQueryValue(appUser.getUserName()) + "\" and " +
                    "endDate >= date(" + CalendarUtils.getDatePart(now.getTime()).getTimeInMillis() + ")";
            // Loads all reservations in the cloud that fulfills the query and handles the
            // callback response
            Reservation.getReservationsWithReferencedHrefsAsync(query, new AOMCallback<List<Reservation>>() {
                @Override
                public void isDone(List<Reservation> resultObject, QuaveraRequestException exception) {
                    // On success the list is stored in ApplicationState even when the fragment is
                    // detached, so later screens still see it.
                    if (exception == null) {
                        // Update the list of reservations
                        for (Reservation tmp : resultObject) {
                            reservations.add(tmp);
                        }
                        // Save the list in the application state
                        ApplicationState.setMyReservations(reservations);
                        // If the view is already created and attached, the result is returned,
                        // otherwise leave the method
                        if (isAdded()) {
                            response.putExtra(getResources().getString(R.string
                                            .get_reservations_profile),
                                    reservations);
                            returnResponse(response, RESERVATIONS_LOADED);
                        }
                    } else {
                        if (isAdded()) {
                            treatException(exception.getStatus());
                        }
                    }
                }
            });
        } else {
            returnResponse(response, NULL_USER);
        }
    }

    /**
     * Escapes backslashes and double quotes so the value stays a single string literal
     * inside a query
     * @param value the value to be placed between double quotes
     * @return the escaped value
     */
    private static String quoteQueryValue(String value) {
        // A null name comes back as null, and string concatenation then writes the text "null"
        // into the query.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added before each quote would be doubled too. Example: a"b\ becomes a\"b\\.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Stores the new password in the cloud
     * @param currentPassword the actual password
     * @param newPassword the new password
     */
    public void changePassword(String currentPassword, String newPassword) {
        final Intent response = new Intent();
        final AppUser appUser = ApplicationState.getAppUser();
        // The current password is set so the Datastore authenticates with the old credentials
        // before the reset is sent.
        if (appUser != null) {
            appUser.setUserName(ApplicationState.getAppUser().getUserName());
            appUser.setPassword(currentPassword);

            Datastore.configureWithCredentials(appUser);
            appUser.resetPasswordAsync(newPassword, new AOMEmptyCallback() {
                // Only the failure path restores the session-token configuration. The success path
                // leaves the Datastore configured with credentials.
                @Override
                public void isDone(QuaveraRequestException exception) {
                    if (exception == null) {
                        returnResponse(response, USERDATA_CHANGED);
                    } else {
                        setPasswordProcess(appUser, exception);
                    }
                }
            });
        } else {
            returnResponse(response, NULL_USER);
        }
    }

    /**
     * Sets the new configuration with the sessionToken
     * @param appUser the user of the app
     * @param exception an exception
     */
    private void setPasswordProcess(AppUser appUser, QuaveraRequestException exception) {
        appUser.setPassword("");
        // The user's session token is the one stored at log-in and on refresh. It is read from the
        // user, since the answer may come after the fragment has lost its activity.
        String sessionToken = appUser.getSessionToken();
        // Restore the configuration with the stored session token
        Datastore.configureWithSessionToken("https://quavera.org/yambas/rest/apps/ULF0",
                "YOUR_API_KEY", "LIVE", sessionToken);
        // The failure is passed on by its HTTP status.
        treatException(exception.getStatus());
    }

    /**
     * Stores the new phone number of the user in the cloud
     * @param phoneNumber the new phone number
     */
    public void changePhoneNumber(String phoneNumber) {
        // The user of the app
        AppUser appUser = ApplicationState.getAppUser();
        // The old number is kept so a failed save can write it back. Without a user, a null intent
        // and -21 are returned.
        if (appUser != null) {
            // The old phone number
            String oldPhoneNumber = appUser.getPhoneNumber();
            // Set the new number
            appUser.setPhoneNumber(phoneNumber);
            // Save and handles its callback
            saveAndLoadUser(appUser, PHONE_CHANGED, oldPhoneNumber);
        } else {
            returnResponse(null, NULL_USER);
        }

    }

    /**
     * Stores the new full name of the user in the cloud
     * @param fullName the new fullname
     */
    public void changeFullName(String fullName) {
        // The user of the app
        AppUser appUser = ApplicationState.getAppUser();
        // Same pattern as changePhoneNumber: the old name is kept for undo, and without a user a
        // null intent and -21 are returned.
        if (appUser != null) {
            // The old fullname
            String oldFullName = appUser.getFullName();
            // Set the new fullname
            appUser.setFullName(fullName);
            // Save and handles its callback
            saveAndLoadUser(appUser, NAME_CHANGED, oldFullName);
        } else {
            returnResponse(null, NULL_USER);
        }
    }

    /**
     * Save the appUser in the cloud
     * @param currentUser the user of the app with the updated data
     * @param changeCode code indicating which data has been updated
     * @param value the old value of the updated data
     */
    private void saveAndLoadUser(final AppUser currentUser, final int changeCode, final
    String value) {
        // Get the current session token
        final String sessionToken = currentUser.getSessionToken();
        currentUser.saveAsync(new AOMEmptyCallback() {
            @Override
            public void isDone(QuaveraRequestException exception) {
                if (exception == null) {
                    // Reset the session token
                    currentUser.setSessionToken(sessionToken);
                    // Update the ApplicationState
                    ApplicationState.setAppUser(currentUser);
                    returnResponse(new Intent(), USERDATA_CHANGED);
                } else {
                    // Undo the changes
                    undoChange(changeCode, value);
                    // Exception treatment
                    treatException(exception.getStatus());
                }
            }
        });
    }

    /**
     * Resets the value of the AppUser in the ApplicationState
     * @param code code indicating the value in the AppUser that has been updated
     * @param value the old value
     */
    private void undoChange(int code, String value) {
        // Only PHONE_CHANGED and NAME_CHANGED can be undone. Any other code is only logged.
        switch (code) {
            case PHONE_CHANGED:
                ApplicationState.getAppUser().setPhoneNumber(value);
                break;
            case NAME_CHANGED:
                ApplicationState.getAppUser().setFullName(value);
                break;
            default:
                Log.e("Undo AppUser Value", "The value is not specified");
                break;
        }
    }
    
    @Override
    public String getHeadlessFragmentTag() {
        return TAG;
    }

    /**
     * Updates the list of reservations displayed
     * @param resv the deleted reservation (unused)
     */
    @Override
    public void afterReservationSuccessfullyDeleted(Reservation resv) {
        // Reloading reports the fresh list with RESERVATIONS_LOADED, the same way a direct load
        // request does.
        loadReservations();
    }

    /**
     * Updates the list of reservations displayed
     * @param res the added reservation (unused)
     */
    @Override
    public void afterReservationSuccessfullyAdded(Reservation res) {
        loadReservations();
    }
}

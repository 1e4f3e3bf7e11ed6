package com.oblalin.ulf.bikecalendar.makeReservation.networkfragments;

import android.content.Intent;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.ulf0main.AppUser;
import com.quavera.frontend.ulf0main.Bike;
import com.quavera.frontend.ulf0main.Reservation;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.bikecalendar.makeReservation.interfaces.ReservationManagable;
import com.oblalin.ulf.corefragments.AppHandledError;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.utils.CalendarUtils;

import java.util.Date;
import java.util.List;

/**
 * Implements all functionality of use cases: Make Reservation and Delete reservation
 */
public abstract class ReservationNetworkFragment extends NetworkHeadlessFragment implements ReservationManagable {

    /**
     * Counts conflict queries that came back empty in the current round. The reservation is saved
     * only when this reaches 3. It is reset to 0 when a round starts and after the save; a conflict
     * sets it below 0 for the rest of its round.
     */
    private int m_queryCounter = 0;

    public ReservationNetworkFragment() {
    }

    /**
     * Deletes the given reservation
     *
     * @param resv the reservation
     */
    public void deleteReservation(final Reservation resv) {

        // The session token is read before the delete and written back as soon as deleteAsync has
        // been started, not when it completes.
        String sessionToken = ApplicationState.getAppUser().getSessionToken();

        final Intent intent = new Intent();

        if (isAdded()) {

            intent.putExtra(getString(R.string.saved_reservation), resv);

            resv.deleteAsync(false, new AOMEmptyCallback() {

                @Override
                public void isDone(QuaveraRequestException exception) {
                    if (exception == null) {
                        // Reservations are flagged as not updated even if the fragment detached
                        // meanwhile. In that case -18 is returned instead of the callback.
                        ApplicationState.setReservationsNotUpdated();
                        if (isAdded()) {
                            afterReservationSuccessfullyDeleted(resv);
                        } else {
                            returnResponse(intent, DELETION_SAVED_FRAG_NON_ADDED);
                        }
                    } else {
                        treatException(exception.getStatus());
                    }
                }
            });
        } else {
            // -17: not attached at call time, so no delete request is sent.
            returnResponse(intent, DELETION_FAILED);
        }
        ApplicationState.getAppUser().setSessionToken(sessionToken);
    }

    /**
     * Starts the process to add a reservation
     *
     * @param resv reservation
     */
    public void addReservation(final Reservation resv) {

        // The reservation must carry at least one "bikeId" reference. Only the first href is used.
        final Bike bike = ApplicationState.getBikeWithHref(resv.getRefModelHrefsForName("bikeId").get(0));

        addReservation(resv, bike);
    }

    /**
     * Starts the process to add a reservation
     *
     * @param resv reservation
     * @param bike the bike
     */
    public void addReservation(final Reservation resv, final Bike bike) {

        final AppUser user = ApplicationState.getAppUser();

        // The user is reloaded from the backend before every booking, so the current active flag
        // is checked. Only active == 1 may reserve. Otherwise -7 is returned, which the UI turns
        // into the non_active_user flag.
        user.loadMeAsync(new AOMEmptyCallback() {
            @Override
            public void isDone(QuaveraRequestException exception) {
                if (exception == null) {
                    if (user.getActive() == 1) {
                        ApplicationState.setAppUser(user);
                        prepareConflictSearch(resv, bike);
                    } else {
                        final Intent intent = new Intent();
                        returnResponse(intent, NON_ACTIVE_USER);
                    }
                } else {
                    treatException(exception.getStatus());
                }
            }
        });
    }

    /**
     * Search for all conflicts, between the reservation that is going to be added and the other
     * ones in the backend
     *
     * @param resv reservation that is going to be made
     * @param bike reserved bike
     */
    private void prepareConflictSearch(Reservation resv, Bike bike) {

        Date startDateD = resv.getStartDate();
        Date endDateD = resv.getEndDate();

        // Both bounds are cut to their date part, so the check works on whole days and both ends
        // are inclusive. An existing reservation that ends on the new start day counts as a
        // conflict.
        long calStart = CalendarUtils.getDatePart(startDateD).getTimeInMillis();
        long calEnd = CalendarUtils.getDatePart(endDateD).getTimeInMillis();

        // Example for a new booking from day 10 to day 12: an existing 8–10 matches queries 1 and
        // 2. An existing 11–11 matches only query 2. An existing 12–14 matches queries 2 and 3.
        String queryRange1 = "bikeId.id == id(\"" + bike.getID() + "\")" +
                " and startDate <= date(" + calStart + ")" + " and endDate >= date(" + calStart + ")";

        String queryRange2 = "bikeId.id == id(\"" + bike.getID() + "\")" +
                " and startDate <= date(" + calEnd + ")" + " and endDate >= date(" + calStart + ")";

        String queryRange3 = "bikeId.id == id(\"" + bike.getID() + "\")" +
                " and startDate <= date(" + calEnd + ")" + " and endDate >= date(" + calEnd + ")";


        // All three queries run concurrently. The save happens only in whichever callback brings
        // the empty-result count to 3, so the three calls must stay together.
        m_queryCounter = 0;
        searchForConflicts(queryRange1, resv, bike);
        searchForConflicts(queryRange2, resv, bike);
        searchForConflicts(queryRange3, resv, bike);
    }

    /**
     * Tries to find conflicts in a reservations range, it will add to the backend if after three
     * queries there are no resulting reservations
     *
     * @param query restriction for backend
     * @param resv  reservation of reference
     * @param bike  bike of reference
     */
    private void searchForConflicts(String query, final Reservation resv, final Bike bike) {

        Reservation.getReservationsWithReferencedHrefsAsync(query, new AOMCallback<List<Reservation>>() {
            @Override
            public void isDone(List<Reservation> resultObject, QuaveraRequestException exception) {

                if (exception == null) {
                    // A null result is treated like a conflict, not like an empty one.
                    if (resultObject == null || resultObject.size() != 0) {
                        // Only the round's first conflict is reported, and no later empty result
                        // of the round reaches 3.
                        boolean firstConflict = m_queryCounter >= 0;
                        m_queryCounter = -3;
                        // A conflict is reported only while the target UI fragment is attached.
                        // Otherwise nothing is returned.
                        if (firstConflict && getTargetFragment().isAdded()) {
                            // Another reservation overlaps the range
                            treatException(AppHandledError.RESERVATION_CONFLICT);
                        }
                    } else {
                        m_queryCounter++;
                        if (m_queryCounter == 3) {
                            makeReservation(resv, bike);
                            m_queryCounter = 0;
                        }
                    }
                } else {
                    treatException(exception.getStatus());
                }
            }
        });
    }

    /**
     * Tries to make a reservation and manages the failure and success of the process
     *
     * @param resv new reservation
     * @param bike bike chosen
     */
    private void makeReservation(Reservation resv, final Bike bike) {

        Date startDate = resv.getStartDate();
        Date endDate = resv.getEndDate();

        // A fresh Reservation gets only the copied fields. Bike and user are attached afterwards
        // as references.
        final Reservation newResv = new Reservation();

        newResv.setPublicVisible(resv.getPublicVisible());
        newResv.setStartDate(startDate);
        newResv.setInfoText(resv.getInfoText());
        newResv.setTitle(resv.getTitle());
        newResv.setEndDate(endDate);

        final Intent intent = new Intent();

        if (isAdded()) {

            // This intent is returned only with -16, when the fragment has detached by the end of
            // the chain.
            intent.putExtra(getString(R.string.saved_reservation), newResv);

            // Strict order: save, then post the bike, then post the user. Each step runs only if
            // the previous one had no exception. The success callback comes only after all three;
            // a failed reference deletes the saved reservation again.
            newResv.saveAsync(new AOMEmptyCallback() {

                @Override
                public void isDone(QuaveraRequestException exception) {
                    if (exception == null) {
                        newResv.postBikeIdAsync(bike, new AOMCallback() {

                            @Override
                            public void isDone(Object resultObject, QuaveraRequestException exception) {
                                if (exception == null) {
                                    newResv.postUserIdAsync(ApplicationState.getAppUser(), new AOMCallback<String>() {
                                        @Override
                                        public void isDone(String resultObject, QuaveraRequestException exception) {

                                            if (exception == null) {
                                                ApplicationState.setReservationsNotUpdated();
                                                if (isAdded()) {
                                                    afterReservationSuccessfullyAdded(newResv);
                                                } else {
                                                    returnResponse(intent, RESERVATION_SAVED_FRAG_NON_ADDED);
                                                }
                                            } else {
                                                newResv.deleteAsync(false, null);
                                                treatException(exception.getStatus());
                                            }
                                        }
                                    });
                                } else {
                                    newResv.deleteAsync(false, null);
                                    treatException(exception.getStatus());
                                }
                            }
                        });
                    } else {
                        treatException(exception.getStatus());
                    }
                }

            });
        } else {
            // -15: not attached, so nothing is saved. The UI offers a retry.
            returnResponse(null, RESERVATION_FAILED);
        }
    }

}

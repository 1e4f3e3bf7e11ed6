/*
 * Drives the profile screen of MainActivity under Robolectric: the reservations list with delete
 * and undo, and the edit dialogs for name, phone and password. Each test starts from the state
 * left by startApp, logs in through the drawer and then works on the shared activity field that
 * all the view helpers read. Reservations are written straight through the Reservation model, and
 * the update menu item makes the profile reload them. Results are checked in views, dialogs,
 * snackbars, toasts and in the user read back from storage. Asynchronous steps are awaited through
 * the base class's waitUntil with a labelled condition.
 */
package com.oblalin.ulf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.CircularProgressButton;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.oblalin.ulf.profile.ProfileFragment;
import com.oblalin.ulf.topNavigation.MainActivity;
import com.oblalin.ulf.utils.CalendarUtils;
import com.quavera.frontend.ulf0main.AppUser;
import com.quavera.frontend.ulf0main.Bike;
import com.quavera.frontend.ulf0main.Reservation;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My reservations in the profile (delete with undo) and editing full name, phone
 * number and password.
 */
public class ProfileTest extends AppTestBase {

    /**
     * Milliseconds in one day, used to turn day offsets into times; for example an offset of -5
     * becomes now minus 432,000,000 ms.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Kept as a field because wrongPasswordAnsweredAfterLeaving takes the activity through pause,
     * stop and destroy while a request is still under way.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Nothing is clicked until ApplicationState reports the local groups as loaded, so later
        // steps do not run against a half-loaded activity.
        waitUntil("the main load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationState.areLocalGroupsLoaded();
            }
        });
        // Leaves the welcome screen, so the drawer used by openDrawerEntry can be reached.
        activity.findViewById(R.id.welcome_browse_textbutton).performClick();
    }

    /** Logs in through the drawer's login entry and waits for the result. */
    private void logIn(String email, String password) throws Exception {
        // Position 4 in the drawer list opens the login form whose email and password fields are
        // filled next.
        openDrawerEntry(4);
        ((TextView) activity.findViewById(R.id.email)).setText(email);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.bLogin).performClick();
        waitForLogin();
    }

    /** Waits for the login result and, after a log-in, for the profile's reservation load. */
    private void waitForLogin() throws Exception {
        // The button is looked up once, and the condition reads it again on each check.
        final CircularProgressButton button = (CircularProgressButton) activity.findViewById(R.id.bLogin);
        waitUntil("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Progress 0 is the CircularProgressButton idle state, so the request must be
                // over. After that, the wait ends either at once if no user was set (a refused
                // login) or only when the user's reservations have loaded.
                return button.getProgress() == 0
                        && (ApplicationState.getAppUser() == null || ApplicationState.areMyReservationsLoaded());
            }
        });
    }

    private void openDrawerEntry(int position) {
        // The drawer is opened and settled before the click, because its list items are only laid
        // out while it is open.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // getChildAt takes a visible child index, so the position equals an adapter position only
        // while the list is unscrolled. The position is also passed as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        settle(drawer);
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the drawer's slide to its end, as drawing frames would. */
    private static void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms move the looper clock forward one second in total. After each
        // step, computeScroll advances the drawer's slide, so it ends fully open or closed.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    /** Creates a reservation of the bike for the user, as ReservationNetworkFragment does. */
    private static void reserve(Bike bike, AppUser user, long fromDays, long toDays) throws Exception {
        // Offsets count from the current time, not midnight. For example, -1 and 1 give a window
        // from 24 hours ago to 24 hours ahead, which contains now.
        long now = System.currentTimeMillis();
        reserve(bike, user, new Date(now + fromDays * DAY), new Date(now + toDays * DAY));
    }

    private static void reserve(Bike bike, AppUser user, Date start, Date end) throws Exception {
        Reservation r = new Reservation();
        r.setStartDate(start);
        r.setEndDate(end);
        r.save(true, false);
        // A null bike posts no bike id; deletesTheRowsReservationAfterOneWithoutBike builds its
        // reservation without a bike this way.
        if (bike != null) {
            r.postBikeId(bike);
        }
        r.postUserId(user);
    }

    private LinearLayout rows() {
        return (LinearLayout) activity.findViewById(R.id.listReservations);
    }

    private void waitForRows(final int n) throws Exception {
        waitUntil(n + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the count and visibility must hold, so a list with the right count that is
                // still hidden does not end the wait.
                return rows().getChildCount() == n && rows().isShown();
            }
        });
    }

    @Test
    public void listsCurrentReservationsDeletesAndUndoes() throws Exception {
        logIn("user@example.org", "user-pass");
        assertEquals("Nora Normal", text(R.id.usersFullName));
        assertEquals("user@example.org", text(R.id.usersEmail));
        assertEquals("+49 221 5550003", text(R.id.usersPhoneNumber));
        assertTrue(activity.findViewById(R.id.no_reservation_text).isShown());

        // A past one and another user's are not listed; the current, today's (saved at midnight,
        // as the booking forms do) and the future one are.
        Bike bike = ApplicationState.getBikes().get(0);
        Date today = CalendarUtils.getDatePart(new Date()).getTime();
        // Five reservations: past, current, today's on the second bike, future, and one for
        // another user. Three of them should show as rows.
        reserve(bike, ApplicationState.getAppUser(), -5, -3);
        reserve(bike, ApplicationState.getAppUser(), -1, 1);
        reserve(ApplicationState.getBikes().get(1), ApplicationState.getAppUser(), today, today);
        reserve(bike, ApplicationState.getAppUser(), 5, 6);
        reserve(bike, AppUser.getAppUsers("userName == \"station@example.org\"").get(0), 10, 11);
        // Reloads the profile, so reservations written behind the activity's back get listed.
        shadowOf(activity).clickMenuItem(R.id.action_update);
        waitForRows(3);
        assertTrue(activity.findViewById(R.id.reservations_header_layout).isShown());
        assertFalse(activity.findViewById(R.id.no_reservation_text).isShown());
        // Row 0 shows the first bike, so it is its current or future reservation, not today's on
        // the second bike.
        View row = rows().getChildAt(0);
        assertEquals(bike.getBikeName(), ((TextView) row.findViewById(R.id.bike_name_text)).getText().toString());
        // The query matches on user name and so counts past ones too: 4 = past, current, today's
        // and future.
        String userQuery = "userId.userName like \"user@example.org\"";

        // Cancelling the confirmation keeps it.
        row.findViewById(R.id.delete_reservation).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Lets the dialog's dismissal run before counting; with nothing deleted, there are still 3
        // rows and 4 stored.
        idle();
        assertEquals(3, rows().getChildCount());
        assertEquals(4, Reservation.getReservationsCount(userQuery));

        // Confirming deletes it on the stand-in; the snackbar's undo adds it back.
        row.findViewById(R.id.delete_reservation).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After confirming, there are 2 rows, and 3 of the user's reservations are stored.
        waitForRows(2);
        assertEquals(3, Reservation.getReservationsCount(userQuery));
        waitForSnackbar(R.string.reservation_deleted_successfully);
        // sb__action is the snackbar's action view; clicking it runs the undo, which brings back 3
        // rows and 4 stored.
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        waitForRows(3);
        assertEquals(4, Reservation.getReservationsCount(userQuery));
    }

    /** A reservation without a bike gets no row; the row after it deletes its own reservation. */
    @Test
    public void deletesTheRowsReservationAfterOneWithoutBike() throws Exception {
        logIn("user@example.org", "user-pass");
        // Written first, so the one row shown (for the second reservation) must still find its own
        // reservation when deleted.
        reserve(null, ApplicationState.getAppUser(), 1, 2);
        reserve(ApplicationState.getBikes().get(0), ApplicationState.getAppUser(), 5, 6);
        shadowOf(activity).clickMenuItem(R.id.action_update);
        waitForRows(1);
        rows().getChildAt(0).findViewById(R.id.delete_reservation).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitForSnackbar(R.string.reservation_deleted_successfully);
        // Zero rows means the deletion removed the bike reservation behind row 0.
        assertEquals(0, rows().getChildCount());
    }

    @Test
    public void reservationLoadFailureOffersRetry() throws Exception {
        logIn("user@example.org", "user-pass");
        // With the backend stopped, the reload cannot succeed, and the snackbar offers a retry
        // action.
        backend.stop();
        shadowOf(activity).clickMenuItem(R.id.action_update);
        waitForSnackbar(R.string.internet_message_error);
        assertEquals(activity.getString(R.string.retry_action_error),
                SnackbarManager.getCurrentSnackbar().getActionLabel().toString());
    }

    private void waitForSnackbar(int message) throws Exception {
        // The message is resolved once. The wait then needs a showing snackbar with exactly this
        // text, so another snackbar still on screen does not end it.
        final String text = activity.getString(message);
        waitUntil("the snackbar " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
                return snackbar != null && snackbar.isShowing() && text.equals(snackbar.getText().toString());
            }
        });
    }

    /** Opens an edit dialog, types the values into its fields and clicks its OK button. */
    private MaterialDialog edit(int opener, int[] fields, String... values) {
        activity.findViewById(opener).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Fields and values pair up by index, so values must have at least as many entries as
        // fields.
        for (int i = 0; i < fields.length; i++) {
            ((TextView) dialog.getCustomView().findViewById(fields[i])).setText(values[i]);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the click's queued work, so callers can see at once whether the dialog stayed open
        // with an error.
        idle();
        return dialog;
    }

    private static String error(MaterialDialog dialog, int field) {
        CharSequence error = ((MaterialEditText) dialog.getCustomView().findViewById(field)).getError();
        // Returns null when the field has no error set.
        return error == null ? null : error.toString();
    }

    private static AppUser storedUser() throws Exception {
        // Reads the user back from storage by user name rather than from ApplicationState, so the
        // asserts check what was saved.
        return AppUser.getAppUsers("userName == \"user@example.org\"").get(0);
    }

    @Test
    public void editsFullNameAndPhone() throws Exception {
        logIn("user@example.org", "user-pass");
        int[] name = {R.id.reset_full_name};
        // An empty name is refused: the dialog stays open with user_error on the field.
        MaterialDialog dialog = edit(R.id.edit_name, name, "");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.user_error), error(dialog, R.id.reset_full_name));
        dialog.dismiss();
        edit(R.id.edit_name, name, "Nora Neu");
        // Waits for both the new label and the info_data view shown, so the check runs after the
        // profile has redrawn.
        waitUntil("the new name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.usersFullName).equals("Nora Neu") && activity.findViewById(R.id.info_data).isShown();
            }
        });
        assertEquals("Nora Neu", text(R.id.user_name));
        assertEquals("Nora Neu", storedUser().getFullName());

        int[] phone = {R.id.reset_phone};
        // Text that is not a phone number is refused with phone_number_error, and the dialog stays
        // open.
        dialog = edit(R.id.edit_phoneNumber, phone, "call me");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.phone_number_error), error(dialog, R.id.reset_phone));
        dialog.dismiss();
        edit(R.id.edit_phoneNumber, phone, "+492219990");
        waitUntil("the new phone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.usersPhoneNumber).equals("+492219990") && activity.findViewById(R.id.info_data).isShown();
            }
        });
        assertEquals("+492219990", storedUser().getPhoneNumber());
        // The phone edit must keep the name saved by the earlier edit.
        assertEquals("Nora Neu", storedUser().getFullName());
    }

    @Test
    public void changesPasswordOnlyWithTheCurrentOne() throws Exception {
        logIn("user@example.org", "user-pass");
        int[] fields = {R.id.current_password, R.id.new_password, R.id.repeat_password};
        // A mismatched repeat is refused before sending.
        MaterialDialog dialog = edit(R.id.edit_password, fields, "user-pass", "new-pass1", "new-pass2");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.repeated_password_wrong), error(dialog, R.id.repeat_password));
        dialog.dismiss();

        // A wrong current password says so.
        edit(R.id.edit_password, fields, "wrong-pass", "new-pass1", "new-pass1");
        // The current password is checked remotely, so the refusal shows as a snackbar, not as a
        // field error.
        waitForSnackbar(R.string.current_password_wrong);

        edit(R.id.edit_password, fields, "user-pass", "new-pass1", "new-pass1");
        waitUntil("the changed-password toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.reset_password_toast_successful).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Afterwards only the new password logs in.
        openDrawerEntry(5);
        // The old password now fails: no user is set, and the password field shows login_error.
        logIn("user@example.org", "user-pass");
        assertNull(ApplicationState.getAppUser());
        assertEquals(activity.getString(R.string.login_error),
                ((MaterialEditText) activity.findViewById(R.id.password)).getError().toString());
        ((TextView) activity.findViewById(R.id.password)).setText("new-pass1");
        activity.findViewById(R.id.bLogin).performClick();
        waitForLogin();
        assertEquals("user@example.org", ApplicationState.getAppUser().getUserName());
    }

    /** A wrong current password answered after the app was left still restores the session. */
    @Test
    public void wrongPasswordAnsweredAfterLeaving() throws Exception {
        logIn("user@example.org", "user-pass");
        // As the password dialog sends it; the request is under way before the app is left.
        ((ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .sendResetPasswordRequest("wrong-pass", "new-pass1");
        controller.pause().stop().destroy();
        // Lets the pending answers arrive with the activity gone.
        waitForAnswers();
        // Reuses the session user after the answer. There is no assertion, so the test passes as
        // long as neither the answer's handling nor this call throws.
        reserve(ApplicationState.getBikes().get(0), ApplicationState.getAppUser(), 5, 6);
    }

    private String text(int id) {
        // The id must belong to a TextView, or the cast throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

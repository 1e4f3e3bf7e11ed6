/*
 * Drives the app's account flows end to end under Robolectric against the backend reached through
 * the quavera.endpoint property: logging in per role, inactive and unconfirmed users with the PIN
 * dialog, kept and refreshed tokens across restarts, new passwords, registration and logging out.
 * Each test starts MainActivity, steps through the UI with the drawer, typing and click helpers,
 * and waits on polled conditions for answers that arrive from background requests. The static
 * ApplicationState and the saved preferences are the shared state the assertions read. Restarts
 * reset the app's statics but keep preferences, imitating a new process.
 */
package com.oblalin.ulf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.CircularProgressButton;
import com.nispok.snackbar.SnackbarManager;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.info.InfoSiteFragment;
import com.oblalin.ulf.login.LoginFragment;
import com.oblalin.ulf.profile.ProfileFragment;
import com.oblalin.ulf.search.SearchFragment;
import com.oblalin.ulf.topNavigation.MainActivity;
import com.quavera.frontend.Datastore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in, stay logged in, forgot password, register with PIN, log out.
 */
public class AccountTest extends AppTestBase {

    /**
     * Kept across helpers so restart and the token tests can pause, stop and destroy the same
     * activity before building a new one.
     */
    private ActivityController<MainActivity> main;

    /** Starts MainActivity as Android does and waits for the main load. */
    private MainActivity start() throws Exception {
        // setup() takes the activity through create, start and resume, so its first loads have
        // begun when the wait starts.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the main load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationState.areLocalGroupsLoaded();
            }
        });
        return main.get();
    }

    /**
     * Reads the labels straight from the drawer's adapter, expecting each item to be a String.
     */
    private static String[] drawerEntries(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        String[] entries = new String[list.getAdapter().getCount()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = (String) list.getAdapter().getItem(i);
        }
        return entries;
    }

    /**
     * Compares order and content with the string-array resource, so a missing, extra or reordered
     * entry fails.
     */
    private static void assertDrawer(Activity activity, int entries) {
        assertEquals(Arrays.asList(activity.getResources().getStringArray(entries)),
                Arrays.asList(drawerEntries(activity)));
    }

    /** Opens the drawer, taps the entry with this label and lets the drawer close. */
    private static void drawer(Activity activity, int label) throws Exception {
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        // Opened without animation so no animation frames need to run before the item click.
        layout.openDrawer(GravityCompat.START, false);
        // indexOf gives -1 for a label the drawer lacks, which the next assertion turns into a
        // failure.
        int position = Arrays.asList(drawerEntries(activity)).indexOf(activity.getString(label));
        assertTrue(position >= 0);
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // The item view comes from the adapter, so the click works even if the list has laid out
        // no children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        layout.closeDrawer(GravityCompat.START, false);
        // Runs queued main-looper work such as the fragment change the click posted.
        idle();
    }

    /**
     * Polls until the fragment in the container is of the given type; the type's simple name
     * labels the wait.
     */
    private static void waitFor(final AppCompatActivity activity, final Class<? extends Fragment> type) throws Exception {
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container));
            }
        });
    }

    /**
     * Returns the field so a caller can inspect it further.
     */
    private static EditText type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.setText(text);
        return field;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Sends the form without waiting; callers wait for the outcome they expect.
     */
    private static void logIn(MainActivity activity, String email, String password) {
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        click(activity, R.id.bLogin);
    }

    /** Logs in from the drawer and waits for the profile with its reservations. */
    private static void logInToProfile(MainActivity activity, String email, String password) throws Exception {
        drawer(activity, R.string.log_in_drawer);
        logIn(activity, email, password);
        waitFor(activity, ProfileFragment.class);
        waitUntil("my reservations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationState.areMyReservationsLoaded();
            }
        });
    }

    /**
     * A content of 0 accepts any showing MaterialDialog; otherwise the dialog must contain a view
     * with that id, which tells the PIN and reset dialogs apart.
     */
    private static MaterialDialog waitForDialog(final int content) throws Exception {
        waitUntil("a dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                        && (content == 0 || ((MaterialDialog) ShadowDialog.getLatestDialog()).findViewById(content) != null);
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Matches the current snackbar's exact text, so an older snackbar with other text keeps the
     * wait going.
     */
    private static void waitForSnackbar(final String text) throws Exception {
        waitUntil("snackbar " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SnackbarManager.getCurrentSnackbar() != null
                        && text.equals(SnackbarManager.getCurrentSnackbar().getText().toString());
            }
        });
    }

    private static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The same preferences file the app writes its token and expiry into, named by a string
     * resource.
     */
    private static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.shared_settings), Context.MODE_PRIVATE);
    }

    private static String savedToken() {
        Context context = RuntimeEnvironment.getApplication();
        return prefs().getString(context.getString(R.string.session_token), null);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The fields are checked, a wrong password is marked, each role logs in. */
    @Test
    public void logsInWithEachRole() throws Exception {
        final MainActivity activity = start();
        drawer(activity, R.string.log_in_drawer);
        logIn(activity, "no-mail", "abc");
        // The first attempt is rejected locally, marking both fields before any request.
        assertEquals(activity.getString(R.string.email_invalid), error(activity, R.id.email));
        assertEquals(activity.getString(R.string.invalid_password), error(activity, R.id.password));

        logIn(activity, "user@example.org", "wrong-pass");
        // A wrong password needs the server's answer, so the error is polled for rather than read
        // at once.
        waitUntil("the login error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.login_error).equals(error(activity, R.id.password));
            }
        });
        assertNull(ApplicationState.getAppUser());

        // The e-mail is typed in mixed case; the header assertion below expects it shown
        // lowercased.
        logIn(activity, "Station@Example.org", "station-pass");
        waitFor(activity, ProfileFragment.class);
        assertTrue(ApplicationState.isStationUser());
        assertDrawer(activity, R.array.nav_drawer_items_logged_user);
        assertEquals("station@example.org", ((TextView) activity.findViewById(R.id.usersEmail)).getText().toString());
        // Logging in also saves the session token to preferences.
        assertEquals(ApplicationState.getAppUser().getSessionToken(), savedToken());

        // Logged out first so the admin login starts from the guest drawer.
        drawer(activity, R.string.log_out_drawer);
        logInToProfile(activity, "admin@example.org", "admin-pass");
        assertTrue(ApplicationState.isAdminUser());
        assertFalse(ApplicationState.isStationUser());
    }

    /** An inactive user gets its dialog; an unconfirmed one the PIN dialog, and is no user until confirmed. */
    @Test
    public void inactiveAndUnconfirmedUsers() throws Exception {
        final MainActivity activity = start();
        drawer(activity, R.string.log_in_drawer);
        logIn(activity, "inactive@example.org", "inactive-pass");
        MaterialDialog dialog = waitForDialog(0);
        assertEquals(activity.getString(R.string.non_active_user_dialog_content),
                dialog.getContentView().getText().toString());
        // Dismissing the inactive-user dialog leaves nobody logged in.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(ApplicationState.getAppUser());

        logIn(activity, "unconfirmed@example.org", "unconfirmed-pass");
        dialog = waitForDialog(R.id.insert_pin);
        // Cancelled: nobody is logged in.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // Moving to the calendar screen shows the drawer state after the cancelled PIN.
        drawer(activity, R.string.calender_drawer);
        assertDrawer(activity, R.array.nav_drawer_items_unknown_user);
        assertNull(ApplicationState.getAppUser());

        drawer(activity, R.string.log_in_drawer);
        logIn(activity, "unconfirmed@example.org", "unconfirmed-pass");
        dialog = waitForDialog(R.id.insert_pin);
        ((EditText) dialog.findViewById(R.id.insert_pin)).setText("0000");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForSnackbar(activity.getString(R.string.wrong_pin_error));
        assertNull(ApplicationState.getAppUser());

        // The snackbar's retry sends the login again, which asks for the PIN again.
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        // Read before any waiting, so it sees the login button as the retry's click left it.
        assertEquals(50, ((CircularProgressButton) activity.findViewById(R.id.bLogin)).getProgress());
        dialog = waitForDialog(R.id.insert_pin);
        ((EditText) dialog.findViewById(R.id.insert_pin)).setText("4711");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(activity, ProfileFragment.class);
        assertTrue(ApplicationState.isNormalUser());
        // The backend's log shows the confirmation reached the server.
        assertTrue(backend.getLog().contains("Confirmed unconfirmed@example.org"));
    }

    /** The PIN snackbar's retry does nothing once the login screen is gone. */
    @Test
    public void pinRetryAfterLeavingTheLogin() throws Exception {
        MainActivity activity = start();
        drawer(activity, R.string.log_in_drawer);
        logIn(activity, "unconfirmed@example.org", "unconfirmed-pass");
        MaterialDialog dialog = waitForDialog(R.id.insert_pin);
        ((EditText) dialog.findViewById(R.id.insert_pin)).setText("0000");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForSnackbar(activity.getString(R.string.wrong_pin_error));
        // The login screen is left before the snackbar's retry is tapped.
        drawer(activity, R.string.calender_drawer);
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        // Lets any request the retry might have sent finish before checking that nobody got logged
        // in.
        waitForAnswers();
        assertNull(ApplicationState.getAppUser());
    }

    /** A new start logs in with the saved token, refreshes an expired one, else starts as guest. */
    @Test
    public void staysLoggedIn() throws Exception {
        // A one-second lifetime makes the first token expire during the sleep below.
        backend.setTokenLifetimeSeconds(1);
        MainActivity activity = start();
        logInToProfile(activity, "user@example.org", "user-pass");
        String firstToken = savedToken();
        // New tokens from the refresh then last an hour, so the second restart finds a valid one.
        backend.setTokenLifetimeSeconds(3600);
        Thread.sleep(1000);

        // The token has expired: a new one comes through the refresh token.
        activity = restart();
        assertNotEquals(firstToken, savedToken());
        assertEquals(ApplicationState.getAppUser().getSessionToken(), savedToken());
        assertTrue(ApplicationState.isNormalUser());
        assertDrawer(activity, R.array.nav_drawer_items_logged_user);
        assertEquals("Nora Normal", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());

        String secondToken = savedToken();
        activity = restart();
        // A still valid token is reused as saved, without a refresh.
        assertEquals(secondToken, ApplicationState.getAppUser().getSessionToken());
        assertDrawer(activity, R.array.nav_drawer_items_logged_user);

        // A server that knows neither token: the app goes on as a guest.
        backend.stop();
        backend = Backend.start(0);
        // Pointed at the new backend before the restart so the app's requests go there.
        System.setProperty("quavera.endpoint", backend.getUrl());
        // An expiry of 1 ms after the epoch marks the saved token expired, forcing the refresh
        // path.
        prefs().edit().putLong(activity.getString(R.string.token_expiry_date), 1).commit();
        activity = restart();
        assertNull(ApplicationState.getAppUser());
        assertDrawer(activity, R.array.nav_drawer_items_unknown_user);
    }

    /**
     * Starts MainActivity again as a new process of the same app would (preferences kept, all else
     * reset) and waits until the session is configured.
     */
    private MainActivity restart() throws Exception {
        // Destroying the old activity before resetting statics keeps it from writing into the
        // reset state.
        main.pause().stop().destroy();
        resetStatics(ApplicationState.class);
        resetStatics(NetworkHeadlessFragment.class);
        // Sets the SDK back to a guest session, as a new process would start.
        Datastore.configureAsGuest(null, null, null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = main.get();
        waitUntil("the session", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold: configuration done, no configuration request pending, and
                // the progress overlay hidden.
                return ApplicationState.isConfigured() && !ApplicationState.getConfigRequested()
                        && activity.findViewById(R.id.progression_layout).getVisibility() == View.GONE;
            }
        });
        return activity;
    }

    /** A start left before the refreshed token arrives still saves the new token. */
    @Test
    public void savesRefreshedTokenAfterLeaving() throws Exception {
        MainActivity activity = start();
        logInToProfile(activity, "user@example.org", "user-pass");
        String token = savedToken();
        // Marks the token expired so the next start asks for a new one.
        prefs().edit().putLong(activity.getString(R.string.token_expiry_date), 1).commit();
        main.pause().stop().destroy();
        resetStatics(ApplicationState.class);
        resetStatics(NetworkHeadlessFragment.class);
        // Holds back the refresh request until the new activity below has been destroyed.
        CountDownLatch held = holdRequests();
        // The activity is created and destroyed at once, before its refresh can be answered.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Released only now, so the refresh answer arrives with no live activity.
        held.countDown();
        waitForAnswers();
        // The changed token shows the answer was saved even though its activity was gone.
        assertNotEquals(token, savedToken());
    }

    /** Keeps the SDK's requests from running until the returned latch is counted down. */
    private static CountDownLatch holdRequests() throws Exception {
        // Submits as many blocking tasks as the pool's maximum size, so each of its threads waits
        // on the latch and work sent later cannot run on them until the countdown.
        ThreadPoolExecutor requests = requests();
        final CountDownLatch held = new CountDownLatch(1);
        for (int i = 0; i < requests.getMaximumPoolSize(); i++) {
            requests.execute(() -> {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set for the pool thread.
                    Thread.currentThread().interrupt();
                }
            });
        }
        return held;
    }

    /** A known e-mail gets a new password that logs in; an unknown one is named. */
    @Test
    public void requestsNewPassword() throws Exception {
        MainActivity activity = start();
        drawer(activity, R.string.log_in_drawer);
        askNewPassword(activity, "nobody@example.org");
        // The toast for an unknown e-mail names that address.
        waitForToast(activity.getString(R.string.forgotten_password_toast_no_email, "nobody@example.org"));

        askNewPassword(activity, "user@example.org");
        waitForToast(activity.getString(R.string.forgotten_password_toast_successful));

        // Logs in with the password the backend last issued for this e-mail.
        logIn(activity, "user@example.org", backend.lastNewPassword("user@example.org"));
        waitFor(activity, ProfileFragment.class);
        assertTrue(ApplicationState.isNormalUser());
    }

    /** Asks for a new password for the e-mail through the login screen's dialog. */
    private static void askNewPassword(MainActivity activity, String email) throws Exception {
        click(activity, R.id.forgot_password);
        MaterialDialog dialog = waitForDialog(R.id.reset_password_email);
        ((EditText) dialog.findViewById(R.id.reset_password_email)).setText(email);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The answer still shows when the app was left before it came. */
    @Test
    public void newPasswordAnsweredAfterLeaving() throws Exception {
        MainActivity activity = start();
        drawer(activity, R.string.log_in_drawer);
        askNewPassword(activity, "nobody@example.org");
        // Completes fragment changes the dialog triggered before the activity goes away.
        activity.getSupportFragmentManager().executePendingTransactions();
        main.pause().stop().destroy();
        // The toast is still expected although the activity is already destroyed.
        waitForToast(activity.getString(R.string.forgotten_password_toast_no_email, "nobody@example.org"));
    }

    /** The form is checked, a taken e-mail is refused, then the PIN confirms and the user is a normal user. */
    @Test
    public void registersConfirmsAndLogsIn() throws Exception {
        final MainActivity activity = start();
        drawer(activity, R.string.register_drawer);
        // Every field is invalid here and the name is left empty, so each check's error can be
        // asserted.
        type(activity, R.id.email_reg, "no-mail");
        type(activity, R.id.password_reg, "abc");
        type(activity, R.id.password_repeat_reg, "abd");
        type(activity, R.id.phone_reg, "call me");
        click(activity, R.id.bRegister);
        assertEquals(activity.getString(R.string.user_error), error(activity, R.id.full_name_reg));
        assertEquals(activity.getString(R.string.email_error), error(activity, R.id.email_reg));
        assertEquals(activity.getString(R.string.invalid_password), error(activity, R.id.password_reg));
        assertEquals(activity.getString(R.string.repeated_password_wrong), error(activity, R.id.password_repeat_reg));
        assertEquals(activity.getString(R.string.phone_number_error), error(activity, R.id.phone_reg));
        // The terms switch is unchecked, which shows its error text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.AGB_error_text).getVisibility());

        type(activity, R.id.full_name_reg, "Nina Neu");
        // An already registered e-mail typed in other case, expected to be refused as taken.
        type(activity, R.id.email_reg, "User@example.org");
        type(activity, R.id.password_reg, "nina-pass");
        type(activity, R.id.password_repeat_reg, "nina-pass");
        type(activity, R.id.phone_reg, "+492303123456");
        ((SwitchCompat) activity.findViewById(R.id.switch_AGB)).setChecked(true);
        // Checking the switch hides the error text at once, before sending.
        assertEquals(View.GONE, activity.findViewById(R.id.AGB_error_text).getVisibility());
        click(activity, R.id.bRegister);
        waitForSnackbar(activity.getString(R.string.registration_user_exists_error));

        // Sent again with the e-mail now in the form, while the app's data isn't loaded and no
        // load runs (as after a failed load): the data loads, then the user registers.
        type(activity, R.id.email_reg, "Nina@example.berlin");
        // Marks the app's data as needing a reload, so registering must first load it.
        ApplicationState.setReloadInfoRequired(true);
        click(activity, R.id.bRegister);
        waitForToast(activity.getString(R.string.registration_successful));
        waitFor(activity, LoginFragment.class);
        assertTrue(ApplicationState.areLocalGroupsLoaded());

        logIn(activity, "nina@example.berlin", "nina-pass");
        MaterialDialog dialog = waitForDialog(R.id.insert_pin);
        ((EditText) dialog.findViewById(R.id.insert_pin)).setText(backend.lastPin("nina@example.berlin"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(activity, ProfileFragment.class);
        assertEquals("Nina Neu", ApplicationState.getAppUser().getFullName());
        assertTrue(ApplicationState.isNormalUser());
        assertDrawer(activity, R.array.nav_drawer_items_logged_user);
    }

    /** Log out from the main, station and info screens; the next user starts afresh. */
    @Test
    public void logsOutFromEachScreen() throws Exception {
        MainActivity activity = start();
        logInToProfile(activity, "user@example.org", "user-pass");
        drawer(activity, R.string.log_out_drawer);
        assertLoggedOut(activity);

        // From the station screen.
        logInToProfile(activity, "user@example.org", "user-pass");
        drawer(activity, R.string.rental_station_drawer);
        // The station screen is a separate activity started by MainActivity, so it is built from
        // the recorded intent.
        Activity stations = follow(activity);
        drawer(stations, R.string.log_out_drawer);
        // Logging out from the station screen starts MainActivity, which is followed the same way.
        activity = (MainActivity) follow(stations);
        assertLoggedOut(activity);

        // From an info screen.
        logInToProfile(activity, "user@example.org", "user-pass");
        drawer(activity, R.string.ulf_info_drawer);
        waitFor(activity, InfoSiteFragment.class);
        ((ViewGroup) activity.findViewById(R.id.infoList)).getChildAt(0).performClick();
        Activity info = follow(activity);
        drawer(info, R.string.log_out_drawer);
        activity = (MainActivity) follow(info);
        assertLoggedOut(activity);
    }

    /** The start screen with the logged-out drawer, no user, token or reservations left. */
    private static void assertLoggedOut(MainActivity activity) throws Exception {
        waitFor(activity, SearchFragment.class);
        assertNull(ApplicationState.getAppUser());
        assertNull(savedToken());
        assertDrawer(activity, R.array.nav_drawer_items_unknown_user);
        assertFalse(ApplicationState.areMyReservationsLoaded());
    }

    /** Starts the activity the given one has started. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity from) throws Exception {
        // Takes the last activity start recorded for this activity; the class named in its
        // component is loaded by name.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Built with the recorded intent so the new activity receives its extras.
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }
}

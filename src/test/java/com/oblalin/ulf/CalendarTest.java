/*
 * Drives the bike calendar end to end under Robolectric against the local backend, which is
 * reseeded before each test with the bundled seed plus the reservations in RESERVATIONS. A test
 * opens the calendar through openCalendar, which sets main and cal for the other helpers. It then
 * moves with pick and chooseBike and checks day markings by asking the calendar's own decorators.
 * Booking and details are followed by taking the intent the calendar started, building that
 * activity from it, and handing its result back to main with receiveResult. admin changes the
 * backend's data in the middle of a test, authenticated as the admin user.
 */
package com.oblalin.ulf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.oblalin.ulf.bikecalendar.CalendarFragment;
import com.oblalin.ulf.bikecalendar.DialogListAdapter;
import com.oblalin.ulf.bikecalendar.decorators.CompleteAndPrivateEventDecorator;
import com.oblalin.ulf.bikecalendar.decorators.MyReservationEventDecorator;
import com.oblalin.ulf.bikecalendar.decorators.PartiallyEventDecorator;
import com.oblalin.ulf.bikecalendar.decorators.PastDayDecorator;
import com.oblalin.ulf.bikecalendar.decorators.PublicEventDecorator;
import com.oblalin.ulf.bikecalendar.decorators.TodayDecorator;
import com.oblalin.ulf.bikecalendar.details.DetailActivity;
import com.oblalin.ulf.bikecalendar.makeReservation.MakeReservationActivity;
import com.oblalin.ulf.topNavigation.MainActivity;
import com.oblalin.ulf.utils.CalendarUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.quavera.frontend.ulf0main.Reservation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bike calendar, making a reservation by role, and a reservation's details with
 * deleting it. The stand-in starts with reservations on bike Anna (days from today): Nora's own
 * on days 2-3, Stefan's public one on day 6, and Ada's private ones on day 9 for all three bikes;
 * on day 1 bike Anna has one without a user.
 */
public class CalendarTest extends AppTestBase {

    /**
     * A JSON fragment spliced in right after the seed's opening of "objects", so it ends with a
     * comma that separates it from the seed's own object types. Dates are offsets from today
     * written as now+Nd. res builds every entry but the last, which is written out because it
     * carries no userId.
     */
    private static final String RESERVATIONS = "\"Reservation\": ["
            + res("r-own", "bike1", "user-normal", 2, 3, 0, "Nora on tour", "Back by six")
            + "," + res("r-public", "bike1", "user-station", 6, 6, 1, "Market stall", "")
            + "," + res("r-a1", "bike1", "user-admin", 9, 9, 0, "Ada rides", "")
            + "," + res("r-a2", "bike2", "user-admin", 9, 9, 0, "Ada rides", "")
            + "," + res("r-a3", "bike3", "user-admin", 9, 9, 0, "Ada rides", "")
            + ", {\"id\": \"r-nouser\", \"bikeId\": \"bike1\", \"startDate\": \"now+1d\", \"endDate\": \"now+1d\", \"publicVisible\": 0, \"title\": \"\", \"infoText\": \"\"}],";

    /**
     * The activity under test; openCalendar sets it, and opensForBikeInGivenMonth sets it itself,
     * so the helpers need one of them to have run first.
     */
    private MainActivity main;
    /**
     * The calendar view of main, looked up once the calendar screen is open; pick, decorated and
     * the reload waits all act on it.
     */
    private MaterialCalendarView cal;

    /**
     * Values go into the JSON unescaped, so titles and texts must not contain quotes or
     * backslashes. Example: res("r-own", "bike1", "user-normal", 2, 3, 0, ...) gives startDate
     * "now+2d", endDate "now+3d" and publicVisible 0.
     */
    private static String res(String id, String bike, String user, int from, int to, int pub, String title, String info) {
        return String.format("{\"id\": \"%s\", \"bikeId\": \"%s\", \"userId\": \"%s\", \"startDate\": \"now+%dd\", \"endDate\": \"now+%dd\","
                + " \"publicVisible\": %d, \"title\": \"%s\", \"infoText\": \"%s\"}", id, bike, user, from, to, pub, title, info);
    }

    @Before
    public void seedReservations() throws Exception {
        backend.stop();
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        // The path is relative to the working directory, so the tests must run from the module's
        // root.
        String json = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        // replaceFirst takes a regex, hence the escaped brace, and alters only the first match;
        // its replacement treats $ and backslash as special, and RESERVATIONS has neither.
        Files.write(seed.toPath(), json.replaceFirst("\"objects\": \\{", "\"objects\": {" + RESERVATIONS).getBytes(StandardCharsets.UTF_8));
        backend = Backend.start(0, seed.getPath());
        System.setProperty("quavera.endpoint", backend.getUrl());
    }

    /**
     * Without a login, openCalendar reaches the calendar through drawer position 2, and every
     * reservation belongs to someone else.
     */
    @Test
    public void guestBrowsesCalendarByBikeAndMonth() throws Exception {
        openCalendar(null, null);
        Spinner spinner = (Spinner) main.findViewById(R.id.spinner_bikes);
        // The all-bikes entry at position 0, followed by the three bikes.
        assertEquals(4, spinner.getCount());
        assertEquals(main.getString(R.string.all_bikes_spinner_item), spinner.getItemAtPosition(0));
        assertEquals("Anna", spinner.getItemAtPosition(1));
        assertEquals("Clara", spinner.getItemAtPosition(3));
        assertTrue(texts(main.findViewById(R.id.legend)).contains(main.getString(R.string.legend_partially_booked)));
        assertTrue(decorated(TodayDecorator.class, day(0)));
        assertTrue(decorated(PastDayDecorator.class, day(-1)));
        // The scroll button's listener scrolls down to the given view.
        ObservableScrollView scroll = (ObservableScrollView) main.findViewById(R.id.scroll);
        ((CalendarFragment) main.getSupportFragmentManager().findFragmentById(R.id.container))
                .getScrollButtonListener(scroll, main.findViewById(R.id.legend)).onClick(null);
        // Advances the main looper's clock by a second so whatever scrolling the listener posted
        // can run; computeScroll then applies the scroller's position to the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scroll.computeScroll();
        assertTrue(scroll.getScrollY() > 0);

        // All bikes: one bike taken is partly booked, all three taken is fully booked.
        pick(day(2));
        // In the all-bikes view day 2 holds only r-own on bike1, one bike of three, whereas day 9
        // holds r-a1 to r-a3, one on each bike.
        assertTrue(decorated(PartiallyEventDecorator.class, day(2)));
        pick(day(9));
        assertTrue(decorated(CompleteAndPrivateEventDecorator.class, day(9)));
        assertFalse(decorated(PartiallyEventDecorator.class, day(9)));
        // Info on a reserved day lists the bikes with their availability.
        fab().performClick();
        MaterialDialog bikes = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(bikes.getTitleView().getText().toString().startsWith(main.getString(R.string.select_bike_dialog_title)));
        bikes.dismiss();
        // The list adapter made with the names alone shows them too.
        View row = new DialogListAdapter(main, R.layout.dialog_all_bikes_listitem, new String[] {"Anna"}).getView(0, null, null);
        assertTrue(texts(row).contains("Anna"));

        // A free past day hides the button; a free day from today on offers booking.
        pick(day(-1));
        assertFalse(fab().isShown());
        pick(day(0));
        assertTrue(fab().isShown());

        // One bike: its reservations by kind, its info, its allocations and its legend.
        chooseBike(1);
        assertTrue(texts(main.findViewById(R.id.legend)).contains(main.getString(R.string.legend_public)));
        assertTrue(texts(main.findViewById(R.id.bike_info_text)).contains("Load up to 80 kg"));
        assertTrue(texts(main.findViewById(R.id.list_allocations)).contains("Radstation Hauptbahnhof"));
        pick(day(6));
        // r-public has publicVisible 1, which puts day 6 under the public decorator rather than
        // the private one.
        assertTrue(decorated(PublicEventDecorator.class, day(6)));
        pick(day(9));
        assertTrue(decorated(CompleteAndPrivateEventDecorator.class, day(9)));
        // Paging on loads the month's days from the same reservations.
        cal.goToNext();
        idle();
        // After paging, the today decorator no longer marks today's date, which shows the
        // decorators were rebuilt for the new month.
        assertFalse(decorated(TodayDecorator.class, day(0)));
        assertTrue(texts(main.findViewById(R.id.list_allocations)).contains("Radstation Hauptbahnhof"));
        // day(40) lies in a later month; pick pages forward until it is visible.
        pick(day(40));
        assertTrue(fab().isShown());
        // Booking asks a guest to log in, and yes opens the login screen.
        fab().performClick();
        MaterialDialog login = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.want_to_login_question_dialog_content), login.getContentView().getText().toString());
        login.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(main.findViewById(R.id.bLogin).isShown());
    }

    /**
     * A first activity loads the bikes into ApplicationState and supplies the resource strings
     * used as extra keys; that state is static, so it is still loaded when the second activity
     * starts.
     */
    @Test
    public void opensForBikeInGivenMonth() throws Exception {
        // As a station's book icon starts it: the calendar of that bike in the allocation's month.
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the main load", () -> ApplicationState.areLocalGroupsLoaded());
        // The extras carry the bike object itself, a Date 70 days ahead and 2 as the fragment to
        // go to; no login or drawer step is involved.
        Intent intent = new Intent(first, MainActivity.class)
                .putExtra(first.getString(R.string.open_calendar_for_bike), ApplicationState.getBikes().stream().filter(b -> b.getBikeName().equals("Clara")).findFirst().get())
                .putExtra(first.getString(R.string.open_calendar_in_month), day(70).getDate())
                .putExtra(first.getString(R.string.go_to_fragment), 2);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        cal = (MaterialCalendarView) main.findViewById(R.id.calendarView);
        // The month's day is chosen once the bike's allocations have arrived.
        waitUntil("the allocations", () -> day(70).equals(cal.getSelectedDate()));
        assertTrue(cal.getVisibility() == View.VISIBLE && fab().isShown());
        assertEquals("Clara", ((Spinner) main.findViewById(R.id.spinner_bikes)).getSelectedItem());
        assertEquals(day(70).getMonth(), cal.getCurrentDate().getMonth());
    }

    @Test
    public void calendarWithOneBikeAsksOnce() throws Exception {
        // With Anna alone the bike list is rebuilt on each answer; that asks for nothing more.
        assertEquals(204, admin("DELETE", "Bike/bike2", null).getResponseCode());
        assertEquals(204, admin("DELETE", "Bike/bike3", null).getResponseCode());
        openCalendar(null, null);
        // waitForAnswers returns only once the SDK's pool and the main looper are both idle, so a
        // chain of requests would end in its 15-second timeout instead of passing.
        waitForAnswers();
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinner_bikes)).getCount());
    }

    @Test
    public void userBooksFreeDaysUpToTheNextReservation() throws Exception {
        openCalendar("user@example.org", "user-pass");
        pick(day(2));
        // The logged-in user owns r-own, which is why day 2 carries the own-reservation marking.
        assertTrue(decorated(MyReservationEventDecorator.class, day(2)));
        // A day with a reservation without a user lists the bikes as well.
        pick(day(1));
        fab().performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Three rows, one per bike, although the reservation on day 1 names no user.
        assertEquals(3, dialog.getListView().getCount());
        dialog.dismiss();
        // Booking on all bikes asks for the bike, then loads its days. Days 4 and 5 of Anna are
        // free, day 6 is taken: two days, below the normal user's three.
        pick(day(4));
        fab().performClick();
        ListView bikes = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Tapping position 0 chooses the first bike; the booking screen is started only after that
        // bike's days have loaded, hence the wait.
        bikes.performItemClick(bikes.getAdapter().getView(0, null, bikes), 0, 0);
        waitUntil("the booking screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent booking = shadowOf(main).getNextStartedActivity();
        assertEquals(MakeReservationActivity.class.getName(), booking.getComponent().getClassName());
        MakeReservationActivity form = Robolectric.buildActivity(MakeReservationActivity.class, booking).setup().get();
        // For a normal user the form has neither a title field nor a person-name field.
        assertTrue(form.findViewById(R.id.title) == null && form.findViewById(R.id.person_name) == null);
        assertEquals("Radstation Hauptbahnhof", ((TextView) form.findViewById(R.id.station)).getText().toString());
        Spinner duration = (Spinner) form.findViewById(R.id.spinner);
        // Two entries, for 1 and 2 days; index 1 chooses 2 days.
        assertEquals(2, duration.getCount());
        duration.setSelection(1);
        shadowOf(form).clickMenuItem(R.id.action_reserve);
        waitUntil("the booking", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Reservation saved = (Reservation) shadowOf(form).getResultIntent().getSerializableExtra(main.getString(R.string.saved_reservation));
        // daysBetween counts from the start date to the end date, so a 2-day booking on days 4 and
        // 5 gives 1.
        assertEquals(1, CalendarUtils.daysBetween(Calendar.getInstance(), saved.getStartDate(), saved.getEndDate()));
        // With no title field, the app fills in a title for this user.
        assertEquals("Nora Normal", saved.getTitle());

        // Hands the form's OK result to main as the answer to the booking intent, so the calendar
        // learns of the new reservation without a reload.
        shadowOf(main).receiveResult(booking, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
        assertTrue(decorated(MyReservationEventDecorator.class, day(4)));
        // Reloaded from the stand-in, it is still there: saved with its bike and its user.
        shadowOf(main).clickMenuItem(R.id.action_update);
        waitUntil("the reload", () -> cal.getVisibility() == View.VISIBLE && decorated(MyReservationEventDecorator.class, day(4)));
    }

    @Test
    public void adminBooksUpToAdminLimitAndAllocationEnd() throws Exception {
        openCalendar("admin@example.org", "admin-pass");
        // A station added after the start is unknown to the app: booking goes on without its name.
        String partner = admin("POST", "Partner", "{\"title\": \"Neue Station\"}").getHeaderField("Location");
        String alloc = admin("POST", "BikeAllocation", "{\"startDate\": " + day(-1).getDate().getTime()
                + ", \"endDate\": " + day(19).getDate().getTime() + "}").getHeaderField("Location");
        // Only the last path segment, the new id, is kept and put after the model name, so that
        // admin can append it to its own base path.
        alloc = "BikeAllocation/" + alloc.substring(alloc.lastIndexOf('/') + 1);
        // Posting an href to a relation path links the allocation first to bike3 and then to the
        // new partner; 201 confirms each link.
        assertEquals(201, admin("POST", alloc + "/bikeId", "{\"href\": \"Bike/bike3\"}").getResponseCode());
        assertEquals(201, admin("POST", alloc + "/partnerId", "{\"href\": \"" + partner + "\"}").getResponseCode());
        // bike3 now has an allocation from day -1 to day 19, so day 5 falls inside it.
        chooseBike(3);
        pick(day(5));
        fab().performClick();
        assertFalse(shadowOf(main).getNextStartedActivity().hasExtra(main.getString(R.string.allocation_reserved_bike)));
        chooseBike(2);
        // Bernd is allocated until day 90: from day 87 on, four days are left of the admin's 14.
        pick(day(87));
        fab().performClick();
        // getIntExtra falls back to 0, so a missing extra fails as well.
        assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra(main.getString(R.string.max_days_available), 0));
        chooseBike(1);
        pick(day(10));
        fab().performClick();
        Intent booking = shadowOf(main).getNextStartedActivity();
        ActivityController<MakeReservationActivity> controller = Robolectric.buildActivity(MakeReservationActivity.class, booking).setup();
        MakeReservationActivity form = controller.get();
        Spinner duration = (Spinner) form.findViewById(R.id.spinner);
        assertEquals(14, duration.getCount());
        // For the admin the form has a title field, and the switch makes the reservation public,
        // as publicVisible 1 on the saved reservation shows.
        form.findViewById(R.id.switch_termin).performClick();
        ((EditText) form.findViewById(R.id.title)).setText("Workshop");
        // Turning the device keeps what was entered.
        form = controller.recreate().get();
        shadowOf(form).clickMenuItem(R.id.action_reserve);
        waitUntil("the booking", form::isFinishing);
        Reservation saved = (Reservation) shadowOf(form).getResultIntent().getSerializableExtra(main.getString(R.string.saved_reservation));
        assertEquals("Workshop", saved.getTitle());
        assertEquals(1L, (long) saved.getPublicVisible());

        // An admin sees the contact of another user's private reservation and may delete it.
        pick(day(2));
        DetailActivity details = openDetails();
        assertEquals(View.VISIBLE, details.findViewById(R.id.personal_info_layout).getVisibility());
        assertTrue(deleteShown(details));
    }

    @Test
    public void stationBookingIsRefusedOnConflictAndWhenInactive() throws Exception {
        openCalendar("station@example.org", "station-pass");
        chooseBike(1);
        pick(day(10));
        fab().performClick();
        Intent booking = shadowOf(main).getNextStartedActivity();
        assertEquals(3, booking.getIntExtra(main.getString(R.string.max_days_available), 0));
        // Both forms are built from the same intent before either saves, so the second asks for
        // the same days the first is about to take.
        MakeReservationActivity first = Robolectric.buildActivity(MakeReservationActivity.class, booking).setup().get();
        MakeReservationActivity second = Robolectric.buildActivity(MakeReservationActivity.class, booking).setup().get();
        assertEquals(main.getString(R.string.hint_station), ((EditText) first.findViewById(R.id.person_name)).getHint().toString());
        shadowOf(first).clickMenuItem(R.id.action_reserve);
        waitUntil("the booking", first::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        // The same days again overlap the saved reservation.
        shadowOf(second).clickMenuItem(R.id.action_reserve);
        waitUntil("the refusal", second::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        // The CANCELED result, together with the form's result intent, makes main show a dialog
        // with the conflict text.
        shadowOf(main).receiveResult(booking, Activity.RESULT_CANCELED, shadowOf(second).getResultIntent());
        idle();
        MaterialDialog conflict = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.conflict_dialog_content), conflict.getContentView().getText().toString());
        conflict.dismiss();

        // A user deactivated meanwhile may not book.
        deactivate("user-station");
        fab().performClick();
        booking = shadowOf(main).getNextStartedActivity();
        MakeReservationActivity third = Robolectric.buildActivity(MakeReservationActivity.class, booking).setup().get();
        shadowOf(third).clickMenuItem(R.id.action_reserve);
        // These days also overlap the saved reservation, yet main shows the inactive-user dialog
        // rather than the conflict one.
        waitUntil("the refusal", third::isFinishing);
        shadowOf(main).receiveResult(booking, Activity.RESULT_CANCELED, shadowOf(third).getResultIntent());
        idle();
        MaterialDialog inactive = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.non_active_user_dialog_content), inactive.getContentView().getText().toString());
    }

    @Test
    public void ownerSeesContactAndDeletesReservation() throws Exception {
        openCalendar("user@example.org", "user-pass");
        chooseBike(1);
        // Another user's public reservation shows its contact, a private one does not; neither
        // may be deleted.
        pick(day(6));
        DetailActivity details = openDetails();
        assertEquals("Market stall", text(details, R.id.title));
        assertEquals("station@example.org", text(details, R.id.contact));
        assertFalse(deleteShown(details));
        pick(day(9));
        // Day 9 holds a private reservation of another user and day 1 one without any user; both
        // hide the personal block.
        assertEquals(View.GONE, openDetails().findViewById(R.id.personal_info_layout).getVisibility());
        pick(day(1));
        assertEquals(View.GONE, openDetails().findViewById(R.id.personal_info_layout).getVisibility());

        pick(day(2));
        details = openDetails();
        assertTrue(text(details, R.id.time_slot).startsWith(main.getString(R.string.startdate_header)));
        assertEquals("Anna", text(details, R.id.bike));
        assertEquals("Radstation Hauptbahnhof", text(details, R.id.station));
        assertEquals("+49 221 5550003", text(details, R.id.phone));
        assertEquals("Back by six", text(details, R.id.info));
        assertTrue(deleteShown(details));
        // Deleting ends the details screen with OK; passing that result to main removes the
        // marking at once, before any reload.
        shadowOf(details).clickMenuItem(R.id.action_delete);
        waitUntil("the deletion", details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        shadowOf(main).receiveResult(details.getIntent(), Activity.RESULT_OK, shadowOf(details).getResultIntent());
        idle();
        assertFalse(decorated(MyReservationEventDecorator.class, day(2)));
        shadowOf(main).clickMenuItem(R.id.action_update);
        // Day -1 being marked as past again shows the decorators were rebuilt after the reload;
        // only then does the check on day 2 mean anything.
        waitUntil("the reload", () -> cal.getVisibility() == View.VISIBLE && decorated(PastDayDecorator.class, day(-1)));
        assertFalse(decorated(MyReservationEventDecorator.class, day(2)));
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app, leaves the welcome overlay, logs in if a user is given, opens the calendar. */
    private void openCalendar(String user, String password) throws Exception {
        // setup runs the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the main load", () -> ApplicationState.areLocalGroupsLoaded());
        main.findViewById(R.id.welcome_browse_textbutton).performClick();
        if (user != null) {
            // For a guest, drawer position 4 opens the login screen.
            drawerItem(4);
            ((EditText) main.findViewById(R.id.email)).setText(user);
            ((EditText) main.findViewById(R.id.password)).setText(password);
            main.findViewById(R.id.bLogin).performClick();
            waitUntil("the login", () -> ApplicationState.getAppUser() != null);
        }
        // The calendar entry is at 2 for a guest and at 3 once logged in, because the drawer's
        // entries shift after login.
        drawerItem(user == null ? 2 : 3);
        cal = (MaterialCalendarView) main.findViewById(R.id.calendarView);
        waitUntil("the reservations", () -> cal.getVisibility() == View.VISIBLE);
    }

    /** Taps the info button on the picked day and opens the details it asks for. */
    private DetailActivity openDetails() throws Exception {
        fab().performClick();
        // getNextStartedActivity also removes the intent from the shadow's queue, so each tap is
        // matched by one read.
        Intent intent = shadowOf(main).getNextStartedActivity();
        final DetailActivity details = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The time-slot text is set once the owner's data has arrived.
        waitUntil("the owner", () -> text(details, R.id.time_slot).length() > 0);
        // The toolbar menu is prepared again on the next frame.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return details;
    }

    private static boolean deleteShown(Activity activity) {
        // Reads the visibility of a toolbar menu item, so the menu must already be prepared, which
        // openDetails waits for.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete).isVisible();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Deactivates a user on the stand-in, as an admin would. */
    private void deactivate(String userId) throws Exception {
        assertEquals(200, admin("PUT", "AppUser/" + userId, "{\"active\": 0}").getResponseCode());
    }

    /** Sends a request about a model object to the stand-in as an admin. */
    private HttpURLConnection admin(String method, String path, String body) throws Exception {
        // Every path is relative to the app's model root. The connection is only opened here; the
        // request goes out when the caller asks for a response code or header.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getUrl() + "/yambas/rest/apps/ULF0/models/ULF0Main/" + path).openConnection();
        c.setRequestMethod(method);
        // Basic authentication with the admin login, independent of who is logged in within the
        // app.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin@example.org:admin-pass".getBytes(StandardCharsets.UTF_8)));
        // With a null body nothing is written, which is how the DELETEs are sent.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private void drawerItem(int position) throws Exception {
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        // Opening without animation and idling lays out the drawer's list before the click; the
        // position also serves as the item id.
        drawerLayout.openDrawer(Gravity.START, false);
        idle();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        drawerLayout.closeDrawer(Gravity.START, false);
        // Idling after the close lets the change posted by the click take effect.
        idle();
    }

    private void chooseBike(int position) throws Exception {
        Spinner spinner = (Spinner) main.findViewById(R.id.spinner_bikes);
        spinner.setSelection(position);
        // The header shows the chosen bike's name once its allocations arrive; position 0 would
        // wait for the all-bikes text instead.
        waitUntil("the allocations", () -> texts(main.findViewById(R.id.bike_allocation_header)).contains((String) spinner.getItemAtPosition(position)));
    }

    private static void idle() throws Exception {
        // With a condition that is always true, waitUntil skips its loop and idles the main looper
        // once, without sleeping or timing out.
        waitUntil("nothing", () -> true);
    }

    private static CalendarDay day(int fromToday) {
        // Based on the current time, so the days move with the date the tests run; add carries
        // over months and years, and day(40) lands one or two months on.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return CalendarDay.from(c);
    }

    /** Pages to the day's month and taps the day. */
    private void pick(CalendarDay day) throws Exception {
        // Pages one month per pass towards the target, comparing year as well as month so the same
        // month of another year does not match; idling after each page lets the new month's day
        // views be built.
        while (cal.getCurrentDate().getMonth() != day.getMonth() || cal.getCurrentDate().getYear() != day.getYear()) {
            if (cal.getCurrentDate().isBefore(day)) {
                cal.goToNext();
            } else {
                cal.goToPrevious();
            }
            idle();
        }
        // findDay returns null when the day is not an enabled day view of the visible month, and
        // the click then throws.
        findDay(cal, day).performClick();
        idle();
    }

    private static View findDay(View view, CalendarDay day) throws Exception {
        // The day view's class is matched by its simple name and its date is read by reflection; a
        // disabled day view ends its branch of the search with null.
        if (view.getClass().getSimpleName().equals("DayView") && view.isEnabled()) {
            Method date = view.getClass().getMethod("getDate");
            date.setAccessible(true);
            return day.equals(date.invoke(view)) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDay(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean decorated(Class<?> kind, CalendarDay day) throws Exception {
        // Reads the calendar's private decorator list by its field name; each decorator of the
        // given kind is asked whether it marks the day, and one yes is enough.
        Field field = MaterialCalendarView.class.getDeclaredField("dayViewDecorators");
        field.setAccessible(true);
        for (Object decorator : (List<?>) field.get(cal)) {
            if (kind.isInstance(decorator) && ((DayViewDecorator) decorator).shouldDecorate(day)) {
                return true;
            }
        }
        return false;
    }

    /** The calendar's floating button. */
    private View fab() {
        return main.findViewById(R.id.floating_button).findViewById(R.id.fab_reserved_space);
    }

    /** All texts shown below a view. */
    private static String texts(View view) {
        // Any TextView, including buttons and edit fields, gives its text plus a newline; other
        // views give their children's texts in order, and a view that is neither gives an empty
        // string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}

package com.oblalin.ulf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.oblalin.ulf.bikecalendar.decorators.CompleteAndPrivateEventDecorator;
import com.oblalin.ulf.bikecalendar.decorators.MyReservationEventDecorator;
import com.oblalin.ulf.bikecalendar.decorators.PartiallyEventDecorator;
import com.oblalin.ulf.bikecalendar.decorators.PastDayDecorator;
import com.oblalin.ulf.bikecalendar.decorators.PublicEventDecorator;
import com.oblalin.ulf.bikecalendar.decorators.TodayDecorator;
import com.oblalin.ulf.bikecalendar.details.DetailActivity;
import com.oblalin.ulf.bikecalendar.makeReservation.MakeReservationActivity;
import com.oblalin.ulf.topNavigation.MainActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12-14: the bike calendar, making a reservation by role, and a reservation's details with
 * deleting it. The stand-in starts with reservations on bike Anna (days from today): Nora's own
 * on days 2-3, Stefan's public one on day 6, and Ada's private ones on day 9 for all three bikes.
 */
public class CalendarTest extends AppTestBase {

    private static final String RESERVATIONS = "\"Reservation\": ["
            + res("r-own", "bike1", "user-normal", 2, 3, 0, "Nora on tour", "Back by six")
            + "," + res("r-public", "bike1", "user-station", 6, 6, 1, "Market stall", "")
            + "," + res("r-a1", "bike1", "user-admin", 9, 9, 0, "Ada rides", "")
            + "," + res("r-a2", "bike2", "user-admin", 9, 9, 0, "Ada rides", "")
            + "," + res("r-a3", "bike3", "user-admin", 9, 9, 0, "Ada rides", "") + "],";

    private MainActivity main;
    private MaterialCalendarView cal;

    private static String res(String id, String bike, String user, int from, int to, int pub, String title, String info) {
        return String.format("{\"id\": \"%s\", \"bikeId\": \"%s\", \"userId\": \"%s\", \"startDate\": \"now+%dd\", \"endDate\": \"now+%dd\","
                + " \"publicVisible\": %d, \"title\": \"%s\", \"infoText\": \"%s\"}", id, bike, user, from, to, pub, title, info);
    }

    @Before
    public void seedReservations() throws Exception {
        backend.stop();
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        String json = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        Files.write(seed.toPath(), json.replaceFirst("\"objects\": \\{", "\"objects\": {" + RESERVATIONS).getBytes(StandardCharsets.UTF_8));
        backend = Backend.start(0, seed.getPath());
        System.setProperty("quavera.endpoint", backend.getUrl());
    }

    @Test
    public void guestBrowsesCalendarByBikeAndMonth() throws Exception {
        openCalendar(null, null);
        Spinner spinner = (Spinner) main.findViewById(R.id.spinner_bikes);
        assertEquals(4, spinner.getCount());
        assertEquals(main.getString(R.string.all_bikes_spinner_item), spinner.getItemAtPosition(0));
        assertEquals("Anna", spinner.getItemAtPosition(1));
        assertEquals("Clara", spinner.getItemAtPosition(3));
        assertTrue(texts(main.findViewById(R.id.legend)).contains(main.getString(R.string.legend_partially_booked)));
        assertTrue(decorated(TodayDecorator.class, day(0)));
        assertTrue(decorated(PastDayDecorator.class, day(-1)));

        // All bikes: one bike taken is partly booked, all three taken is fully booked.
        pick(day(2));
        assertTrue(decorated(PartiallyEventDecorator.class, day(2)));
        pick(day(9));
        assertTrue(decorated(CompleteAndPrivateEventDecorator.class, day(9)));
        assertFalse(decorated(PartiallyEventDecorator.class, day(9)));
        // Info on a reserved day lists the bikes with their availability.
        fab().performClick();
        MaterialDialog bikes = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(bikes.getTitleView().getText().toString().startsWith(main.getString(R.string.select_bike_dialog_title)));
        bikes.dismiss();

        // A free past day hides the button; a free day from today on offers booking, which asks a
        // guest to log in.
        pick(day(-1));
        assertFalse(fab().isShown());
        pick(day(0));
        assertTrue(fab().isShown());
        fab().performClick();
        MaterialDialog login = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.want_to_login_question_dialog_content), login.getContentView().getText().toString());
        login.dismiss();

        // One bike: its reservations by kind, its info, its allocations and its legend.
        chooseBike(1);
        assertTrue(texts(main.findViewById(R.id.legend)).contains(main.getString(R.string.legend_public)));
        assertTrue(texts(main.findViewById(R.id.bike_info_text)).contains("Load up to 80 kg"));
        assertTrue(texts(main.findViewById(R.id.list_allocations)).contains("Radstation Hauptbahnhof"));
        pick(day(6));
        assertTrue(decorated(PublicEventDecorator.class, day(6)));
        pick(day(9));
        assertTrue(decorated(CompleteAndPrivateEventDecorator.class, day(9)));
        // Paging on loads the month's days from the same reservations.
        cal.goToNext();
        idle();
        assertFalse(decorated(TodayDecorator.class, day(0)));
        assertTrue(texts(main.findViewById(R.id.list_allocations)).contains("Radstation Hauptbahnhof"));
        pick(day(40));
        assertTrue(fab().isShown());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app, leaves the welcome overlay, logs in if a user is given, opens the calendar. */
    private void openCalendar(String user, String password) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the main load", () -> ApplicationState.areLocalGroupsLoaded());
        main.findViewById(R.id.welcome_browse_textbutton).performClick();
        if (user != null) {
            drawerItem(4);
            ((EditText) main.findViewById(R.id.email)).setText(user);
            ((EditText) main.findViewById(R.id.password)).setText(password);
            main.findViewById(R.id.bLogin).performClick();
            waitUntil("the login", () -> ApplicationState.getAppUser() != null);
        }
        drawerItem(user == null ? 2 : 3);
        cal = (MaterialCalendarView) main.findViewById(R.id.calendarView);
        waitUntil("the reservations", () -> cal.getVisibility() == View.VISIBLE);
    }

    private void drawerItem(int position) throws Exception {
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        drawerLayout.openDrawer(Gravity.START, false);
        idle();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        drawerLayout.closeDrawer(Gravity.START, false);
        idle();
    }

    private void chooseBike(int position) throws Exception {
        ((Spinner) main.findViewById(R.id.spinner_bikes)).setSelection(position);
        waitUntil("the allocations", () -> main.findViewById(R.id.bike_info_text).getVisibility() == View.VISIBLE);
    }

    private static void idle() throws Exception {
        waitUntil("nothing", () -> true);
    }

    private static CalendarDay day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return CalendarDay.from(c);
    }

    /** Pages to the day's month and taps the day. */
    private void pick(CalendarDay day) throws Exception {
        while (cal.getCurrentDate().getMonth() != day.getMonth() || cal.getCurrentDate().getYear() != day.getYear()) {
            if (cal.getCurrentDate().isBefore(day)) {
                cal.goToNext();
            } else {
                cal.goToPrevious();
            }
            idle();
        }
        findDay(cal, day).performClick();
        idle();
    }

    private static View findDay(View view, CalendarDay day) throws Exception {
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

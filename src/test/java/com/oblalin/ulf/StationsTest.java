/*
 * Drives the station screens end to end, starting MainActivity as a guest and moving through the
 * drawer as a user would. Robolectric records started activities instead of launching them, so
 * each next activity is built from the Intent the previous one fired. Map tests read markers,
 * camera and info windows from the map of the SupportMapFragment. List and detail tests flatten
 * views into "/"-joined text with texts and rows and compare it with fixed data. Location is faked
 * through ShadowLocationManager, and handlers for dial and mail are registered with
 * ShadowPackageManager so those intents resolve.
 */
package com.oblalin.ulf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.oblalin.ulf.bikecalendar.CalendarFragment;
import com.oblalin.ulf.info.partners.PartnerListActivity;
import com.oblalin.ulf.info.partners.detail.PartnerActivity;
import com.nispok.snackbar.SnackbarManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.quavera.frontend.ulf0main.BikeAllocation;
import com.oblalin.ulf.stations.StationActivity;
import com.oblalin.ulf.topNavigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stations on the map, the station list, a station's details and the partner list.
 */
public class StationsTest extends AppTestBase {

    /**
     * Set only by openStationMap, so that a test can later run the same StationActivity through
     * its lifecycle; tests that build the activity directly leave it unset.
     */
    private ActivityController<StationActivity> stationsController;

    /** Starts the app as a guest and waits for its main load. */
    private MainActivity startApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the main load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationState.areLocalGroupsLoaded();
            }
        });
        return main;
    }

    /** Picks a drawer entry as the user does: open the drawer, tap the row, let the drawer close. */
    private static Intent pickDrawerEntry(Activity activity, int position) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        // Passing false opens and closes without animation, so the drawer is settled at once and
        // the click needs no extra looper run.
        drawer.openDrawer(GravityCompat.START, false);
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // The row is clicked by position with no view, and the position is also passed as the row
        // id.
        list.performItemClick(null, position, position);
        drawer.closeDrawer(GravityCompat.START, false);
        // Null when the entry only swaps content inside the same activity, as the partner-list
        // test expects for entry 3; reading the intent also takes it off the recorded queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the stations map from the drawer and waits until its markers are placed. */
    private StationActivity openStationMap() throws Exception {
        // Entry 1 is the stations map; the next line fails at once if the drawer order changes.
        Intent intent = pickDrawerEntry(startApp(), 1);
        assertEquals(StationActivity.class.getName(), intent.getComponent().getClassName());
        // Kept in the field so that mapShowsAMarkerPerStationAndOpensItsDetails can replay pause
        // through resume on this instance.
        stationsController = Robolectric.buildActivity(StationActivity.class, intent).setup();
        StationActivity stations = stationsController.get();
        final GoogleMap map = mapOf(stations);
        // Markers are placed only after the stations arrive, so an empty marker list means the
        // load is still under way.
        waitUntil("the markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !map.getMarkers().isEmpty();
            }
        });
        return stations;
    }

    /**
     * Returns the first marker whose title starts with the prefix, in the map's marker order, or
     * null when none matches.
     */
    private static Marker markerOf(GoogleMap map, String titleStart) {
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().startsWith(titleStart)) {
                return m;
            }
        }
        return null;
    }

    private static GoogleMap mapOf(StationActivity stations) {
        // The map fragment sits in R.id.container, and getMap hands back the map without waiting
        // for a callback.
        return ((SupportMapFragment) stations.getSupportFragmentManager().findFragmentById(R.id.container)).getMap();
    }

    @Test
    public void mapShowsAMarkerPerStationAndOpensItsDetails() throws Exception {
        StationActivity stations = openStationMap();
        GoogleMap map = mapOf(stations);
        // Keyed by title, so two markers with the same title would merge into one entry; the size
        // check after the restart catches duplicates instead.
        Map<String, Integer> icons = new HashMap<>();
        for (Marker m : map.getMarkers()) {
            icons.put(m.getTitle(), m.getIcon().getResourceId());
        }
        Map<String, Integer> expected = new HashMap<>();
        // A station with a bike shows the bike's name before the station's name; Café
        // Chlodwigplatz has none and gets the empty icon.
        expected.put("Anna: Radstation Hauptbahnhof", R.drawable.annotation_bike_station_full);
        expected.put("Bernd: Fahrradbüro Altstadt", R.drawable.annotation_adfc_station_full);
        expected.put("Café Chlodwigplatz", R.drawable.annotation_bike_station_empty);
        assertEquals(expected, icons);

        map.performInfoWindowClick(markerOf(map, "Anna"));
        // The info window's views flatten to title and address joined by "/".
        assertEquals("Anna: Radstation Hauptbahnhof/Breslauer Platz 1, Köln", texts(map.getInfoWindowView()));
        Intent detail = shadowOf(stations).getNextStartedActivity();
        assertEquals(PartnerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Radstation Hauptbahnhof", detail.getStringExtra(stations.getString(R.string.partner_name)));

        // Back from the details, the map shown again holds each station once.
        stationsController.pause().stop().restart().start().resume();
        // The restart posts work to the main looper; idling runs it before the markers are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Three, not six: markers placed again after the restart must replace the old ones, not
        // add to them.
        assertEquals(3, map.getMarkers().size());
    }

    /** Gives the device a location fix, or switches location off when lat is null. */
    private static void setLocation(Double lat, Double lng) {
        // The shadow of the real system location service, which the activity reads through
        // getSystemService.
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // The permission is granted even when location is switched off, so the tests cover
        // location being off, not a missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lm.setLocationEnabled(lat != null);
        // The location switch and the GPS provider change together, so a fix exists exactly when
        // location is on.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, lat != null);
        if (lat != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
            lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
    }

    @Test
    public void locationButtonsCenterOnMeAndOnTheClosestStationWithABike() throws Exception {
        // Standing at the station without a bike, the closest one with a bike is the club office.
        setLocation(50.9222, 6.9575);
        StationActivity stations = openStationMap();
        GoogleMap map = mapOf(stations);

        // The first button centres the camera on the device's fix at zoom 15.
        stations.findViewById(R.id.fab_reserved_space).performClick();
        assertEquals(50.9222, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);

        stations.findViewById(R.id.fab_reserved_space2).performClick();
        // The second button frames the user and the closest station with a bike: latitude (50.9222
        // + 50.9394) / 2 = 50.9308 and longitude (6.9575 + 6.958) / 2 = 6.95775.
        assertEquals((50.9222 + 50.9394) / 2, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals((6.9575 + 6.958) / 2, map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void locationOffAsksToSwitchItOn() throws Exception {
        setLocation(null, null);
        StationActivity stations = openStationMap();
        // With no fix, the nearest-station button cannot measure distances and asks instead.
        stations.findViewById(R.id.fab_reserved_space2).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(stations.getString(R.string.activate_location_dialog_content), dialog.getContentView().getText().toString());
        // The positive button leads to the system location settings and must also close the
        // dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(stations).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    /** The text shown in each row of a list: its text views joined with "/". */
    private static List<String> rows(ListView list) {
        // Each row is built with getView and no recycled view, so header rows are flattened as
        // well as station rows.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Flattens a view to text depth first: a TextView gives its text, a ViewGroup joins its
     * children's non-empty texts with "/", and any other view gives "".
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof test in the loop condition makes a view that is neither text nor group
        // yield "" without a cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            // The separator goes in only when text is already collected and the new part is
            // non-empty, so "Anna", "" and "Radstation" become "Anna/Radstation".
            sb.append(sb.length() > 0 && t.length() > 0 ? "/" : "").append(t);
        }
        return sb.toString();
    }

    @Test
    public void stationListShowsBikesThenGroupsAndOpensAStation() throws Exception {
        StationActivity stations = openStationMap();
        shadowOf(stations).clickMenuItem(R.id.action_list);
        // Switching to the list commits a fragment transaction; idling the looper lets it run
        // before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) stations.findViewById(R.id.list);
        // A header, then one row per station with a bike as bike/station, then each group followed
        // by its stations: eight rows in all.
        assertEquals(Arrays.asList(stations.getString(R.string.partners_with_bikes_header),
                "Anna/Radstation Hauptbahnhof", "Bernd/Fahrradbüro Altstadt",
                "Innenstadt", "Fahrradbüro Altstadt", "Radstation Hauptbahnhof",
                "Südstadt", "Café Chlodwigplatz"), rows(list));

        // Row 7 is the station without a bike; a station row opens the partner detail too.
        list.getAdapter().getView(7, null, list).performClick();
        Intent detail = shadowOf(stations).getNextStartedActivity();
        assertEquals(PartnerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Café Chlodwigplatz", detail.getStringExtra(stations.getString(R.string.partner_name)));
    }

    @Test
    public void stationListOpenedWhileTheMapLoadsListsEachStationOnce() throws Exception {
        Intent intent = pickDrawerEntry(startApp(), 1);
        final StationActivity stations;
        // The stand-in answers under its own lock: holding it keeps the map's request under way
        // while the list takes over the map's network fragment.
        synchronized (backend) {
            // Built without the shared controller, because this test never replays the lifecycle.
            stations = Robolectric.buildActivity(StationActivity.class, intent).setup().get();
            shadowOf(stations).clickMenuItem(R.id.action_list);
            shadowOf(Looper.getMainLooper()).idle();
        }
        final ListView list = (ListView) stations.findViewById(R.id.list);
        // Both requests answer the list.
        waitForAnswers();
        // Eight is the row count of the settled list; had both answers added their stations,
        // stations would be listed twice.
        assertEquals(8, list.getAdapter().getCount());
    }

    /** Installs an app that handles the action for the scheme, as the dialer or a mail app. */
    private static void installAppFor(String action, String scheme) {
        // A made-up handler activity whose package is named after the scheme, so the two installed
        // apps never clash.
        ComponentName app = new ComponentName("org.example." + scheme, "Handler");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity carry the default category, so the filter must
        // declare it to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The scheme makes the filter match tel: and mailto: URIs only.
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void stationDetailShowsContactsLogoAndAllocationsAndBooksABike() throws Exception {
        // Registered before the map opens, so the detail's dial and mail intents resolve to an
        // activity.
        installAppFor(Intent.ACTION_DIAL, "tel");
        installAppFor(Intent.ACTION_SENDTO, "mailto");
        StationActivity stations = openStationMap();
        GoogleMap map = mapOf(stations);
        map.performInfoWindowClick(markerOf(map, "Anna"));
        Intent intent = shadowOf(stations).getNextStartedActivity();
        String name = intent.getStringExtra(stations.getString(R.string.partner_name));
        assertEquals("Radstation Hauptbahnhof", name);

        final PartnerActivity detail = Robolectric.buildActivity(PartnerActivity.class, intent).setup().get();
        // The logo arrives as a decoded bitmap and the allocation rows are added later, each from
        // its own request; both must be there before the checks.
        waitUntil("the logo and the allocations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) detail.findViewById(R.id.partner_logo)).getDrawable() instanceof BitmapDrawable
                        && ((ViewGroup) detail.findViewById(R.id.allocations_layout)).getChildCount() > 0;
            }
        });
        assertEquals(name, texts(detail.findViewById(R.id.partner_name_text)));
        assertEquals("Breslauer Platz 1", texts(detail.findViewById(R.id.address_text)));
        assertEquals("50668 Köln", texts(detail.findViewById(R.id.postcode_text)));
        // The CRLF line ends come through from the data unchanged.
        assertEquals("Mo-Fr 07:00-20:00\r\nSa 09:00-16:00\r\n", texts(detail.findViewById(R.id.opening_hours_text)));
        assertEquals("Pick-up and return at the service desk.\r\n", texts(detail.findViewById(R.id.info_text)));

        detail.findViewById(R.id.phone_text).performClick();
        // Clicking the number fires an intent whose data is the number under the tel scheme.
        assertEquals("tel:+49 221 1234560", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.email_text).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("radstation@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ViewGroup allocations = (ViewGroup) detail.findViewById(R.id.allocations_layout);
        assertEquals(1, allocations.getChildCount());
        BikeAllocation alloc = ApplicationState.getAllocations().first();
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
        // The allocation row shows its start and end day in dd.MM.yyyy joined by " - ", then the
        // bike name in its own text view.
        assertEquals(day.format(alloc.getStartDate()) + " - " + day.format(alloc.getEndDate()) + "/Anna",
                texts(allocations.getChildAt(0)));

        // Booking starts MainActivity with an intent; building MainActivity from it must open the
        // calendar for that bike.
        allocations.getChildAt(0).findViewById(R.id.book_icon).performClick();
        Intent book = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), book.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, book).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final CalendarFragment calendar = (CalendarFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        final MaterialCalendarView days = (MaterialCalendarView) calendar.getView().findViewById(R.id.calendarView);
        // The allocation's first day is chosen once the bike's allocations arrive, and its month shown.
        final CalendarDay start = new CalendarDay(alloc.getStartDate());
        waitUntil("the bike's allocations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // CalendarDay compares by day, so only the date of the allocation's start must
                // match.
                return start.equals(days.getSelectedDate());
            }
        });
        assertEquals(View.VISIBLE, days.getVisibility());
        assertEquals("Anna", ((Spinner) calendar.getView().findViewById(R.id.spinner_bikes)).getSelectedItem().toString());
        // Month and year together check that the calendar moved to the allocation's month.
        assertEquals(start.getMonth(), days.getCurrentDate().getMonth());
        assertEquals(start.getYear(), days.getCurrentDate().getYear());
    }

    @Test
    public void detailOfAnUnknownPartnerRequestsNothing() throws Exception {
        // Loads the app state first, so the detail looks up the name among partners already known.
        startApp();
        Intent intent = new Intent().putExtra("partner_name", "Closed station");
        PartnerActivity detail = Robolectric.buildActivity(PartnerActivity.class, intent).setup().get();
        waitForAnswers();
        // The title still comes from the extra, while the fields stay empty because no partner
        // matched.
        assertEquals("Closed station", detail.getSupportActionBar().getTitle());
        assertEquals("", texts(detail.findViewById(R.id.partner_name_text)));
    }

    @Test
    public void partnerListShowsPartnersInOrderAndOpensOne() throws Exception {
        MainActivity main = startApp();
        // Entry 3 swaps content within MainActivity, so no activity is started and null comes
        // back.
        assertNull(pickDrawerEntry(main, 3));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup info = (ViewGroup) main.findViewById(R.id.infoList);
        String supporter = main.getString(R.string.info_supporter);
        // Rows are matched by their flattened text, and every row with the supporter text is
        // clicked.
        for (int i = 0; i < info.getChildCount(); i++) {
            if (supporter.equals(texts(info.getChildAt(i)))) {
                info.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        PartnerListActivity partners = Robolectric.buildActivity(PartnerListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = (ViewGroup) partners.findViewById(R.id.infoList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(texts(list.getChildAt(i)));
        }
        // Sorted by name, with the supporter that is not a station listed among the stations.
        assertEquals(Arrays.asList("Café Chlodwigplatz", "Fahrradbüro Altstadt", "Radstation Hauptbahnhof",
                "Rösterei am Rhein"), titles);

        // A supporter that is no station has no logo and no allocations: no error, no allocation header.
        list.getChildAt(3).performClick();
        intent = shadowOf(partners).getNextStartedActivity();
        final PartnerActivity detail = Robolectric.buildActivity(PartnerActivity.class, intent).setup().get();
        waitUntil("the detail's answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A hidden progress bar alone does not prove the allocations were fetched, so both
                // conditions must hold.
                return detail.findViewById(R.id.progressbar).getVisibility() == View.GONE
                        && ApplicationState.areAllocationsLoaded();
            }
        });
        // The assertions below test for absence, so late work gets time to post its result to the
        // looper before it is idled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rösterei am Rhein", texts(detail.findViewById(R.id.partner_name_text)));
        assertEquals("Rösterei am Rhein", detail.getSupportActionBar().getTitle());
        assertEquals(View.GONE, detail.findViewById(R.id.allocations_header).getVisibility());
        // No snackbar means the missing logo and allocations raised no error message.
        assertNull(SnackbarManager.getCurrentSnackbar());
    }
}

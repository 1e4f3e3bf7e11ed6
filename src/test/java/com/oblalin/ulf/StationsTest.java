package com.oblalin.ulf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.oblalin.ulf.info.partners.detail.PartnerActivity;
import com.oblalin.ulf.stations.StationActivity;
import com.oblalin.ulf.topNavigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8-11: the stations on the map, the station list, a station's details and the partner list.
 */
public class StationsTest extends AppTestBase {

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
        drawer.openDrawer(GravityCompat.START, false);
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        list.performItemClick(null, position, position);
        drawer.closeDrawer(GravityCompat.START, false);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the stations map from the drawer and waits until its markers are placed. */
    private StationActivity openStationMap() throws Exception {
        Intent intent = pickDrawerEntry(startApp(), 1);
        assertEquals(StationActivity.class.getName(), intent.getComponent().getClassName());
        StationActivity stations = Robolectric.buildActivity(StationActivity.class, intent).setup().get();
        final GoogleMap map = mapOf(stations);
        waitUntil("the markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !map.getMarkers().isEmpty();
            }
        });
        return stations;
    }

    private static GoogleMap mapOf(StationActivity stations) {
        return ((SupportMapFragment) stations.getSupportFragmentManager().findFragmentById(R.id.container)).getMap();
    }

    @Test
    public void mapShowsAMarkerPerStationAndOpensItsDetails() throws Exception {
        StationActivity stations = openStationMap();
        GoogleMap map = mapOf(stations);
        Map<String, Integer> icons = new HashMap<>();
        for (Marker m : map.getMarkers()) {
            icons.put(m.getTitle(), m.getIcon().getResourceId());
        }
        Map<String, Integer> expected = new HashMap<>();
        expected.put("Anna: Radstation Hauptbahnhof", R.drawable.annotation_bike_station_full);
        expected.put("Bernd: Fahrradbüro Altstadt", R.drawable.annotation_adfc_station_full);
        expected.put("Café Chlodwigplatz", R.drawable.annotation_bike_station_empty);
        assertEquals(expected, icons);

        Marker hbf = null;
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().startsWith("Anna")) {
                hbf = m;
            }
        }
        map.performInfoWindowClick(hbf);
        Intent detail = shadowOf(stations).getNextStartedActivity();
        assertEquals(PartnerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Radstation Hauptbahnhof", detail.getStringExtra(stations.getString(R.string.partner_name)));
    }

    /** Gives the device a location fix, or switches location off when fix is null. */
    private static void setLocation(Double lat, Double lng) {
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lm.setLocationEnabled(lat != null);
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

        stations.findViewById(R.id.fab_reserved_space).performClick();
        assertEquals(50.9222, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);

        stations.findViewById(R.id.fab_reserved_space2).performClick();
        assertEquals((50.9222 + 50.9394) / 2, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals((6.9575 + 6.958) / 2, map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void locationOffAsksToSwitchItOn() throws Exception {
        setLocation(null, null);
        StationActivity stations = openStationMap();
        stations.findViewById(R.id.fab_reserved_space2).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(stations.getString(R.string.activate_location_dialog_content), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(stations).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }
}

/*
 * Shows partner stations on a Google map, with one marker per partner whose icon depends on
 * whether a bike is allocated there today and on the partner's adfc office flag. Allocations come
 * from ApplicationState when already loaded; otherwise they are requested through a headless
 * network fragment, and the reply arrives in onActivityResult. placeStations builds MarkerOptions,
 * and they reach the map only once both m_mapReady and m_markersReady are true, so whichever of
 * placeStations or setUpMapIfNeeded runs second adds them. Tapping an info window opens
 * PartnerActivity through the Marker-to-Partner map. Two floating buttons centre on the user or
 * frame the user with the nearest station that has a bike.
 */
package com.oblalin.ulf.stations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quavera.frontend.ulf0main.Bike;
import com.quavera.frontend.ulf0main.BikeAllocation;
import com.quavera.frontend.ulf0main.Partner;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.info.partners.detail.PartnerActivity;
import com.oblalin.ulf.interfaces.OnInflateFloatingButton;
import com.oblalin.ulf.interfaces.OnMapMarkersLoaded;
import com.oblalin.ulf.utils.CalendarUtils;
import com.oblalin.ulf.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class MapFragment extends SupportMapFragment implements OnMapReadyCallback {

    public static String TAG = MapFragment.class.getSimpleName();
    private GoogleMap m_map;
    private Communication m_communication;
    private Location m_currentLocation;
    private ActionButton m_fabLocation;
    private ActionButton m_fabClosestStation;
    /**
     * Positions of stations that have a bike today, filled as a side effect of getMarkerAtPosition
     * and searched by getClosestLocationWithBike; onStart creates it, so it must run before
     * placeStations.
     */
    private ArrayList<LatLng> m_stationsWithBikes;
    private OnInflateFloatingButton m_callback;
    private OnMapMarkersLoaded m_mapCallback;
    /**
     * Together with m_markersReady, decides when markers are added: each side sets its own flag
     * and adds the markers only if the other flag is already set.
     */
    private boolean m_mapReady = false;
    private boolean m_markersReady = false;
    /**
     * Parallel to m_markOptPartner: the option at index i belongs to the partner stored under key
     * i.
     */
    private ArrayList<MarkerOptions> m_markers = new ArrayList<>();
    private HashMap<Integer, Partner> m_markOptPartner = new HashMap<>();
    /**
     * Keyed by the live Marker objects that addMarker returns, because click events hand back a
     * Marker and not its options; also the source of the zoom bounds.
     */
    private HashMap<Marker, Partner> m_markerPartner = new HashMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both interfaces are cast from the host activity, so a host missing either one fails here
        // with an explanatory ClassCastException.
        try {
            m_callback = (OnInflateFloatingButton) activity;
            m_mapCallback = (OnMapMarkersLoaded)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnInflateFloatingActionButton and OnMapLoaded");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests go through a StationNetworkFragment registered under a fixed tag, and results
        // come back to this fragment's onActivityResult.
        m_communication = new Communication(this) {
            public NetworkHeadlessFragment createNetworkFragment() {
                return new StationNetworkFragment();
            }

            public String getNetworkFragmentTag() {
                return "MapNetworkHeadlessFragment";
            }

            // Looks the fragment up by the same literal tag that getNetworkFragmentTag returns.
            public NetworkHeadlessFragment findNetworkFragmentByTag(String tag) {
                return (StationNetworkFragment) MapFragment.this.getActivity().getSupportFragmentManager().
                        findFragmentByTag("MapNetworkHeadlessFragment");
            }
        };
    }

    private MarkerOptions getMarkerAtPosition(LatLng pos, Partner partner, Bike bike,
                                              final MarkerType type) {

        int image;

        // Only the two with-bike types record their position for the closest-station search; both
        // empty types just pick an icon.
        if (type == MarkerType.WITH_BIKE) {
            image = R.drawable.annotation_bike_station_full;
            m_stationsWithBikes.add(pos);
        } else if (type == MarkerType.ADFC_WITH_BIKE){
            image = R.drawable.annotation_adfc_station_full;
            m_stationsWithBikes.add(pos);
        } else if (type == MarkerType.ADFC_WITHOUT_BIKE) {
            image = R.drawable.annotation_adfc_station_empty;
        } else {
            image = R.drawable.annotation_bike_station_empty;
        }

        // With a bike named "B" at partner "P" the title is "B: P"; without a bike it is just "P".
        String title = bike != null ? bike.getBikeName() + ": " +
                partner.getTitle() : partner.getTitle();

        return new MarkerOptions().title(title)
                .snippet(partner.getStreet() + " " + partner.getHouseNumber() + ", " + partner.getCity())
                .position(pos)
                .infoWindowAnchor(0.458f, 0f)
                .icon(BitmapDescriptorFactory.fromResource(image));
    }

    /**
     * Return a {@link GoogleMap.InfoWindowAdapter} to modify the appearance
     * of the Marker InfoWindow. In this case we return the color grey so the
     * background behind the InfoWindow can be non transparent.
     *
     * @param clicked if the {@link MarkerOptions} is clicked.
     */
    private GoogleMap.InfoWindowAdapter getInfoWindowAdapter(final boolean clicked) {

        // Returning null from getInfoWindow keeps the map's default frame and makes it call
        // getInfoContents for the inner view.
        return new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                String title = marker.getTitle();
                String snippet = marker.getSnippet();
                View v = getActivity().getLayoutInflater().inflate(R.layout
                        .include_custom_info_content, null);
                TextView tv_title = (TextView) v.findViewById(R.id.infowindow_title);
                TextView tv_snippet = (TextView) v.findViewById(R.id.infowindow_snippet);
                tv_title.setText(title);
                tv_snippet.setText(snippet);

                // The clicked variant paints the inflated content grey so the window shown after a
                // tap has an opaque background.
                if(clicked) {
                    v.setBackgroundColor(getResources().getColor(R.color.cpb_grey));
                }

                return v;
            }
        };
    }

    /**
     * Takes the supplied map, as the synchronous lookup in setUpMapIfNeeded may have found none.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        m_map = googleMap;
        m_mapReady = true;

        //cleanup
        googleMap.clear();

        //disable some map default settings
        m_map.getUiSettings().setMyLocationButtonEnabled(false);
        m_map.getUiSettings().setMapToolbarEnabled(false);
        m_map.getUiSettings().setCompassEnabled(false);

        // The my-location layer is switched on only once the map has finished loading.
        m_map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                m_map.setMyLocationEnabled(true);
            }
        });

        GoogleMap.OnInfoWindowClickListener listener = getInfoWindowClickListener(
                getActivity().getBaseContext());

        m_map.setOnInfoWindowClickListener(listener);

        m_map.setInfoWindowAdapter(getInfoWindowAdapter(false));

        // Uses cached allocations when present and otherwise fetches them; the host is told the
        // markers request succeeded before the cached set is placed.
        if (!ApplicationState.areAllocationsLoaded()) {
            sendRequestBikeAllocations();
        } else {

            m_mapCallback.mapMarkersRequestDone(true);
            placeStations(ApplicationState.getAllocations());
        }
    }

    private GoogleMap.OnInfoWindowClickListener getInfoWindowClickListener(
            final Context ctx) {

        return new GoogleMap.OnInfoWindowClickListener() {
            public void onInfoWindowClick(Marker marker) {

                // Swapping in the clicked adapter and calling showInfoWindow again redraws the
                // tapped window with the grey background before the partner screen opens.
                m_map.setInfoWindowAdapter(getInfoWindowAdapter(true));

                marker.showInfoWindow();

                // The partner is found by the tapped Marker, and its title is passed to
                // PartnerActivity under the key from the partner_name string resource.
                Partner p = m_markerPartner.get(marker);
                Intent intent = new Intent(ctx, PartnerActivity.class);
                String title = p.getTitle();
                intent.putExtra(getString(R.string.partner_name), title);
                startActivity(intent);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without usable Play services the map is never set up; the host gets a failed markers
        // result and an error dialog is shown instead.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if (resultCode == ConnectionResult.SUCCESS) {
            // The synchronous lookup may fill m_map at once; getMapAsync is still called on every
            // resume, so onMapReady clears and rebuilds the markers each time.
            setUpMapIfNeeded();

            if (m_map != null) {
                m_map.setMyLocationEnabled(true);
            }

            getMapAsync(this);
        } else {
            m_mapCallback.mapMarkersRequestDone(false);
            Utils.showMaterialDialogHandleGooglePlayError(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving the camera target and zoom makes zoomToSeeAllMarkers restore this view next time
        // instead of fitting all markers.
        if (m_map != null) {
            m_map.setMyLocationEnabled(false);
            CameraPosition camPos = m_map.getCameraPosition();
            ApplicationState.setLastLatLng(camPos.target);
            ApplicationState.setLastZoom(camPos.zoom);
        }
    }

    private void setUpMapIfNeeded() {

        if (m_map == null) {
            // Reads the map from the fragment held in R.id.container; if getMap gives null, setup
            // waits for onMapReady.
            SupportMapFragment mapFrag = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
            m_map = mapFrag.getMap();

            if (m_map != null) {
                m_mapReady = true;
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        if (m_markersReady) {
            addMarkersAndZoomToSeeAll();
        }
    }

    private void addMarkersAndZoomToSeeAll() {

        // The loop index doubles as the key into m_markOptPartner, which is how each new Marker is
        // tied to its partner.
        for (int i = 0; i < m_markers.size(); i++) {
            MarkerOptions markerOpt = m_markers.get(i);
            Marker marker = m_map.addMarker(markerOpt);
            m_markerPartner.put(marker, m_markOptPartner.get(i));
        }

        zoomToSeeAllMarkers();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Both buttons are created once per fragment instance from the same stub and inflated ids,
        // differing only in their reserved-space id.
        if (m_fabLocation == null) {
            m_fabLocation = getFloatingButtonWithIds(R.id.stub_import, R.id.floating_button,
                    R.id.fab_reserved_space);
            m_fabLocation = Utils.setFloatingButtonStyle(getActivity(), m_fabLocation,
                    R.drawable.gps_fixed_grey, getLocationButtonListener());
            m_fabLocation.setButtonColor(getResources().getColor(R.color.cpb_white));
        }

        if (m_fabClosestStation == null) {

            m_fabClosestStation = getFloatingButtonWithIds(R.id.stub_import, R.id.floating_button,
                    R.id.fab_reserved_space2);

            m_fabClosestStation = Utils.setFloatingButtonStyle(
                    getActivity().getBaseContext(), m_fabClosestStation,
                    R.drawable.ic_map_marker_radius_white, getClosestStationButtonListener());
        }

        // Recreated on every start; getMarkerAtPosition fills it while markers are built.
        m_stationsWithBikes = new ArrayList<LatLng>();
    }

    private void goToLocation() {

        m_currentLocation = m_map.getMyLocation();

        // The location is null until the map has a fix, and the layer can be off between onPause
        // and the next load, so either case only shows a toast.
        if (m_currentLocation == null || !m_map.isMyLocationEnabled()) {

            Toast.makeText(getActivity().getBaseContext(), getString(R.string.location_not_available),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        LatLng coord = new LatLng(m_currentLocation.getLatitude(),
                m_currentLocation.getLongitude());
        // Animates to zoom level 15 on the user; when the animation ends, the callback turns the
        // button blue and starts watching for the camera to move away.
        m_map.animateCamera(CameraUpdateFactory.newLatLngZoom(coord, 15), getGoToLocationCallback());

    }

    private void show2PointsOnMap(LatLng point1, LatLng point2) {

       // getClosestLocationWithBike never returns null, but the guard keeps any null point out of
       // the bounds builder.
       if (point1 == null || point2 == null) {
           return;
       }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(point1);
        builder.include(point2);
        LatLngBounds bounds = builder.build();
        // 50 dp of padding is converted to pixels for the current screen density, so both points
        // stay clear of the map edges.
        int padding = Utils.dpToPx(getActivity().getBaseContext(), 50);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        m_map.animateCamera(cu);
    }

    private void sendRequestBikeAllocations() {

        // No payload is needed; the reply comes back to onActivityResult with this same request
        // code.
        m_communication.sendRequestWithCode(StationNetworkFragment.TYPE_GET_ALL_ALLOCATIONS, null);
    }

    @Override
    public void onActivityResult(int requestCode, int response, Intent data) {

        if (requestCode == StationNetworkFragment.TYPE_GET_ALL_ALLOCATIONS) {

            // On success the allocations arrive as a serialized TreeSet extra under the
            // get_allocations_map string key.
            if (response == StationNetworkFragment.ALLOCATIONS_LOADED) {
                m_mapCallback.mapMarkersRequestDone(true);
                placeStations((TreeSet<BikeAllocation>) data.getSerializableExtra
                        (getString(R.string.get_allocations_map)));

            } else if (response == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {

               // A rejected token gets a toast about outdated configuration and no retry action.
               m_mapCallback.mapMarkersRequestDone(false);
               Utils.showToastConfigurationIsNotUpdated(getActivity());

            } else {

                m_mapCallback.mapMarkersRequestDone(false);
                if (response == NetworkHeadlessFragment.NETWORK_ERROR) {

                    Utils.showSnackbar(getString(R.string.network_error),
                            getString(R.string.retry_action_error),
                            getActivity(), clickSnackBarAction());

                } else if (response != NetworkHeadlessFragment.NON_ADDED_FRAGMENT_HANDLED) {

                    Utils.showSnackbar(getString(R.string.unknown_message_error),
                            getString(R.string.retry_action_error),
                            getActivity(), clickSnackBarAction());
                }
            }
        }
    }

    public ActionClickListener clickSnackBarAction() {

        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                // Retry simply repeats the same allocations request, so the result again goes
                // through onActivityResult.
                sendRequestBikeAllocations();
            }
        };
    }

    private void placeStations(TreeSet<BikeAllocation> allocations) {
        // Built anew on each call, so a map shown again holds each station once.
        m_markers.clear();
        m_markOptPartner.clear();
        m_markerPartner.clear();

        // Only the date part of the current time is used, so allocations are matched against today
        // rather than the current moment.
        Calendar cal = CalendarUtils.getDatePart(Calendar.getInstance().getTime());
        Date today = cal.getTime();

        // Each partner maps to its bike for today; getMarkerType treats a null bike as an empty
        // station.
        HashMap<Partner, Bike> partnerBike = Utils.getPartnerBikeHashMap(allocations, today);

        // With nothing to show, an error snackbar with retry appears, and m_markersReady stays
        // unchanged, so setUpMap adds nothing new.
        if (partnerBike == null || partnerBike.size() == 0) {

            Utils.showSnackbar(getString(R.string.unknown_message_error),
                    getString(R.string.retry_action_error),
                    getActivity(), clickSnackBarAction());

            return;
        }

        for (Map.Entry<Partner, Bike> pair : partnerBike.entrySet()) {

            Partner partn = pair.getKey();
            Bike bike = pair.getValue();

            LatLng coord = new LatLng(partn.getLocationLatitude(), partn.getLocationLongitude());
            MarkerType marker = getMarkerType(partnerBike, partn);
            m_markers.add(getMarkerAtPosition(coord, partn, bike, marker));
            // The index of the option just appended, so addMarkersAndZoomToSeeAll can link the
            // resulting Marker back to this partner.
            m_markOptPartner.put(m_markers.size()-1, partn);
        }

        m_markersReady = true;
        // If the map is not ready yet, setUpMapIfNeeded or onMapReady will add the markers later.
        if (m_mapReady) {
            addMarkersAndZoomToSeeAll();
        }
    }

    private MarkerType getMarkerType(HashMap<Partner, Bike> partnerBike, Partner partn) {

        // A non-null bike with adfc office 0 gives WITH_BIKE, and a null bike with any nonzero
        // adfc office gives ADFC_WITHOUT_BIKE.
        return partnerBike.get(partn) != null ?
                partn.getAdfcOffice() == 0 ? MarkerType.WITH_BIKE : MarkerType.ADFC_WITH_BIKE :
                partn.getAdfcOffice() == 0 ? MarkerType.WITHOUT_BIKE : MarkerType.ADFC_WITHOUT_BIKE;
    }

    private View.OnClickListener getClosestStationButtonListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With location services off, the dialog offers to open the system location
                // settings instead of searching.
                if (!Utils.isLocationEnabled(getActivity())) {

                    Utils.showMaterialDialogWithoutTitle(getString(R.string.activate_location_dialog_content),
                            getString(R.string.activate_location_dialog_ok_button),
                            getString(R.string.activate_location_dialog_cancel_button),
                            getActivity(), getEnableLocationDialogCallback());

                } else {

                    if (m_map != null) {
                        Location loc = m_map.getMyLocation();

                        if (loc == null) {
                            Toast.makeText(getActivity().getBaseContext(),
                                    getString(R.string.location_not_available),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            LatLng myPos = new LatLng(loc.getLatitude(), loc.getLongitude());
                            // Frames the user's position together with the nearest station that
                            // has a bike.
                            show2PointsOnMap(getClosestLocationWithBike(), myPos);
                        }
                    } else {
                        Toast.makeText(getActivity().getBaseContext(),
                                getString(R.string.location_not_available),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    private void zoomToSeeAllMarkers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // The bounds cover every Marker currently on the map.
        for (Marker marker : m_markerPartner.keySet()) {
            builder.include(marker.getPosition());
        }

        final LatLngBounds bounds = builder.build();
        int padding = Utils.dpToPx(getActivity().getBaseContext(), 75);
        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        // Bounds-based camera updates need a laid-out map, so the first-time fit waits for
        // onMapLoaded; a saved view from onPause is applied immediately instead.
        if (!ApplicationState.isLastLngSet()) {
            m_map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    m_map.animateCamera(cu);
                }
            });
        } else {
            m_map.moveCamera(CameraUpdateFactory.newLatLngZoom
                    (ApplicationState.getLastLatLng(), ApplicationState.getLastZoom()));
        }
    }

    private LatLng getClosestLocationWithBike() {

        // Scans all stations with bikes linearly; result[0] of Location.distanceBetween is the
        // distance in metres.
        m_currentLocation = m_map.getMyLocation();

        double myLat = m_currentLocation.getLatitude();
        double myLng = m_currentLocation.getLongitude();
        float[] result = new float[3];

        boolean first = true;
        // With no stations with bikes, the user's own position is returned and the framing covers
        // a single point.
        LatLng closest = new LatLng(myLat, myLng);
        float minDist = 0f;

        for (LatLng coord : m_stationsWithBikes) {

            Location.distanceBetween(myLat, myLng, coord.latitude, coord.longitude, result);

            // Stations at 300 m and then 120 m: the first sets minDist to 300, the second is
            // smaller and replaces it, so the 120 m station is returned.
            if (first) {

                minDist = result[0];
                //create copy
                closest = new LatLng(coord.latitude, coord.longitude);
                first = false;
            } else {

                if (result[0] < minDist) {
                    minDist = result[0];
                    //create copy
                    closest = new LatLng(coord.latitude, coord.longitude);
                }
            }
        }

        return closest;
    }

    private View.OnClickListener getLocationButtonListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isLocationEnabled(getActivity())) {
                    goToLocation();
                } else {
                    Utils.showMaterialDialogWithoutTitle(getString(R.string.activate_location_dialog_content),
                            getString(R.string.activate_location_dialog_ok_button),
                            getString(R.string.activate_location_dialog_cancel_button),
                            getActivity(), getEnableLocationDialogCallback());
                }
            }
        };
    }

    public MaterialDialog.ButtonCallback getEnableLocationDialogCallback() {

        return new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Opens the system location settings; the user must return and tap again once
                // location is on.
                Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(viewIntent);

                dialog.dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }
        };
    }

    private ActionButton getFloatingButtonWithIds(int stubId, int inflatedId, int buttonId) {

        // Button creation is delegated to the host activity, which owns the stub layout.
        return m_callback.getActivityFloatingButtonWithIds(stubId, inflatedId, buttonId);
    }

    public GoogleMap.CancelableCallback getGoToLocationCallback() {

        return new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // The blue icon marks that the camera is centred on the user; the listener below
                // turns it grey again.
                m_fabLocation.setImageResource(R.drawable.gps_fixed_blue);

                m_map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    // Tolerance in degrees on each axis: with a fix at latitude 52.0, a camera
                    // target of 52.00006 lies past 52.00005, so the button resets.
                    final double LOCATION_ROUNDING_VALUE = 0.00005;

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                        //add little tolerance thresholds
                        if (m_currentLocation.getLatitude() + LOCATION_ROUNDING_VALUE < cameraPosition.target.latitude ||
                                m_currentLocation.getLatitude() - LOCATION_ROUNDING_VALUE > cameraPosition.target.latitude ||
                                m_currentLocation.getLongitude() + LOCATION_ROUNDING_VALUE < cameraPosition.target.longitude ||
                                m_currentLocation.getLongitude() - LOCATION_ROUNDING_VALUE > cameraPosition.target.longitude) {

                            // The listener removes itself after the first move away, so it fires
                            // only once per go-to-location.
                            m_map.setOnCameraChangeListener(null);
                            m_fabLocation.setImageResource(R.drawable.gps_fixed_grey);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        };
    }
}

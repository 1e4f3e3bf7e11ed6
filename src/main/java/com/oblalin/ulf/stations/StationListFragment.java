package com.oblalin.ulf.stations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavera.frontend.ulf0main.Bike;
import com.quavera.frontend.ulf0main.LocalGroup;
import com.quavera.frontend.ulf0main.Partner;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.stations.stationlistitem.HeaderListItem;
import com.oblalin.ulf.stations.stationlistitem.OnlyStationItem;
import com.oblalin.ulf.stations.stationlistitem.StationWithBikeListItem;
import com.oblalin.ulf.utils.CalendarUtils;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.comparators.BikeNameAlphabeticalComparator;
import com.oblalin.ulf.utils.comparators.LocalGroupAlphabeticalComparator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class StationListFragment extends Fragment {
    /**
     * StationActivity compares its intent extra against this value to open the list instead of the
     * map.
     */
    public static String TAG = "StationsListFragment";

    private View m_rootView;
    private Communication m_communication;
    private StationListAdapter m_adapter;
    private ListView m_lgListView;
    private ProgressWheel m_progressWheel;

    // partners with their allocated bike
    private HashMap<Partner, Bike> m_partnerBike = new HashMap<>();
    // treeset we want to sort after names of LocalGroups
    private TreeSet<LocalGroup> m_lgTreeSet = new TreeSet<>(new LocalGroupAlphabeticalComparator());
    // list of LG's with their partners
    private HashMap<LocalGroup, ArrayList<Partner>> m_lgMap = new HashMap<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // we create a new instance of Communication interface for requesting Partner's from server
        m_communication = new Communication(this) {

            @Override
            public NetworkHeadlessFragment createNetworkFragment() {
                return new StationNetworkFragment();
            }

            @Override
            public String getNetworkFragmentTag() {
                // Both the leftover lookup in onCreate and the Communication rely on this tag.
                return "MapNetworkHeadlessFragment";
            }

            @Override
            public NetworkHeadlessFragment findNetworkFragmentByTag(String tag) {
                // A fragment found under this tag that is not a StationNetworkFragment throws
                // ClassCastException here.
                return (StationNetworkFragment) StationListFragment.this.getActivity().getSupportFragmentManager()
                        .findFragmentByTag(tag);
            }
        };

        // destroy a network fragment left over from an earlier instance
        Fragment frag = m_communication.findNetworkFragmentByTag(m_communication.getNetworkFragmentTag());
        if (frag != null)
            frag.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_rootView = inflater.inflate(R.layout.fragment_station_list, container, false);
        m_lgListView = (ListView) m_rootView.findViewById(R.id.list);
        m_progressWheel = (ProgressWheel) m_rootView.findViewById(R.id.progressbar);

        m_adapter = new StationListAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());

        // The server is only called when one of the four data sets is missing; otherwise the list
        // is built from cached state.
        if (ApplicationState.areAllocationsLoaded() && ApplicationState.areBikesLoaded() &&
                ApplicationState.arePartnerLoaded() && ApplicationState.areLocalGroupsLoaded())
            populateAdapter();
        else
            sendRequestBikeAllocations();

        return m_rootView;
    }

    /**
     * Helper method populating lisview with content
     */
    private void populateAdapter() {
        // Rebuilt, not appended to: a network fragment left by the map may answer this list twice.
        m_adapter.clear();
        populateAllocationsSection();

        associatePartnersWithLocalGroups();
        populateLocalGroupsSection();

        m_lgListView.setAdapter(m_adapter);
    }

    /**
     * Helper method where we create association of LocalGroup's with belonging Partners, each LocalGroup in the map
     * will hold a ArrayList of Partners belonging to it
     */
    private void associatePartnersWithLocalGroups() {
        ArrayList<Partner> pList;
        for (Partner p : ApplicationState.getPartners()) {
            // Only partners whose station value is 1 are listed; each is grouped by the first href
            // under "localGroupId".
            if (p.getStation() == 1) {
                LocalGroup lg = ApplicationState.getLocalGroupWithHref(p.getRefModelHrefsForName("localGroupId").get(0));
                // An existing group gets the partner appended once; a repeated partner is not
                // added twice.
                if (m_lgMap.containsKey(lg) && !m_lgMap.get(lg).contains(p))
                    m_lgMap.get(lg).add(p);
                
                else if (!m_lgTreeSet.contains(lg)) {
                    pList = new ArrayList<>();
                    m_lgTreeSet.add(lg);

                    pList.add(p);
                    m_lgMap.put(lg, pList);
                }
            }
        }
    }

    /**
     * Helper method to populate first section of listview where we have partners with allocated bikes
     */
    private void populateAllocationsSection() {
        // Time of day is dropped, so allocations are matched against today's date only.
        Calendar cal = CalendarUtils.getDatePart(Calendar.getInstance().getTime());
        Date today = cal.getTime();

        m_partnerBike = Utils.getPartnerBikeHashMap(ApplicationState.getAllocations(), today);

        // A null map shows the error snackbar, whose action requests the data again; the bike
        // section is then left out entirely.
        if (m_partnerBike == null) {
            Utils.showSnackbar(getString(R.string.unknown_message_error), getString(R.string.retry_action_error),
                    getActivity(), clickSnackBarAction());
        }
        else {
            // we add to our adapter header Partners with Bikes and later on use values sorted in the TreeMap
            m_adapter.addItem(new HeaderListItem(getString(R.string.partners_with_bikes_header)));

            // Bikes are sorted by name. Bikes whose names compare equal share one key, and the
            // last one put wins.
            TreeMap<Bike, Partner> bikePartner = new TreeMap<>(new BikeNameAlphabeticalComparator());

            for (Map.Entry<Partner, Bike> entry : m_partnerBike.entrySet()) {
                // Entries with a null partner or bike are skipped.
                if (entry.getKey() != null && entry.getValue() != null)
                    bikePartner.put(entry.getValue(), entry.getKey());
            }

            Iterator<Map.Entry<Bike, Partner>> it = bikePartner.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Bike, Partner> pair = it.next();
                Bike bike = pair.getKey();
                Partner p = pair.getValue();
                if (m_partnerBike.get(p) != null)
                    m_adapter.addItem(new StationWithBikeListItem(bike.getBikeName(), p.getTitle()));
            }
        }
    }

    /**
     * Helper method to populate section two of the listview where all the LockStation are being displayed
     */
    private void populateLocalGroupsSection() {
        Iterator<LocalGroup> itr = m_lgTreeSet.iterator();

        while(itr.hasNext()){
            LocalGroup lg = itr.next();
            // A null group ends the loop before m_lgMap.get is reached, so no later groups are
            // listed.
            if (lg == null) {
                Utils.showSnackbar(getString(R.string.unknown_message_error), getString(R.string.retry_action_error),
                        getActivity(), clickSnackBarAction());
                break;
            } else {
                m_adapter.addItem(new HeaderListItem(lg.getTitle()));
            }

            // Partners appear in the order they were found in ApplicationState.getPartners().
            for (Partner p : m_lgMap.get(lg))
                m_adapter.addItem(new OnlyStationItem(p.getTitle()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hidden first, so the list is visible again on success as well as failure.
        hideProgressBar();
        // 60 is the request code sent by sendRequestBikeAllocations.
        if (requestCode == StationNetworkFragment.TYPE_GET_ALL_ALLOCATIONS) {
            // Result codes: 0 builds the list, -20 shows a toast, -1 shows the network snackbar,
            // -14 shows nothing, and any other code shows the generic error snackbar with retry.
            if (resultCode == StationNetworkFragment.ALLOCATIONS_LOADED) // all required partners have been loaded and saved
                populateAdapter();
            else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN)
                Utils.showToastConfigurationIsNotUpdated(getActivity());
            else if (resultCode == NetworkHeadlessFragment.NETWORK_ERROR)
                Utils.showSnackbar(getString(R.string.network_error), getString(R.string.retry_action_error),
                        getActivity(), clickSnackBarAction());
            // allocations are nt loaded, we ask again for them on button click
            else if (resultCode != NetworkHeadlessFragment.NON_ADDED_FRAGMENT_HANDLED)
                Utils.showSnackbar(getString(R.string.unknown_message_error), getString(R.string.retry_action_error),
                        getActivity(), clickSnackBarAction());
        }
    }

    /**
     * Helper method creating ActionClickListener for the unique snackbar
     */
    public ActionClickListener clickSnackBarAction() {
        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                // Retrying sends the same request with code 60, so the outcome comes back through
                // onActivityResult.
                sendRequestBikeAllocations();
            }
        };
    }

    /**
     * Helper method to show progressbar in the fragment's center
     */
    public void showProgressBar() {
        // The list is hidden while loading and only reappears through hideProgressBar.
        m_lgListView.setVisibility(View.GONE);
        m_progressWheel.setVisibility(View.VISIBLE);
    }

    /**
     * Helper method to hide progressbar in the fragment's center and load in the list view instead
     */
    public void hideProgressBar() {
        m_progressWheel.setVisibility(View.GONE);
        m_lgListView.setVisibility(View.VISIBLE);
    }

    /**
     * Helper method to create a async request to the server to get corresponding Partners,Bikes LocalGroups
     */
    private void sendRequestBikeAllocations() {
        showProgressBar();
        // The null argument means the request carries no extra data.
        m_communication.sendRequestWithCode(StationNetworkFragment.TYPE_GET_ALL_ALLOCATIONS, null);
    }
}

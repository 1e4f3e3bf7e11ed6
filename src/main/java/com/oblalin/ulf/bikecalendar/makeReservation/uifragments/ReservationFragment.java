/*
 * Base form for making a reservation: it shows the selected date, the station name and a duration
 * spinner, and subclasses add their own fields. The arguments bundle supplies the start date, the
 * maximum number of days and an optional station name, and the activity sets the bike. The reserve
 * menu item calls the subclass's sendSaveRequest. That request goes through a Communication object
 * bound to a MakeReservationNetworkFragment. The result returns in onActivityResult, which either
 * finishes the activity or shows an error, mostly with a retry action.
 */
package com.oblalin.ulf.bikecalendar.makeReservation.uifragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavera.frontend.ulf0main.Bike;
import com.oblalin.ulf.R;
import com.oblalin.ulf.bikecalendar.makeReservation.interfaces.LayoutEligible;
import com.oblalin.ulf.bikecalendar.makeReservation.networkfragments.MakeReservationNetworkFragment;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.utils.Utils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the base functionality of all type of reservations
 */
public abstract class ReservationFragment extends Fragment implements LayoutEligible {

    public static final int BOOK = 1;

    private TextView m_dateText;
    private TextView m_station;
    private Spinner m_spinner;
    private Date m_resvDate;
    private Bike m_currentBike;
    private String m_stationName;
    private String[] m_items;

    private LinearLayout m_inputLayout;
    private ProgressWheel m_progress;
    private View m_rootView;

    /**
     * Result of a save that went through. It is set both on direct success and when the save
     * finished while the form was detached, so onResume can still finish the activity with it.
     */
    private Intent m_data;
    private Communication m_communication;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The activity sets the bike only on a new fragment; a restored one takes it from its state.
        if (savedInstanceState != null) {
            m_currentBike = (Bike) savedInstanceState.getSerializable(getString(R.string.bike_reservation));
        }

        // The overrides tell Communication how to create the network fragment and how to find an
        // existing one by MakeReservationNetworkFragment.TAG in the activity's support fragment
        // manager.
        m_communication = new Communication(this) {

            @Override
            public NetworkHeadlessFragment createNetworkFragment() {
                return new MakeReservationNetworkFragment();
            }

            @Override
            public String getNetworkFragmentTag() {
                return MakeReservationNetworkFragment.TAG;
            }

            @Override
            public NetworkHeadlessFragment findNetworkFragmentByTag(String tag) {
                return (MakeReservationNetworkFragment) ReservationFragment.this.getActivity()
                        .getSupportFragmentManager().findFragmentByTag(MakeReservationNetworkFragment.TAG);
            }

        };
    }

    @Override
    public void onResume() {

        super.onResume();

        // Every resume puts the form back into input mode. If a save already finished (m_data is
        // set), the activity is finished with the result right away.
        makeProgressBarVisible(false);

        if (m_data != null) {
            showSuccessfulToast();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        m_rootView = inflater.inflate(getFragmentLayout(),
                container, false);

        m_spinner = (Spinner) m_rootView.findViewById(R.id.spinner);
        m_station = (TextView) m_rootView.findViewById(R.id.station);
        m_dateText = (TextView) m_rootView.findViewById(R.id.date);
        m_inputLayout = (LinearLayout) m_rootView.findViewById(R.id.input_layout);
        m_progress = (ProgressWheel) m_rootView.findViewById(R.id.progressbar);

        // Stays 0 when no arguments came, which leaves the duration spinner empty.
        int maxDays = 0;

        Bundle params = this.getArguments();

        if (params != null) {

            // Bundle.getInt yields 0 when the key is missing.
            maxDays = params.getInt(getString(R.string.max_days_available));

            m_resvDate = (Date) params.getSerializable(getString(R.string.selected_date));

            // Without a station argument, the hint text is shown in place of a station name.
            if (params.containsKey(getString(R.string.allocation_reserved_bike))) {
                m_stationName = params.getString(getString(R.string.allocation_reserved_bike));
            } else {
                m_stationName = getString(R.string.no_allocation_hint);
            }

            // Formats as a two-digit day, a short month name and a four-digit year in the default
            // locale.
            final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

            final String date;

            if (m_resvDate != null) {
                date = sdf.format(m_resvDate);
            } else {
                // Without a selected date, the literal text "null" is shown.
                date = "null";
            }
            // A NullPointerException here means the layout has no R.id.date view. It is rethrown
            // with a message naming the include the layout needs.
            try {
                m_dateText.setText(date);
            } catch (NullPointerException e) {
                throw new NullPointerException("The fragment's layout must contain include_date_reservation.xml");
            }

        } else {
            Log.e(this.getClass().getName(), "No params passed to the activity and they were expected");
        }

        initSpinnerItems(maxDays);

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item_in_reservation, getSpinnerItems());

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The same check for the spinner: a missing R.id.spinner view is reported with the
        // required include's name.
        try {
            m_spinner.setAdapter(dataAdapter);
        } catch (NullPointerException e) {
            throw new NullPointerException("The fragment's layout must contain include_duration_spinner.xml");
        }

        m_station.setText(m_stationName);

        // Makes the fragment contribute the reserve item through onCreateOptionsMenu.
        setHasOptionsMenu(true);

        return m_rootView;
    }

    protected View getRootView() {
        return m_rootView;
    }

    /**
     * Label i is the plural string for i + 1 days. For example, maxDays 3 gives labels for 1, 2
     * and 3 days, so a selected position is always one less than its day count.
     */
    protected void initSpinnerItems(int maxDays) {
        m_items = new String[maxDays];
        for (int i = 0; i < maxDays; ++i) {
            m_items[i] = getResources().getQuantityString(R.plurals.days, i + 1, i + 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the bike so onCreate can restore it, because the activity sets the bike only on a
        // newly created fragment.
        outState.putSerializable(getString(R.string.bike_reservation), m_currentBike);
    }

    public void setCurrentBike(Bike b) {
        m_currentBike = b;
    }

    protected Bike getCurrentBike() {
        return m_currentBike;
    }

    protected String[] getSpinnerItems() {
        // Returns a copy, so changes by the caller do not reach the stored labels.
        return m_items.clone();
    }

    protected Date getStartDate() {
        // Returns a copy, so a caller that changes the date leaves the stored start date
        // untouched.
        return (Date) m_resvDate.clone();
    }

    protected String getStationName() {
        return m_stationName;
    }

    /**
     * The end date is the start date plus the spinner position in days. Position 0 (1 day) ends on
     * the start date, and position 2 (3 days) ends two days after it.
     */
    protected Date getEndDate() {
        int duration = m_spinner.getSelectedItemPosition();
        Calendar cal = Calendar.getInstance();
        cal.setTime(m_resvDate);
        cal.add(Calendar.DATE, duration);
        return (Date) cal.getTime().clone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only save results are handled. Every branch except a direct success first puts the form
        // back into input mode.
        if (requestCode == MakeReservationNetworkFragment.TYPE_SAVE_RESERVATIONS) {
            if (resultCode == MakeReservationNetworkFragment.RESERVATIONS_SAVED) {
                m_data = data;
                showSuccessfulToast();
            } else if (resultCode == NetworkHeadlessFragment.NON_ACTIVE_USER) {
                makeProgressBarVisible(false);
                // This branch writes into data, so it needs a non-null Intent. The flag tells the
                // calling activity why the dialog closed with RESULT_CANCELED.
                data.putExtra(getString(R.string.non_active_user_flag), true);
                getActivity().setResult(Activity.RESULT_CANCELED, data);
                getActivity().finish();
            } else if (resultCode == NetworkHeadlessFragment.RESERVATION_CONFLICT) {
                makeProgressBarVisible(false);
                // The conflict flag plays the same role: the caller learns that an overlapping
                // reservation cancelled the dialog.
                data.putExtra(getString(R.string.reservation_conflict), true);
                getActivity().setResult(Activity.RESULT_CANCELED, data);
                getActivity().finish();
            } else if (resultCode == NetworkHeadlessFragment.RESERVATION_SAVED_FRAG_NON_ADDED) {
                makeProgressBarVisible(false);
                // The save went through while the form was detached. The result is kept so the
                // next onResume shows the success toast and finishes.
                m_data = data;
            } else if (resultCode == NetworkHeadlessFragment.RESERVATION_FAILED) {
                makeProgressBarVisible(false);
                // The retry action sends the save request again
                Utils.showSnackbar(getString(R.string.reservation_failed),
                        getString(R.string.retry_action_error), getActivity(), clickSnackBarAddResvAction());
            } else if (resultCode == NetworkHeadlessFragment.NETWORK_ERROR) {
                makeProgressBarVisible(false);
                // A network error offers the same retry action as a failed reservation.
                Utils.showSnackbar(getString(R.string.network_error),
                        getString(R.string.retry_action_error), getActivity(), clickSnackBarAddResvAction());
            } else if (resultCode == NetworkHeadlessFragment.ID_NOT_FOUND_ERROR) {
                makeProgressBarVisible(false);
                // An unknown id only shows a restart hint and leaves the form open, with no retry.
                Toast.makeText(getActivity().getApplicationContext(),
                        getActivity().getResources().getString(R.string.restart_the_app),
                        Toast.LENGTH_LONG).show();
            } else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
                makeProgressBarVisible(false);
                Utils.showToastConfigurationIsNotUpdated(getActivity());
            } else {
                // Any result code not listed above falls back to a generic error snackbar with
                // retry.
                makeProgressBarVisible(false);
                Utils.showSnackbar(getString(R.string.unknown_message_error),
                        getString(R.string.retry_action_error), getActivity(), clickSnackBarAddResvAction());
            }
        }
    }

    /**
     * Finishes the activity with RESULT_OK and m_data, which carries the saved reservation under
     * saved_reservation.
     */
    private void showSuccessfulToast() {
        Toast.makeText(getActivity().getApplicationContext(),
                getActivity().getResources().getString(R.string.reservation_successful),
                Toast.LENGTH_LONG).show();
        getActivity().setResult(Activity.RESULT_OK, m_data);
        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_reservation_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isSuccessful = true;

        switch (item.getItemId()) {
            case R.id.action_reserve:

                // The request is sent before the progress wheel appears. The wheel hides again
                // when a result arrives or on the next resume.
                this.sendSaveRequest();
                makeProgressBarVisible(true);

                break;
            case android.R.id.home:

                // The home button behaves like the back button.
                getActivity().onBackPressed();

                break;
            default:
                isSuccessful = super.onOptionsItemSelected(item);
                break;
        }

        return isSuccessful;
    }

    protected Communication getCommunication() {
        return m_communication;
    }

    /**
     * Manages if the progressbar should be visible or not
     *
     * @param visible true to show the progress bar
     */
    protected void makeProgressBarVisible(boolean visible) {
        // The input layout and the progress wheel are exclusive: one is always GONE while the
        // other is VISIBLE.
        if (visible) {
            m_inputLayout.setVisibility(View.GONE);
            m_progress.setVisibility(View.VISIBLE);
        } else {
            m_inputLayout.setVisibility(View.VISIBLE);
            m_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Implementations build a Reservation from getStartDate, getEndDate and their own fields, then
     * send it with the current bike under TYPE_SAVE_RESERVATIONS.
     */
    public abstract void sendSaveRequest();

    /**
     * A retry from the snackbar shows the progress wheel first and then sends the current form
     * contents again.
     */
    public ActionClickListener clickSnackBarAddResvAction() {
        return new ActionClickListener() {

            @Override
            public void onActionClicked(Snackbar snackbar) {
                makeProgressBarVisible(true);
                sendSaveRequest();
            }
        };
    }

}

package com.oblalin.ulf.bikecalendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.quavera.frontend.ulf0main.AppUser;
import com.quavera.frontend.ulf0main.Bike;
import com.quavera.frontend.ulf0main.BikeAllocation;
import com.quavera.frontend.ulf0main.Partner;
import com.quavera.frontend.ulf0main.Reservation;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.bikecalendar.decorators.CompleteAndPrivateEventDecorator;
import com.oblalin.ulf.bikecalendar.decorators.MyReservationEventDecorator;
import com.oblalin.ulf.bikecalendar.decorators.PartiallyEventDecorator;
import com.oblalin.ulf.bikecalendar.decorators.PastDayDecorator;
import com.oblalin.ulf.bikecalendar.decorators.PublicEventDecorator;
import com.oblalin.ulf.bikecalendar.decorators.TodayDecorator;
import com.oblalin.ulf.bikecalendar.details.DetailActivity;
import com.oblalin.ulf.bikecalendar.details.DetailFragment;
import com.oblalin.ulf.bikecalendar.makeReservation.MakeReservationActivity;
import com.oblalin.ulf.bikecalendar.makeReservation.ReservationType;
import com.oblalin.ulf.bikecalendar.makeReservation.uifragments.ReservationFragment;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.FloatingButtonFragment;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.utils.CalendarUtils;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;
import com.oblalin.ulf.utils.comparators.AllocationComparatorByStartDate;
import com.oblalin.ulf.utils.comparators.BikeNameAlphabeticalComparator;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.software.shell.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Shows reservations and bike allocations per month, for one bike or for all bikes (ALL_BIKES),
 * and drives a floating button that either books the selected day or shows its details.
 * Reservations are loaded with request code 51 and allocations with request code 52; both results
 * arrive in onActivityResult.
 */
public class CalendarFragment extends FloatingButtonFragment {
    public static final String ALL_BIKES = "";
    private ArrayList<Reservation> m_allResForBike;
    private ArrayList<BikeAllocation> m_allocations;
    private OnLoginActionClickListener m_loginAction_callback;
    private OnCalendarFragmentStateListener m_scrollHint_callback;
    private MaterialCalendarView m_calendar;
    private TodayDecorator m_todayDecorator;
    private StringBuilder m_currentBikeId = new StringBuilder(ALL_BIKES);
    private String m_currentBikeName = ALL_BIKES; // name of the currently chosen bike, or all bikes
    private LinearLayout m_legend;
    private View m_rootView; //value of the fragment, after calling onCreateView()
    private Communication m_communication;
    private Spinner m_spinner; //list where we choose the available bikes
    private String[] m_bikeNameList;
    /**
     * Number of reservations per day in the shown month, plus the start days of reservations
     * within the lookahead window after it.
     */
    private Map<CalendarDay, Integer> m_numOfResv = new HashMap<CalendarDay, Integer>();
    /**
     * Reservations per month key, as built by CalendarUtils.dateToHashMapKey.
     */
    private Map<String, ArrayList<Reservation>> m_monthReservations = new HashMap<String, ArrayList<Reservation>>();
    private Date m_currentMonthDate; //a date within the month currently shown
    private ProgressWheel m_progress;
    private TextView m_allocationHeader;
    private LinearLayout m_layoutAllocations; //Allocations of current bike
    private View m_stationHeader;
    /**
     * Allocations of the current bike per month key, ordered by start date.
     */
    private Map<String, TreeSet<BikeAllocation>> m_monthAllocations = new HashMap<>();
    private FabStatus m_fabStatus = FabStatus.HIDDEN;
    /**
     * False while a reservation or allocation request is pending.
     */
    private boolean m_reqOver = false;
    private ActionButton m_fab;
    /**
     * A shared scratch calendar; showReservationsOfMonth moves it.
     */
    private Calendar m_calObj = Calendar.getInstance();
    private Date m_today;
    private boolean m_bikesLoaded = false;
    private boolean m_changeMonth = false;
    private boolean m_stopAutoDateChange = false; //if true don't automatically set current date
    /**
     * True after a successful load; it lets the button react to selected days.
     */
    private boolean m_interactive = false;
    private ObservableScrollView m_scrollView;
    private int m_spinnerPos = 0;
    private TextView m_scrollButton;
    private View m_fabSpace; // the space posted at the end of linearlayout, to make buttons in calendar layout appear above the fab
    private TextView m_bikeInfoHeader; // "Info" header for bikeInfo element that appears between spinner and calendar, when a specific bike is selected
    private TextView m_bikeInfoText; // information about specific bike
    private boolean m_bikeForBookingSelected = false; // true when a bike was picked from the dialog for booking; booking continues once its allocations arrive

    /**
     * Saves the callbacks of the host activity
     *
     * @param activity host activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // set the callback for onLoginClick
        try {
            // The host activity must implement both interfaces. A failed cast is rethrown with a
            // message naming the host.
            m_loginAction_callback = (OnLoginActionClickListener) activity;
            m_scrollHint_callback = (OnCalendarFragmentStateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLoginActionClickListener and OnCalendarLayoutFinishedListener");
        }
    }

    /**
     * Creates the communication used for network requests and reads the bike to open the calendar for
     *
     * @param savedInstanceState saved bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getNetworkFragmentTag and the lookup must use the same tag, so the existing network
        // fragment is found again instead of a second one being created.
        m_communication = new Communication(this) {

            @Override
            public NetworkHeadlessFragment createNetworkFragment() {
                return new CalendarNetworkFragment();
            }

            @Override
            public String getNetworkFragmentTag() {
                return CalendarNetworkFragment.TAG;
            }

            @Override
            public NetworkHeadlessFragment findNetworkFragmentByTag(String tag) {
                return (CalendarNetworkFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            }
        };

        //we get the arguments from saved arguments
        Bundle args = getArguments();
        // A bike passed in the arguments sets the id and name before the first request in
        // onResume, so the calendar opens for that bike.
        if (getArguments() != null && args.containsKey(getString(R.string.open_calendar_for_bike))) {
            Bike bike = (Bike) args.getSerializable(getString(R.string.open_calendar_for_bike));
            if (bike != null) {
                m_currentBikeId = new StringBuilder(bike.getID());
                m_currentBikeName = bike.getBikeName();
            }
        }

    }

    /**
     * Inflates the layout and sets up calendar, spinner and listeners
     *
     * @param inflater           layout of the fragment
     * @param container          container of the layout
     * @param savedInstanceState saved bundle
     * @return the view of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        m_rootView = inflater.inflate(R.layout.fragment_bikecalendar, container, false);

        // save views references that are used later
        m_legend = (LinearLayout) m_rootView.findViewById(R.id.legend);
        m_spinner = (Spinner) m_rootView.findViewById(R.id.spinner_bikes);
        m_progress = (ProgressWheel) m_rootView.findViewById(R.id.progress_wheel_reservations);
        m_allocationHeader = (TextView) m_rootView.findViewById(R.id.bike_allocation_header);
        m_stationHeader = m_rootView.findViewById(R.id.station_header);
        m_calendar = (MaterialCalendarView) m_rootView.findViewById(R.id.calendarView);
        m_fabSpace = m_rootView.findViewById(R.id.fab_reserved_space);
        m_todayDecorator = new TodayDecorator();
        m_bikeInfoHeader = (TextView) m_rootView.findViewById(R.id.bike_info_header);
        m_bikeInfoText = (TextView) m_rootView.findViewById(R.id.bike_info_text);
        // today's date, used as default month and selection
        m_today = new Date(System.currentTimeMillis());

        //we get the date to open the calendar
        Bundle args = getArguments();
        if (getArguments() != null) {
            // A month argument opens the calendar on that month and selects its date once the
            // allocations arrive. Without any arguments the automatic selection is switched off.
            if (args.containsKey(getString(R.string.open_calendar_in_month))) {
                m_currentMonthDate = (Date) args.getSerializable(getString(R.string.open_calendar_in_month));
                m_calendar.setCurrentDate(m_currentMonthDate);
                m_changeMonth = true;
            } else {
                m_currentMonthDate = m_today;
            }
        } else {
            m_stopAutoDateChange = true;
            m_currentMonthDate = m_today;
        }
        // select today in the calendar
        m_calendar.setSelectedDate(m_today);

        //if the calendar month is changed we change the reservations shown for that month
        m_calendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {

                // On a month change the allocation rows are cleared and the calendar is hidden
                // while the decorators and the allocation list are rebuilt for the new month.
                cleanAllocations();
                makeCalendarVisible(false);
                m_currentMonthDate = calendarDay.getDate();
                showReservationsOfMonth(calendarDay.getDate().getTime());
                inflateLinearLayoutWith(m_allocations, calendarDay.getDate().getTime());
            }
        });

        //if we press on a day, the FAB changes according to if we can book it, show info, etc.
        m_calendar.setOnDateChangedListener(createOnDateChangedListener());

        setSpinnerValuesAndListener();

        //allocations/availability for each bike
        m_layoutAllocations = (LinearLayout) m_rootView.findViewById(R.id.list_allocations);
        setHasOptionsMenu(true);
        createLayoutChangeListener();
        return m_rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * starts the reservation refresh request if not done so far.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Skipped after onActivityResult, so the local update made there is not replaced by a
        // reload.
        if (!m_reqOver) {
            sendGetReservationsRequest(m_currentBikeId.toString());
        }
        m_scrollHint_callback.onCalendarFragmentResumed();
    }


    private void createLayoutChangeListener() {
        m_rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                m_scrollHint_callback.onCalendarFragmentLayoutChanged();
            }
        });
    }

    /**
     * notifies the host activity that the calendar fragment is detached
     */
    @Override
    public void onDetach() {
        super.onDetach();
        m_scrollHint_callback.onCalendarFragmentDetached();
    }


    /**
     * handles the results of started activities and network requests
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Marks the pending request as finished; network results also arrive here. Android calls
        // onActivityResult before onResume, so returning from details or booking keeps the local
        // update instead of reloading everything. It also enables the update menu action.
        m_reqOver = true;
        switch (requestCode) {

            //Request from reservation details (delete)
            case DetailFragment.INFO:
                if (resultCode == Activity.RESULT_OK) {
                    //we delete selected reservation in the calendar
                    Reservation res = (Reservation) data.getSerializableExtra(getString(R.string.deleted_reservation));
                    CalendarDay calDay = new CalendarDay(res.getStartDate());
                    boolean found = false;
                    Reservation aux = null;
                    // Matched by start and end date rather than by reference. The loop does not
                    // break, so with several matches the last one is removed.
                    for (Reservation reservation : m_allResForBike) {
                        if (reservation.getStartDate().compareTo(res.getStartDate()) == 0 &&
                                reservation.getEndDate().compareTo(res.getEndDate()) == 0) {
                            found = true;
                            aux = reservation;
                        }
                    }
                    if (found) {
                        m_allResForBike.remove(aux);
                    }
                    // The month index is updated as well, since showBikeListDialog and the details
                    // lookup read from it.
                    deleteReservationFromHashMap(res);
                    showReservationsOfMonth(m_currentMonthDate.getTime());

                    setFABVisibilityForDay(calDay);
                } else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
                    Utils.showToastConfigurationIsNotUpdated(getActivity());
                }
                break;

            //Request from reservation making
            case ReservationFragment.BOOK:
                //the activity in making reservation saved the reservation and sends it back here
                if (resultCode == Activity.RESULT_OK) {
                    Reservation res = (Reservation) data.getSerializableExtra(getString(R.string.saved_reservation));
                    CalendarDay calDay = new CalendarDay(res.getStartDate());
                    m_allResForBike.add(res);
                    addReservationToHashMap(res);
                    showReservationsOfMonth(m_currentMonthDate.getTime());
                    setFABVisibilityForDay(calDay);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    //we have to check if somebody had done a reservation before
                    if (data != null) {
                        if (data.hasExtra(getString(R.string.reservation_conflict))) {
                            boolean conflict = data.getBooleanExtra(getString(R.string.reservation_conflict), false);
                            if (conflict) {
                                Utils.showMaterialDialogWithTitle(getString(R.string.conflict_dialog_title), getString(R.string.conflict_dialog_content), getString(R.string.conflict_dialog_positive_button), getString(R.string.conflict_dialog_negative_button), getActivity(), getUpdateAfterConflictDialogCallback());
                            }
                        } else if (data.hasExtra(getString(R.string.non_active_user_flag))) {
                            boolean nonActive = data.getBooleanExtra(getString(R.string.non_active_user_flag), false);
                            if (nonActive) {
                                Utils.showNonActiveUserDialog(getActivity());
                            }
                        }
                    }
                } else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
                    Utils.showToastConfigurationIsNotUpdated(getActivity());
                }

                break;

            // Request for list of reservations
            case CalendarNetworkFragment.TYPE_GET_ALL_RESERVATIONS: {
                // Result 0 means the reservations arrived. m_interactive lets the button react to
                // day changes again. Allocations are requested only when a single bike is chosen;
                // for all bikes the list and the bike info are cleared instead.
                if (resultCode == CalendarNetworkFragment.RESERVATIONS_LOADED) {
                    m_interactive = true;
                    setSpinnerValuesAndListener();
                    setReservations(data, m_currentMonthDate.getTime());
                    setFABVisibilityForDay(m_calendar.getSelectedDate());
                    if (!m_currentBikeId.toString().equals("")) {
                        sendGetAllocationsRequest(m_currentBikeId.toString());
                    } else {
                        cleanAllocations();
                        showBikeInfo(false, null);
                    }
                } else if (resultCode == NetworkHeadlessFragment.NON_ADDED_FRAGMENT_HANDLED) {
                    sendGetReservationsRequest(m_currentBikeId.toString());
                } else {
                    treatError(resultCode);
                    Log.e(getClass().getName(), resultCode + " Error while getting all reservations");
                    // No allocation request will follow, so a pending booking continuation is
                    // dropped.
                    m_bikeForBookingSelected = false;
                }
                break;
            }

            case CalendarNetworkFragment.TYPE_GET_ALLOCATIONS: {
                // This request reports success as 1, unlike the reservation request, which uses 0.
                if (resultCode == CalendarNetworkFragment.ALLOCATIONS_LOADED) { // all the requested allocations are retrieved
                    m_interactive = true;
                    setSpinnerValuesAndListener();
                    setAllocations(data, m_currentMonthDate.getTime());
                    showFloatingButtonReservedSpace();
                    // Booking waits until the allocations are here, because calculateMaxDays and
                    // the station name both read them.
                    if (m_bikeForBookingSelected) { // if booking was clicked for particular bike, redirect to Booking
                        goToMakeReservationActivity();
                    }
                } else if (resultCode == NetworkHeadlessFragment.NON_ADDED_FRAGMENT_HANDLED) {
                    sendGetAllocationsRequest(m_currentBikeId.toString());
                } else if (resultCode != NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) { // generic treatment for errors
                    treatError(resultCode);
                    Log.e(getClass().getName(), resultCode + " Error while getting all allocations");
                }
                // Cleared after every result of this request, so a later allocation load does not
                // open booking on its own.
                m_bikeForBookingSelected = false;
                break;
            }
            default: {
                break;
            }

        }
    }

    /**
     * The spinner is rebuilt only until more than one bike is known. bikeList is sorted by name
     * and position 0 is "All bikes", so spinner position p maps to bikeList.get(p - 1). The bike
     * passed in the arguments is preselected by name, and the first match wins.
     */
    private void setSpinnerValuesAndListener() {
        //we take the list of available bikes
        if (!m_bikesLoaded) {
            boolean bikeFound = false; // will be true, when the bike, for which this particular calendarfragment was opened, is in the list
            //we do this in a separate array, to give the user alphabetically ordered options
            final ArrayList<Bike> bikeList = ApplicationState.getBikes();
            //we get the number of bikes, and also for the "All bikes" option
            Collections.sort(bikeList, new BikeNameAlphabeticalComparator());
            m_bikeNameList = new String[bikeList.size() + 1];
            m_bikeNameList[0] = getString(R.string.all_bikes_spinner_item);
            int i = 1;
            // if a bike was selected and passed to calendar fragment, then the corresponding bike will be selected
            for (Bike bike : bikeList) {
                m_bikeNameList[i] = bike.getBikeName();
                if (!bikeFound && m_currentBikeName != null && m_currentBikeName.equals(bike.getBikeName())) {
                    bikeFound = true;
                    m_spinnerPos = i;
                }
                i++;
            }

            // With one bike or none, the list stays rebuildable, so a later call can pick up bikes
            // that arrive afterwards.
            if (ApplicationState.getBikes().size() > 1) {
                m_bikesLoaded = true;
            }

            //we assign the spinner values, specifying a special style m_layout
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.spinner_item_in_reservation, m_bikeNameList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_spinner.setAdapter(dataAdapter);
            if (bikeFound) {
                m_spinner.setSelection(m_spinnerPos);
            }
            //any time a new bike is chosen, we change the reservations and bikeId
            m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    String s;
                    if (position != 0) {
                        s = bikeList.get(position - 1).getID();
                    } else {
                        s = ALL_BIKES;
                    }
                    // onItemSelected also fires for the initial selection and for each rebuilt
                    // list. Reselecting the stored position, or the bike already shown while the
                    // list is not final, sends no second request.
                    if ((!m_bikesLoaded && !s.equals(m_currentBikeId.toString())) || m_spinnerPos != position) {
                        sendGetReservationsRequest(s);
                    }
                    // we set the name of current bike
                    if (position != 0) {
                        setBikeName(bikeList.get(position - 1).getBikeName());
                    }
                    m_spinnerPos = position;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

    }


    private OnDateSelectedListener createOnDateChangedListener() {
        return new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView materialCalendarView, CalendarDay calendarDay, boolean selected) {

                setFABVisibilityForDay(calendarDay);

            }
        };
    }

    /**
     * Returns the same request with the same parameters if the user chooses retry action
     *
     * @return new listener
     */
    public ActionClickListener clickSnackBarAction() {
        return new ActionClickListener() {

            @Override
            public void onActionClicked(Snackbar snackbar) {
                sendGetReservationsRequest(m_currentBikeId.toString());
            }
        };
    }

    /**
     * Sends a request to the server about all reservations for the chosen bike (or all of them).
     * The user comes here from the list of bikes (Home activity) or from spinner (in this activity).
     */
    public void sendGetReservationsRequest(String bikeId) {
        // Marks a request as pending, so onResume and the update action do not start another. It
        // also re-enables a button that treatError disabled. The per-month caches are cleared
        // because they belong to the previous bike.
        m_reqOver = false;
        if (m_fab != null) {
            m_fab.setEnabled(true);
        }
        m_monthReservations.clear();
        m_numOfResv.clear();
        m_currentBikeId = updateBikeId(bikeId);
        // Must run after the id is updated, because the legend is chosen from m_currentBikeId.
        updateLegend();
        makeCalendarVisible(false);
        makeHeadersVisible(false);

        Bundle args = new Bundle();
        args.putString(getString(R.string.request_reservation_for_bike),
                bikeId);
        // The result comes back in onActivityResult under code 51.
        m_communication.sendRequestWithCode(CalendarNetworkFragment.TYPE_GET_ALL_RESERVATIONS, args);
    }

    private void updateLegend() {
        m_legend.removeAllViews();
        if (m_currentBikeId.toString().equals(ALL_BIKES)) {
            m_legend.addView(getActivity().getLayoutInflater().inflate(R.layout.include_legend_all, null));
        } else {
            m_legend.addView(getActivity().getLayoutInflater().inflate(R.layout.include_legend, null));
        }

    }

    public void sendGetAllocationsRequest(String bikeId) {
        m_reqOver = false;
        Bundle args = new Bundle();
        args.putString(getString(R.string.request_allocation_for_bike),
                bikeId);
        // The result comes back in onActivityResult under code 52.
        m_communication.sendRequestWithCode(CalendarNetworkFragment.TYPE_GET_ALLOCATIONS, args);
    }


    //we fill the calendar taking into account the reservations
    private void setReservations(Intent data, long month) {
        m_allResForBike = (ArrayList<Reservation>)
                (data).getSerializableExtra(getString(R.string.get_reservations_calendar));
        // A missing or empty list leaves only the today and past-day decorators.
        if (m_allResForBike != null && m_allResForBike.size() > 0) {
            showReservationsOfMonth(month);
        } else {
            cleanCalendar(month);
        }
        m_calendar.invalidateDecorators();
    }

    private void cleanCalendar(long month) {

        if (m_monthReservations != null) {
            m_monthReservations.clear();
        }
        m_calendar.removeDecorators();

        // The today marker is added only when the shown month contains today.
        if (CalendarUtils.isInMonth(m_calObj, m_today.getTime(), month)) {
            m_calendar.addDecorator(m_todayDecorator);
        }
        m_calendar.addDecorator(new PastDayDecorator(getActivity()));
        //we make the calendar visible because it will have values again
        makeCalendarVisible(true);
    }

    /**
     * The button is created on first use, and its status is reset to HIDDEN so the next
     * handleFabStatus calls show(). Nothing changes while the fragment is not interactive, which
     * is before the first load and after an error.
     */
    private void setFABVisibilityForDay(CalendarDay calday) {
        if (m_fab == null) {
            m_fab = getFloatingButtonWithIds(R.id.stub_import, R.id.floating_button, R.id.fab_reserved_space);
            m_fab = Utils.setFloatingButtonStyle(getActivity().getBaseContext(),
                    m_fab,
                    R.drawable.fab_plus_icon,
                    getFabStatusListener());
            m_fabStatus = FabStatus.HIDDEN;
        }
        if (m_fab != null && m_interactive) {
            handleFabStatus(calday);
        }

    }

    private View.OnClickListener getFabStatusListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickOnFab();
            }
        };
    }

    public View.OnClickListener getScrollButtonListener(final ObservableScrollView scrollView, final View view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The scroll is posted twice, so view.getBottom() is read only after work already
                // queued on the main thread, such as pending layout. The scroll target is the
                // bottom edge of the given view.
                scrollView.post(new Runnable() {
                    public void run() {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, view.getBottom());
                            }
                        });
                    }
                });
            }
        };
    }


    public MaterialDialog.ButtonCallback getLogInQuestionDialogCallback() {
        return new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Here statements should be executed after user presses positive button!

                // Show login screen
                m_loginAction_callback.onLoginActionClick();
                dialog.dismiss();

            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
                // Don't login here
            }

        };
    }

    public MaterialDialog.ButtonCallback getUpdateAfterConflictDialogCallback() {
        return new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                sendGetReservationsRequest(m_currentBikeId.toString());
                dialog.dismiss();

            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

        };
    }

    private void handleClickOnFab() {

        switch (m_fabStatus) {

            // user wants to book a bike
            case BOOK:

                if (!ValidationUtils.userLoggedIn()) {
                    Utils.showMaterialDialogWithoutTitle(getString(R.string.want_to_login_question_dialog_content),
                            getString(R.string.want_to_login_question_dialog_ok_button),
                            getString(R.string.want_to_login_question_dialog_cancel_button), getActivity(), getLogInQuestionDialogCallback());
                } else {
                    if (m_currentBikeId.toString().equals(ALL_BIKES)) {
                        showBikeListDialog();
                    } else {
                        goToMakeReservationActivity();
                    }

                }
                break;

            case INFO:
                // info button has been pressed
                if (m_currentBikeId.toString().equals(ALL_BIKES)) {
                    showBikeListDialog();
                } else {
                    //we call the detail activity

                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    CalendarDay calDay = m_calendar.getSelectedDate();
                    // Details open only when exactly one reservation covers the day. A missing
                    // count or a count of 2 or more is only logged.
                    if (m_numOfResv.containsKey(calDay) && m_numOfResv.get(calDay) < 2) {

                        //we pick the reservation of the selected day and the selected date
                        String key = CalendarUtils.dateToHashMapKey(m_calendar.getSelectedDate().getDate());
                        Date startOfCalday = CalendarUtils.getDatePart(calDay.getDate()).getTime();
                        Date resStart, resEnd;
                        Reservation resObject = null;
                        // The search compares date parts only, so times of day do not matter. The
                        // first reservation covering the day wins.
                        for (Reservation res : m_monthReservations.get(key)) {
                            resStart = CalendarUtils.getDatePart(res.getStartDate()).getTime();
                            resEnd = CalendarUtils.getDatePart(res.getEndDate()).getTime();
                            if (startOfCalday.compareTo(resStart) >= 0 && startOfCalday.compareTo(resEnd) <= 0) {
                                resObject = res;
                                break;
                            }
                        }
                        String stationName = getStationNameForSelectedDate();

                        intent.putExtra(getString(R.string.details_reservation), resObject);
                        intent.putExtra(getString(R.string.reserved_bike), m_currentBikeName);
                        if (stationName != null) {
                            intent.putExtra(getString(R.string.allocation_reserved_bike), stationName);
                        }
                        // Request code 0 brings a deletion back to onActivityResult case 0.
                        startActivityForResult(intent, DetailFragment.INFO); //to detect when we delete a reservation
                    } else {
                        Log.e("detailsButton Listener", "the selected day contains none or more than 1 reservation for this bike");
                    }
                }
                break;
        }
    }
    // opens Booking activity
    private void goToMakeReservationActivity() {
        Intent reserv = new Intent(getActivity(), MakeReservationActivity.class);
        int maxDays = calculateMaxDays();
        reserv.putExtra(getString(R.string.reserved_bike), m_currentBikeName);
        reserv.putExtra(getString(R.string.max_days_available), maxDays);
        reserv.putExtra(getString(R.string.selected_date), m_calendar.getSelectedDate().getDate());
        String stationName = getStationNameForSelectedDate();
        if (stationName != null) {
            reserv.putExtra(getString(R.string.allocation_reserved_bike), stationName);
        }
        // Request code 1 brings the saved or refused booking back to onActivityResult case 1.
        startActivityForResult(reserv, ReservationFragment.BOOK);
    }

    // returns the station the current bike is allocated to on the selected date, or null
    private String getStationNameForSelectedDate() {
        CalendarDay calDay = m_calendar.getSelectedDate();
        String key = CalendarUtils.dateToHashMapKey(m_calendar.getSelectedDate().getDate());
        Date startOfCalday = CalendarUtils.getDatePart(calDay.getDate()).getTime();
        String stationName = null;
        // get list of allocations for particular selected bike (during the month)
        if (m_monthAllocations.get(key) != null) {
            for (BikeAllocation alloc : m_monthAllocations.get(key)) {
                Date allocStart = CalendarUtils.getDatePart(alloc.getStartDate()).getTime();
                Date allocEnd = CalendarUtils.getDatePart(alloc.getEndDate()).getTime();
                if (startOfCalday.compareTo(allocStart) >= 0 && startOfCalday.compareTo(allocEnd) <= 0) {
                    Partner partner = ApplicationState.getPartnerWithHref(alloc.getRefModelHrefsForName("partnerId").get(0));
                    stationName = (partner != null) ? partner.getTitle() : null;
                    break;
                }
            }
        }
        return stationName;
    }

    // this shows a Dialog for user to choose specific bike
    // together with the availability of each bike
    private void showBikeListDialog() {
        Date pickedDay = m_calendar.getSelectedDate().getDate();

        // we have to check if the picked bikes are reserved or not
        ArrayList<String> bikesReserved = new ArrayList<String>();
        // List of my Reservations made on this day
        ArrayList<String> myReservedBikes = new ArrayList<String>();
        Bike bike;

        if (m_monthReservations != null) {
            //we check if that month has reservations
            ArrayList<Reservation> reservations = m_monthReservations.get(CalendarUtils.dateToHashMapKey(m_calendar.getSelectedDate().getDate()));

            if (reservations != null) {
                for (Reservation resv : m_monthReservations.get(CalendarUtils.dateToHashMapKey(m_calendar.getSelectedDate().getDate()))) {
                    // A bike counts as occupied when any reservation in the selected month covers
                    // the picked day. It counts as the user's own when that reservation's userId
                    // href equals the logged-in user's href.
                    if (CalendarUtils.isDayBetween(pickedDay, resv.getStartDate(), resv.getEndDate())) {
                        // the bikes that have a reservation in the current day should be displayed as "occupied"
                        List<String> resvHref = resv.getRefModelHrefsForName("bikeId");
                        if (resvHref != null) {
                            bike = ApplicationState.getBikeWithHref(resvHref.get(0));
                            bikesReserved.add(bike.getBikeName());
                            AppUser loggedUser = ApplicationState.getAppUser();
                            if (loggedUser != null && resv.getRefModelHrefsForName("userId") != null
                                    && resv.getRefModelHrefsForName("userId").get(0).equals(loggedUser.getHref())) {
                                myReservedBikes.add(bike.getBikeName());
                            }
                        }
                    }
                }
            }
        }

        // We need a new array, since there is no 'All Bikes' item.
        String[] bikes = new String[m_bikeNameList.length - 1];
        // Index 0 ("All bikes") is dropped, so bikes and availability stay aligned by index and
        // dialog index i matches spinner position i + 1.
        String[] availability = new String[m_bikeNameList.length - 1]; // array for defining availability of bikes
        for (int i = 0; i < m_bikeNameList.length - 1; i++) {
            bikes[i] = m_bikeNameList[i + 1];
            availability[i] = getAvailabilityString(bikes[i], bikesReserved, myReservedBikes);
        }

        // we need the date for the title
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String date = dateFormat.format(m_calendar.getSelectedDate().getDate());
        showMaterialDialogWithTitle(getString(R.string.select_bike_dialog_title) + " " + getString(R.string.select_bike_dialog_title_on) + " " + date, bikes, availability, getActivity(), getSelectBikeCallback());
    }

    // this will produce the string for availability of this particular bike (set string for @param bikeName)
    // \note Order of input values matters! They should not be changed.
    private String getAvailabilityString(String bikeName, ArrayList bikesReserved, ArrayList myBikesReserved) {
        // The own booking is tested first because a bike the user booked is also listed in
        // bikesReserved. Testing occupied first would show it as occupied.
        return myBikesReserved.contains(bikeName) ? getString(R.string.select_bike_dialog_booked_by_me) :
                bikesReserved.contains(bikeName) ? getString(R.string.select_bike_dialog_occupied) :
                        getString(R.string.select_bike_dialog_available);
    }
    // Special dialog for ALL BIKES availability on certain day
    public void showMaterialDialogWithTitle(String title, String[] array, String[] availability, Activity activity, final MaterialDialog.ListCallback bCallback) {

        // With autoDismiss(false) the dialog stays open until the list callback dismisses it.
        new MaterialDialog.Builder(activity).title(title).adapter(new DialogListAdapter(activity, R.layout.dialog_all_bikes_listitem, array, availability), bCallback).theme(Theme.LIGHT).positiveColorRes(R.color.orange).negativeColorRes(R.color.orange).autoDismiss(false).show();
    }

    private MaterialDialog.ListCallback getSelectBikeCallback() {
        return new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                // this will inform the calendar fragment that if current status is "BOOK", then followup is show Booking, "for this bike"
                if (m_fabStatus == FabStatus.BOOK) { // Booking button was pressed, since booking is not allowed for all bikes m_currentBikeId
                    // The flag starts this chain: the spinner selection loads the reservations
                    // (51), which then loads the allocations (52), and only then does the booking
                    // screen open. This way the booking screen gets the maximum days and the
                    // station for the chosen bike.
                    m_bikeForBookingSelected = true; // waits untill bike data arrives from the server
                }
                // we set the new value to the current selection
                // i returned value will be equal with the position in the array.
                m_spinner.setSelection(i + 1);
                materialDialog.dismiss();
            }
        };
    }

    //we set the FAB visibility and texts on the current status's basis, depending on the selected day
    private void handleFabStatus(CalendarDay calday) {
        // A disabled button, for example after an error, ignores day changes until
        // sendGetReservationsRequest enables it again.
        if (m_fab.isEnabled()) {

            Date startToday = CalendarUtils.getDatePart(m_today).getTime();
            Date startSelectedDate;
            if (calday != null) {
                startSelectedDate = CalendarUtils.getDatePart(calday.getDate()).getTime();
            } else {
                // With no selected day, the current time is compared with today, which leads to
                // BOOK unless a reservation applies.
                startSelectedDate = new Date();
            }

            // A day with reservations gives INFO. A free day from today on gives BOOK. A free past
            // day hides the button. Coming from HIDDEN, show() is called; switching between INFO
            // and BOOK only swaps the icon. The space below the list is shown only for a single
            // bike with allocations.
            if (calday != null && m_numOfResv.containsKey(calday)) {
                if (m_fabStatus == FabStatus.HIDDEN) {
                    m_fabStatus = FabStatus.INFO;
                    m_fab.setImageResource(R.drawable.ic_info_outline_white_24dp);
                    m_fab.show();
                    if (!m_currentBikeId.toString().equals(ALL_BIKES) && m_allocations!= null && m_allocations.size() > 0) {
                        m_fabSpace.setVisibility(View.VISIBLE);
                    }
                } else if (m_fabStatus == FabStatus.BOOK) {
                    m_fabStatus = FabStatus.INFO;
                    m_fab.setImageResource(R.drawable.ic_info_outline_white_24dp);
                }
            } else if (startToday.compareTo(startSelectedDate) <= 0) {
                if (m_fabStatus == FabStatus.HIDDEN) {
                    m_fabStatus = FabStatus.BOOK;
                    m_fab.setImageResource(R.drawable.fab_plus_icon);
                    m_fab.show();
                    if (!m_currentBikeId.toString().equals(ALL_BIKES) && m_allocations!= null && m_allocations.size() > 0) {
                        m_fabSpace.setVisibility(View.VISIBLE);
                    }
                } else if (m_fabStatus == FabStatus.INFO) {
                    m_fabStatus = FabStatus.BOOK;
                    m_fab.setImageResource(R.drawable.fab_plus_icon);
                }
            } else {
                if (m_fabStatus != FabStatus.HIDDEN) {
                    m_fabStatus = FabStatus.HIDDEN;
                    m_fab.hide();
                    m_fabSpace.setVisibility(View.GONE);
                }
            }
        }

    }
    /**
     * Hides the fab and sets the status to hidden
     */
    private void disableFab() {
        if (m_fab != null) {
            m_fabStatus = FabStatus.HIDDEN;
            m_fab.hide();
            m_fab.setEnabled(false);
            m_fabSpace.setVisibility(View.GONE);
        }
    }

    // we calculate left days between startdate and when it is reserved
    private int calculateMaxDays() {
        // The maximum booking length is the smallest of three values: the free consecutive days
        // from the selected date, limited by role; the days up to the end of the covering
        // allocation; and the resource cap. For example, with a limit of 14, the next reservation
        // 5 days after the selected day, the allocation ending 9 days after it and a cap of 30,
        // the result is min(5, 10, 30) = 5. The result is 0 while allocations are not loaded.
        int maxLimit = getActivity().getResources().getInteger(R.integer.max_days_for_reservation);
        int finalCounter = 0;
        if (m_allocations != null) {
            finalCounter = Math.min(Math.min(calculateMaxDaysForUserType(), calculateMaxDaysForAllocs()), maxLimit);
        }
        return finalCounter;
    }

    // max days difference between startdate and the first reserved bike
    private int calculateMaxDaysForUserType() {
        int counter = 0;
        if (m_allocations != null) {
            long maxDays = ApplicationState.getMaxReservDurationUser();
            long maxDaysAdmin = ApplicationState.getMaxReservDurationAdmin();
            CalendarDay startResv = m_calendar.getSelectedDate();
            Calendar cal = Calendar.getInstance();
            cal.setTime(startResv.getDate());
            long maxDaysUser = ApplicationState.isAdminUser() ? maxDaysAdmin : maxDays;
            // Counts consecutive days with no entry or a zero count in m_numOfResv, starting at
            // the selected date. Setting i to the limit ends the loop at the first reserved day,
            // so a reserved selected day gives 0. Later days are seen only within the shown month
            // and the lookahead start marks.
            for (long i = 0; i < maxDaysUser; i++) {
                //we have to look for any reservation in the next days, and decide depending on it
                CalendarDay day = new CalendarDay(new Date(cal.getTimeInMillis()));
                if (m_numOfResv.get(day) == null || m_numOfResv.get(day) == 0) {
                    counter++;
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                } else {
                    i = maxDaysUser;
                }
            }
        }
        return counter;
    }

    private int calculateMaxDaysForAllocs() {
        long maxDays = ApplicationState.getMaxReservDurationUser();
        long maxDaysAdmin = ApplicationState.getMaxReservDurationAdmin();
        int i;
        i = ApplicationState.isAdminUser() ? (int) maxDaysAdmin : (int) maxDays;
        // The count starts at the role limit. Every allocation ending on or after the selected
        // date lowers it to the days up to its end, counting the end day. If daysBetween gives 9,
        // the cap becomes 10.
        int counter = i;
        if (m_allocations != null) {
            CalendarDay startResv = m_calendar.getSelectedDate();
            Date selectedDate = startResv.getDate();
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);
            cal.add(Calendar.DATE, counter);
            Date endDate = cal.getTime();
            int numOfMonths = CalendarUtils.getMonthsDistance(selectedDate, endDate);
            // The +1 makes sure both the selected month and the window's end month are scanned.
            // For example, selected 25 January with a limit of 14 gives a window ending 8
            // February; with a distance of 1, both the January and February sets are read.
            ++numOfMonths;
            cal.setTime(selectedDate);
            for (int j = 0; j < numOfMonths; ++j) {
                Date startPeriod = new Date(cal.getTimeInMillis());
                if (m_monthAllocations.get(CalendarUtils.dateToHashMapKey(startPeriod)) != null) {
                    for (BikeAllocation alloc : m_monthAllocations.get(CalendarUtils.dateToHashMapKey(startPeriod))) {
                        long endAlloc = CalendarUtils.daysBetween(m_calObj, selectedDate, alloc.getEndDate()) + 1;
                        // we have to do sure that we take into account when endAlloc is lower than Startdate
                        // (this happens when an allocation ends before today)
                        if (alloc.getEndDate().compareTo(selectedDate) >= 0) {
                            counter = endAlloc < counter ? (int) endAlloc : counter;
                        }
                    }
                }
                cal.add(Calendar.MONTH, 1);
            }
        }
        return counter;
    }


    private void setMonthTextInAllocations(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM");
        String month = dateFormat.format(time);
        // The header text gets the bike name and the full month name ("MMMM"), formatted in the
        // default locale.
        m_allocationHeader.setText(String.format(getString(R.string.allocation_header), m_currentBikeName, month));
    }

    /*set the allocations of the selected bike*/
    private void setAllocations(Intent data, long time) {
        // Old rows are removed first, so the rows for the new bike do not stack under the old
        // ones.
        cleanAllocations(); //to set it again with the chosen bike
        m_allocations = (ArrayList<BikeAllocation>) (data).getSerializableExtra(getString(R.string.get_allocations_calendar));
        inflateLinearLayoutWith(m_allocations, time);
    }

    private void cleanAllocations() {
        if (m_layoutAllocations != null) {
            m_layoutAllocations.removeAllViews();
        }
    }

    //we fill the calendarView with the dates that have reservations
    private void showReservationsOfMonth(long month) {
        // All decorators and day counts are rebuilt for the given month. m_calObj is shared and is
        // moved to each reservation's start date while the days are walked.
        m_calendar.removeDecorators();
        m_numOfResv.clear(); //clean counter
        //we delete the publicEventDecorator if there was one, because each month has different days with reservations
        HashSet<CalendarDay> partialResv = new HashSet<>();
        HashSet<CalendarDay> completeResv = new HashSet<>();
        HashSet<CalendarDay> publicResv = new HashSet<>();
        HashSet<CalendarDay> myResv = new HashSet<>();
        if (CalendarUtils.isInMonth(m_calObj, m_today.getTime(), month)) {
            m_calendar.addDecorator(m_todayDecorator);
        }
        m_calendar.addDecorator(new PastDayDecorator(getActivity()));
        Date dateStart, dateEnd;
        Date firstDayNextMonth = CalendarUtils.getFirstDayNextMonth(m_calObj, month);
        Date maxDateToConsider = getMaxDateToConsider(firstDayNextMonth);

        //we collect the days of the current month that have reservations, reading all
        //reservations of bike
        if (m_allResForBike != null) {
            for (Reservation resv : m_allResForBike) {

                dateStart = resv.getStartDate();
                dateEnd = resv.getEndDate();
                //Based on which bike is shown we create/update the hashmap
                addReservationToHashMap(resv);
                //we want dates with reservations in this month only
                if (CalendarUtils.isInMonth(m_calObj, dateStart.getTime(), month) || CalendarUtils.isInMonth(m_calObj, dateEnd.getTime(), month)
                        || (dateStart.getTime() < month && dateEnd.getTime() >= firstDayNextMonth.getTime())) {
                    //now for each day of the reservation we add the icon

                    long days = CalendarUtils.daysBetween(m_calObj, dateStart, dateEnd) + 1;
                    m_calObj.setTime(dateStart);

                    for (long i = 0; i < days; ++i) {
                        CalendarDay dayWithResv = new CalendarDay(m_calObj.getTime());
                        if (m_numOfResv.containsKey(dayWithResv)) {

                            // The count is stored before getReservationType runs, because that
                            // method reads this day's count from m_numOfResv. Swapping these lines
                            // would classify the day with the old count.
                            Integer resvCounter = m_numOfResv.get(dayWithResv);
                            m_numOfResv.put(dayWithResv, ++resvCounter);
                            ReservationType resvType = getReservationType(resv, dayWithResv, myResv);
                            // the hashmaps should just be updated when bikename is not specified.
                            if (m_currentBikeId.toString().equals(ALL_BIKES)) {
                                assignReservToHashMap(resvType, dayWithResv, partialResv, myResv, completeResv);
                            }
                        } else {
                            // The first reservation on a day is stored as 1 before classifying it.
                            // getReservationType unboxes the count from m_numOfResv and would
                            // throw NullPointerException on a missing key.
                            m_numOfResv.put(dayWithResv, 1);
                            ReservationType resvType = getReservationType(resv, dayWithResv, myResv);
                            // the hashmaps should just be updated when bikename is not specified.
                            if (m_currentBikeId.toString().equals(ALL_BIKES)) {
                                assignReservToHashMap(resvType, dayWithResv, partialResv, myResv, completeResv);
                            } else {
                                if (resvType == ReservationType.PUBLIC) {
                                    publicResv.add(dayWithResv);
                                } else if (resvType == ReservationType.MY_RESERVATION) {
                                    myResv.add(dayWithResv);
                                } else {
                                    completeResv.add(dayWithResv);
                                }
                            }
                        }
                        m_calObj.add(Calendar.DAY_OF_MONTH, 1);
                    }
                } else if (CalendarUtils.isDayBetween(dateStart, firstDayNextMonth, maxDateToConsider)) {
                    m_numOfResv.put(new CalendarDay(dateStart), 1);

                }
            }
        }
        CompleteAndPrivateEventDecorator dec = new CompleteAndPrivateEventDecorator(getActivity().getBaseContext(), completeResv);
        m_calendar.addDecorator(dec);

        MyReservationEventDecorator myDec = new MyReservationEventDecorator(getActivity().getBaseContext(), myResv);
        m_calendar.addDecorator(myDec);

        // The all-bikes view shows partial days; a single bike shows public days instead.
        if (m_currentBikeId.toString().equals(ALL_BIKES)) {
            PartiallyEventDecorator partDec = new PartiallyEventDecorator(getActivity().getBaseContext(), partialResv);
            m_calendar.addDecorator(partDec);
        } else {
            PublicEventDecorator pubDec = new PublicEventDecorator(getActivity().getBaseContext(), publicResv);
            m_calendar.addDecorator(pubDec);

            // another special decorator for user's reservations
            MyReservationEventDecorator myResvDec = new MyReservationEventDecorator(getActivity().getBaseContext(), myResv);
            m_calendar.addDecorator(myResvDec);
        }

        // When the fragment was opened for a given month, the calendar stays hidden here until
        // inflateLinearLayoutWith selects that month's date.
        if (!m_changeMonth) {
            makeCalendarVisible(true);
        }
    }

    private void deleteCalendarDayFromHashSet(HashSet hm, CalendarDay cd) {
        if (hm.contains(cd)) {
            hm.remove(cd);
        }
    }

    /**
     * COMPLETE and own reservations take the day out of partialResv. A PARTIALLY result only adds
     * the day to partialResv and removes it from no other set.
     */
    private void assignReservToHashMap(ReservationType resvType, CalendarDay dayWithResv, HashSet partialResv, HashSet myResv, HashSet completeResv) {
        if (resvType == ReservationType.COMPLETE) {
            deleteCalendarDayFromHashSet(partialResv, dayWithResv);
            completeResv.add(dayWithResv);
        } else if (resvType == ReservationType.MY_RESERVATION) {
            deleteCalendarDayFromHashSet(partialResv, dayWithResv);
            myResv.add(dayWithResv);
        } else {
            partialResv.add(dayWithResv);
        }

    }

    /**
     * Returns the role's maximum booking span added to the first day of the next month. A limit of
     * 0 or less returns the first day of the next month itself. January with a limit of 14 gives
     * 15 February.
     */
    private Date getMaxDateToConsider(Date firstDayNextMonth) {
        long maxDays = ApplicationState.getMaxReservDurationUser();
        long maxDaysAdmin = ApplicationState.getMaxReservDurationAdmin();
        int i;

        i = ApplicationState.isAdminUser() ? (int) maxDaysAdmin : (int) maxDays;
        Calendar cal = Calendar.getInstance();
        cal.setTime(firstDayNextMonth);
        if (i > 0) {
            cal.add(Calendar.DAY_OF_YEAR, i);
        }
        return cal.getTime();
    }

    // every single reservation is added for different months.
    private void addReservationToHashMap(Reservation res) {
        Calendar cal = Calendar.getInstance();
        Date dateStart = res.getStartDate();

        cal.setTime(dateStart);
        Date dateEnd = res.getEndDate();
        cal.setTime(dateEnd);
        int counter = CalendarUtils.getMonthsDistance(dateStart, dateEnd);
        ++counter;
        ArrayList<Reservation> reservations;
        cal.setTime(dateStart);
        for (int i = 0; i < counter; ++i) {
            Date currentDate = cal.getTime();
            String key = CalendarUtils.dateToHashMapKey(currentDate);
            if (m_monthReservations.containsKey(key)) {
                if (!m_monthReservations.get(key).contains(res)) {
                    m_monthReservations.get(key).add(res);
                }
            } else {
                reservations = new ArrayList<>();
                reservations.add(res);
                m_monthReservations.put(key, reservations);
            }
            cal.add(Calendar.MONTH, 1);
        }
    }

    /**
     * The reservation is removed, matched by start and end date, from each month key its span
     * covers.
     */
    private void deleteReservationFromHashMap(Reservation res) {
        boolean found = false;
        //we remove the reservation from every month it spans
        Calendar cal = Calendar.getInstance();
        Date dateStart = res.getStartDate();
        cal.setTime(dateStart);
        Date dateEnd = res.getEndDate();
        cal.setTime(dateEnd);
        int counter = CalendarUtils.getMonthsDistance(dateStart, dateEnd);
        ++counter;
        cal.setTime(dateStart);
        Reservation auxRes = null;
        for (int i = 0; i < counter; ++i) {
            Date currentDate = cal.getTime();
            String key = CalendarUtils.dateToHashMapKey(currentDate);
            if (m_monthReservations.containsKey(key)) {
                for (Reservation reservation : m_monthReservations.get(key)) {
                    if (reservation.getStartDate().compareTo(res.getStartDate()) == 0 &&
                            reservation.getEndDate().compareTo(res.getEndDate()) == 0) {
                        found = true;
                        auxRes = reservation;
                        break;
                    }
                }
            }
            if (found) {
                m_monthReservations.get(key).remove(auxRes);
            }
            cal.add(Calendar.MONTH, 1);
        }
    }


    /*We show the bike info and the allocations of the current bike for the shown month*/
    private void inflateLinearLayoutWith(ArrayList<BikeAllocation> allocations, long time) {

        // The allocation headers appear only for a single bike that has at least one allocation.
        if ((allocations != null && allocations.size() > 0) && !m_currentBikeId.toString().equals(ALL_BIKES)) {
            //we show availability info
            makeHeadersVisible(true);
        } else {
            //without allocations or for all bikes we show no info
            makeHeadersVisible(false);
        }


        if (!m_currentBikeId.toString().equals(ALL_BIKES)) {
            //we set the month in which we get the allocations
            showBikeInfo(true, getCurrentBike());
            setMonthTextInAllocations(time);
            // m_monthAllocations is rebuilt from the full list on every call, including month
            // changes.
            m_monthAllocations.clear();
            if (allocations != null) {
                for (BikeAllocation alloc : allocations) {

                    //we add the allocation for the start and the end month of the allocation, taking into account that those
                    //dates can be in a different month.
                    setAllocationInHashMap(alloc, alloc.getStartDate());
                    setAllocationInHashMap(alloc, alloc.getEndDate());
                    int monthsAllocated = CalendarUtils.getMonthsDistance(alloc.getStartDate(), alloc.getEndDate());
                    if (monthsAllocated > 1) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(alloc.getStartDate());
                        cal.add(Calendar.MONTH, 1);
                        for (int i = 0; i < monthsAllocated - 1; ++i) {
                            setAllocationInHashMap(alloc, cal.getTime());
                            cal.add(Calendar.MONTH, 1);
                        }
                    }
                }
                //in addition we set the available bikes of the current month
                String currentMonth = CalendarUtils.dateToHashMapKey(m_currentMonthDate);
                TreeSet<BikeAllocation> monthAllocations = m_monthAllocations.get(currentMonth);
                fillMonthAllocations(monthAllocations);
                //we handle the FAB again to set it visible if we are in future in "create reservation" mode
                if (m_changeMonth && !m_stopAutoDateChange) {
                    m_calendar.setSelectedDate(m_currentMonthDate);
                    m_changeMonth = false;
                    m_stopAutoDateChange = true;
                    CalendarDay newCurrentDay = new CalendarDay(m_currentMonthDate);
                    handleFabStatus(newCurrentDay);
                }
            } else {
                // Without allocations no automatic selection will follow, so it is switched off.
                m_stopAutoDateChange = true;
            }

            makeCalendarVisible(true);
        }

    }

    /**
     * The bike is matched by name, not by id. It returns null when no bike has that name, and the
     * info section is then hidden.
     */
    private Bike getCurrentBike() {
        ArrayList<Bike> bikeList = ApplicationState.getBikes();
        for (Bike bike : bikeList) {
            if (m_currentBikeName.equals(bike.getBikeName())) {
                return bike;
            }
        }
        return null;
    }

    private void showBikeInfo(boolean show, Bike bike) {
        if (show && bike != null) {
            StringBuilder info = new StringBuilder();
            for (Object infoItem : bike.getInfoText()) {
                // Each info item goes on its own line.
                info.append(infoItem.toString() + "\n");
            }
            m_bikeInfoHeader.setVisibility(View.VISIBLE);
            m_bikeInfoText.setText(info);
            m_bikeInfoText.setVisibility(View.VISIBLE);
        } else {
            m_bikeInfoHeader.setVisibility(View.GONE);
            m_bikeInfoText.setVisibility(View.GONE);
        }
    }

    private void fillMonthAllocations(TreeSet<BikeAllocation> monthAllocations) {
        if (monthAllocations != null && monthAllocations.size() > 0) {
            for (BikeAllocation alloc : monthAllocations) {
                View customLayout = getActivity().getLayoutInflater().inflate(R.layout.allocation_listitem, null);

                TextView stationText = (TextView) customLayout.findViewById(R.id.station_name_text);
                TextView startDate = (TextView) customLayout.findViewById(R.id.start_date_text);
                TextView endDate = (TextView) customLayout.findViewById(R.id.end_date_text);

                Partner p = ApplicationState.getPartnerWithHref(alloc.getRefModelHrefsForName("partnerId").get(0));
                // A missing partner gives a blank station, and a missing date gives a blank field.
                stationText.setText((p != null) ? p.getTitle() : "");
                Date dateStart = alloc.getStartDate();
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                String dStart;
                if (dateStart != null) {
                    dStart = sdf.format(dateStart);
                } else {
                    dStart = "";
                }
                startDate.setText(dStart);

                Date dateEnd = (alloc.getEndDate());
                endDate.setText((dateEnd != null) ? sdf.format(dateEnd) : "");

                makeHeadersVisible(true);
                m_layoutAllocations.setVisibility(View.VISIBLE);

                m_layoutAllocations.addView(customLayout);
            }
        } else {
            makeHeadersVisible(false);
        }

    }

    public void setBikeName(String bikeName) {
        m_currentBikeName = bikeName;
    }
    // the allocation is stored under the month key of the given date
    private void setAllocationInHashMap(BikeAllocation alloc, Date date) {
        String dateStr = CalendarUtils.dateToHashMapKey(date);
        if (m_monthAllocations.containsKey(dateStr)) {
            if (!m_monthAllocations.get(dateStr).contains(alloc)) {
                m_monthAllocations.get(dateStr).add(alloc);
            }
        } else {
            // The set is ordered by AllocationComparatorByStartDate, so rows appear by start date.
            // TreeSet.contains also uses this comparator.
            TreeSet<BikeAllocation> temp = new TreeSet<>(new AllocationComparatorByStartDate());
            temp.add(alloc);
            m_monthAllocations.put(dateStr, temp);
        }

    }

    /**
     * With all bikes shown, a day stays PARTIALLY while its count is below the bike count, unless
     * the reservation is the user's own. Once the count reaches the bike count it becomes
     * COMPLETE, unless this reservation or an earlier one on that day (myPartial) is the user's.
     * With a single bike, ownership is checked first by the userId href list, then by the userId
     * object's href; otherwise publicVisible == 1 gives PUBLIC and any other value gives PRIVATE.
     * calDay must already be in m_numOfResv.
     */
    private ReservationType getReservationType(Reservation res, CalendarDay calDay, HashSet myPartial) {
        int resvCounter = m_numOfResv.get(calDay);
        AppUser loggedUser = ApplicationState.getAppUser();
        List<String> userHref = res.getRefModelHrefsForName("userId");
        return m_currentBikeId.toString().equals(ALL_BIKES) ?
                (resvCounter < ApplicationState.getBikeCount() ?
                        ((loggedUser != null
                                && userHref != null && userHref.get(0) != null
                                && loggedUser.getHref().equals(userHref.get(0))) ?
                                ReservationType.MY_RESERVATION : ReservationType.PARTIALLY) :
                        (loggedUser != null
                                && userHref != null && userHref.get(0) != null
                                && loggedUser.getHref().equals(userHref.get(0))) || myPartial.contains(calDay) ?
                                ReservationType.MY_RESERVATION : ReservationType.COMPLETE) :
                (loggedUser != null && userHref != null && userHref.get(0) != null
                        && loggedUser.getHref().equals(userHref.get(0))) ?
                        ReservationType.MY_RESERVATION :
                        (userHref == null && loggedUser != null && res.getUserId() != null
                                && res.getUserId().getHref() != null
                                && loggedUser.getHref().equals(res.getUserId().getHref())) ?
                        ReservationType.MY_RESERVATION :
                        (res.getPublicVisible() == 1 ? ReservationType.PUBLIC : ReservationType.PRIVATE);
    }

    private void makeHeadersVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        m_allocationHeader.setVisibility(visibility);
        m_layoutAllocations.setVisibility(visibility);
        m_stationHeader.setVisibility(visibility);
    }

    private void showFloatingButtonReservedSpace() {
        // Space is reserved below the content so the button does not cover the last rows when the
        // list or the bike info is visible.
        if (m_layoutAllocations.getVisibility() == View.VISIBLE || m_bikeInfoText.getVisibility() == View.VISIBLE) {
            m_fabSpace.setVisibility(View.VISIBLE);
        } else {
            m_fabSpace.setVisibility(View.GONE);
        }
    }
    private void showFloatingButtonReservedSpace(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        m_fabSpace.setVisibility(visibility);
    }
    private void makeCalendarVisible(boolean visible) {
        if (visible) {
            m_calendar.setVisibility(View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps the space of the hidden view, so the layout does not
            // jump while switching between the calendar and the progress wheel.
            m_progress.setVisibility(View.INVISIBLE);
        } else {
            m_calendar.setVisibility(View.INVISIBLE);
            m_progress.setVisibility(View.VISIBLE);
        }
    }

    private StringBuilder updateBikeId(String bikeId) {

        return new StringBuilder(bikeId);
    }

    private void treatError(int resultCode) {

        // After an error the button is disabled and day changes are ignored, and the calendar
        // keeps only the today decorator. -1 shows the internet message with a retry, -20 shows
        // the configuration toast, and any other code shows the unknown-error message with a
        // retry.
        m_interactive = false;
        disableFab();
        makeCalendarVisible(true);
        makeHeadersVisible(false);
        //Show the error, and below that a retry button
        if (resultCode == NetworkHeadlessFragment.NETWORK_ERROR) {
            Utils.showSnackbar(getResources().getString(R.string.internet_message_error), getResources().getString(R.string.retry_action_error), getActivity(), clickSnackBarAction());
        } else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) { // in case of errors
            Utils.showToastConfigurationIsNotUpdated(getActivity());
        } else {
            Utils.showSnackbar(getResources().getString(R.string.unknown_message_error), getResources().getString(R.string.retry_action_error), getActivity(), clickSnackBarAction());
        }

        //we don't show reservations
        disableCalendar();
        // and don't show bike info and floatingbutton space
        showBikeInfo(false, null);
        showFloatingButtonReservedSpace(false);
    }

    private void disableCalendar() {
        m_calendar.removeDecorators();
        m_calendar.addDecorator(m_todayDecorator);
        if (m_fab != null) {
            m_fab.setEnabled(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!ValidationUtils.userLoggedIn()) {
            inflater.inflate(R.menu.menu_calendar_logged_out, menu);
        } else {
            inflater.inflate(R.menu.menu_calendar_logged_in, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_update:
                // Ignored while a request is pending, so two reservation loads cannot overlap.
                if (m_reqOver) {
                    sendGetReservationsRequest(m_currentBikeId.toString());
                }
                return super.onOptionsItemSelected(item);
            case R.id.action_login:
                m_loginAction_callback.onLoginActionClick();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    // Helper functions

    private boolean canBeMeasured() {
        return m_rootView.getMeasuredHeight() != 0;
    }


    /**
     * With this we manage the automatic sending of a hint to user to scroll down
     *
     * @return true if the bottom part of main calendar layout is visible
     */
    public boolean isScrolledDown() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;
        int[] winPos = new int[2];

        m_rootView.getLocationInWindow(winPos);

        // The bottom is the last pixel row of the root view. With its top at 300 and a height of
        // 1500, bottom is 1799, which fits a display height of 1920, so the method returns true.
        int bottom = winPos[1] + m_rootView.getMeasuredHeight() - 1;
        return bottom <= height;
    }

    /**
     * Host activity must implement this to catch the click on login action
     */
    public interface OnLoginActionClickListener {
        /**
         * Is called on click of Login action
         */
        void onLoginActionClick();
    }

    /**
     * the host activity implements this to be notified on resume, layout change and detach of the calendar fragment
     */
    public interface OnCalendarFragmentStateListener {

        /**
         * Can be used e.g. to show the scroll-down hint after going back to CalendarFragment, if necessary.
         */
        void onCalendarFragmentResumed();

        void onCalendarFragmentLayoutChanged();

        /**
         * If the hint is shown, it should be hidden, if CalendarFragment is detached
         */
        void onCalendarFragmentDetached();

    }
}

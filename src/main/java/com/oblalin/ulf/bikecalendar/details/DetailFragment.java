/*
 * Shows one reservation's dates, title, bike and station. When allowed, it also shows the owner's
 * contact details and a delete action. Opening the view sends a user lookup through a headless
 * DetailNetworkFragment reached via Communication, and the answer returns in onActivityResult,
 * which fills the screen. Deleting follows the same path and, on success, finishes the activity
 * with RESULT_OK and the returned data. Each request shows the progress wheel and each result
 * hides it again.
 */
package com.oblalin.ulf.bikecalendar.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavera.frontend.ulf0main.AppUser;
import com.quavera.frontend.ulf0main.Reservation;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.SimpleDateFormat;

public class DetailFragment extends Fragment {
    
    public static final int    INFO                     = 0;
    
    public static final String TAG                      = "MakeReservationFragment";

    private TextView           m_timeslot;
    private TextView           m_title;
    private TextView           m_bike;
    private TextView           m_contact;
    private TextView           m_phone;

    private TextView           m_info;

    private TextView m_stationHeader;
    private TextView           m_station;
    
    private View               m_rootView;
    private LinearLayout       m_contactInfoLayout;

    private LinearLayout       m_reservationInfoLayout;
    private LinearLayout       m_contentLayout;

    private String             m_bikeName;
    private String             m_stationName;
    /**
     * Set only from the fragment arguments. The user lookup, the delete request and both retries
     * reuse it.
     */
    private Reservation        m_resv;
    private Communication      m_communication;
    /**
     * Result data of a delete. It stays null until a delete result arrives, and once set, the
     * screen closes.
     */
    private Intent             m_data;
    private ProgressWheel m_progressbar;
    
    /**
     * Turned on in fillInfo for the owner or an admin. onPrepareOptionsMenu reads it to reveal the
     * delete item.
     */
    private boolean            m_canDelete              = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Tells Communication which headless fragment handles requests, under which tag, and how
        // to look it up in the activity's support fragment manager.
        m_communication = new Communication(this) {
            
            @Override
            public NetworkHeadlessFragment createNetworkFragment() {
                return new DetailNetworkFragment();
            }
            
            @Override
            public String getNetworkFragmentTag() {
                return DetailNetworkFragment.TAG;
            }
            
            @Override
            public NetworkHeadlessFragment findNetworkFragmentByTag(String tag) {
                return (DetailNetworkFragment) DetailFragment.this.getActivity().getSupportFragmentManager()
                        .findFragmentByTag(tag);
            }

        };
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A non-null m_data means a delete result has already arrived. The screen then reports
        // success and closes instead of showing the reservation again. Otherwise the progress
        // bar stays as the pending request left it.
        if (m_data != null) {
            makeProgressBarVisible(false);
            showSuccessfulToast();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_rootView = inflater.inflate(R.layout.fragment_details, container, false);
        m_contactInfoLayout = (LinearLayout) m_rootView.findViewById(R.id.personal_info_layout);
        m_contentLayout = (LinearLayout) m_rootView.findViewById(R.id.content_layout);
        m_reservationInfoLayout = (LinearLayout) m_rootView.findViewById(R.id.info_text_layout);
        m_timeslot = (TextView) m_rootView.findViewById(R.id.time_slot);
        m_title = (TextView) m_rootView.findViewById(R.id.title);
        m_contact = (TextView) m_rootView.findViewById(R.id.contact);
        m_phone = (TextView) m_rootView.findViewById(R.id.phone);
        m_info = (TextView) m_rootView.findViewById(R.id.info);
        m_bike = (TextView) m_rootView.findViewById(R.id.bike);
        m_station = (TextView) m_rootView.findViewById(R.id.station);
        m_stationHeader = (TextView) m_rootView.findViewById(R.id.station_header);
        m_progressbar = (ProgressWheel) m_rootView.findViewById(R.id.progressbar);
        // Utils supplies the tap behavior for the phone and contact fields, which fillInfo fills
        // later.
        m_phone.setOnClickListener(Utils.getPhoneClickListener(getActivity()));
        m_contact.setOnClickListener(Utils.getContactClickListener(getActivity()));
        
        // Argument keys are string resources, so the caller must build the bundle with the same
        // resource strings. Without arguments nothing is loaded and the screen stays as inflated.
        Bundle params = getArguments();
        if (params != null) {
            
            m_bikeName = params.getString(getString(R.string.reserved_bike));
            
            m_resv = (Reservation) params.getSerializable(getString(R.string.details_reservation));

            // The passed station is used only when its key is present and the reservation has
            // publicVisible 0. Otherwise the no-allocation hint text is shown instead.
            if (params.containsKey(getString(R.string.allocation_reserved_bike)) && m_resv.getPublicVisible() == 0) {
                m_stationName = params.getString(getString(R.string.allocation_reserved_bike));
            } else {
                m_stationName = getString(R.string.no_allocation_hint);
            }
            // Only starts the lookup. The views are filled later in onActivityResult.
            loadUserForResvRequest(m_resv);
            
        }
        
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);

        return m_rootView;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is the TYPE_ constant the request was sent with. resultCode is then read
        // differently for each request type.
        switch (requestCode) {
            case DetailNetworkFragment.TYPE_GET_USER:
                makeProgressBarVisible(false);
                if (resultCode == DetailNetworkFragment.USER_LOADED) {
                    // The user may be null here; fillInfo handles that by hiding the contact
                    // section.
                    AppUser appUser = (AppUser) data.getSerializableExtra(getString(R.string.user_from_reservation));
                    fillInfo(m_resv, m_bikeName, appUser);
                } else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
                    Utils.showToastConfigurationIsNotUpdated(getActivity());
                } else {
                    String errorMessage = getString(R.string.unknown_message_error);
                    // A network error gets its own message and any other code gets the generic
                    // one. The retry action repeats the user lookup.
                    if (resultCode == NetworkHeadlessFragment.NETWORK_ERROR) {
                        errorMessage = getString(R.string.internet_message_error);
                    }
                    Utils.showSnackbar(errorMessage, getString(R.string.retry_action_error), getActivity(),
                                              clickSnackBarActionShowDetails());
                }
                break;
            case DetailNetworkFragment.TYPE_DELETE_RESERVATION:
                makeProgressBarVisible(false);
                if (resultCode == DetailNetworkFragment.RESERVATION_DELETED) {
                    // The data must be stored before showSuccessfulToast, which hands it back to
                    // the calling activity.
                    m_data = data;
                    showSuccessfulToast();
                } else if (resultCode == NetworkHeadlessFragment.DELETION_FAILED) {
                    // Retrying re-sends the same m_resv.
                    Utils.showSnackbar(getString(R.string.deletion_failed), getString(R.string.retry_action_error),
                                              getActivity(), clickSnackBarActionDeleteResv());
                } else if (resultCode == NetworkHeadlessFragment.DELETION_SAVED_FRAG_NON_ADDED) {
                    // Only stores the data. onResume then sees m_data set, shows the toast and
                    // closes the screen.
                    m_data = data;
                } else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
                    Utils.showToastConfigurationIsNotUpdated(getActivity());
                } else {
                    String errorMessage = getString(R.string.unknown_message_error);
                    if (resultCode == NetworkHeadlessFragment.NETWORK_ERROR) {
                        errorMessage = getString(R.string.internet_message_error);
                    }
                    Utils.showSnackbar(errorMessage, getString(R.string.retry_action_error), getActivity(),
                                              clickSnackBarActionDeleteResv());
                }
                break;
            default:
                // Even an unknown code restores the content view, so the screen is not left on the
                // spinner.
                makeProgressBarVisible(false);
                Log.e(getClass().getName(), "The request code is invalid");
                break;
        }
    }

    /**
     * The application context lets the toast outlive the activity that finishes just below.
     * RESULT_OK with m_data reports the deletion to the caller.
     */
    private void showSuccessfulToast() {
        Toast.makeText(getActivity().getApplicationContext(),
                       getActivity().getResources().getString(R.string.reservation_deleted_successfully),
                       Toast.LENGTH_LONG).show();
        getActivity().setResult(Activity.RESULT_OK, m_data);
        getActivity().finish();
    }
    
    private void fillInfo(Reservation res, String bikeName, AppUser user) {
        // Two-digit day, month and year separated by dots, in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
        m_timeslot.setText(getString(R.string.startdate_header) + " " + sdf.format(res.getStartDate()) + " "
                           + getString(R.string.enddate_header) + " " + sdf.format(res.getEndDate()));
        
        m_title.setText(res.getTitle());
        m_bike.setText(bikeName);

        if (m_stationName != null) {
            m_station.setText(m_stationName);
        }
        
        // The user is null for a reservation without one. Contact details are shown only to
        // the owner, an admin, or anyone when publicVisible == 1.
        if (ValidationUtils.userLoggedIn() && user != null
            && (user.getUserName().equals(ApplicationState.getAppUser().getUserName())
                || ApplicationState.isAdminUser() || res.getPublicVisible() == 1)) {

            m_contactInfoLayout.setVisibility(View.VISIBLE);
            
            // Name and phone are underlined over their full length and carry the click listeners
            // set in onCreateView.
            SpannableString content = new SpannableString(user.getUserName());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            m_contact.setText(content);
            
            content = new SpannableString(user.getPhoneNumber());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            m_phone.setText(content);

            // The info block is made visible only when text other than whitespace remains.
            // Otherwise it keeps its inflated visibility.
            if (!res.getInfoText().trim().isEmpty()) {
                m_reservationInfoLayout.setVisibility(View.VISIBLE);
                m_info.setText(res.getInfoText());

            }

            // Delete rights are narrower than view rights: public visibility alone shows contact
            // details but does not allow deleting.
            if (user.getUserName().equals(ApplicationState.getAppUser().getUserName())
                || ApplicationState.isAdminUser()) {
                m_canDelete = true;
                // Rebuilds the menu, so onPrepareOptionsMenu runs again and reveals the delete
                // item.
                getActivity().invalidateOptionsMenu();
            }
        } else {
            // Also reached when nobody is logged in or the lookup returned no user.
            m_contactInfoLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * The reply arrives in onActivityResult under TYPE_DELETE_RESERVATION, and the progress wheel
     * covers the content until then.
     */
    private void sendDeleteRequest() {

        makeProgressBarVisible(true);

        Bundle args = new Bundle();
        args.putSerializable(getResources().getString(R.string.delete_reservation_in_details), m_resv);
        
        m_communication.sendRequestWithCode(DetailNetworkFragment.TYPE_DELETE_RESERVATION, args);
    }
    
    /**
     * Sends the reservation under the lookup key. The reply arrives in onActivityResult under
     * TYPE_GET_USER.
     */
    private void loadUserForResvRequest(Reservation res) {
        makeProgressBarVisible(true);

        Bundle args = new Bundle();
        args.putSerializable(getResources().getString(R.string.load_user_for_reservation), res);
        m_communication.sendRequestWithCode(DetailNetworkFragment.TYPE_GET_USER, args);
        
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only ever reveals the item. When m_canDelete is false, its visibility is whatever
        // menu_details_fragment declares.
        if (m_canDelete) {
            menu.findItem(R.id.action_delete).setVisible(true);
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_details_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            // The toolbar's home button behaves like the back button.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_delete:
                // The delete goes out at once, and its result decides whether the screen closes.
                sendDeleteRequest();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * The content and the progress wheel are shown alternately, never both at the same time.
     */
    private void makeProgressBarVisible(boolean enable) {
        if (enable) {
            m_contentLayout.setVisibility(View.GONE);
            m_progressbar.setVisibility(View.VISIBLE);
        } else {
            m_contentLayout.setVisibility(View.VISIBLE);
            m_progressbar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Retry action for a failed user lookup, repeated for the same m_resv.
     */
    public ActionClickListener clickSnackBarActionShowDetails() {
        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                makeProgressBarVisible(true);
                loadUserForResvRequest(m_resv);
            }
        };
    }

    /**
     * Retry action for a failed delete, re-sending the same m_resv.
     */
    public ActionClickListener clickSnackBarActionDeleteResv() {
        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                makeProgressBarVisible(true);

                sendDeleteRequest();
            }
        };
    }

}

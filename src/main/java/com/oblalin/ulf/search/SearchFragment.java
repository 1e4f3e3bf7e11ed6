/*
 * Shows the search home screen: calendar, place and bike shortcut buttons that ask the host
 * activity to navigate, a reload button, and an advertisement image read from a cached file with
 * an optional link. The host activity must implement three callback interfaces, which onAttach
 * checks. Each time the view is created, it resets the app back stack to this screen and restores
 * the ad path and link from shared preferences or ApplicationState. After the first layout it
 * measures its width and requests a new ad image of that width through a Communication bound to
 * SearchNetworkFragment. Results arrive in onActivityResult under TYPE_GET_NEXT_IMAGE.
 */
package com.oblalin.ulf.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quavera.frontend.ulf0main.Bike;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.interfaces.OnSearchFragmentSelected;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerItem;
import com.oblalin.ulf.utils.BackStackItem;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;
import com.oblalin.ulf.utils.comparators.BikeNameAlphabeticalComparator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends Fragment{

    private OnUserClickedShortcutListener m_callback;
    private OnReloadInfoListener m_callbackReload;
    private OnSearchFragmentSelected m_callbackSearch;
    private Communication m_communication;
    private Button m_buttonCal, m_buttonPlace, m_buttonBike, m_buttonReload;
    private ImageView m_adv;
    private TextView m_title;
    private View m_rootView, m_divider;
    private ViewTreeObserver m_vto;
    /**
     * Path of the cached ad image; null when nothing has been stored yet, in which case no image
     * is set.
     */
    private String m_filePath;
    /**
     * Link opened when the ad is tapped; null means the image gets no click listener.
     */
    private String m_advLink;
    /**
     * Last measured root width in pixels, 0 until the first layout; it is sent as the requested
     * image width.
     */
    private int m_screenWidth;

    /**
     * The bike argument is null for the calendar and place shortcuts, and for the bike dialog it
     * is the bike chosen.
     */
    public interface OnUserClickedShortcutListener{
        public void onUserClickedShortcut(NavigationDrawerItem navigationItem, Bike bike);
    }

    public interface OnReloadInfoListener{
        public void onAdvReloadFinished();
        public void onReloadStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // All three casts share one try so that a missing interface fails attach with a message
        // naming every required interface.
        try{
            m_callback = (OnUserClickedShortcutListener)activity;
            m_callbackSearch = (OnSearchFragmentSelected)activity;
            m_callbackReload = (OnReloadInfoListener)activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString()
                    + " must implement OnUserClickedShortcutListener, OnReloadInfoListener and OnSearchFragmentSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findNetworkFragmentByTag ignores its tag argument and always looks up
        // SearchNetworkFragment.TAG in the activity's support fragment manager.
        m_communication = new Communication(this) {
            @Override
            public NetworkHeadlessFragment createNetworkFragment() {
                return new SearchNetworkFragment();
            }
            @Override
            public String getNetworkFragmentTag() {
                return SearchNetworkFragment.TAG;
            }
            @Override
            public NetworkHeadlessFragment findNetworkFragmentByTag(String tag) {
                return (SearchNetworkFragment)getActivity().getSupportFragmentManager()
                        .findFragmentByTag(SearchNetworkFragment.TAG);
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        NavigationDrawerItem item;
        if(ValidationUtils.userLoggedIn())
            item = NavigationDrawerItem.SEARCH_LOGGED_IN;
        else
            item = NavigationDrawerItem.SEARCH_LOGGED_OUT;
        // Emptying before the push leaves this screen as the only back stack entry each time the
        // view is built.
        ApplicationState.emptyStack();
        ApplicationState.putFragmentIntoStack(new BackStackItem(this.getActivity(), item));
        m_rootView = inflater.inflate(R.layout.fragment_search, container, false);
        m_buttonCal = (Button)m_rootView.findViewById(R.id.calendar_button);
        m_buttonPlace = (Button)m_rootView.findViewById(R.id.place_button);
        m_buttonBike = (Button)m_rootView.findViewById(R.id.bike_selection_button);
        m_title = (TextView)m_rootView.findViewById(R.id.title);
        m_buttonReload = (Button)m_rootView.findViewById(R.id.reload_button);

        m_buttonCal.setOnClickListener(getCalendarButtonListener());
        m_buttonBike.setOnClickListener(getBikeSelectionButtonListener());
        m_buttonPlace.setOnClickListener(getPlaceButtonListener());
        m_buttonReload.setOnClickListener(getReloadButtonListener());
        m_adv = (ImageView)m_rootView.findViewById(R.id.adv_image);
        m_divider = m_rootView.findViewById(R.id.divider);
        m_divider.setBackgroundColor(getResources().getColor(R.color.ulf_blue));
        m_callbackSearch.onSearchFragmentViewCreated();
        // Until a new image has been loaded, path and link come from the preferences
        // SearchNetworkFragment writes and are copied into ApplicationState as the old ad; after
        // that, the pair held in ApplicationState is reused instead of re-reading preferences.
        if(!ApplicationState.isNewAdvImageLoaded()){
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.shared_settings), Context.MODE_PRIVATE);
            m_filePath = sharedPref.getString(getResources().getString(R.string.new_adv_image_path), null);
            m_advLink = sharedPref.getString(getResources().getString(R.string.new_adv_link), null);
            ApplicationState.setOldAdvLink(m_advLink);
            ApplicationState.setOldAdvImagePath(m_filePath);
        }else{
            m_filePath = ApplicationState.getOldAdvImagePath();
            m_advLink = ApplicationState.getOldAdvLink();
        }
        if(m_filePath != null)
            setAdvImageBitmap(m_filePath);
        if(m_advLink != null)
            m_adv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    if(!m_advLink.contains("http://") && !m_advLink.contains("https://"))
                        m_advLink = "http://" + m_advLink;
                    i.setData(Uri.parse(m_advLink));
                    startActivity(i);
                }
            });

        m_vto = m_rootView.getViewTreeObserver();
        m_vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself on the first call makes this listener run once per created view.
                m_rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // m_screenWidth survives view recreation while the fragment instance lives. Work
                // only happens while attached and when the measured width differs, for example 0 on
                // the first layout or a new width after rotation.
                int oldWidth = m_screenWidth;
                m_screenWidth =  m_rootView.getMeasuredWidth();
                if(oldWidth != m_screenWidth && isAdded()){
                    // A pending reload wins; otherwise a request goes out only when none is in
                    // flight and no new image has loaded, which prevents duplicate requests on
                    // rotation.
                    if(ApplicationState.reloadInfoRequired()){
                        reloadInfo();
                    }else if(!ApplicationState.isNewAdvRequestSent() &&
                            !ApplicationState.isNewAdvImageLoaded()){
                        sendImageRequest(m_screenWidth);
                    }
                }
                if(isAdded()){
                    // Narrow screens, 320dp or less after conversion to pixels, get a smaller
                    // title size.
                    if(m_screenWidth <= Utils.dpToPx(getActivity().getBaseContext(), 320))
                        m_title.setTextSize(17);
                }
            }
        });
        return m_rootView;
    }

    /**
     * Shows the image path currently stored in preferences right away, then asks for the next
     * image at the last measured width.
     */
    private void reloadInfo() {
        m_callbackReload.onReloadStart();
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.shared_settings), Context.MODE_PRIVATE);
        setAdvImageBitmap(sharedPref.getString(getResources().getString(R.string.new_adv_image_path), null));
        sendImageRequest(m_screenWidth);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so success and every error both clear the in-flight flag and
        // notify the activity.
        if(requestCode == SearchNetworkFragment.TYPE_GET_NEXT_IMAGE){
            ApplicationState.setLoadNewAdvRequestSent(false);
            m_callbackSearch.onSearchFragmentResponseArrived();
        }
    }

    private View.OnClickListener getBikeSelectionButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBikeListDialog();
            }
        };
    }

    /**
     * Names are sorted alphabetically and mapped back to bikes by name, so two bikes with the same
     * name collapse to the later one in sorted order. An empty list shows no dialog.
     */
    private void showBikeListDialog() {
        final Map<String, Bike> map = new HashMap<>();
        List<Bike> bikeList = ApplicationState.getBikes();
        Collections.sort(bikeList, new BikeNameAlphabeticalComparator());
        String[] bikeArray = new String[bikeList.size()];
        if(bikeList.size() > 0){
            for(int i = 0; i < bikeArray.length; i++){
                Bike b = bikeList.get(i);
                bikeArray[i] = b.getBikeName();
                map.put(bikeArray[i].toString(), b);
            }
            Utils.showMaterialListDialogWithTitle(getString(R.string.select_bike_dialog_title),
                    bikeArray, new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog,
                                                View view, int i, CharSequence charSequence) {
                            // Login state picks which calendar item the activity opens for the
                            // chosen bike.
                            if(ValidationUtils.userLoggedIn())
                                m_callback.onUserClickedShortcut(NavigationDrawerItem.CALENDAR_LOGGED_IN, map.get(charSequence.toString()));
                            else
                                m_callback.onUserClickedShortcut(NavigationDrawerItem.CALENDAR_LOGGED_OUT, map.get(charSequence.toString()));
                        }
                    }, getActivity());
        }
    }

    private View.OnClickListener getCalendarButtonListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if(ValidationUtils.userLoggedIn())
                    m_callback.onUserClickedShortcut(NavigationDrawerItem.CALENDAR_LOGGED_IN, null);
                else
                    m_callback.onUserClickedShortcut(NavigationDrawerItem.CALENDAR_LOGGED_OUT, null);
            }
        };
    }

    private View.OnClickListener getPlaceButtonListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if(ValidationUtils.userLoggedIn())
                    m_callback.onUserClickedShortcut(NavigationDrawerItem.RENTAL_STATIONS_LOGGED_IN, null);
                else
                    m_callback.onUserClickedShortcut(NavigationDrawerItem.RENTAL_STATIONS_LOGGED_OUT, null);
            }
        };
    }

    private View.OnClickListener getReloadButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload flag is true only for the duration of this synchronous reloadInfo
                // call.
                ApplicationState.setReloadInfoRequired(true);
                reloadInfo();
                ApplicationState.setReloadInfoRequired(false);
            }
        };
    }

    private void setAdvImageBitmap(String filePath) {
        // A null bitmap from the cache leaves the current image unchanged.
        Bitmap bitmap = Utils.getAdvImageInCache(filePath);
        if (bitmap != null)
            m_adv.setImageBitmap(bitmap);
    }

    private void sendImageRequest(int screenWidth){
        Bundle args = new Bundle();
        args.putInt(getString(R.string.screen_width), screenWidth);
        // Setting the flag before sending stops the layout listener from sending a second request;
        // onActivityResult clears it.
        ApplicationState.setLoadNewAdvRequestSent(true);
        m_communication.sendRequestWithCode(SearchNetworkFragment.TYPE_GET_NEXT_IMAGE, args);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the activity react to the view going away, paired with onSearchFragmentViewCreated
        // in onCreateView.
        m_callbackSearch.onSearchFragmentDestroyView();
    }
}

/*
 * Shows one tappable row per partner title, taking the partners from ApplicationState when they
 * are already loaded and otherwise requesting them through a headless network fragment. onCreate
 * builds the Communication wrapper that creates or finds PartnerListNetworkFragment by its tag,
 * and onCreateView then either draws the list or shows the wheel and sends TYPE_GET_PARTNERS.
 * onActivityResult draws the list on PARTNERS_LOADED, or shows a toast or a retry snackbar whose
 * action resends the same request. Tapping a row opens PartnerActivity with the partner title and
 * this fragment's TAG as extras.
 */
package com.oblalin.ulf.info.partners;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavera.frontend.ulf0main.Partner;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.info.partners.detail.PartnerActivity;
import com.oblalin.ulf.utils.Utils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.TreeSet;

public class PartnerListFragment extends Fragment {
	public static final String TAG = "PartnerListFragment";
	
	private ProgressWheel m_progressWheel;
	/**
	 * Created in onCreate so it exists before onCreateView may send a request through it.
	 */
	private Communication m_communication;
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * CREATE THE COMMUNICATION INSTANCE
		 */
		m_communication = new Communication(this) {
			
			@Override
			public NetworkHeadlessFragment createNetworkFragment() {
				return new PartnerListNetworkFragment();
			}
			
			@Override
			public String getNetworkFragmentTag() {
				return PartnerListNetworkFragment.TAG;
			}
			
			@Override
			public NetworkHeadlessFragment findNetworkFragmentByTag(String tag) {
				// The network fragment is looked up through the activity's support fragment
				// manager, so it is found by tag rather than held by reference.
				return (PartnerListNetworkFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_infosite, container, false);
		
		/*
		 * FIND THE VIEWS
		 */
		m_progressWheel = (ProgressWheel) rootView.findViewById(R.id.progressbar);
		
		// Partners loaded once stay in ApplicationState, so reopening this screen draws them
		// without a network call.
		if (ApplicationState.arePartnerLoaded()) {
			createPartnersList();
		} else {
			sendLoadPartnersRequest();
		}
		
		return rootView;
	}
	
	private void createPartnersList() {
		m_progressWheel.setVisibility(View.GONE);
		LinearLayout listLayout = (LinearLayout) rootView.findViewById(R.id.infoList);
		TreeSet<Partner> partnerList = ApplicationState.getPartners();
		
		for (Partner partner : partnerList) {
			LinearLayout itemLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.info_listitem, null);
			TextView tv = (TextView) itemLayout.findViewById(R.id.info_listitem_text);
			tv.setText(partner.getTitle());
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The title is read back from the tapped row's own text, so the detail screen
					// receives exactly the string PartnerFragment later matches against partner
					// titles.
					TextView textView = (TextView) v.findViewById(R.id.info_listitem_text);
					Intent intent = new Intent(getActivity(), PartnerActivity.class);
					String title = textView.getText().toString();
					intent.putExtra(getString(R.string.partner_name), title);
					intent.putExtra(getString(R.string.open_from_fragment_with_tag), TAG);
					getActivity().startActivity(intent);
				}
			});
			listLayout.addView(itemLayout);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The wheel is hidden for every result before branching, including request codes this
		// fragment does not handle.
		m_progressWheel.setVisibility(View.GONE);
		if (requestCode == PartnerListNetworkFragment.TYPE_GET_PARTNERS) {
			
			if (resultCode == PartnerListNetworkFragment.PARTNERS_LOADED) {
				createPartnersList();
			} else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
				// An unauthorized token gets a toast with no retry action, unlike the network and
				// unknown errors below.
				Utils.showToastConfigurationIsNotUpdated(getActivity());
			} else if (resultCode == NetworkHeadlessFragment.NETWORK_ERROR) {
				Utils.showSnackbar(getString(R.string.network_error), getString(R.string.retry_action_error), getActivity(), clickSnackBarAction());
			} else {
				Utils.showSnackbar(getString(R.string.unknown_message_error), getString(R.string.retry_action_error), getActivity(), clickSnackBarAction());
			}
		}
	}
	
	/**
	 * The method which handles the retry action button of the snack bar
	 * 
	 * @return an instance of {@linkplain ActionClickListener} that handles the retry error action
	 */
	public ActionClickListener clickSnackBarAction() {
		return new ActionClickListener() {
			@Override
			public void onActionClicked(Snackbar snackbar) {
				sendLoadPartnersRequest();
			}
		};
	}
	
	/**
	 * Shows the progress wheel and sends the request that loads the partners
	 */
	private void sendLoadPartnersRequest() {
		m_progressWheel.setVisibility(View.VISIBLE);
		// No arguments are needed because the network fragment dispatches on the request code
		// alone.
		m_communication.sendRequestWithCode(PartnerListNetworkFragment.TYPE_GET_PARTNERS, null);
	}
}

/*
 * Shows one partner's details: onCreate finds the partner in ApplicationState by the title passed
 * in the arguments, and onCreateView fills the contact fields, then requests both the logo and all
 * bike allocations through PartnerNetworkFragment. Each result arrives in onActivityResult, where
 * IMAGE_LOADED draws the decoded logo and ALLOCATIONS_LOADED lists this partner's allocations that
 * end today or later, each row linking to the calendar for its bike. Both requests share one
 * progress wheel, which the first result of either kind hides.
 */
package com.oblalin.ulf.info.partners.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavera.frontend.ulf0main.Bike;
import com.quavera.frontend.ulf0main.BikeAllocation;
import com.quavera.frontend.ulf0main.Partner;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.topNavigation.MainActivity;
import com.oblalin.ulf.topNavigation.navdrawer.NavigationDrawerItem;
import com.oblalin.ulf.utils.CalendarUtils;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;
import com.oblalin.ulf.utils.comparators.AllocationComparatorByStartDate;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

public class PartnerFragment extends Fragment {
	private TextView m_address;
	private TextView m_email;
	private TextView m_phone;
	private TextView m_postcode;
	private TextView m_openHours;
	private ImageView m_partnerImageView;
	private TextView m_info;
	private TextView m_partnerName;
	private TextView m_allocHeader;
	private LinearLayout m_allocLayout;
	private View m_rootView;
	/**
	 * Ordered by start date via AllocationComparatorByStartDate, and holds only the allocations
	 * that are still current.
	 */
	private TreeSet<BikeAllocation> m_bikeAlloc;
	/**
	 * Null when no loaded partner has the requested title; onCreateView then skips filling the
	 * fields and sending the allocations request.
	 */
	private Partner m_partner;
	private View m_progressionWheel;
	private View m_infoDivider;
	/**
	 * The current date reduced by CalendarUtils.getDatePart, compared with allocation end dates to
	 * drop past allocations.
	 */
	private Date m_today;
	private Communication m_communication;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * CREATE THE COMMUNICATION
		 */
		m_communication = new Communication(this) {
			
			@Override
			public NetworkHeadlessFragment createNetworkFragment() {
				return new PartnerNetworkFragment();
			}
			
			@Override
			public String getNetworkFragmentTag() {
				return PartnerNetworkFragment.TAG;
			}
			
			@Override
			public NetworkHeadlessFragment findNetworkFragmentByTag(String tag) {
				return (PartnerNetworkFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
			}
		};
		
		/*
		 * FIND THE PARTNER FOR THE INITIALIZATION
		 */
		Bundle args = getArguments();
		String partnerName = args.getString(getString(R.string.find_partner_with_name));
		// Matches on the exact title, which is the same string the list screen read from the
		// tapped row.
		m_partner = findPartnerByName(partnerName);
		m_today = CalendarUtils.getDatePart(new Date(System.currentTimeMillis())).getTime();
		m_bikeAlloc = new TreeSet<BikeAllocation>(new AllocationComparatorByStartDate());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a matching partner there is nothing to request.
		if (m_partner != null)
			sendRequestGetPartnerInfo();
		m_rootView = inflater.inflate(R.layout.fragment_partners, container, false);
		
		m_address = (TextView) m_rootView.findViewById(R.id.address_text);
		m_email = (TextView) m_rootView.findViewById(R.id.email_text);
		m_phone = (TextView) m_rootView.findViewById(R.id.phone_text);
		m_postcode = (TextView) m_rootView.findViewById(R.id.postcode_text);
		m_openHours = (TextView) m_rootView.findViewById(R.id.opening_hours_text);
		m_info = (TextView) m_rootView.findViewById(R.id.info_text);
		m_partnerName = (TextView) m_rootView.findViewById(R.id.partner_name_text);
		m_allocLayout = (LinearLayout) m_rootView.findViewById(R.id.allocations_layout);
		m_partnerImageView = (ImageView) m_rootView.findViewById(R.id.partner_logo);
		m_allocHeader = (TextView) m_rootView.findViewById(R.id.allocations_header);
		m_progressionWheel = m_rootView.findViewById(R.id.progressbar);
		m_infoDivider = m_rootView.findViewById(R.id.info_divider);
		
		// Without a matching partner, the fields keep their layout contents and neither the logo nor
		// the allocations are requested.
		if (m_partner != null) {
			// Phone and email are underlined to mark them as tappable; the listeners set below
			// handle the taps.
			SpannableString phone = new SpannableString(m_partner.getPhoneNumber());
			phone.setSpan(new UnderlineSpan(), 0, phone.length(), 0);
			
			SpannableString email = new SpannableString(m_partner.getEmailAddress());
			email.setSpan(new UnderlineSpan(), 0, email.length(), 0);
			
			m_partnerName.setText(m_partner.getTitle());
			m_address.setText(m_partner.getStreet() + " " + m_partner.getHouseNumber());
			m_postcode.setText(m_partner.getZipcode().toString() + " " + m_partner.getCity());
			m_phone.setText(phone);
			m_email.setText(email);
			m_openHours.setText(getOpeningHours(m_partner));
			m_info.setText(m_partner.getInfoText() + "\r\n");
			
			m_phone.setOnClickListener(Utils.getPhoneClickListener(getActivity()));
			m_email.setOnClickListener(Utils.getContactClickListener(getActivity()));
			
			// The logo request was already sent above; this second request is answered separately
			// in onActivityResult under TYPE_GET_ALLOCATIONS.
			sendGetAllocationsRequest();
		}
		showProgressBar();
		return m_rootView;
	}
	
	private void showAllocations() {
		// Utils.getAllocationsForPartner supplies this partner's allocations, and those ending
		// before today are dropped, so an allocation ending today is still shown.
		TreeSet<BikeAllocation> allocs = Utils.getAllocationsForPartner(m_partner);
		for (BikeAllocation alloc : allocs) {
			if (alloc.getEndDate().compareTo(m_today) >= 0) {
				m_bikeAlloc.add(alloc);
			}
		}
		// With no current allocations, the header and divider are hidden and no rows are added.
		if (m_bikeAlloc.size() == 0) {
			m_allocHeader.setVisibility(View.GONE);
			m_infoDivider.setVisibility(View.GONE);
		} else {
			m_allocHeader.setVisibility(View.VISIBLE);
			m_infoDivider.setVisibility(View.VISIBLE);
			for (final BikeAllocation alloc : m_bikeAlloc) {
				View customLayout = getActivity().getLayoutInflater().inflate(R.layout.partner_allocations_row, null);
				TextView date = (TextView) customLayout.findViewById(R.id.date_text);
				TextView bikeName = (TextView) customLayout.findViewById(R.id.bike_name_text);
				ImageButton icon = (ImageButton) customLayout.findViewById(R.id.book_icon);
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
				String startDate = dateFormat.format(alloc.getStartDate());
				String endDate = dateFormat.format(alloc.getEndDate());
				date.setText(startDate + " - " + endDate);
				// Only allocations that reference a bike get a row; the others still count toward
				// showing the header but are never added to the layout.
				if (alloc.getRefModelHrefsForName("bikeId") != null) {
					// Only the first referenced bike href is looked up in ApplicationState, and
					// only that bike is named and linked.
					final Bike bike = ApplicationState.getBikeWithHref(alloc.getRefModelHrefsForName("bikeId").get(0));
					bikeName.setText(bike.getBikeName());
					icon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity().getBaseContext(), MainActivity.class);
							intent.putExtra(getString(R.string.open_calendar_for_bike), bike);
							intent.putExtra(getString(R.string.open_calendar_in_month), alloc.getStartDate());
							// The calendar's drawer position differs between logged-in and
							// logged-out users, so the item is chosen by login state.
							int position = ValidationUtils.userLoggedIn() ? NavigationDrawerItem.CALENDAR_LOGGED_IN.getPositionOfItem()
									: NavigationDrawerItem.CALENDAR_LOGGED_OUT.getPositionOfItem();
							intent.putExtra(getString(R.string.go_to_fragment), position);
							// MainActivity receives the bike, the allocation start date as the
							// month to open, and the drawer position to switch to.
							startActivity(intent);
							
						}
					});
					m_allocLayout.addView(customLayout);
				}
			}
		}
	}
	
	private String getOpeningHours(Partner p) {
		// Each opening-hours line is followed by CRLF, so lines A and B give "A\r\nB\r\n".
		ArrayList<String> oh = (ArrayList<String>) p.getOpeningHours();
		StringBuilder ohText = new StringBuilder();
		
		for (String openingHour : oh) {
			ohText.append(openingHour + "\r\n");
		}
		return ohText.toString();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every result hides the shared wheel, even while the other request may still be running.
		hideProgressBar();
		if (requestCode == PartnerNetworkFragment.TYPE_GET_PARTNER_INFO) {
			if (resultCode == PartnerNetworkFragment.IMAGE_LOADED) {
				// The logo bytes come in the result intent under the get_partner_image key set by
				// PartnerNetworkFragment.
				drawPartnerImage(data.getByteArrayExtra(getString(R.string.get_partner_image)));
			} else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
				Utils.showToastConfigurationIsNotUpdated(getActivity());
			} else {
				treatError(resultCode);
			}
			
		} else if (requestCode == PartnerNetworkFragment.TYPE_GET_ALLOCATIONS) {
			if (resultCode == PartnerNetworkFragment.ALLOCATIONS_LOADED) {
				showAllocations();
			} else if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
				Utils.showToastConfigurationIsNotUpdated(getActivity());
			} else {
				treatError(resultCode);
			}
		}
	}
	
	private void drawPartnerImage(byte[] image) {
		// decodeByteArray returns null for bytes it cannot decode, and in that case the view keeps
		// whatever the layout set.
		Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
		if (bmp != null) {
			m_partnerImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			m_partnerImageView.setImageBitmap(bmp);
		}
	}
	
	private void hideProgressBar() {
		m_progressionWheel.setVisibility(View.GONE);
	}
	
	private void showProgressBar() {
		m_progressionWheel.setVisibility(View.VISIBLE);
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
				// Retry resends the logo request even when the allocations request was the one
				// that failed, and the wheel is not shown again.
				sendRequestGetPartnerInfo();
			}
		};
	}
	
	private void sendRequestGetPartnerInfo() {
		Bundle args = new Bundle();
		// The whole Partner is passed as a Serializable argument so the network fragment can call
		// loadLogoAsync on it.
		args.putSerializable(getString(R.string.get_partner_info), m_partner);
		m_communication.sendRequestWithCode(PartnerNetworkFragment.TYPE_GET_PARTNER_INFO, args);
	}
	
	private void sendGetAllocationsRequest() {
		// Sent without arguments, so the network fragment loads all allocations, not only this
		// partner's.
		m_communication.sendRequestWithCode(PartnerNetworkFragment.TYPE_GET_ALLOCATIONS, null);
	}
	
	private Partner findPartnerByName(String name) {
		TreeSet<Partner> partners = ApplicationState.getPartners();
		Partner partner = null;
		for (Partner p : partners) {
			// The first title match wins; with no match, an empty set or a null name, null is
			// returned.
			if (p.getTitle().equals(name)) {
				partner = p;
				break;
			}
		}
		return partner;
	}
	
	private void treatError(int resultCode) {
		// NO_OBJECT results are ignored silently, while a network error and any other code get
		// different snackbar texts, both offering retry.
		if (resultCode != NetworkHeadlessFragment.NO_OBJECT) {
			if (resultCode == NetworkHeadlessFragment.NETWORK_ERROR) {
				Utils.showSnackbar(getString(R.string.network_error), getString(R.string.retry_action_error), getActivity(), clickSnackBarAction());
			} else {
				Utils.showSnackbar(getString(R.string.unknown_message_error), getString(R.string.retry_action_error), getActivity(), clickSnackBarAction());
			}
		}
	}
}

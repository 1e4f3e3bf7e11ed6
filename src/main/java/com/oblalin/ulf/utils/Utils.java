package com.oblalin.ulf.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.quavera.frontend.helper.TokenContainer;
import com.quavera.frontend.ulf0main.Bike;
import com.quavera.frontend.ulf0main.BikeAllocation;
import com.quavera.frontend.ulf0main.Partner;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.utils.comparators.AllocationComparatorByStartDate;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;
import com.software.shell.fab.ActionButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * This class contains methods for all objects or methods related to the application needed to be global
 * for example
 * - save the token
 * - creates Snackbar
 * - creates Dialogs
 * 
 */
public class Utils {

	/**
	 * request id of the intent in order to choice the email app
	 */
	public static final int REQUEST_EMAIL_CHOOSER = 9989;
	
	/**
	 * get the given color as a string
	 * @param color
	 * @param cxt
	 * @return color as string
	 */
	@SuppressWarnings("deprecation")
	public static String getColorAsString(int color, Context cxt) {
		// The mask drops the alpha byte so only the RGB part goes into the string, e.g. 0xFF3366CC
		// gives "#3366cc".
		return "#"+Integer.toHexString(color & 0x00ffffff);
	}
	
	/**
	 * to save the authenticated token.
	 * 
	 * @param resultObject
	 * @param activity
	 */
	public static void saveTokenInSharedPreferences(TokenContainer resultObject, Activity activity){
		// A null activity makes this a no-op. resultObject and its expiration date must not be
		// null, or the calls below throw a NullPointerException.
		if (activity != null) {
			SharedPreferences settings = activity.getSharedPreferences(
					activity.getString(R.string.shared_settings), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putString(activity.getString(R.string.session_token), resultObject.getSessionToken());
			editor.putString(activity.getString(R.string.refresh_token), resultObject.getRefreshToken());
			// The expiry is stored as milliseconds since the epoch, as returned by Date.getTime().
			editor.putLong(activity.getString(R.string.token_expiry_date), resultObject.getExpirationDate().getTime());
			
			Log.d("Expiration date",resultObject.getExpirationDate().toString());
			
			// commit() writes synchronously, so the tokens are on disk when this method returns.
			editor.commit();
		}
	}
	
	/**
	 * 
	 * @param activity
	 */
	public static void deleteTokenFromSharedPreferences(Activity activity) {
		if (activity != null) {
			SharedPreferences settings = activity.getSharedPreferences(
					activity.getString(R.string.shared_settings), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			// Putting a null string is treated by SharedPreferences as removing the key.
			editor.putString(activity.getString(R.string.session_token),
					null);
			editor.putString(activity.getString(R.string.refresh_token),
					null);
			// -1 stands in for "no expiry date" where a real timestamp would otherwise be.
			editor.putLong(activity.getString(R.string.token_expiry_date),
					-1);
			editor.commit();
		}
	}

	/**
	 * method to show the Snackbar with action button
	 * 
	 * @param message
	 * @param action
	 * @param activity
	 * @param actionClick
	 */
	public static void showSnackbar(String message, String action, Activity activity,
									ActionClickListener actionClick) {
		// The Snackbar is built with the application context but shown in the given activity,
		// which must not be null.
		SnackbarManager.show(
				Snackbar.with(activity.getApplicationContext()) // context
						.text(message) // text to show
						.actionLabel(action) // action button label
						.actionColor(activity.getResources().getColor(R.color.orange)) // action button label color ,
						.type(SnackbarType.MULTI_LINE) // text to two lines
						.duration(Snackbar.SnackbarDuration.LENGTH_LONG) // how
														// long?
						.actionListener(actionClick), activity);
	}
	
	/**
	 * method to show a Snackbar with explicit durantion without action 
	 */
	public static void showSnackbarWithoutAction(String message, Activity activity){
		SnackbarManager.show(
				Snackbar.with(activity.getApplicationContext())
				.text(message).type(SnackbarType.MULTI_LINE)
				.duration(Snackbar.SnackbarDuration.LENGTH_LONG),
				activity
				);
	}

	/**
	 * method to show the Snackbar with action button and a Listener
	 * 
	 * @param message
	 * @param action
	 * @param activity
	 * @param actionClick
	 * @param eventListener
	 */
	public static void showSnackbar(String message, String action, Activity activity,
									ActionClickListener actionClick,
									EventListener eventListener) {
		SnackbarManager.show(
				Snackbar.with(activity.getApplicationContext()) // context
						.text(message) // text to show
						.actionLabel(action) // action button label
						.actionColor(activity.getResources().getColor(R.color.orange)) // action button label color ,
						.type(SnackbarType.MULTI_LINE) // text to two lines
						.duration(Snackbar.SnackbarDuration.LENGTH_LONG) // how
									 	// long?
						.actionListener(actionClick)
						.eventListener(eventListener),
						activity
		);
	}

	/**
	 * method to show a Material Dialog without title
	 * 
	 * @param content
	 * @param positiveButtonTxt
	 * @param negativeButtonTxt
	 * @param activity
	 * @param bCallback
	 * @return Dialog to dismiss the Dialog if is necessary
	 */
	public static MaterialDialog showMaterialDialogWithoutTitle(String content,
			String positiveButtonTxt, String negativeButtonTxt,
			Activity activity, MaterialDialog.ButtonCallback bCallback) {

		// autoDismiss(false) keeps the dialog open after a button press, so the callback has to
		// call dismiss() itself.
		return new MaterialDialog.Builder(activity).content(content)
				.theme(Theme.LIGHT)
				.positiveColorRes(R.color.orange)
				.negativeColorRes(R.color.orange)
				.positiveText(positiveButtonTxt)
				.negativeText(negativeButtonTxt).autoDismiss(false)
				.callback(bCallback).show();
	}

	/**
	 * method to show a Material Dialog with title
	 * 
	 * @param title
	 * @param content
	 * @param positiveButtonTxt
	 * @param negativeButtonTxt
	 * @param activity
	 * @param bCallback
	 * @return Dialog to dismiss the Dialog if is necessary
	 */
	public static MaterialDialog showMaterialDialogWithTitle(String title,
			String content, String positiveButtonTxt,
			String negativeButtonTxt, Activity activity,
			MaterialDialog.ButtonCallback bCallback) {
		// As above, buttons do not close this dialog; bCallback is responsible for dismissing it.
		return new MaterialDialog.Builder(activity).title(title)
				.content(content).theme(Theme.LIGHT)
				.positiveColorRes(R.color.orange)
				.negativeColorRes(R.color.orange).positiveText(positiveButtonTxt)
				.negativeText(negativeButtonTxt).autoDismiss(false)
				.callback(bCallback).show();
	}

	/**
	 * method to a show Material Dialog with a custom view inside
	 * 
	 * @param content
	 * @param positiveButtonTxt
	 * @param negativeButtonTxt
	 * @param activity
	 * @param bCallback
	 * @return Dialog to dismiss the Dialog if is necessary
	 */
	public static MaterialDialog showMaterialDialogWithoutTitle(int content,
			String positiveButtonTxt, String negativeButtonTxt,
			Activity activity, MaterialDialog.ButtonCallback bCallback) {
		// Here content is a layout resource id, and true wraps that view in a scroll view.
		return new MaterialDialog.Builder(activity).customView(content, true)
				.theme(Theme.LIGHT).positiveColorRes(R.color.orange)
				.negativeColorRes(R.color.orange).positiveText(positiveButtonTxt)
				.negativeText(negativeButtonTxt).autoDismiss(false)
				.callback(bCallback).show();
	}

	/**
	 * This method show a Dialog for inactive user
	 * 
	 * @param activity
	 * @return MaterialDialog object to hide when is necessary
	 */
	public static MaterialDialog showNonActiveUserDialog(Activity activity) {
		Resources res = activity.getResources();
		// Both buttons dismiss explicitly in the callback because autoDismiss is off for this
		// dialog.
		return showMaterialDialogWithoutTitle(res.getString(R.string.non_active_user_dialog_content),
				res.getString(R.string.non_active_dialog_positive_button),
				res.getString(R.string.non_active_dialog_negative_button), activity,
				getContactADFCDialogCallback(activity));
	}

	private static MaterialDialog.ButtonCallback getContactADFCDialogCallback(final Activity activity) {
		return new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				// The chooser is started before the dialog is dismissed.
				showEmailChooser(activity);
				dialog.dismiss();
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
				dialog.dismiss();
			}
		};
	}
	
	private static void showEmailChooser(Activity activity) {
	    // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
	    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "info@bike-club.example", null));
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Deaktivierter Account");
	    
	    // The result goes to the activity's onActivityResult with REQUEST_EMAIL_CHOOSER as the
	    // request code.
	    activity.startActivityForResult(Intent.createChooser(emailIntent, activity.getResources().
	    								getString(R.string.chooser_header)), Utils.REQUEST_EMAIL_CHOOSER);
	}

	/**
	 * method to show Material Dialog with title and list of items
	 * 
	 * @param title
	 * @param items
	 * @param listCallBack
	 * @param activity
	 * @return MaterialDialog to toggle with buttons the items
	 */
	public static MaterialDialog showMaterialListDialogWithTitle(String title,
			String[] items, MaterialDialog.ListCallback listCallBack, Activity activity) {
		// Unlike the button dialogs, picking an item closes this one.
		return new MaterialDialog.Builder(activity)
			   .title(title)
			   .items(items).theme(Theme.LIGHT)
			   .autoDismiss(true)
			   .itemsCallback(listCallBack)
			   .show();
	}
	
	/**
	 * This Dialog is for the error from the GooglePlay Services. 
	 * @param activity
	 * @return MaterialDialog to hide when is necessary
	 */
	public static MaterialDialog showMaterialDialogHandleGooglePlayError(final Activity activity) {
		return new MaterialDialog.Builder(activity)
		.title(activity.getString(R.string.no_google_play_dialog_title))
		.content(activity.getString(R.string.no_google_play_dialog_content))
		.theme(Theme.LIGHT)
		.positiveText(activity.getString(R.string.no_google_play_dialog_ok_button))
		.positiveColorRes(R.color.orange)
		.callback(new MaterialDialog.ButtonCallback() {
		
			/**
			 * show Google Play Services to update Google Play Services app
			 */
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				
				// The dialog is dismissed first, so it is already gone whichever store target
				// opens below.
				dialog.dismiss();
				
				// Three targets are tried in order: the Play Store app with an http URL, the Play
				// Store app with a market URL, then any app that can open the https store page.
				try {
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
					
					// This flag clears the store activity from the task on a task reset, so
					// relaunching the app shows the app rather than the store.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

					// Restricting to the Play Store package makes startActivity throw
					// ActivityNotFoundException when that app is not installed, which triggers the
					// next fallback.
					i.setPackage("com.android.vending");

					activity.startActivity(i);
				} catch (ActivityNotFoundException ex) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.google.android.gms"));

						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

						i.setPackage("com.android.vending");

						activity.startActivity(i);
					} catch (ActivityNotFoundException exp) {
						// The last fallback sets no package; if nothing can handle it, the
						// ActivityNotFoundException leaves the callback uncaught.
						Intent i = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store?hl=de"));

						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

						activity.startActivity(i);
					}
				}
			}
	
			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
		
			}
		})
		.show();
	}

	/**
	 * 160 dpi is the baseline density at which 1 dp equals 1 px, e.g. with xdpi 320, 10 dp gives
	 * 20 px.
	 */
	public static int dpToPx(Context ctx, int dp) {
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		return Math.round(dp * (displayMetrics.xdpi / 160.0F));
	}

	/**
	 * method that returns a Hashmap containing Partners and current associated Bikes
	 * 
	 * @return a HashMap of Key-Values Partners-Bikes
	 */
	@SuppressWarnings("null")
	public static HashMap<Partner, Bike> getPartnerBikeHashMap(
			TreeSet<BikeAllocation> allocations, Date today) {
		// A partner with no allocation covering today maps to null, so containsKey is what tells
		// "listed without a bike" apart from "not listed".
		HashMap<Partner, Bike> partnerBike = new HashMap<Partner, Bike>();

		// When bikes or partners are not loaded yet, an empty map is returned.
		if (ApplicationState.areBikesLoaded()
				&& ApplicationState.arePartnerLoaded()) {
			TreeSet<Partner> partners = ApplicationState.getPartners();

			for (BikeAllocation alloc : allocations) {
				// Each allocation must carry at least one partnerId href; only the first is used.
				Partner key = ApplicationState.getPartnerWithHref(
						alloc.getRefModelHrefsForName("partnerId").get(0));

				// A current allocation always overwrites the entry, so if several cover today, the
				// last one in the set's iteration order wins.
				if (CalendarUtils.isDayBetween(today, alloc.getStartDate(),
						alloc.getEndDate())) {
					partnerBike.put(
							key,
							ApplicationState.getBikeWithHref(alloc
									.getRefModelHrefsForName("bikeId").get(0)));
				} else {
					// A non-current allocation never replaces a bike already set for this partner.
					if (!partnerBike.containsKey(key)) {
						partnerBike.put(key, null);
					}
				}
				// Partners handled here are taken out of partners, so the loop below only sees
				// partners without any allocation.
				partners.remove(key);
			}

			// stations without any allocation are listed without a bike
			for (Partner p : partners) {
				// Only partners whose station value is 1 are added without an allocation.
				if (p.getStation() == 1L && !partnerBike.containsKey(p)) {
					partnerBike.put(p, null);
				}
			}
		} else {
			Log.e("Utils",
					"Method getPartnerBikeHashMap() called before getting Bikes and Partners. It returns a null object");
		}

		return partnerBike;
	}
	
	/**
	 * method that dismisses remaining snackbars (is useful to remove not 
	 * wanted snackbars that could appear when the list of snackbars 
	 * queue the showings)
	 */
	public static void dismissSnackbars(){
		// Only the snackbar currently shown is dismissed.
		Snackbar currentSb = SnackbarManager.getCurrentSnackbar();
		
		if (currentSb != null) {
			currentSb.dismiss();
		}
	}
	
	/**
	 * method that sets parameters to a floating action button 
	 * 
	 * @param ctx
	 * @param button
	 * @param iconDrawable
	 * @param listener
	 * @return a floating button with customized parameters (style/drawable/listener)
	 */
	public static ActionButton setFloatingButtonStyle(Context ctx,
			final ActionButton button, final int iconDrawable,
			final View.OnClickListener listener) {
		// The same button instance is configured and returned, not a copy.
		button.setButtonColor(ctx.getResources().getColor(R.color.ulf_blue));
		button.setShowAnimation(ActionButton.Animations.SCALE_UP);
		button.setHideAnimation(ActionButton.Animations.SCALE_DOWN);
		button.setImageResource(iconDrawable);
		button.setOnClickListener(listener);
		
		return button;
	}
	
	/**
	 * method to get all allocations related to a Partner. If allocations are not loaded this 
	 * method returns null
	 * 
	 * @param p Partner whose allocations are searched
	 * @return a TreeSet of BikeAllocations associated to the Partner passed as parameter. If 
	 * allocations are not loaded the method returns null
	 */
	public static TreeSet<BikeAllocation> getAllocationsForPartner(Partner p){
		// The result is ordered by AllocationComparatorByStartDate.
		TreeSet<BikeAllocation> partnerAllocs = new TreeSet<BikeAllocation>(new AllocationComparatorByStartDate());
		
		if(ApplicationState.areAllocationsLoaded()){
			TreeSet<BikeAllocation> allocs = ApplicationState.getAllocations();
			String title = p.getTitle();
			
			for(BikeAllocation alloc : allocs){					
				Partner tempPartn = ApplicationState.getPartnerWithHref(alloc.getRefModelHrefsForName("partnerId").get(0));
				
				// Partners are matched by title, not by identity, so two partners with the same
				// title get each other's allocations.
				if(tempPartn.getTitle().equals(title)){
					partnerAllocs.add(alloc);
				}
			}
			
		} else{
			Log.e("Utils", "Method getAllocationsForPartner() called before BikeAllocations are loaded. It returns a null object");
			// Callers must tell "not loaded" (null) apart from "no allocations" (empty set).
			partnerAllocs = null;
		}
		
		return partnerAllocs;
	}

	public static String saveAdvImageToCache(Context ctx, byte[] image) throws IOException {
		String FILENAME = ctx.getString(R.string.get_adv_pic_name);
		// createTempFile appends random characters to the prefix, so every call creates a new file
		// in the cache directory. The prefix must be at least three characters long, or it throws
		// IllegalArgumentException.
		File file = File.createTempFile(FILENAME, "", ctx.getCacheDir());
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			bos.write(image);
			bos.flush();
		} finally {
			bos.close();
		}
		return file.getAbsolutePath();
	}

	public static Bitmap getAdvImageInCache(String filePath) {
		// Returns null if the file is missing or cannot be decoded as an image.
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * create image File in the public pictures directory
	 * 
	 * @param photoPath
	 *            not used
	 * 
	 * @return imageFile with info of this
	 */
	public static File createImageFile(String photoPath) throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The name is "PNG_" plus a yyyyMMdd_HHmmss timestamp plus "_", then random characters and
		// ".png" from createTempFile.
		String imageFileName = "PNG_" + timeStamp + "_";
		// createTempFile throws IOException if this directory does not exist or is not writable.
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName,  /* prefix */
				".png",         /* suffix */
				storageDir     /* directory */
				);
		return image;
	}

	public static boolean isLocationEnabled(Context context) {
		int locationMode = 0;
		String locationProviders;

		// Before KitKat there is no LOCATION_MODE setting, so the list of allowed providers is
		// checked instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				// If the setting is missing, locationMode stays 0, which is LOCATION_MODE_OFF, so
				// location is reported as disabled.
				e.printStackTrace();
			}
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		}else{
			locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			// A null or empty provider list means location is off.
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	public static void forceKeyboardToShow(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles instead of forcing. HIDE_IMPLICIT_ONLY means a keyboard that is already
		// shown is hidden only if it was opened implicitly.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void forceKeyboardToHide(View view, Activity act) {
		// A null view does nothing. Any view attached to the window gives a usable token.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showToastConfigurationIsNotUpdated(Activity act) {
		Toast.makeText(
				act.getApplicationContext(),
				act.getResources().getString(R.string.restart_the_app),
				Toast.LENGTH_LONG
		).show();
	}

	/**
	 * Create a listener to start a mail activity
	 * @param act
	 * @return OnClickListener
	 */
	public static View.OnClickListener getContactClickListener(final Activity act) {
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:")); // only email apps should handle this
				// The clicked view must be a TextView whose text is the recipient address, or the
				// cast throws ClassCastException.
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{((TextView) v).getText().toString()});
				// When no app handles the intent, the click does nothing instead of throwing
				// ActivityNotFoundException.
				if (intent.resolveActivity(act.getPackageManager()) != null) {
					act.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Create a listener to start the phone activity
	 * @param act
	 * @return OnClickListener
	 */
	public static View.OnClickListener getPhoneClickListener(final Activity act) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// Slashes are stripped, e.g. "0123/456789" becomes "tel:0123456789". ACTION_DIAL
				// only prefills the dialer and places no call.
				intent.setData(Uri.parse("tel:" + ((TextView) v).getText().toString().replace("/", "")));
				if (intent.resolveActivity(act.getPackageManager()) != null) {
					act.startActivity(intent);
				}
			}
		};
	}
}

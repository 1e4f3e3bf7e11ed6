package com.oblalin.ulf.utils;

import android.hardware.Camera;
import android.telephony.PhoneNumberUtils;

import com.oblalin.ulf.ApplicationState;

/**
 * 
 * This class verify if User is logged
 * And validate password, email or phone
 * 
 */
public class ValidationUtils {

	/**
	 * verify if user is logged
	 * @return boolean value true or false
	 */
	public static boolean userLoggedIn() {
		// A user counts as logged in exactly when ApplicationState holds a non-null app user.
		return ApplicationState.getAppUser() != null;
	}

	/**
	 * verify if Email is valid
	 * @param email
	 * 
	 * @return boolean value true or false
	 */
	public static boolean emailValid(String email) {
		String stricterFilterString = "[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}";
		return email.matches(stricterFilterString);
	}

	/**
	 * verify if password is valid
	 * password can't have a whitespace
	 * @param password
	 * @param minCharInPassword
	 * 
	 * @return boolean value true or false
	 */
	public static boolean passwordValid(String password, int minCharInPassword) {
		boolean valid = true;
		
		// Only the space character is rejected inside the password; other whitespace such as tabs
		// passes. The length check counts characters after trimming.
		if (password.trim().isEmpty() ||
			password.trim().length() < minCharInPassword || 
				password.contains(" ")) {
				valid = false;
				}

		return valid;
	}
	
	public static boolean phoneValid(String phone)
	{
		boolean valid = false;
		
		// An empty string counts as valid. A whitespace-only string is not equal to "" and is
		// trimmed before being checked.
		if(phone.equals("") || PhoneNumberUtils.isGlobalPhoneNumber(phone.trim())){
			valid = true;
		}
		
		return valid;
	}
	
	public static boolean pinValid(String pin) {
		// A PIN made only of whitespace is invalid.
		return pin.trim().length() > 0;
	}

	// return true when the device has a camera else return false
	public static boolean hasDeviceAnyCamera() {
		return Camera.getNumberOfCameras() > 0;
	}

}

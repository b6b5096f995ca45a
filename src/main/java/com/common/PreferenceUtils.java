/*
 * Saves the signed-in user's name, first and last name, email and address as strings in one
 * private SharedPreferences file. Each setter puts a single key and commits it straight away, so
 * the value is stored before the call returns.
 */
package com.common;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Profile data of the user signed in with Facebook or Google
 */
public class PreferenceUtils {
	/**
	 * 0 is the value of Context.MODE_PRIVATE, so only this app can open the file.
	 */
	int PRIVATE_MODE = 0;
	SharedPreferences pref;
	SharedPreferences.Editor editor;

	// Sharedpref file name
	public static final String PREF_NAME = "com.pelralin.eatz.UserProfile";

	public static final String USER_NAME = "user_name";
	public static final String USER_FIRST_NAME = "user_first_name";
	public static final String USER_LAST_NAME = "user_last_name";
	public static final String USER_EMAIL = "user_email";
	public static final String USER_ADDRESS = "user_address";

	public PreferenceUtils(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// One editor is made for the object's whole life, and every setter reuses it.
		editor = pref.edit();
	}

	public void setUserName1(String userName) {
		editor.putString(USER_NAME, userName);
		// commit writes synchronously on the calling thread before it returns.
		editor.commit();
	}

	public void setUserFirstName(String firstName) {
		editor.putString(USER_FIRST_NAME, firstName);
		editor.commit();
	}

	public void setUserLastName(String lastName) {
		editor.putString(USER_LAST_NAME, lastName);
		editor.commit();
	}

	public void setUserEmail1(String email) {
		editor.putString(USER_EMAIL, email);
		editor.commit();
	}

	public void setUserAddress1(String address) {
		editor.putString(USER_ADDRESS, address);
		editor.commit();
	}
}

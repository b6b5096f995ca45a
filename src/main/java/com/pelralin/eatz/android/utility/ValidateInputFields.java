package com.pelralin.eatz.android.utility;

import android.util.Patterns;

public class ValidateInputFields {

	// not null and not blank (also used on passwords)
	public static boolean isNameValid(String name) {
		return name != null && name.trim().length() > 0;
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

}

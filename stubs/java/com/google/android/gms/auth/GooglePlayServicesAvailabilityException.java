// Stand-in for Google Play services' GooglePlayServicesAvailabilityException: Google sign-in needs Google Play services installed or updated.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

	public GooglePlayServicesAvailabilityException(String message, Intent intent) {
		super(message, intent);
	}
}

// Stand-in for Google Play services' GoogleAuthUtil: Google sign-in is Google's service and is not rebuilt, so
// getToken gives no token (it fails with a GoogleAuthException) and invalidateToken has nothing to forget.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope, Bundle extras)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		throw new GoogleAuthException("Google sign-in is not available here");
	}

	public static void invalidateToken(Context context, String token) {
	}
}

/*
 * Signs in through the installed Facebook app and makes Graph API GET requests with the token it
 * returns. authorize starts that app for a result and stores the listener. The calling Activity
 * must pass its onActivityResult arguments to authorizeCallback, which reads the token and expiry
 * from the result intent and reports to that listener. request appends the token only while
 * isSessionValid holds.
 */
package com.pelralin.eatz.android.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

public class Facebook {

	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";

	private static final String GRAPH_BASE_URL = "https://graph.facebook.com/";

	/**
	 * Request code that marks the sign-in result; authorizeCallback ignores results with any other
	 * code.
	 */
	private static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;

	private String mAppId;
	private String mAccessToken = null;
	/**
	 * Absolute expiry time in milliseconds since the epoch; 0 means the token does not expire.
	 */
	private long mAccessExpires = 0;
	private DialogListener mAuthDialogListener;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Asks the Facebook app (single sign-on) for an access token; the answer
	 * comes back in the Activity's onActivityResult, which must pass it to
	 * authorizeCallback.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		mAuthDialogListener = listener;

		Intent intent = new Intent();
		intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
		intent.putExtra("client_id", mAppId);
		// An empty permissions array adds no scope extra.
		if (permissions.length > 0) {
			intent.putExtra("scope", TextUtils.join(",", permissions));
		}

		// resolveActivity returns null when no installed activity matches the intent, so a missing
		// app is reported before startActivityForResult is tried; the catch below reports the same
		// error if starting fails anyway.
		if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
			listener.onFacebookError(new FacebookError("Facebook app is not installed"));
			return;
		}
		try {
			activity.startActivityForResult(intent, DEFAULT_AUTH_ACTIVITY_CODE);
		} catch (ActivityNotFoundException e) {
			listener.onFacebookError(new FacebookError("Facebook app is not installed"));
		}
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// Results with other request codes, or arriving before any authorize call, are left
		// untouched.
		if (requestCode != DEFAULT_AUTH_ACTIVITY_CODE || mAuthDialogListener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			String error = data.getStringExtra("error");
			// "error_type" is read only when the "error" extra is absent.
			if (error == null) {
				error = data.getStringExtra("error_type");
			}
			if (error != null) {
				// A denial by the user is reported as a cancel, not as an error.
				if (error.equals("access_denied") || error.equals("OAuthAccessDeniedException")) {
					mAuthDialogListener.onCancel();
				} else {
					mAuthDialogListener.onFacebookError(new FacebookError(error));
				}
			} else {
				setAccessToken(data.getStringExtra(TOKEN));
				setAccessExpiresIn(data.getStringExtra(EXPIRES));
				// A null token makes isSessionValid false, so a result that carries no token is
				// reported as an error.
				if (isSessionValid()) {
					mAuthDialogListener.onComplete(data.getExtras());
				} else {
					mAuthDialogListener.onFacebookError(new FacebookError("Failed to receive access token."));
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// Reached when the result is RESULT_OK but carries no data intent.
			mAuthDialogListener.onFacebookError(new FacebookError("Failed to receive access token."));
		} else {
			// Any other result code, such as RESULT_CANCELED when the user backs out, counts as a
			// cancel.
			mAuthDialogListener.onCancel();
		}
	}

	/**
	 * Graph API GET of graphPath with the session's access token; returns the
	 * response body (JSON). Blocks: call it off the UI thread (AsyncFacebookRunner).
	 */
	public String request(String graphPath) throws MalformedURLException, IOException {
		String url = GRAPH_BASE_URL + graphPath + "?format=json";
		if (isSessionValid()) {
			// The token is URL-encoded as UTF-8, so reserved characters in it are escaped for the
			// query string.
			url += "&" + TOKEN + "=" + URLEncoder.encode(getAccessToken(), "UTF-8");
		}
		return Util.openUrl(url);
	}

	public boolean isSessionValid() {
		// A token with expiry 0 never expires; otherwise it stays valid until the current time
		// reaches the stored expiry.
		return (getAccessToken() != null)
				&& ((getAccessExpires() == 0) || (System.currentTimeMillis() < getAccessExpires()));
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/** expiresIn: seconds from now, as the Facebook app answers it ("0" = does not expire). */
	public void setAccessExpiresIn(String expiresIn) {
		if (expiresIn != null) {
			// For example, "3600" read at time T ms gives T + 3,600,000. A non-numeric value
			// throws NumberFormatException, and a null leaves the stored expiry unchanged.
			long expires = expiresIn.equals("0") ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
			setAccessExpires(expires);
		}
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onCancel();
	}
}

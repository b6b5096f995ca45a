// Stand-in for Google Play services' Scopes: the Google+ OAuth 2.0 scope names the app asks for.
package com.google.android.gms.common;

public final class Scopes {

	public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final String PLUS_ME = "https://www.googleapis.com/auth/plus.me";

	private Scopes() {
	}
}

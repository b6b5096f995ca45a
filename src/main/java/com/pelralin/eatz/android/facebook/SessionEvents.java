package com.pelralin.eatz.android.facebook;

import java.util.LinkedList;

public class SessionEvents {

	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}
}

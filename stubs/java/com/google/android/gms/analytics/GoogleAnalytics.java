// Stand-in for Google Analytics for Android's GoogleAnalytics: the one instance per app, making Trackers. Google
// Analytics is Google's service and is not rebuilt: nothing is reported anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}

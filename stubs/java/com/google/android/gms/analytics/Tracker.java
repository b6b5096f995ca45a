// Stand-in for Google Analytics for Android's Tracker: takes the screen name and the hits the app sends; reports nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}

/*
 * Keeps the running Application object in a static field and builds a single Google Analytics
 * Tracker lazily, on the first call to getDefaultTracker.
 */
package com.common;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class appClass extends Application {

	// Google Analytics property of the app
	private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

	private static appClass mInstance;

	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until the platform has run this onCreate.
		mInstance = this;
	}

	public static synchronized appClass getInstance() {
		return mInstance;
	}

	/**
	 * Gets the default Tracker for this Application
	 */
	public synchronized Tracker getDefaultTracker() {
		// Because the method is synchronized, concurrent first calls still build only one tracker.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(GA_TRACKING_ID);
		}
		return mTracker;
	}
}

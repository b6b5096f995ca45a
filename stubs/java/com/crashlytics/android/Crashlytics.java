// Stand-in for Crashlytics' Crashlytics kit: a Fabric Kit the app starts; crash reporting is Crashlytics' service and is not rebuilt.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	public Crashlytics() {
	}
}

// Stand-in for the legacy GCM client library's GCMRegistrar. Registration is Google's push service and is not
// rebuilt: the device and manifest checks pass, and register() asks nothing of anyone, so no registration id comes.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
	}
}

// Stand-in for Fabric's Fabric: with(Context, Kit...) takes the app's kits and gives the one Fabric instance; the
// kits' services are not rebuilt.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

	private static Fabric singleton;

	private Fabric() {
	}

	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric();
		}
		return singleton;
	}
}

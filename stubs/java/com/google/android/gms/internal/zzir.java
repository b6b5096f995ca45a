// Stand-in for Google Play services' internal helper class zzir (play-services-basement): runOnUiThread posts the
// Runnable to the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class zzir {

	private zzir() {
	}

	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}

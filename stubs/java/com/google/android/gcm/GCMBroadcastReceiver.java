// Stand-in for the legacy GCM client library's GCMBroadcastReceiver: starts the app's <package>.GCMIntentService
// with the intent it received.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}

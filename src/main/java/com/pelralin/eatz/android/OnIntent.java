/*
 * Whenever it receives a broadcast, this receiver starts Splash with the broadcast's extras copied
 * over.
 */
package com.pelralin.eatz.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnIntent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("OnIntent", "notification clicked");
        Intent splashIntent = new Intent(context, Splash.class);
        splashIntent.putExtras(intent);
        // A receiver has no activity task of its own, so starting an activity from its Context
        // needs FLAG_ACTIVITY_NEW_TASK.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splashIntent);
    }
}

/*
 * Drives the app's GCM handling in Robolectric. Each test builds a GCM intent and passes it to
 * deliver, which broadcasts it, checks that the receiver starts GCMIntentService and runs that
 * service's handleIntent directly. The first test then reads the posted notification and fires its
 * tap intent. The second checks that the registration id is stored and reaches the backend once
 * Splash runs.
 */
package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelralin.eatz.android.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push notifications: GCM intents as Google's push service hands them to the app's GCM receiver. */
public class PushNotificationTest extends AppTestCase {

    @Test
    public void aMessagePostsTheNotificationAndItsTapOpensTheApp() throws Exception {
        // The "message" extra is expected to come back both as the notification text and as the
        // extra handed to Splash.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your order is on its way"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is expected to post under id 100; no notification under that id gives null,
        // which the next assert reports.
        Notification notification = shadowOf(nm).getNotification(100);
        assertNotNull(notification);
        assertEquals("Your order is on its way", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // send() fires the notification's PendingIntent; the idle that follows lets the activity
        // start be recorded before it is read.
        notification.contentIntent.send();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Splash.class.getName(), opened.getComponent().getClassName());
        assertEquals("Your order is on its way", opened.getStringExtra("notificationMessage"));
    }

    @Test
    public void aRegistrationIdIsKeptAndSentAsTheDeviceToken() {
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91-test-token"));
        assertEquals("APA91-test-token", Utility.getSharedPrefStringData(app, "gcm_id"));

        launch(Splash.class);
        // The device is sent to the backend asynchronously after Splash starts, so the list is
        // polled rather than read at once.
        waitUntil("the device registration", () -> !backend.devices().isEmpty());
        assertEquals("APA91-test-token", backend.devices().get(0).deviceToken);
    }

    /** Broadcasts the intent to the GCM receiver of the manifest and runs the service it starts. */
    private void deliver(Intent gcmIntent) {
        // The category is the app's package name, as GCM intents carry it, so the receiver's
        // filter can match the broadcast.
        app.sendBroadcast(gcmIntent.addCategory(app.getPackageName()));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the GCM receiver starts no service", started);
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // The started service is not run on its own, so it is built here from the recorded intent
        // and handleIntent runs its work synchronously.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
    }
}

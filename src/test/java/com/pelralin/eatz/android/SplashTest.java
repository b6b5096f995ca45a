/*
 * Drives the Splash activity through Robolectric against the test backend, with one start-up
 * condition per test, and checks where start-up leads. The conditions are no network (a dialog,
 * then a retry on resume), the GPS provider off (a device registered at "0","0"), recommended and
 * forced update answers, and location permission refused or granted. Each test sets shadow state
 * (network info, location provider, permissions, backend app versions) before launching, because
 * start-up reads it at once. The two private helpers read the update dialog's message and switch
 * every reported network on or off.
 */
package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.pelralin.eatz.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Start-up beside the plain start of StartTest: no network, GPS off, update answers, location refused or granted. */
public class SplashTest extends AppTestCase {

    @Test
    public void withoutNetworkTheSplashAsksForItAndTriesAgainOnResume() {
        // The network must be off before setup(), because the test expects the dialog as soon as
        // setup returns, and an empty device list shows that registration never began.
        setNetworkConnected(false);
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, new Intent(app, Splash.class)).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
        assertTrue(backend.devices().isEmpty());

        // The retry comes from pause().resume() on the same controller rather than a new launch,
        // so the single device afterwards comes from that second attempt.
        setNetworkConnected(true);
        splash.pause().resume();
        follow(splash.get(), HomeActivity.class);
        assertEquals(1, backend.devices().size());
    }

    @Test
    public void withGpsOffTheDeviceIsRegisteredAtZero() {
        // Only the GPS provider is disabled; the assertions expect the string "0" for both
        // coordinates, where StartTest expects LATITUDE and LONGITUDE from the same launch.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        launch(Splash.class);
        // Registration is waited for through a condition rather than checked straight after launch
        // returns.
        waitUntil("the device registration", () -> !backend.devices().isEmpty());

        Store.Device device = backend.devices().get(0);
        assertEquals("0", device.latitude);
        assertEquals("0", device.longitude);
    }

    @Test
    public void updateAnswersRecommendThenGoOnOrForceAndClose() {
        // With "9.0.0" in the first argument the recommend message is expected, and with it in the
        // second, further down, the forced message.
        backend.setAppVersions("9.0.0", null);
        Splash splash = launch(Splash.class);
        // The wait also requires txt_update_message in the dialog, so some other dialog shown
        // first cannot satisfy it.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_update_message) != null);
        assertEquals("We recommend that you upgrade to the latest version for a better experience", updateMessage());
        // Time passes with the recommendation open, and Splash is still expected to go on to Home;
        // after the forced dialog the same wait must start nothing.
        idleFor(10000);
        follow(splash, HomeActivity.class);

        backend.setAppVersions(null, "9.0.0");
        final Splash forced = launch(Splash.class);
        waitUntil("the forced update dialog", () -> updateMessage() != null && updateMessage().startsWith("This version"));
        assertEquals("This version is no longer supported. Please upgrade to latest version immediately", updateMessage());
        // Closing the forced dialog must finish Splash, and the later idleFor checks that no
        // delayed start of another screen follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_close).performClick();
        assertTrue(forced.isFinishing());
        idleFor(10000);
        assertNull(shadowOf(forced).getNextStartedActivity());
    }

    @Test
    public void refusedLocationPermissionGivesTheDefaultLocationAndGoesHome() {
        // Denying both location permissions before launch makes Splash request them with
        // LOCATION_PERMISSION_GROUP as the request code.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Splash splash = launch(Splash.class);

        assertEquals(Splash.LOCATION_PERMISSION_GROUP, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The answer is delivered by hand, with the permissions Splash itself requested and both
        // results denied, as if the person refused the prompt.
        splash.onRequestPermissionsResult(Splash.LOCATION_PERMISSION_GROUP, shadowOf(splash).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        follow(splash, HomeActivity.class);
        // After a refusal the session is expected to hold the fixed default coordinates and place
        // name as strings.
        assertEquals("17.445403", session().getStrVal("latitude"));
        assertEquals("78.3681377", session().getStrVal("longitude"));
        assertEquals("Phase 2, HITEC City, Hyderabad", session().getStrVal("locations"));
    }

    @Test
    public void grantedLocationPermissionRegistersTheDeviceAtTheFixAndGoesHome() {
        // Permissions are denied at launch and granted only before the answer, so Splash first
        // asks and then finds them granted when the result arrives.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Splash splash = launch(Splash.class);
        shadowOf(splash).getNextStartedActivity(); // the permission prompt, before the screen Splash goes on to

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        splash.onRequestPermissionsResult(Splash.LOCATION_PERMISSION_GROUP, shadowOf(splash).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The session latitude is expected to be LATITUDE rendered by String.valueOf, the same fix
        // that StartTest checks.
        started(splash, HomeActivity.class);
        assertEquals(1, backend.devices().size());
        assertEquals(String.valueOf(LATITUDE), session().getStrVal("latitude"));
    }

    /**
     * Returns null when no dialog has been shown or the latest one lacks txt_update_message, so
     * the forced-update wait can test for null before calling startsWith.
     */
    private static String updateMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.txt_update_message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Every network returned by getAllNetworkInfo is set to CONNECTED or DISCONNECTED; if the list
     * is empty, nothing changes.
     */
    private void setNetworkConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }
}

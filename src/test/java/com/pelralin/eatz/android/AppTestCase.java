package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.backend.EatzBackend;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the phone does for the app in the tests: the backend stand-in on its fixed address, the location
 * permission granted, a GPS fix near HITEC City, and the main thread run while the app's AsyncTasks answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public static final double LATITUDE = 17.4474;
    public static final double LONGITUDE = 78.3762;

    protected EatzBackend backend;
    protected Application app;

    @Before
    public void startPhone() {
        backend = EatzBackend.start(EatzBackend.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    @After
    public void stopPhone() {
        backend.stop();
    }

    protected SessionManager session() {
        return new SessionManager(app);
    }

    /** Runs the main thread until the condition holds (the app's background calls answer meanwhile). */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(app, activity));
    }

    /** Waits for the activity to start the next screen, checks which one, and opens it as the phone would. */
    protected <T extends Activity> T follow(final Activity from, Class<T> next) {
        final Intent[] started = new Intent[1];
        waitUntil(from.getClass().getSimpleName() + " to start " + next.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertNotNull(started[0].getComponent());
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        return launch(next, started[0]);
    }

    /** The texts a person sees on the screen, in order, one per line. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}

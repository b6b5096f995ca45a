package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.login.GuestLogin;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.backend.EatzBackend;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the phone does for the app in the tests: the backend stand-in on its fixed address, the location
 * permission granted, a GPS fix near HITEC City, and the main thread run while the app's AsyncTasks answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The GPS fix in startPhone and the session values in atHitecCity both use these coordinates.
     * BookTableTest's nearby list depends on them.
     */
    public static final double LATITUDE = 17.4474;
    public static final double LONGITUDE = 78.3762;

    /** The account logIn() makes. */
    protected static final String EMAIL = "asha@example.com";
    protected static final String PHONE = "9876543210";
    protected static final String PASSWORD = "secret123";

    protected EatzBackend backend;
    protected Application app;

    @Before
    public void startPhone() {
        // Started before every test and stopped in stopPhone. The port is fixed because
        // callBackend builds its URLs on DEFAULT_PORT.
        backend = EatzBackend.start(EatzBackend.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        // The fix carries the current time, as a real one would.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // the Facebook SDK binds the advertising-id service, which Robolectric answers with a null binder
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Statics outlive a test in the same JVM, so this one is reset before each test.
        Constants.FROM_TAG = ""; // a static the slide menu's jumps leave behind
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
        // Allows 20 s in all. Each round runs the main thread first so the condition sees what it
        // posted, then sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        // Reached only after the deadline has passed with the condition still false.
        fail("timed out waiting for " + what);
    }

    /** Runs the main thread until the app's AsyncTasks have all answered. */
    protected void settle() {
        // The app's AsyncTasks run on this real pool, not on the main looper.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Idling runs onPostExecute, which may start new tasks. So the pool is checked again after
        // the last idle, and the wait repeats until it stays empty.
        do {
            waitUntil("the app's background calls", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets that much time pass on the main thread (postDelayed, animations). */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(app, activity));
    }

    /** Waits for the activity to start the next screen, checks which one, and opens it as the phone would. */
    protected <T extends Activity> T follow(Activity from, Class<T> next) {
        return launch(next, started(from, next));
    }

    /** Waits for the screen to start the next one and checks which, without opening it. */
    protected Intent started(Activity from, Class<?> next) {
        // A one-element array, because the lambda cannot assign a local.
        Intent[] started = new Intent[1];
        waitUntil(from.getClass().getSimpleName() + " to start " + next.getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The location Splash leaves in the session at the GPS fix. */
    protected void atHitecCity() {
        session().storeVal("latitude", String.valueOf(LATITUDE));
        session().storeVal("longitude", String.valueOf(LONGITUDE));
        session().storeVal("locations", "HITEC City, Hyderabad");
    }

    // ------------------------------------------------------------------ the backend stand-in

    /** A GET to the backend stand-in (spaces sent as %20), its JSON answer. */
    protected static JSONObject callBackend(String pathAndQuery) throws Exception {
        // Only spaces are escaped. Any other character goes into the URL as it stands.
        return new JSONObject(fetch("http://127.0.0.1:" + EatzBackend.DEFAULT_PORT + EatzBackend.BASE_PATH
                + pathAndQuery.replace(" ", "%20")));
    }

    protected static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner body = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole body one token. An empty body throws
            // NoSuchElementException.
            return body.useDelimiter("\\A").next();
        }
    }

    /** This phone's device id as the app sends it. */
    protected String deviceId() {
        // Build id, serial and IMEI joined by commas: the same three-part shape as the "X,Y,setup"
        // id used in signUp.
        return Build.ID + "," + Build.SERIAL + "," + session().getImei();
    }

    /**
     * An account (password PASSWORD) made as Registration makes it: the sign-up, then, if verified, the SMS OTP; both
     * from another phone ("setup"), so this phone's device record stays its own. Gives the user's id.
     */
    protected int signUp(String name, String email, String phone, boolean verified) throws Exception {
        int id = callBackend("signup?deviceId=X,Y,setup&email=" + email + "&password=" + PASSWORD + "&firstName=" + name
                + "&phone=" + phone).getJSONObject("response").getInt("user_id");
        if (verified) {
            callBackend("verify_otp_for_signup?deviceId=X,Y,setup&userId=" + id + "&otpValue=" + backend.lastOtp(phone));
        }
        return id;
    }

    /** A verified account (Asha, EMAIL, PHONE) logged in as UserLogin's webService does it: the call and the session. */
    protected int logIn() throws Exception {
        signUp("Asha", EMAIL, PHONE, true);
        // Sent with this phone's own device id, unlike signUp's calls.
        JSONObject user = callBackend("login?deviceId=" + deviceId() + "&login=true&email=" + EMAIL + "&password=" + PASSWORD)
                .getJSONObject("response").getJSONObject("user");
        session().createLoginSession(new JSONObject().put("username", user.getString("email")).put("email", user.getString("email"))
                .put("name", user.getString("name")).put("mobile", user.getString("phone"))
                .put("profile_photo", user.getString("profile_photo")).put("userlevel", "1"));
        session().storeVal("userid", String.valueOf(user.getInt("id")));
        return user.getInt("id");
    }

    // ------------------------------------------------------------------ the screen

    protected static void typeLogin(UserLogin login, String email, String password) {
        type(login, R.id.email, email);
        type(login, R.id.password, password);
    }

    protected static void fillGuestForm(GuestLogin guest, String name, String phone, String email) {
        type(guest, R.id.name, name);
        type(guest, R.id.phone, phone);
        type(guest, R.id.email, email);
    }

    /** "Continue as Guest" on the login screen, the guest form filled and sent. */
    protected GuestLogin continueAsGuest(UserLogin login, String name, String phone, String email) {
        login.findViewById(R.id.guest).performClick();
        GuestLogin guest = follow(login, GuestLogin.class);
        fillGuestForm(guest, name, phone, email);
        guest.findViewById(R.id.btn_continue_as_guest).performClick();
        return guest;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    /** The message of the alert on screen (Utility.showOKOnlyDialog's android.app.AlertDialog); null if none is showing. */
    protected static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert stays known after it closes, hence the isShowing check.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** alertMessage(), and the alert is closed, so that the next one is seen anew. */
    protected static String dismissAlert() {
        String message = alertMessage();
        if (message != null) {
            // Closing it makes the next alertMessage() return null until a new alert shows.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        return message;
    }

    /** Waits for the OTP dialog and gives the top one (the loader may be over it). */
    protected Dialog otpDialog() {
        Dialog[] otp = new Dialog[1];
        waitUntil("the OTP dialog", () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Walks from the newest shown dialog down, because the loader may lie over it. The OTP
            // dialog is the one holding resend_otp.
            for (int i = shown.size() - 1; i >= 0 && otp[0] == null; i--) {
                if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.resend_otp) != null) {
                    otp[0] = shown.get(i);
                }
            }
            return otp[0] != null;
        });
        return otp[0];
    }

    /** Types the code into the OTP dialog and confirms it. */
    protected void enterOtp(String code) {
        Dialog otp = otpDialog();
        ((EditText) otp.findViewById(R.id.edt_first_name)).setText(code);
        otp.findViewById(R.id.btn_view_details).performClick();
    }

    /** Once the OTP dialog shows, enters the code the backend sent to that phone. */
    protected void enterOtpSentTo(String phone) {
        // Waiting for the dialog first means lastOtp is read only after the app has asked for a
        // code.
        otpDialog();
        enterOtp(backend.lastOtp(phone));
    }

    /** "Resend" in the sign-up OTP dialog, and the dialog it shows again saying it was sent. */
    protected void resendOtp() {
        otpDialog().findViewById(R.id.resend_otp).performClick();
        // The dialog is looked up anew on each check, because it is shown again after the resend.
        waitUntil("the resent OTP", () -> otpDialog().findViewById(R.id.resend_success_status).getVisibility() == View.VISIBLE);
    }

    /** The row at a position of a list, scrolled to as a person would. */
    protected static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // list scrolls and the main thread runs first.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list laid out in full (the window's own layout may leave it without rows). */
    protected static RecyclerView laidOut(View list) {
        // Measures with unspecified specs, then lays out 480 × 4000 px so that all rows fit.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return (RecyclerView) list;
    }

    /** Clicks a view of the (first) row of a list. */
    protected static void click(View list, int id) {
        // findViewById returns the first match depth-first, which is in the first row.
        laidOut(list).findViewById(id).performClick();
    }

    /** One of the fragments the activity holds (tabs included). */
    protected static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        T found = fragment(screen.getSupportFragmentManager(), type);
        if (found == null) throw new AssertionError("no " + type.getSimpleName());
        return found;
    }

    private static <T extends Fragment> T fragment(FragmentManager fragments, Class<T> type) {
        // Either may be null; that counts as not found.
        if (fragments == null || fragments.getFragments() == null) return null;
        for (Fragment f : fragments.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            // Searches depth-first, and only an added fragment's children. A match at this level
            // wins over one nested deeper.
            T child = f != null && f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    protected static void assertOnTop(Class<?> expected, FragmentActivity screen) {
        FragmentManager fm = screen.getSupportFragmentManager();
        // Pending commits are run first so the newest one is on the back stack. An empty back
        // stack makes the index -1 and throws.
        fm.executePendingTransactions();
        String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
        assertEquals(expected, fm.findFragmentByTag(tag).getClass());
    }

    /** The texts a person sees on the screen, in order, one per line. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Each text ends in '\n', so a one-label row reads "Rating\n".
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

package com.pelralin.eatz.android.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.pelralin.eatz.android.AppTestCase;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Constants;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/** A signed-up user logged in as the app does it, the backend calls made in the app's own form, and the screen read back. */
abstract class AccountTestCase extends AppTestCase {

    static final String PHONE = "9876543210";
    static final String EMAIL = "asha@example.com";
    static final String PASSWORD = "secret123";

    int userId;

    /** Constants.FROM_TAG is a static the menu jumps leave behind. */
    @Before
    @After
    public void resetMenuJump() {
        Constants.FROM_TAG = "";
    }

    /** A GET to the app's server, as the app sends it (deviceId first, spaces as %20). */
    JSONObject get(String endpoint, String params) throws Exception {
        String[] servers = app.getResources().getStringArray(R.array.url_authentication);
        String url = servers[app.getResources().getInteger(R.integer.config_build_type)] + endpoint + "?deviceId="
                + Build.ID + "," + Build.SERIAL + "," + session().getImei() + params;
        return new JSONObject(HttpRequest.get(url.replaceAll(" ", "%20")).header("APP_TYPE", "ANDAPP").body());
    }

    /** Registration's sign-up with the SMS OTP, then UserLogin's log in and the session it keeps. */
    void logIn() throws Exception {
        userId = get("signup", "&email=" + EMAIL + "&password=" + PASSWORD + "&firstName=Asha&phone=" + PHONE)
                .getJSONObject("response").getInt("user_id");
        get("verify_otp_for_signup", "&userId=" + userId + "&otpValue=" + backend.lastOtp(PHONE));
        JSONObject user = get("login", "&login=true&email=" + EMAIL + "&password=" + PASSWORD).getJSONObject("response").getJSONObject("user");
        session().createLoginSession(new JSONObject().put("username", user.getString("email")).put("email", user.getString("email"))
                .put("name", user.getString("name")).put("mobile", user.getString("phone"))
                .put("profile_photo", user.getString("profile_photo")));
        session().storeVal("userid", String.valueOf(user.getInt("id")));
    }

    /** OrderConfirmationActivity's place_order_food: two Butter Chicken (Half) from Spice Junction, cash on delivery. */
    int placeOrder() throws Exception {
        return get("place_order_food", "&venueId=101&userName=Asha&userPhoneNumber=" + PHONE + "&userEmail=" + EMAIL
                + "&saveAddressType=0&saveAddress=0&saveAddressId=0&address=HITEC City&flat=4B&landmark="
                + "&deliveryType=Home Delivery&paymentType=COD&checkOutLat=" + LATITUDE + "&checkOutLong=" + LONGITUDE
                + "&userId=" + userId + "&currentCityname=city&CouponId=&CouponCode=&CouponCodeAmount=&CouponDiscountType="
                + "&CartVenueId=101&item={\"10221\":2}&specialInstructions=na&deviceToken=android:&sub_total=480")
                .getJSONObject("response").getInt("orderId");
    }

    /** Runs the main thread until the app's AsyncTasks have all answered. */
    void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            waitUntil("the app's background calls", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
    }

    /** Waits for the screen to start the next one and checks which, without opening it. */
    Intent started(Activity from, Class<?> next) {
        Intent[] started = new Intent[1];
        waitUntil(next.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    static void assertOnTop(Class<?> expected, SlidemenuActivity menu) {
        FragmentManager fm = menu.getSupportFragmentManager();
        fm.executePendingTransactions();
        String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
        assertEquals(expected, fm.findFragmentByTag(tag).getClass());
    }

    /** One of the fragments the activity holds (the tabs of My Account and My Orders are the activity's too). */
    static <T extends Fragment> T fragment(SlidemenuActivity menu, Class<T> type) {
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list laid out in full (the window's own layout may leave it without rows). */
    static RecyclerView laidOut(View list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return (RecyclerView) list;
    }

    /** Clicks a view of the (first) row of a list. */
    static void click(View list, int id) {
        laidOut(list).findViewById(id).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The message of the alert the app shows (Utility.showOKOnlyDialog), which is then closed; null if none is open. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }
}

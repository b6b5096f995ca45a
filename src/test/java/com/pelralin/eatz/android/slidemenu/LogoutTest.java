package com.pelralin.eatz.android.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelralin.eatz.android.AppTestCase;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.backend.Store;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LogoutTest extends AppTestCase {

    @Test
    public void logoutClearsTheSessionTellsTheBackendAndGoesHome() throws Exception {
        // the phone has no Google advertising-id service (the login screen's Facebook SDK looks for it)
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        logIn("asha@example.com", "9848012345");

        SlidemenuActivity menu = launch(SlidemenuActivity.class);
        menu.findViewById(R.id.ll_my_account).performClick();
        waitUntil("My Profile", () -> menu.findViewById(R.id.btn_logout) != null);
        menu.findViewById(R.id.btn_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(menu).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertFalse(session().isLoggedIn());
        assertEquals("", session().getStrVal("userid"));
        assertEquals("", session().getStrVal("email"));
        waitUntil("the backend to log the device out", () -> phone().userId == null);
    }

    /** A verified account on the backend, logged in on this phone through the login screen. */
    private void logIn(String email, String phone) throws Exception {
        JSONObject signup = call("signup?deviceId=X,Y,setup&email=" + email + "&password=secret123&firstName=Asha&phone=" + phone);
        call("verify_otp_for_signup?deviceId=X,Y,setup&userId=" + signup.getJSONObject("response").getInt("user_id")
                + "&otpValue=" + backend.lastOtp(phone));
        UserLogin login = launch(UserLogin.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("secret123");
        login.findViewById(R.id.login).performClick();
        waitUntil("the login", login::isFinishing);
        shadowOf(login).getNextStartedActivity(); // home
    }

    /** The backend's record of this phone (the accounts above were made from another device, "setup"). */
    private Store.Device phone() {
        for (Store.Device d : backend.devices()) {
            if (!d.key.equals("setup")) {
                return d;
            }
        }
        return null;
    }

    private static JSONObject call(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:18089/eatz/" + pathAndQuery).openStream();
                Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }
}

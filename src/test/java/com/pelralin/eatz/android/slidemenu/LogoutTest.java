/*
 * Robolectric tests for the two ways to log out: the profile screen's button with its confirmation
 * dialog, and the menu's logout row. Both tests expect the session to be emptied and HomeActivity
 * to start with a cleared task. The profile test also waits until the backend's record for this
 * phone no longer holds a user id.
 */
package com.pelralin.eatz.android.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelralin.eatz.android.AppTestCase;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.backend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LogoutTest extends AppTestCase {

    @Test
    public void logoutClearsTheSessionTellsTheBackendAndGoesHome() throws Exception {
        // an account made elsewhere, logged in on this phone through the login screen
        signUp("Asha", "asha@example.com", "9848012345", true);
        UserLogin login = launch(UserLogin.class);
        typeLogin(login, "asha@example.com", PASSWORD);
        login.findViewById(R.id.login).performClick();
        waitUntil("the login", login::isFinishing);
        // Consumes the home intent that the login screen started.
        shadowOf(login).getNextStartedActivity(); // home

        SlidemenuActivity menu = launch(SlidemenuActivity.class);
        menu.findViewById(R.id.ll_my_account).performClick();
        waitUntil("My Profile", () -> menu.findViewById(R.id.btn_logout) != null);
        menu.findViewById(R.id.btn_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", String.valueOf(shadowOf(confirm).getMessage()));
        // Logging out happens only after the positive button is pressed. The idle lets the
        // resulting navigation run.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent home = started(menu, HomeActivity.class);
        // Exact equality means the home intent carries only these two flags, so the back stack is
        // replaced.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertFalse(session().isLoggedIn());
        assertEquals("", session().getStrVal("userid"));
        assertEquals("", session().getStrVal("email"));
        waitUntil("the backend to log the device out", () -> phone().userId == null);
    }

    @Test
    public void theMenusLogoutRowClearsTheSessionAndGoesHome() throws Exception {
        logIn();
        SlidemenuActivity menu = launch(SlidemenuActivity.class);
        menu.findViewById(R.id.ll_logout).performClick();

        Intent home = started(menu, HomeActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertFalse(session().isLoggedIn());
        assertEquals("", session().getStrVal("email"));
    }

    /** The backend's record of this phone (the account was made from another device, "setup"). */
    private Store.Device phone() {
        // Returns the first device whose key is not "setup", or null when the backend holds no
        // other device.
        for (Store.Device d : backend.devices()) {
            if (!d.key.equals("setup")) {
                return d;
            }
        }
        return null;
    }
}

/*
 * Covers sign-up from UserLogin through Registration. The form is filled, sign_up submits it, the
 * OTP is resent and answered with the code sent to the phone, and Home opens with the new user
 * verified and logged in. A second test walks the field checks and backend refusals one at a time,
 * then enters a wrong OTP, which must leave the account unverified and the session logged out.
 * READ_SMS is granted before each test because the resend asks for it.
 */
package com.pelralin.eatz.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.pelralin.eatz.android.AppTestCase;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.backend.Store;

import org.junit.Before;
import org.junit.Test;

public class RegistrationTest extends AppTestCase {

    @Before
    public void phoneSettings() {
        // the OTP resend asks for SMS reading (to fill the code in); this person has allowed it before
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
    }

    @Test
    public void signsUpVerifiesTheOtpAndOpensHome() {
        UserLogin login = launch(UserLogin.class);
        login.findViewById(R.id.sign_up).performClick();
        Registration registration = follow(login, Registration.class);
        // The password contains a % sign, and the assertion below expects the backend to store it
        // exactly as typed.
        fill(registration, "Kiran Das", "9123456780", "kiran@example.com", "kiran%2024");
        registration.findViewById(R.id.sign_up).performClick();
        // The resend comes before the code is entered, and enterOtpSentTo is given the same phone
        // number that was typed into the form.
        resendOtp();
        enterOtpSentTo("9123456780");
        follow(registration, HomeActivity.class);

        Store.User user = backend.users().get(0);
        assertTrue(user.verified);
        assertEquals("kiran@example.com", user.email);
        assertEquals("kiran%2024", user.password);
        assertTrue(session().isLoggedIn());
        // The session's userid is the backend user's numeric id rendered as a string.
        assertEquals(String.valueOf(user.id), session().getStrVal("userid"));
        assertEquals("Kiran Das", session().getStrVal("name"));
        assertEquals("9123456780", session().getStrVal("mobile"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void signUpChecksTheFieldsAndShowsTheBackendsRefusals() {
        Registration registration = launch(Registration.class);
        // Rows give name, phone, email, password and the expected alert. A single-space name is
        // still refused, seven characters break the 8 to 16 rule, and a ten-character phone
        // containing a dash gets a differently worded message than the nine-digit row.
        String[][] cases = {
                {" ", "9123456780", "kiran@example.com", "kiran1234", "Please enter your name"},
                {"Kiran", "", "kiran@example.com", "kiran1234", "Please enter your phone number"},
                {"Kiran", "912345678", "kiran@example.com", "kiran1234", "Please enter a valid ten digit phone number"},
                {"Kiran", "9123456780", "", "kiran1234", "Please enter your email address"},
                {"Kiran", "9123456780", "kiran@", "kiran1234", "Please enter a valid email address"},
                {"Kiran", "9123456780", "kiran@example.com", "", "Please enter your password"},
                {"Kiran", "9123456780", "kiran@example.com", "kiran12", "Password should be minimum 8 to 16 characters"},
                {"Kiran", "91234-5678", "kiran@example.com", "kiran1234", "Please enter a valid 10 digit mobile number"},
        };
        for (String[] c : cases) {
            fill(registration, c[0], c[1], c[2], c[3]);
            registration.findViewById(R.id.sign_up).performClick();
            // The test waits for the alert rather than asserting it at once, because some of these
            // refusals come back from the backend after the click.
            waitUntil(c[4], () -> c[4].equals(alertMessage()));
        }

        fill(registration, "Kiran", "9123456780", "kiran@example.com", "kiran1234");
        registration.findViewById(R.id.sign_up).performClick();
        // The code entered is not the one sent, so the failure banner must show, the session stays
        // logged out and the stored user remains unverified.
        enterOtp("0000");
        waitUntil("the failure banner", () -> otpDialog().findViewById(R.id.resend_failure_status).getVisibility() == View.VISIBLE);
        assertFalse(session().isLoggedIn());
        assertFalse(backend.users().get(0).verified);
    }

    /**
     * All four fields are typed on every call, so each row sets the whole form.
     */
    private static void fill(Registration registration, String name, String phone, String email, String password) {
        type(registration, R.id.name, name);
        type(registration, R.id.phone, phone);
        type(registration, R.id.email, email);
        type(registration, R.id.password, password);
    }
}

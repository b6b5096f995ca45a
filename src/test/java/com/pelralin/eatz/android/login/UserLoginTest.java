/*
 * Tests login through UserLogin against the test backend. signUp seeds a user, typeLogin fills
 * email and password, and the login button leads to a screen chosen by the flag a starter left in
 * the session. It also covers the OTP route for an unverified account, field and backend refusals
 * shown as alerts, and the forgot-password request. The social routes covered are Facebook without
 * its app, Google's account picker, and a Graph API response handed straight to
 * SampleRequestListener. READ_SMS is granted before each test so that the OTP resend can proceed.
 */
package com.pelralin.eatz.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.pelralin.eatz.android.AppTestCase;
import com.pelralin.eatz.android.Cart;
import com.pelralin.eatz.android.CheckOut;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.Moreinfo;
import com.pelralin.eatz.android.OrderFood;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.Saved_Addresses;
import com.pelralin.eatz.android.slidemenu.WriteReviewActivity;
import com.pelralin.eatz.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserLoginTest extends AppTestCase {

    @Before
    public void phoneSettings() {
        // the OTP resend asks for SMS reading (to fill the code in); this person has allowed it before
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
    }

    @Test
    public void logsInWithEmailAndPasswordAndOpensHome() throws Exception {
        // signUp returns the new user's id, and its last argument sets whether the account starts
        // verified; the login below types secret123, which the test expects signUp to have given
        // the account.
        int userId = signUp("Asha Rao", "asha@example.com", "9848012345", true);

        UserLogin login = launch(UserLogin.class);
        typeLogin(login, "asha@example.com", "secret123");
        login.findViewById(R.id.login).performClick();
        follow(login, HomeActivity.class);

        assertTrue(session().isLoggedIn());
        assertEquals(String.valueOf(userId), session().getStrVal("userid"));
        assertEquals("Asha Rao", session().getStrVal("name"));
        assertEquals("asha@example.com", session().getStrVal("email"));
        assertEquals("9848012345", session().getStrVal("mobile"));
    }

    @Test
    public void unverifiedAccountIsVerifiedThroughTheOtpDialogAndLoggedIn() throws Exception {
        // The account is created unverified, so login goes through the resent OTP and the code
        // sent to this phone before Home opens, and the stored user ends up verified.
        int userId = signUp("Asha Rao", "ravi@example.com", "9000011111", false);

        UserLogin login = launch(UserLogin.class);
        typeLogin(login, "ravi@example.com", "secret123");
        login.findViewById(R.id.login).performClick();
        resendOtp();
        enterOtpSentTo("9000011111");
        follow(login, HomeActivity.class);

        assertTrue(session().isLoggedIn());
        assertEquals(String.valueOf(userId), session().getStrVal("userid"));
        assertTrue(backend.users().get(0).verified);
    }

    @Test
    public void loginChecksTheFieldsAndShowsTheBackendsRefusal() throws Exception {
        signUp("Asha Rao", "asha@example.com", "9848012345", true);
        UserLogin login = launch(UserLogin.class);
        // Rows give email, password and the expected alert; a single space counts as no password,
        // and the last row is a wrong password for an existing account, refused by the backend.
        String[][] cases = {
                {"", "secret123", "Please enter your email address"},
                {"asha@example", "secret123", "Please enter a valid email address"},
                {"asha@example.com", " ", "Please enter your password"},
                {"asha@example.com", "wrongpass", "Invalid email or password"},
        };
        for (String[] c : cases) {
            typeLogin(login, c[0], c[1]);
            login.findViewById(R.id.login).performClick();
            waitUntil(c[2], () -> c[2].equals(alertMessage()));
        }
        assertFalse(session().isLoggedIn());
    }

    /**
     * Every starter leaves one flag in the session; the login consumes it and goes where it says (no flag: home, as
     * above; "MoreInfo": below, from the restaurant's details).
     */
    @Test
    public void loginRedirectsToWhereItWasStartedFor() throws Exception {
        signUp("Asha Rao", "asha@example.com", "9848012345", true);
        // Each row pairs a flag with the activity expected next; null means nothing is started.
        Object[][] cases = {
                {"go_to_cart", Cart.class},
                {"saved_addresses_redirect", Saved_Addresses.class},
                {"go_to_checkout", CheckOut.class},
                {"available_shifts", HomeActivity.class},
                {"goto_write_a_review", WriteReviewActivity.class},
                {"orderfood", OrderFood.class},
                {"book_a_table", null}, // back to the booking screen under the login
        };
        for (Object[] c : cases) {
            String flag = (String) c[0];
            session().storeVal(flag, "yes");
            // inGuestSession is also set on every pass, so each pass checks that login clears it
            // along with the flag.
            session().storeVal("inGuestSession", "yes");
            UserLogin login = launch(UserLogin.class);
            typeLogin(login, "asha@example.com", "secret123");
            login.findViewById(R.id.login).performClick();
            // The test waits for login to finish rather than for a started activity, which also
            // covers the book_a_table row, where nothing starts.
            waitUntil("login for " + flag, login::isFinishing);

            Intent next = shadowOf(login).getNextStartedActivity();
            // The flag is the assertion message, so a failure names its row; the expected and
            // actual values are both class names or null.
            assertEquals(flag, c[1] == null ? null : ((Class<?>) c[1]).getName(),
                    next == null ? null : next.getComponent().getClassName());
            assertFalse(flag, session().hasVal(flag));
            assertFalse(flag, session().hasVal("inGuestSession"));
        }
    }

    @Test
    public void loginFromRestaurantDetailsReturnsToThatRestaurant() throws Exception {
        signUp("Asha Rao", "asha@example.com", "9848012345", true);
        // The restaurant is identified only by linkAlias in the intent; after login, Moreinfo must
        // open again and show that restaurant's name.
        Moreinfo details = launch(Moreinfo.class, new Intent(app, Moreinfo.class)
                .putExtra("linkAlias", "skyline-grill-jubilee-hills")); // as BookaTable opens it
        // Tapping favourites while logged out sends the details screen to UserLogin.
        details.findViewById(R.id.img_favourites).performClick();
        UserLogin login = follow(details, UserLogin.class);
        typeLogin(login, "asha@example.com", "secret123");
        login.findViewById(R.id.login).performClick();
        Moreinfo again = follow(login, Moreinfo.class);

        waitUntil("the restaurant's details", () -> visibleTexts(again.getWindow().getDecorView()).contains("Skyline Grill"));
    }

    @Test
    public void forgotPasswordSendsTheTypedEmailAndShowsTheBackendsMessage() throws Exception {
        signUp("Asha Rao", "asha@example.com", "9848012345", true);
        UserLogin login = launch(UserLogin.class);
        // Only the email field is filled, the password is left empty, and the backend is expected
        // to replace the stored password so it no longer equals secret123.
        typeLogin(login, "asha@example.com", "");
        login.findViewById(R.id.forgot).performClick();

        waitUntil("the reset message", () ->
                "A new password has been sent to asha@example.com. Please log in with it and change it from My Account.".equals(alertMessage()));
        assertFalse("secret123".equals(backend.users().get(0).password));
    }

    @Test
    public void forgotPasswordNeedsAnEmailAndShowsTheBackendsRefusals() throws Exception {
        UserLogin login = launch(UserLogin.class);
        // Rows give email and the expected alert: empty asks for the registered email, an unknown
        // address gets the not-found text, and a malformed one gets a message that keeps its
        // trailing space.
        String[][] cases = {
                {"", "Please enter your registered email and click on forgot password"},
                {"nobody@example.com", "We could not find an account for nobody@example.com. Please sign up."},
                {"nobody", "Please enter a valid email address. "},
        };
        for (String[] c : cases) {
            typeLogin(login, c[0], "");
            login.findViewById(R.id.forgot).performClick();
            waitUntil(c[1], () -> c[1].equals(alertMessage()));
        }
    }

    @Test
    public void facebookLoginEndsInTheFailureMessageWithoutTheFacebookApp() {
        UserLogin login = launch(UserLogin.class);
        // Without the Facebook app the click is expected to end in the "Login Failed:" toast, with
        // no session.
        login.findViewById(R.id.button_facebook).performClick();

        assertEquals("Login Failed:", ShadowToast.getTextOfLatestToast());
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void googleLoginPicksAnAccountAndStopsWhereGoogleRefusesTheToken() {
        UserLogin login = launch(UserLogin.class);
        login.findViewById(R.id.button_google).performClick();

        // The first started activity is the account picker limited to com.google accounts, and its
        // result is fed back as RESULT_OK with the chosen account name.
        Intent picker = shadowOf(login).getNextStartedActivity();
        assertEquals("com.google", picker.getStringArrayExtra("allowableAccountTypes")[0]);
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "asha@gmail.com"));
        // The wait ends once no dialog is showing; Google refusing the token must leave no session
        // and no backend user.
        waitUntil("the sign-in attempt to end", () -> ShadowDialog.getLatestDialog() == null
                || !ShadowDialog.getLatestDialog().isShowing());

        assertFalse(session().isLoggedIn());
        assertTrue(backend.users().isEmpty());
    }

    /** What Facebook's Graph API hands back goes to the social login, which finds or makes the account. */
    @Test
    public void socialLoginMakesTheAccountAndLogsIn() {
        UserLogin login = launch(UserLogin.class);
        // SampleRequestListener is an inner class, hence login.new. onComplete receives JSON
        // shaped like a Graph API reply, and the backend should record provider Facebook, the id
        // as providerUid, and first and last name joined by a space.
        login.new SampleRequestListener().onComplete(
                "{\"id\":\"10021\",\"first_name\":\"Meera\",\"last_name\":\"Iyer\",\"email\":\"meera@example.com\"}");
        follow(login, HomeActivity.class);

        Store.User user = backend.users().get(0);
        assertEquals("Facebook", user.provider);
        assertEquals("10021", user.providerUid);
        assertTrue(session().isLoggedIn());
        assertEquals(String.valueOf(user.id), session().getStrVal("userid"));
        assertEquals("Meera Iyer", session().getStrVal("name"));
        assertEquals("meera@example.com", session().getStrVal("email"));
    }
}

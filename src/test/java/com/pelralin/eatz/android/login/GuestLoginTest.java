/*
 * Exercises the guest path of login. UserLogin's guest option stays invisible with an empty
 * session and shows once a starter flag and guest=yes are stored; continueAsGuest fills the guest
 * form and GuestLogin stores the details. The flag decides the route: go_to_checkout leads to
 * CheckOut, while book_a_table finishes both screens and starts nothing, so the booking underneath
 * returns. The flag is removed from the session either way. A failed field check shows an alert
 * and creates no guest session.
 */
package com.pelralin.eatz.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelralin.eatz.android.AppTestCase;
import com.pelralin.eatz.android.CheckOut;
import com.pelralin.eatz.android.R;

import org.junit.Test;

public class GuestLoginTest extends AppTestCase {

    @Test
    public void guestFromTheCartGetsAGuestSessionAndGoesToCheckout() {
        session().storeVal("go_to_checkout", "yes"); // as Cart leaves it before asking to log in
        session().storeVal("guest", "yes");
        UserLogin login = launch(UserLogin.class);
        GuestLogin guest = continueAsGuest(login, "Nisha", "9012345678", "nisha@example.com");

        Intent next = started(guest, CheckOut.class);
        assertTrue(session().isLoggedInAsGuest());
        // A guest session counts as guest login but not full login, and inGuestSession is expected
        // to read "yes".
        assertFalse(session().isLoggedIn());
        assertEquals("Nisha", session().getStrVal("name"));
        assertEquals("nisha@example.com", session().getStrVal("email"));
        assertEquals("9012345678", session().getStrVal("mobile"));
        assertEquals("yes", session().getStrVal("inGuestSession"));
        assertFalse(session().hasVal("go_to_checkout"));
    }

    @Test
    public void guestIsOfferedOnlyForCartOrBookingAndGoesBackToTheBooking() {
        assertEquals(View.INVISIBLE, launch(UserLogin.class).findViewById(R.id.guest).getVisibility());

        session().storeVal("book_a_table", "yes"); // as BookaTable leaves it
        session().storeVal("guest", "yes");
        UserLogin login = launch(UserLogin.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.guest).getVisibility());
        GuestLogin guest = continueAsGuest(login, "Nisha", "9012345678", "nisha@example.com");

        // Both the guest form and the login beneath it must finish, and no activity may be
        // started.
        assertTrue(guest.isFinishing());
        assertTrue(login.isFinishing());
        assertNull(shadowOf(guest).getNextStartedActivity());
        assertTrue(session().isLoggedInAsGuest());
        assertFalse(session().hasVal("book_a_table"));
    }

    @Test
    public void guestChecksTheFields() {
        GuestLogin guest = launch(GuestLogin.class);
        // Each row gives name, phone, email and the expected alert, and breaks one field while the
        // others stay valid, so the alert shows which check fired; the third row has nine digits.
        String[][] cases = {
                {"", "9012345678", "nisha@example.com", "Please enter name"},
                {"Nisha", "", "nisha@example.com", "Please enter your phone number"},
                {"Nisha", "901234567", "nisha@example.com", "Please enter a valid ten digit phone number"},
                {"Nisha", "9012345678", "", "Please enter your email address"},
                {"Nisha", "9012345678", "nisha.example.com", "Please enter a valid email address"},
        };
        // The same GuestLogin instance serves every row, and fillGuestForm is given all three
        // fields each time.
        for (String[] c : cases) {
            fillGuestForm(guest, c[0], c[1], c[2]);
            guest.findViewById(R.id.btn_continue_as_guest).performClick();
            assertEquals(c[3], alertMessage());
        }
        // After all five refusals, no guest session may exist.
        assertFalse(session().isLoggedInAsGuest());
    }
}

package com.pelralin.eatz.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelralin.eatz.android.AppTestCase;
import com.pelralin.eatz.android.CheckOut;
import com.pelralin.eatz.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GuestLoginTest extends AppTestCase {

    @Before
    public void noAdvertisingIdService() {
        // the phone has no Google advertising-id service (the login screen's Facebook SDK looks for it)
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @Test
    public void guestFromTheCartGetsAGuestSessionAndGoesToCheckout() {
        session().storeVal("go_to_checkout", "yes"); // as Cart leaves it before asking to log in
        session().storeVal("guest", "yes");
        UserLogin login = launch(UserLogin.class);
        login.findViewById(R.id.guest).performClick();
        GuestLogin guest = follow(login, GuestLogin.class);
        fill(guest, "Nisha", "9012345678", "nisha@example.com");
        guest.findViewById(R.id.btn_continue_as_guest).performClick();

        Intent next = shadowOf(guest).getNextStartedActivity();
        assertEquals(CheckOut.class.getName(), next.getComponent().getClassName());
        assertTrue(session().isLoggedInAsGuest());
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
        login.findViewById(R.id.guest).performClick();
        GuestLogin guest = follow(login, GuestLogin.class);
        fill(guest, "Nisha", "9012345678", "nisha@example.com");
        guest.findViewById(R.id.btn_continue_as_guest).performClick();

        assertTrue(guest.isFinishing());
        assertTrue(login.isFinishing());
        assertNull(shadowOf(guest).getNextStartedActivity());
        assertTrue(session().isLoggedInAsGuest());
        assertFalse(session().hasVal("book_a_table"));
    }

    @Test
    public void guestChecksTheFields() {
        GuestLogin guest = launch(GuestLogin.class);
        String[][] cases = {
                {"", "9012345678", "nisha@example.com", "Please enter name"},
                {"Nisha", "", "nisha@example.com", "Please enter your phone number"},
                {"Nisha", "901234567", "nisha@example.com", "Please enter a valid ten digit phone number"},
                {"Nisha", "9012345678", "", "Please enter your email address"},
                {"Nisha", "9012345678", "nisha.example.com", "Please enter a valid email address"},
        };
        for (String[] c : cases) {
            fill(guest, c[0], c[1], c[2]);
            guest.findViewById(R.id.btn_continue_as_guest).performClick();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[3], String.valueOf(shadowOf(alert).getMessage()));
        }
        assertFalse(session().isLoggedInAsGuest());
    }

    private static void fill(GuestLogin guest, String name, String phone, String email) {
        ((EditText) guest.findViewById(R.id.name)).setText(name);
        ((EditText) guest.findViewById(R.id.phone)).setText(phone);
        ((EditText) guest.findViewById(R.id.email)).setText(email);
    }
}

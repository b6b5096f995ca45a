/*
 * Robolectric tests for BookaTable, the page where a venue is booked, and for what comes after it.
 * They cover the detour to login, whether as guest or as a signed-up user, and choosing a date,
 * party size, session tab and time slot. They also cover the mobile-number prompt, the backend
 * refusing a second booking for the same session, favourites, the details page, and the
 * TableBookingSuccessActivity confirmation. Each booking test opens the page with openBookingPage,
 * which stores the venue id in the session before the launch. Results are checked both on screen
 * and in the reservations and favourites that the test backend records.
 */
package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelralin.eatz.android.login.GuestLogin;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.backend.Store;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BookaTableTest extends AppTestCase {

    /**
     * Fixed when the class loads. It is used both for the date picked in the dialog and for the
     * date expected back from the backend and on the confirmation screen.
     */
    private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

    @Test
    public void guestLogsInFirstThenBooksTomorrowsDinnerSlot() {
        final BookaTable booking = openBookingPage("104");
        // With nobody logged in, Book first sends the user to UserLogin.
        booking.findViewById(R.id.booktable).performClick();

        UserLogin login = follow(booking, UserLogin.class);
        GuestLogin guest = continueAsGuest(login, "Asha", "9876543210", "asha@example.com");
        // Continuing as guest finishes both login screens. The booking page underneath stays open
        // and is driven further.
        assertTrue(guest.isFinishing());
        assertTrue(login.isFinishing());

        chooseDate(booking, TOMORROW);
        // Party choice works by list position: position 2 shows "Table for 4-8" and ends up as 8
        // seats in the stored reservation.
        chooseParty(booking, 2);
        assertEquals("Table for 4-8 ", text(booking, R.id.party_size));
        chooseSession(booking, "Dinner");
        // The "08:00 PM" slot on the Dinner page is stored as the 24-hour time "20:00:00".
        slot(booking, "08:00 PM").performClick();
        type(booking, R.id.special, "Window seat");
        booking.findViewById(R.id.booktable).performClick();

        TableBookingSuccessActivity done = follow(booking, TableBookingSuccessActivity.class);
        assertEquals(1, backend.reservations().size());
        Store.Reservation r = backend.reservations().get(0);
        assertEquals(104, r.venueId);
        // A guest booking carries no user id. The guest's name and phone are stored in place of an
        // account.
        assertNull(r.userId);
        assertEquals("Asha", r.userName);
        assertEquals("9876543210", r.phone);
        assertEquals(TOMORROW.toString(), r.dateBooked);
        assertEquals("20:00:00", r.exactSlot);
        assertEquals("Dinner", r.session);
        assertEquals(8, r.seats);
        assertEquals(100, r.points);
        assertEquals("Window seat", r.notes);
        // The confirmation screen is started with the new reservation's id as a string extra.
        assertEquals(String.valueOf(r.id), done.getIntent().getStringExtra("ReservationId"));
    }

    @Test
    public void bookingWantsATenDigitMobileAndASlotAndShowsTheBackendsRefusal() {
        // The guest session is created directly with an 11-digit mobile, so that Book has to ask
        // for a valid number.
        session().createGuestSession("0", "Ravi", "98480123456", "ravi@example.com"); // GuestLogin lets 11 digits pass
        final BookaTable booking = openBookingPage("104");
        View book = booking.findViewById(R.id.booktable);

        book.performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        EditText mobile = (EditText) phone.findViewById(R.id.user_mobile);
        // Five digits are rejected. The warning view becomes visible and the dialog stays open;
        // only a ten-digit number closes it and is saved as "mobile".
        mobile.setText("98480");
        phone.findViewById(R.id.save_details).performClick();
        assertEquals(View.VISIBLE, phone.findViewById(R.id.man).getVisibility());
        assertTrue(phone.isShowing());
        mobile.setText("9848012345");
        phone.findViewById(R.id.save_details).performClick();
        assertFalse(phone.isShowing());
        assertEquals("9848012345", session().getStrVal("mobile"));

        book.performClick();
        // With a number on file but no slot chosen, Book stops with this alert and sends nothing
        // to the backend.
        assertEquals("Please select session slot", alertMessage());

        Locale english = Locale.getDefault();
        // The date picker is opened under a French default locale, then cancelled. Its bounds
        // still run from today through today plus six days, seven days in all.
        Locale.setDefault(Locale.FRANCE); // a phone whose month names are not English
        DatePickerDialog picker = openDatePicker(booking); // today to a week ahead
        assertEquals(LocalDate.now(), day(picker.getDatePicker().getMinDate()));
        assertEquals(LocalDate.now().plusDays(6), day(picker.getDatePicker().getMaxDate()));
        picker.cancel();
        Locale.setDefault(english);
        chooseDate(booking, TOMORROW);
        chooseSession(booking, "Dinner");
        slot(booking, "07:30 PM").performClick();
        book.performClick();
        // The first booking is sent asynchronously, so the test waits for the backend to record
        // it.
        waitUntil("the booking", () -> backend.reservations().size() == 1);
        book.performClick(); // the same session again
        // A second Book on the same session is refused. The test waits for a MaterialDialog that
        // is showing, because other dialogs opened earlier by this test are also tracked as the
        // latest dialog.
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The refusal cites the id of the first reservation, and the reservation count stays at 1.
        assertEquals("You already have booking #" + backend.reservations().get(0).id + " for this session",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals(1, backend.reservations().size());
    }

    @Test
    public void userLogsInFromTheBookingPageAndMarksTheVenueFavourite() throws Exception {
        // The account exists on the backend before the page opens; its id is what "userid" holds
        // after login.
        final int userId = signUp("Meera", "meera@example.com", "9123456780", true);
        final BookaTable booking = openBookingPage("104");
        booking.findViewById(R.id.booktable).performClick();
        final UserLogin login = follow(booking, UserLogin.class);
        typeLogin(login, "meera@example.com", "secret123");
        login.findViewById(R.id.login).performClick();
        // Logging in from the booking page finishes UserLogin and returns to the still-open
        // booking page.
        waitUntil("the login", () -> login.isFinishing());
        assertEquals(String.valueOf(userId), session().getStrVal("userid"));
        assertFalse(booking.isFinishing());

        // The first tap adds the venue to favourites. The second tap asks for confirmation through
        // a MaterialDialog, and only its positive button removes the venue.
        booking.findViewById(R.id.menuFavouriteButton).performClick();
        waitUntil("the favourite", () -> backend.favourites(userId).contains(104));
        waitUntil("the answer", () -> "Venue has been added to your favourites".equals(alertMessage()));

        booking.findViewById(R.id.menuFavouriteButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the removal", () -> backend.favourites(userId).isEmpty());

        // logged out, the favourite asks for a login that ends on this restaurant's details
        session().logoutUser();
        final BookaTable again = openBookingPage("104");
        again.findViewById(R.id.menuFavouriteButton).performClick();
        final UserLogin relogin = follow(again, UserLogin.class);
        typeLogin(relogin, "meera@example.com", "secret123");
        relogin.findViewById(R.id.login).performClick();
        final Moreinfo details = follow(relogin, Moreinfo.class);
        waitUntil("the details", () -> "The Skyline Grill".equals(text(details, R.id.venue_name)));
    }

    @Test
    public void moreInfoShowsTheVenuesDetails() {
        BookaTable booking = openBookingPage("104");
        // The More menu item passes the venue's link alias to Moreinfo as the "linkAlias" extra.
        shadowOf(booking).clickMenuItem(R.id.menuMoreButton);
        final Moreinfo more = follow(booking, Moreinfo.class);
        assertEquals("skyline-grill-jubilee-hills", more.getIntent().getStringExtra("linkAlias"));
        waitUntil("the details", () -> "The Skyline Grill".equals(text(more, R.id.venue_name)));
    }

    @Test
    public void confirmationShowsTheReservationWithDirectionsAndWayHome() throws Exception {
        // The reservation is placed straight through the backend call, not through the UI. With 30
        // seats, the confirmation shows ">16 person(s)".
        final int id = callBackend("place_table_booking?venueId=104&userName=Asha&userPhoneNumber=9876543210"
                + "&userEmail=asha@example.com&userId=&exactSlot=20:00:00&bookingSession=Dinner&dateBooked=" + TOMORROW
                + "&seats=30&points=100&notes=").getInt("reservation_id");
        Intent intent = new Intent(app, TableBookingSuccessActivity.class).putExtra("ReservationId", id + "");
        final TableBookingSuccessActivity done = launch(TableBookingSuccessActivity.class, intent);
        // The confirmation loads the reservation by the id in its intent. The wait ends when that
        // id is shown.
        waitUntil("the reservation", () -> String.valueOf(id).equals(text(done, R.id.txt_booking_id_value)));

        assertEquals(">16 person(s)", text(done, R.id.txt_persons_value));
        assertEquals("Asha", text(done, R.id.txt_customer_name));
        // The date is formatted with the device's default locale, followed by the 12-hour form of
        // the "20:00:00" slot.
        assertEquals(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.getDefault()).format(TOMORROW) + " 08:00 PM",
                text(done, R.id.txt_date_time_value));
        assertEquals("Dinner", text(done, R.id.txt_session_type));
        assertEquals("The Skyline Grill", text(done, R.id.rest_name));
        assertEquals("Road No. 36, Jubilee Hills 04023110404 Hyderabad Jubilee Hills", text(done, R.id.rest_address));
        assertEquals("You will earn 100 Reward points upon on honouring this Reservation", text(done, R.id.reward_points));

        done.findViewById(R.id.direc).performClick();
        // Directions start a geo: intent that carries the venue's coordinates and name as the
        // query.
        assertEquals("geo:0,0?q=17.4326,78.4071 (The Skyline Grill)",
                shadowOf(done).getNextStartedActivity().getData().toString());
        done.findViewById(R.id.back_to_home).performClick();
        // Back to home starts HomeActivity and finishes the confirmation screen.
        started(done, HomeActivity.class);
        assertTrue(done.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private BookaTable openBookingPage(String venueId) {
        session().storeVal("venue_id", venueId); // as TableListing / the map's info window do
        final BookaTable booking = launch(BookaTable.class);
        // The page counts as ready once the restaurant name view has any text.
        waitUntil("the booking page", () -> ((TextView) booking.findViewById(R.id.txt_reataurant_name)).length() > 0);
        return booking;
    }

    private static DatePickerDialog openDatePicker(BookaTable booking) {
        // Tapping the date field opens the picker as a dialog. After a short idle it is read back
        // as the latest dialog.
        booking.findViewById(R.id.booking_date).performClick();
        idleFor(100);
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * DatePicker keeps its minimum and maximum as epoch milliseconds. This turns them into
     * calendar days in the system zone so they can be compared with LocalDate.now().
     */
    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static void chooseDate(BookaTable booking, LocalDate date) {
        DatePickerDialog picker = openDatePicker(booking);
        // DatePicker months count from 0, so a LocalDate month value of 3 (March) is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    private static void chooseParty(BookaTable booking, int position) {
        booking.findViewById(R.id.party_size).performClick();
        idleFor(100);
        // The party sizes are offered in a dialog. The row at the given position is clicked, and
        // the position is passed as the id as well.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.session_listview);
        list.performItemClick(list.getChildAt(position), position, position);
        idleFor(100);
    }

    private static void chooseSession(BookaTable booking, String name) {
        TabLayout tabs = (TabLayout) booking.findViewById(R.id.id_tabs);
        // The TabLayout's first child is the strip holding one view per tab, in tab order.
        // Clicking view i selects tab i, as a user's tap would.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                strip.getChildAt(i).performClick();
                idleFor(100);
                return;
            }
        }
        throw new AssertionError("no " + name + " tab");
    }

    /** The time slot shown on the current session's page. */
    private TextView slot(BookaTable booking, String time) {
        ViewPager pager = (ViewPager) booking.findViewById(R.id.id_viewpager);
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>".
        // That tag finds the fragment for the page now shown, and the slot is looked up in its
        // view.
        View page = booking.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + pager.getCurrentItem()).getView();
        TextView found = findText(page, time);
        // If the time is missing, the failure lists every visible text on that page.
        assertNotNull("slot " + time + " in " + visibleTexts(page), found);
        return found;
    }

    private static TextView findText(View view, String text) {
        // Depth-first search in child order. It returns the first TextView whose text equals the
        // given text, or null when none does.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

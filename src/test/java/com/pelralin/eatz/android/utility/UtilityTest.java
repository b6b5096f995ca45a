/*
 * Checks the date and slot rules of Utility and the input checks of ValidateInputFields under
 * Robolectric, so SessionManager has an application to store into. Dates are built from the real
 * clock through day() and at(), so the expectations hold on whatever day the tests run. Booking
 * slots come back as a JSON array string of objects with slot and points, which slots() flattens
 * to the slot texts.
 */
package com.pelralin.eatz.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the table booking, home banners, menus and profile forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * The L makes it a long, so the arithmetic with System.currentTimeMillis() and getTime() stays
     * in long.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void bookingSlotsEveryHalfHourOfTheSessionAndNonePastNow() throws Exception {
        // From 12:00 to 15:30 the slots run every half hour from 12:00 to 15:00, seven in all. The
        // session's end time, 15:30, is not offered.
        List<String> lunch = slots(Utility.CaliculateNewBookingTimeSlots(day(1), "12:00", "15:30"));
        assertEquals("[12:00 PM, 12:30 PM, 01:00 PM, 01:30 PM, 02:00 PM, 02:30 PM, 03:00 PM]", lunch.toString());
        // Each slot carries its points as the string "100".
        assertEquals("100", new JSONArray(Utility.CaliculateNewBookingTimeSlots(day(1), "12:00", "15:30"))
                .getJSONObject(0).getString("points"));

        // A session past midnight (22:00 to 01:00) yields only the four slots before midnight on
        // that date.
        List<String> late = slots(Utility.CaliculateNewBookingTimeSlots(day(1), "22:00", "01:00"));
        assertEquals("[10:00 PM, 10:30 PM, 11:00 PM, 11:30 PM]", late.toString());

        // A date already past gives an empty array.
        assertEquals("[]", Utility.CaliculateNewBookingTimeSlots(day(-1), "12:00", "15:30"));

        // before and after bracket the call, so the checks hold however long it takes.
        Date before = new Date();
        List<String> today = slots(Utility.CaliculateNewBookingTimeSlots(day(0), "00:00", "23:59"));
        Date after = new Date();
        for (String slot : today) {
            assertTrue(slot + " is past", at(slot).after(before));
        }
        if (!today.isEmpty()) {
            // The first slot may be at most half an hour after the call, so no bookable slot is
            // skipped. The check is guarded because late in the day the list can be empty.
            assertFalse("a slot is missing before " + today.get(0), at(today.get(0)).getTime() > after.getTime() + HOUR / 2);
        }
    }

    @Test
    public void slotTimesSentIn24Hours() {
        assertEquals("19:30:00", Utility.getConvert12To24HoursFormat("07:30 PM"));
        // Noon stays 12, 12:30 AM becomes 00, and seconds are appended as :00.
        assertEquals("12:00:00", Utility.getConvert12To24HoursFormat("12:00 PM"));
        assertEquals("00:30:00", Utility.getConvert12To24HoursFormat("12:30 AM"));
        assertEquals("09:00:00", Utility.getConvert12To24HoursFormat("09:00 AM"));
    }

    @Test
    public void dayOfWeekKeyOfTheBookingDate() {
        // Both unpadded dates (as day() forms them) and zero-padded ones are accepted.
        assertEquals("Monday", Utility.getDayOfWeekFromDate("2024-3-4"));
        assertEquals("Sunday", Utility.getDayOfWeekFromDate("2024-03-10"));
        assertEquals("Tuesday", Utility.getDayOfWeekFromDate("2024-12-31"));
    }

    @Test
    public void bannersExpireAfterFourHoursAndMenusOnTheNextDay() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With nothing stored both checks report expired (true). The banner stamp expires at four
        // hours: a minute short is fresh, a minute over is expired.
        assertTrue(Utility.getHourDiffFRomTwoDates(session));
        session.storeVal("getStoredDateForBanners", stamp.format(new Date(System.currentTimeMillis() - 4 * HOUR + 60000)));
        assertFalse(Utility.getHourDiffFRomTwoDates(session));
        session.storeVal("getStoredDateForBanners", stamp.format(new Date(System.currentTimeMillis() - 4 * HOUR - 60000)));
        assertTrue(Utility.getHourDiffFRomTwoDates(session));

        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        assertTrue(Utility.getDayDiffFRomTwoDates(session));
        // The menu stamp holds only a date, so today's is fresh and yesterday's is expired.
        session.storeVal("getStoredDateForMenuItems", date.format(new Date()));
        assertFalse(Utility.getDayDiffFRomTwoDates(session));
        session.storeVal("getStoredDateForMenuItems", date.format(new Date(System.currentTimeMillis() - 24 * HOUR)));
        assertTrue(Utility.getDayDiffFRomTwoDates(session));
    }

    @Test
    public void validatorsOfNamesPasswordsAndEmails() {
        assertTrue(ValidateInputFields.isNameValid("Ravi"));
        // Blank and null names are rejected without throwing.
        assertFalse(ValidateInputFields.isNameValid("   "));
        assertFalse(ValidateInputFields.isNameValid(null));

        assertTrue(ValidateInputFields.isEmailValid("ravi.k@example.co.in"));
        // An address without a dotted domain, or without @, is rejected, and empty and null give
        // false.
        assertFalse(ValidateInputFields.isEmailValid("ravi@example"));
        assertFalse(ValidateInputFields.isEmailValid("ravi.example.com"));
        assertFalse(ValidateInputFields.isEmailValid(""));
        assertFalse(ValidateInputFields.isEmailValid(null));
    }

    /** A date as BookaTable forms it (yyyy-M-d), days from today. */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls the month and year, so day(1) on a month's last day gives the next
        // month's first.
        c.add(Calendar.DATE, fromToday);
        // MONTH is zero-based, hence the +1. Nothing is zero-padded, for example 2024-3-4.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static List<String> slots(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i).getString("slot"));
        }
        return out;
    }

    /** Today at the slot's time. */
    private static Date at(String slot) throws Exception {
        Calendar time = Calendar.getInstance();
        // Only the time is parsed, so its date is meaningless. The hour and minute are copied onto
        // today.
        time.setTime(new SimpleDateFormat("hh:mm a").parse(slot));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        // Seconds and milliseconds are zeroed so the comparisons in the booking test measure only
        // the slot's time.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}

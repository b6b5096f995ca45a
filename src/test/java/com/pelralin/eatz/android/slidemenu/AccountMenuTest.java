/*
 * Robolectric tests for the slide menu's account screens: reservations, reviews, favourites,
 * rewards, notifications, offers, deals, invite and help. Each test seeds the backend through
 * callBackend or its setters, opens a screen, waits for the asynchronous answer, and then checks
 * both the views and the backend's stored records. Before each test, Picasso's singleton is
 * replaced with a recording instance, and the static reward lists in Constants are emptied,
 * because both would otherwise carry over between tests. The userId field is set by logIn and read
 * by book, so a test must log in before it books.
 */
package com.pelralin.eatz.android.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelralin.eatz.android.AppTestCase;
import com.pelralin.eatz.android.Moreinfo;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.backend.EatzBackend;
import com.pelralin.eatz.backend.Store;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 33-41: the slide menu's reservations, reviews, favourites, rewards, notifications, offers, deals, invite, help. */
public class AccountMenuTest extends AppTestCase {

    /**
     * Holds the account id returned by logIn. It keeps its default of 0 in tests that never log
     * in, and book() sends it as the booking's userId.
     */
    private int userId;

    /** Image addresses the app asked Picasso for (offers and deals images are on the app's image host). */
    private final List<String> images = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Runs before every test so that each one starts with an empty image record and empty reward
     * lists.
     */
    @Before
    public void resetMenu() throws Exception {
        // The downloader records every address Picasso asks for and then fails, so the tests learn
        // which images a screen requested without any network. Because every load throws, no
        // bitmap is ever produced.
        Picasso recording = new Picasso.Builder(app).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                // The address is recorded before the throw, so even a failed load counts. The list
                // is synchronized because Picasso calls load on its own worker threads.
                images.add(uri.toString());
                throw new IOException("no image host in tests");
            }

            @Override
            public void shutdown() {
            }
        }).build();
        // Picasso.with returns this stored singleton, so the app's image calls go through the
        // recording downloader.
        picasso(recording);
        // These lists are static and outlive each test. Resetting them lets the rewards test wait
        // for exactly two entries that come only from its own claims.
        Constants.mAllRewardsArrayList = new ArrayList<>();
        Constants.mEarnedRewardsArrayList = new ArrayList<>();
        Constants.mRedeemedRewardsArrayList = new ArrayList<>();
    }

    /**
     * Clears the singleton so that the next use builds a fresh default instance and the recording
     * one does not leak into later tests.
     */
    @After
    public void forgetPicasso() throws Exception {
        picasso(null);
    }

    /**
     * Writes Picasso's private static field through reflection. The null target in set works
     * because the field is static.
     */
    private static void picasso(Picasso instance) throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, instance);
    }

    /**
     * Booking 104 and then 101 puts 101 in row 0 and 104 in row 1. Status 3 on the 101 booking is
     * what makes its row show "Marked as Show" with a Claim Points link.
     */
    @Test
    public void myReservationsListsCancelsWithAReasonAndClaimsThroughAReview() throws Exception {
        userId = logIn();
        int cancelled = book(104);
        int visited = book(101);
        backend.setReservationStatus(visited, 3);

        SlidemenuActivity menu = openMenuRow(R.id.ll_my_reservations);
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.my_reservations_recycler_view);
        waitUntil("the reservations", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        String first = visibleTexts(row(list, 0)), second = visibleTexts(row(list, 1));
        assertTrue(first, first.contains("Booking ID: " + visited) && first.contains("Marked as Show") && first.contains("Claim Points"));
        assertTrue(second, second.contains("Booking ID: " + cancelled) && second.contains("The Skyline Grill") && second.contains("Booking confirmed"));

        // Cancelling needs a reason typed into the dialog, and the backend must record both the
        // new status and that reason.
        row(list, 1).findViewById(R.id.txt_reservation_cancel).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        ((EditText) cancel.findViewById(R.id.edt_reason)).setText("Plans changed");
        cancel.findViewById(R.id.btn_cancel_order).performClick();
        // Waits on the backend's record rather than on the screen, because the cancel request is
        // asynchronous. The dialog closes only once the answer has arrived.
        waitUntil("the cancellation", () -> reservation(cancelled).bookingStatus == 5);
        assertEquals("Plans changed", reservation(cancelled).cancellationReason);
        waitUntil("the answer", () -> !cancel.isShowing());
        assertEquals("Your reservation #" + cancelled + " has been cancelled", alertMessage());
        // After the answer, the row is redrawn as Cancelled and its cancel link is hidden, so a
        // second cancel is not offered.
        assertTrue(visibleTexts(row(list, 1)).contains("Cancelled"));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.txt_reservation_cancel).getVisibility());

        // Claiming points goes through a review. A five-star overall rating is stored with source
        // "reservation", marks the reservation as claimed, and credits 50 points.
        row(list, 0).findViewById(R.id.txt_claim_points).performClick();
        WriteReviewActivity review = follow(menu, WriteReviewActivity.class);
        review.findViewById(R.id.overall_rating_five).performClick();
        review.findViewById(R.id.btn_submit_review).performClick();
        waitUntil("the claim", () -> reservation(visited).claimed);
        Store.Review stored = backend.reviews().get(backend.reviews().size() - 1);
        assertEquals(5, stored.rating);
        assertEquals("reservation", stored.source);
        assertEquals(50, backend.rewards().get(backend.rewards().size() - 1).points);
        // Leaving the review returns to the slide menu with the reservations fragment still
        // attached under its TAG.
        SlidemenuActivity back = follow(review, SlidemenuActivity.class);
        assertNotNull(back.getSupportFragmentManager().findFragmentByTag(MyReservationsFragment.TAG));
    }

    /**
     * Covers three refusals: an empty reason caught on the phone, a cancel that the backend
     * rejects, and a claim the backend rejects.
     */
    @Test
    public void reservationCancelNeedsAReasonAndTheBackendsRefusalsAreShown() throws Exception {
        userId = logIn();
        int noShow = book(104);
        int visited = book(101);
        backend.setReservationStatus(visited, 3);
        SlidemenuActivity menu = openMenuRow(R.id.ll_my_reservations);
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.my_reservations_recycler_view);
        waitUntil("the reservations", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        row(list, 1).findViewById(R.id.txt_reservation_cancel).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        // With no reason typed, the screen shows an alert and sends nothing, which is why the
        // status can still be changed afterwards.
        cancel.findViewById(R.id.btn_cancel_order).performClick();
        assertEquals("Let us know why you want to cancel your reservation", alertMessage());
        // Status 4 makes the backend refuse the cancel. The dialog stays open and the stored
        // status is left at 4.
        backend.setReservationStatus(noShow, 4);
        ((EditText) cancel.findViewById(R.id.edt_reason)).setText("Plans changed");
        cancel.findViewById(R.id.btn_cancel_order).performClick();
        waitUntil("the refusal", () -> "This reservation can no longer be cancelled".equals(alertMessage()));
        assertTrue(cancel.isShowing());
        assertEquals(4, reservation(noShow).bookingStatus);

        row(list, 0).findViewById(R.id.txt_claim_points).performClick();
        WriteReviewActivity review = follow(menu, WriteReviewActivity.class);
        // The status is changed after the review screen has opened, so the refusal can only come
        // from the backend at submit time. No reward is credited and no next screen is started.
        backend.setReservationStatus(visited, 4);
        review.findViewById(R.id.btn_submit_review).performClick();
        waitUntil("the refusal", () -> "You can claim points once the restaurant marks your visit".equals(alertMessage()));
        assertTrue(backend.rewards().isEmpty());
        assertNull(shadowOf(review).getNextStartedActivity());
        submitWithoutNetwork(review);
    }

    @Test
    public void guestReviewNeedsANameAndAValidEmail() throws Exception {
        // Opening the restaurant page first stores venue_id 104 in the session, and the review
        // screen is opened only after that value is present.
        launch(Moreinfo.class, new Intent(app, Moreinfo.class).putExtra("linkAlias", "skyline-grill-jubilee-hills"));
        waitUntil("the restaurant", () -> session().getStrVal("venue_id").equals("104"));
        WriteReviewActivity review = launch(WriteReviewActivity.class,
                new Intent(app, WriteReviewActivity.class).putExtra("restaurantName", "The Skyline Grill"));
        EditText name = (EditText) review.findViewById(R.id.edt_user_name);
        EditText email = (EditText) review.findViewById(R.id.edt_user_email);
        // Each row holds a name, an email and the alert expected for them. The checks run in
        // order: an empty name, then an empty email, then an email without a domain.
        String[][] cases = {{"", "", "Please enter your name"}, {"Ravi", "", "Please enter your email address"},
                {"Ravi", "ravi@", "Enter a valid email address"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            email.setText(c[1]);
            review.findViewById(R.id.btn_submit_review).performClick();
            assertEquals(c[2], alertMessage());
        }
        email.setText("ravi@example.com");
        review.findViewById(R.id.btn_submit_review).performClick();
        // A guest review is stored with userId 0 and the typed name and email, and it earns no
        // reward points.
        waitUntil("the review", () -> backend.reviews().stream().anyMatch(r -> "review".equals(r.source)));
        Store.Review stored = backend.reviews().stream().filter(r -> "review".equals(r.source)).findFirst().get();
        assertEquals(0, stored.userId);
        assertEquals("Ravi", stored.guestName);
        assertEquals("ravi@example.com", stored.guestEmail);
        assertTrue(backend.rewards().isEmpty());
        // The fields are filled again so that the offline submit passes the same checks and
        // actually reaches the network call.
        name.setText("Ravi");
        email.setText("ravi@example.com");
        submitWithoutNetwork(review);
    }

    @Test
    public void reviewFromARestaurantPageIsSentWithItsRatingsAndCreditsReviewPoints() throws Exception {
        userId = logIn();
        Moreinfo restaurant = launch(Moreinfo.class, new Intent(app, Moreinfo.class).putExtra("linkAlias", "skyline-grill-jubilee-hills"));
        waitUntil("the restaurant", () -> session().getStrVal("venue_id").equals("104"));
        // The write-review button sits on the reviews tab, so that tab is opened first.
        restaurant.findViewById(R.id.reviews_nav).performClick();
        restaurant.findViewById(R.id.write_review).performClick();
        WriteReviewActivity review = follow(restaurant, WriteReviewActivity.class);
        assertTrue(visibleTexts(review.getWindow().getDecorView()).contains("Rate The Skyline Grill"));
        // Service five and overall four are stored as rating 4, with a subRatings entry
        // "serviceRating" whose value is the string "5". A review from a restaurant page credits
        // 25 points with reward type 3.
        review.findViewById(R.id.service_rating_five).performClick();
        review.findViewById(R.id.overall_rating_four).performClick();
        ((EditText) review.findViewById(R.id.edt_review_title)).setText("Great view");
        review.findViewById(R.id.btn_submit_review).performClick();

        waitUntil("the review", () -> backend.reviews().stream().anyMatch(r -> "review".equals(r.source)));
        Store.Review stored = backend.reviews().stream().filter(r -> "review".equals(r.source)).findFirst().get();
        assertEquals(104, stored.venueId);
        assertEquals(userId, stored.userId);
        assertEquals(4, stored.rating);
        assertEquals("5", stored.subRatings.get("serviceRating"));
        assertEquals("Great view", stored.title);
        Store.Reward credited = backend.rewards().get(backend.rewards().size() - 1);
        assertEquals(25, credited.points);
        assertEquals(3, credited.type);
        waitUntil("the thanks", () -> "Thank you for sharing your experience with us!".equals(alertMessage()));
    }

    @Test
    public void pastOrderReviewRatesTheDeliveryAndClaimsTheOrdersPoints() throws Exception {
        userId = logIn();
        // Places a pickup cash order for one unit of item 10122, with the cart passed as
        // URL-encoded JSON. Setting its status to 5 is what puts it in the past-orders list with a
        // claim link.
        JSONObject placed = callBackend("place_order_food?venueId=101&CartVenueId=101&userId=" + userId + "&userName=Asha&userPhoneNumber="
                + PHONE + "&userEmail=" + EMAIL + "&deliveryType=Pickup&paymentType=COD&item=" + URLEncoder.encode("{\"10122\":1}", "UTF-8"));
        int orderId = placed.getJSONObject("response").getInt("orderId");
        backend.setOrderStatus(orderId, 5);

        SlidemenuActivity menu = openMenuRow(R.id.ll_my_orders);
        // The recycler is looked up inside the lambda and checked for null, because the
        // past-orders view may not exist yet when the orders screen first opens.
        waitUntil("the past orders", () -> {
            RecyclerView past = (RecyclerView) menu.findViewById(R.id.past_orders_recycler_view);
            return past != null && past.getAdapter() != null && past.getAdapter().getItemCount() == 1;
        });
        row((RecyclerView) menu.findViewById(R.id.past_orders_recycler_view), 0).findViewById(R.id.txt_claim_points).performClick();
        WriteReviewActivity review = follow(menu, WriteReviewActivity.class);
        String screen = visibleTexts(review.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Food Quantity") && screen.contains("Packaging") && screen.contains("Delivery Timing"));
        // The value_rating_one view is stored under the key "deliverytimingRating". Claiming
        // through an order review credits 38 points, and the thanks here arrive as a toast rather
        // than an alert.
        review.findViewById(R.id.value_rating_one).performClick();
        review.findViewById(R.id.btn_submit_review).performClick();

        waitUntil("the claim", () -> backend.orders().get(0).reviewed);
        Store.Review stored = backend.reviews().get(backend.reviews().size() - 1);
        assertEquals("order", stored.source);
        assertEquals("1", stored.subRatings.get("deliverytimingRating"));
        assertEquals(38, backend.rewards().get(backend.rewards().size() - 1).points);
        waitUntil("the thanks", () -> "Thank you for sharing your experience with us!".equals(ShadowToast.getTextOfLatestToast()));
        SlidemenuActivity back = follow(review, SlidemenuActivity.class);
        assertNotNull(back.getSupportFragmentManager().findFragmentByTag("MyOrdersFragment"));
        submitWithoutNetwork(review);
    }

    @Test
    public void myFavouritesListsShowsTheWeekRemovesAndOpensARestaurant() throws Exception {
        userId = logIn();
        // Both favourites are added directly at the backend. The list then shows 101 in row 0 and
        // 104 in row 1.
        for (int venue : new int[] {101, 104}) {
            callBackend("manage_user_favourites?userId=" + userId + "&venueId=" + venue + "&actionType=add");
        }
        SlidemenuActivity menu = openMenuRow(R.id.ll_my_favourites);
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.my_favourites_recycler_view);
        waitUntil("the favourites", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        String first = visibleTexts(row(list, 0));
        assertTrue(first, first.contains("Spice Junction") && first.contains("Today 11:00 AM - 11:00 PM"));

        row(list, 0).findViewById(R.id.txt_more).performClick();
        // The week dialog always has seven rows, and row 0 is today. For example, on a Monday it
        // reads "Mon 11:00 AM - 11:00 PM" followed by a newline.
        LinearLayout week = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_child_venue_work_timings);
        assertEquals(7, week.getChildCount());
        String today = LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US);
        assertEquals(today + " 11:00 AM - 11:00 PM\n", visibleTexts(week.getChildAt(0)));
        ShadowDialog.getLatestDialog().dismiss();

        // Removing a favourite goes through a confirmation dialog, and the backend keeps only
        // venue 101.
        row(list, 1).findViewById(R.id.img_close).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the removal", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList(101), backend.favourites(userId));

        // Tapping the name opens the restaurant page, which stores that venue's id in the session.
        row(list, 0).findViewById(R.id.txt_restaurant_name).performClick();
        follow(menu, Moreinfo.class);
        waitUntil("the restaurant", () -> session().getStrVal("venue_id").equals("101"));
    }

    @Test
    public void myRewardsShowsTheTotalTheProgressAndTheHistoryByTab() throws Exception {
        userId = logIn();
        int visited = book(101);
        backend.setReservationStatus(visited, 3);
        // The 50-point booking claim and the 25-point review give the 75 Pts total that the screen
        // checks against the 2000 Pts mark.
        callBackend("reservation_claim?userId=" + userId + "&rating=4&reservationId=" + visited);
        callBackend("submit_review?userId=" + userId + "&rating=5&venueId=104");

        SlidemenuActivity menu = launch(SlidemenuActivity.class);
        menu.findViewById(R.id.txt_main_my_rewards).performClick();
        // Waits on the static list that the fragment fills, then idles so the tab fragments bind
        // their rows.
        waitUntil("the rewards", () -> Constants.mAllRewardsArrayList.size() == 2);
        idle();
        View rewards = menu.getSupportFragmentManager().findFragmentByTag(MyRewardsFragment.TAG).getView();
        String screen = visibleTexts(rewards);
        assertTrue(screen, screen.contains("75 Pts") && screen.contains("2000 Pts"));
        assertEquals(3, ((SeekBar) rewards.findViewById(R.id.seekbar_points)).getProgress());
        RecyclerView all = (RecyclerView) fragment(menu, AllRewardsFragment.class).getView().findViewById(R.id.recycler);
        // The All tab lists the newest reward first. Row 0 is the review, which is
        // backend.rewards() index 1, and row 1 is the booking claim.
        assertEquals("Earned 25 eatz rewards points for review of The Skyline Grill\n" + backend.rewards().get(1).created + "\n",
                visibleTexts(row(all, 0)));
        assertTrue(visibleTexts(row(all, 1)).startsWith("Earned 50 eatz rewards points for booking #" + visited));
        assertEquals(2, ((RecyclerView) fragment(menu, EarnedRewardsFragment.class).getView().findViewById(R.id.recycler)).getAdapter().getItemCount());

        ((TabLayout) rewards.findViewById(R.id.tabs)).getTabAt(2).select();
        assertEquals("There is no redeemed history", alertMessage());
    }

    @Test
    public void rewardsAndNotificationsStillLoadingWhenThePhoneTurns() throws Exception {
        userId = logIn();
        book(101);
        // Reads the backend's private store so the test can hold its monitor and stall the backend
        // worker in the middle of a request.
        Field store = EatzBackend.class.getDeclaredField("store");
        store.setAccessible(true);
        for (int row : new int[] {R.id.txt_main_my_rewards, R.id.ll_notifications}) {
            ActivityController<SlidemenuActivity> phone = Robolectric.buildActivity(SlidemenuActivity.class).setup();
            // While this lock is held, the test waits until the worker thread is BLOCKED, which
            // proves the request is in flight. It then recreates the activity, and releasing the
            // lock lets the answer arrive for the destroyed screen. The test passes only if
            // nothing throws.
            synchronized (store.get(backend)) { // the backend is slow to answer
                phone.get().findViewById(row).performClick();
                waitUntil("the request at the backend", () -> Thread.getAllStackTraces().keySet().stream()
                        .anyMatch(t -> t.getName().equals("eatz-backend-worker") && t.getState() == Thread.State.BLOCKED));
                phone.recreate();
            }
            settle(); // the answer reaches the screen that was left
        }
    }

    @Test
    public void notificationsListsAndDeletesOne() throws Exception {
        userId = logIn();
        // The booking adds a notification above the welcome one, so row 0 holds the booking and
        // row 1 holds the welcome.
        int booking = book(101);
        SlidemenuActivity menu = openMenuRow(R.id.ll_notifications);
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recycler);
        waitUntil("the notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(visibleTexts(row(list, 0)).contains("Booking ID " + booking));
        assertTrue(visibleTexts(row(list, 1)).startsWith("Welcome to Eatz, Asha!"));

        row(list, 0).findViewById(R.id.delete_notification).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the deletion", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, backend.notifications().size());
        assertTrue(backend.notifications().get(0).message.startsWith("Welcome"));
        assertEquals("Notification deleted", alertMessage());
    }

    @Test
    public void offersShowTheCurrentCouponImages() {
        // Compared as a set, because Picasso may request the two images in either order.
        assertEquals(new HashSet<>(Arrays.asList("https://www.dining.example/images/offers/weekend-feast.jpg",
                "https://www.dining.example/images/offers/welcome50.jpg")), imagesListed(R.id.ll_offers));
    }

    @Test
    public void dealsShowTheCurrentDealImages() {
        assertEquals(new HashSet<>(Arrays.asList("https://www.dining-app.example/images/deals/lunch-combo.jpg",
                "https://www.dining-app.example/images/deals/happy-hours.jpg")), imagesListed(R.id.ll_my_deals));
    }

    @Test
    public void inviteFriendsSharesTheReferralCodeThroughTheChooser() throws Exception {
        userId = logIn();
        SlidemenuActivity menu = launch(SlidemenuActivity.class);
        menu.findViewById(R.id.txt_main_invite_friends).performClick();
        idle();
        View invite = menu.getSupportFragmentManager().findFragmentByTag(InviteFriendsFragment.TAG).getView();
        waitUntil("the referral", () -> ((TextView) invite.findViewById(R.id.friend_coupon_code)).getText().length() > 0);
        String screen = visibleTexts(invite);
        // The referral code is expected to be the upper-cased account name followed by the user
        // id.
        assertTrue(screen, screen.contains("Use code: ASHA" + userId) && screen.contains("Valid on orders above Rs.300 within 30 days of sign-up")
                && screen.contains("They get a  ₹ 100 off on their first order"));

        invite.findViewById(R.id.btn_share).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent under EXTRA_INTENT, with the
        // code in its text.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey! Guess what! Use my coupon code ASHA" + userId + " on eatz app get ₹100 off"));
    }

    @Test
    public void helpAndSupportOpensItsFourPages() throws Exception {
        SlidemenuActivity menu = launch(SlidemenuActivity.class);
        menu.findViewById(R.id.txt_main_help_and_support).performClick();
        idle();
        int[] links = {R.id.about_us, R.id.terms_and_conditions, R.id.faq, R.id.suggest_rest};
        String[] pages = {"aboutus", "terms_conditions", "faq", "suggest_restaurants"};
        // getNextStartedActivity consumes one started intent per call, so each click's intent
        // pairs with pages[i].
        for (int i = 0; i < links.length; i++) {
            menu.findViewById(links[i]).performClick();
            Intent opened = shadowOf(menu).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://www.diner-site.example/pages/content/" + pages[i], opened.getDataString());
        }
    }

    // ------------------------------------------------------------------ what the app does before these screens

    /** A confirmed dinner table for two tomorrow, booked as BookaTable sends it. */
    private int book(int venueId) throws Exception {
        // Books a dinner table at 20:00 for two people tomorrow, with empty points and notes. It
        // reads userId, so logIn must run first, and it returns the backend's reservation_id.
        JSONObject answer = callBackend("place_table_booking?venueId=" + venueId + "&userName=Asha&userPhoneNumber=" + PHONE
                + "&userEmail=" + EMAIL + "&userId=" + userId + "&exactSlot=20:00:00&bookingSession=Dinner&dateBooked="
                + LocalDate.now().plusDays(1) + "&seats=2&points=&notes=");
        return answer.getInt("reservation_id");
    }

    /** The slide menu as the header's user icon opens it, with one of its rows tapped. */
    private SlidemenuActivity openMenuRow(int row) {
        SlidemenuActivity menu = launch(SlidemenuActivity.class);
        menu.findViewById(row).performClick();
        // Lets the menu row's fragment transaction run, so the fragment's views can be found.
        idle();
        return menu;
    }

    /** The images the list of a menu row (offers or deals) shows, each scrolled to. */
    private Set<String> imagesListed(int menuRow) {
        // Offers and deals share the offers_recycler_view id, so this one helper serves both rows.
        RecyclerView list = (RecyclerView) openMenuRow(menuRow).findViewById(R.id.offers_recycler_view);
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Binding each row is what makes Picasso request that row's image. The wait then expects
        // exactly two recorded addresses.
        row(list, 0);
        row(list, 1);
        waitUntil("the images", () -> images.size() == 2);
        return new HashSet<>(images);
    }

    private Store.Reservation reservation(int id) {
        // Throws NoSuchElementException if the backend holds no reservation with that id.
        return backend.reservations().stream().filter(r -> r.id == id).findFirst().get();
    }

    /** The network fails under a review's submit: the loader still goes away. */
    private void submitWithoutNetwork(WriteReviewActivity review) {
        // With the backend stopped, the submit fails at the network. The latest dialog, which is
        // the loader, must not still be showing after the failure.
        backend.stop();
        review.findViewById(R.id.btn_submit_review).performClick();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

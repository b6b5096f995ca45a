/*
 * Drives the My Orders screens of SlidemenuActivity against the test backend of AppTestCase. Each
 * test logs in, places one order straight on the backend, then opens the active or past list
 * through orders() and acts on its rows. Afterwards it checks the intents started, the alerts and
 * toasts, the session's cart and what the backend recorded. The order's backend status decides
 * what the screens offer. With 5 it is listed under past orders, with 4 a cancel is refused, and a
 * successful cancel leaves 6. orders() must run after the order exists and its status is set,
 * because it launches the activity and waits for the list as the backend answers then.
 */
package com.pelralin.eatz.android.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelralin.eatz.android.AppTestCase;
import com.pelralin.eatz.android.Cart;
import com.pelralin.eatz.android.Moreinfo;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.TrackOrderSuccess;
import com.pelralin.eatz.android.utility.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyOrdersTest extends AppTestCase {

    /**
     * Set by orders() and read afterwards by started(), follow() and findViewById, so every test
     * calls orders() before using it.
     */
    private SlidemenuActivity menu;

    /** My Orders from the menu jump, and the list of the given tab once the backend has answered. */
    private RecyclerView orders(Class<? extends Fragment> tab, int list) {
        // Set before launch because SlidemenuActivity reads FROM_TAG when it starts and then
        // clears it (SlidemenuTest checks this), so without it the landing page would show instead
        // of My Orders.
        Constants.FROM_TAG = "MyOrders";
        menu = launch(SlidemenuActivity.class);
        settle();
        // The fragment's view exists only once it has been created, which settle() above waits
        // for.
        return (RecyclerView) fragment(menu, tab).getView().findViewById(list);
    }

    /** Picks a cancel reason; the spinner reports it once laid out, as on the phone (not straight away, as Robolectric's does). */
    private static void choose(Dialog dialog, int reason) {
        // Cleared in finally so a failing setSelection still leaves every later test with
        // Robolectric's usual spinner, and idleFor(100) gives the laid-out spinner time to report
        // the choice.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ((Spinner) dialog.findViewById(R.id.spinner_reasons)).setSelection(reason);
            idleFor(100);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** OrderConfirmationActivity's place_order_food: two Butter Chicken (Half) from Spice Junction, cash on delivery. */
    private int placeOrder() throws Exception {
        // The order is placed on the backend, not through the UI, and its id comes from
        // response.orderId. item {"10221":2} with sub_total 480 is two at 240 each (2 × 240 =
        // 480), which the past-order details check as "2 x 240".
        return callBackend("place_order_food?deviceId=" + deviceId() + "&venueId=101&userName=Asha&userPhoneNumber=" + PHONE
                + "&userEmail=" + EMAIL + "&saveAddressType=0&saveAddress=0&saveAddressId=0&address=HITEC City&flat=4B&landmark="
                + "&deliveryType=Home Delivery&paymentType=COD&checkOutLat=" + LATITUDE + "&checkOutLong=" + LONGITUDE
                + "&userId=" + session().getStrVal("userid") + "&currentCityname=city&CouponId=&CouponCode=&CouponCodeAmount="
                + "&CouponDiscountType=&CartVenueId=101&item={\"10221\":2}&specialInstructions=na&deviceToken=android:&sub_total=480")
                .getJSONObject("response").getInt("orderId");
    }

    @Test
    public void activeOrderIsTrackedAndCancelledWithTheReasonTyped() throws Exception {
        logIn();
        int id = placeOrder();
        RecyclerView active = orders(ActiveOrdersFragment.class, R.id.active_orders_recycler_view);
        // laidOut makes the rows exist, and visibleTexts joins their texts with newlines, hence
        // the \n between the fields expected below.
        String row = visibleTexts(laidOut(active));
        assertTrue(row, row.contains("Order # " + id + "\nSpice Junction, HITEC City\n"));
        assertTrue(row, row.contains("Status: \nPending\nCancel Order\nTrack Order"));
        click(active, R.id.txt_track_order);
        // Reads ORDER_ID as an int with default 0, so a missing extra fails the assert rather than
        // throwing.
        assertEquals(id, started(menu, TrackOrderSuccess.class).getIntExtra("ORDER_ID", 0));

        click(active, R.id.txt_cancel_order);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reason 3 needs text typed in edt_reason: the second test shows it alone brings the "Let
        // us know why" alert. The typed text is what the backend stores as cancellationReason.
        choose(dialog, 3);
        type(dialog.findViewById(android.R.id.content), R.id.edt_reason, "Ordered by mistake");
        dialog.findViewById(R.id.btn_cancel_order).performClick();
        // A successful cancel returns to SlidemenuActivity with MyOrdersFragment on top, and only
        // then does the alert naming the order appear.
        assertOnTop(MyOrdersFragment.class, follow(menu, SlidemenuActivity.class));
        assertEquals("Your order #" + id + " has been cancelled", dismissAlert());
        assertEquals(6, backend.orders().get(0).status);
        assertEquals("Ordered by mistake", backend.orders().get(0).cancellationReason);
    }

    @Test
    public void cancelNeedsAReasonAndTheBackendRefusesAnOrderOnItsWay() throws Exception {
        logIn();
        int id = placeOrder();
        click(orders(ActiveOrdersFragment.class, R.id.active_orders_recycler_view), R.id.txt_cancel_order);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no reason picked, the first check fails, so the spinner is checked before the text.
        dialog.findViewById(R.id.btn_cancel_order).performClick();
        assertEquals("Please select cancel reason", dismissAlert());
        choose(dialog, 3);
        dialog.findViewById(R.id.btn_cancel_order).performClick();
        assertEquals("Let us know why you want to cancel your order", dismissAlert());

        // The status changes after the dialog is open, so the app still offered Cancel and only
        // the backend refuses. Its answer comes asynchronously, hence waitUntil rather than a
        // direct dismissAlert().
        backend.setOrderStatus(id, 4);
        choose(dialog, 1);
        dialog.findViewById(R.id.btn_cancel_order).performClick();
        waitUntil("the backend's answer", () -> "Your order has already left the restaurant and can not be cancelled".equals(dismissAlert()));
        // A refused cancel leaves the backend's status at 4.
        assertEquals(4, backend.orders().get(0).status);
    }

    @Test
    public void pastOrderShowsItsDetailsOpensTheReviewAndRepeatsIntoTheCart() throws Exception {
        logIn();
        int id = placeOrder();
        backend.setOrderStatus(id, 5);
        RecyclerView past = orders(PastOrdersFragment.class, R.id.past_orders_recycler_view);
        // With the only order past, the pager shows its second page, index 1.
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.viewpager_my_orders)).getCurrentItem());
        String row = visibleTexts(laidOut(past));
        // Unlike the active row, the past row puts the restaurant and its area on separate lines.
        assertTrue(row, row.contains("Order # " + id + "\nSpice Junction, \nHITEC City\n"));
        click(past, R.id.parent_layout);
        // Tapping the row opens a dialog listing the items of the order placed above: two portions
        // of item 10221 at 240.
        String details = visibleTexts(ShadowDialog.getLatestDialog().findViewById(android.R.id.content));
        assertTrue(details, details.contains("Butter Chicken Half") && details.contains("2 x 240"));

        // WriteReviewActivity gets venueId, orderId and the points as strings, and the points come
        // from the backend's record of the order.
        click(past, R.id.txt_claim_points);
        Intent review = started(menu, WriteReviewActivity.class);
        assertEquals("MyPastOrders", review.getStringExtra("from"));
        assertEquals("Spice Junction, HITEC City", review.getStringExtra("restaurantName"));
        assertEquals("101", review.getStringExtra("venueId"));
        assertEquals(String.valueOf(id), review.getStringExtra("orderId"));
        assertEquals(String.valueOf(backend.orders().get(0).points), review.getStringExtra("CLAIM_POINTS"));

        // Repeat writes the order's items into the session's cart_items, keyed by item id with qty
        // and unit cost, plus order_venue_id, then starts Cart with FROM=pastOrders.
        click(past, R.id.txt_repeat);
        assertEquals("pastOrders", started(menu, Cart.class).getStringExtra("FROM"));
        JSONObject item = new JSONObject(session().getStrVal("cart_items")).getJSONObject("10221");
        assertEquals(2, item.getInt("qty"));
        assertEquals(240, item.getInt("cost"));
        assertEquals("101", session().getStrVal("order_venue_id"));
    }

    @Test
    public void repeatAsksBeforeReplacingACartAndGivesTheBackendsReasonWhenItCannot() throws Exception {
        logIn();
        backend.setOrderStatus(placeOrder(), 5);
        // A cart holding another item (10311) already exists, so repeating must ask before
        // replacing it.
        session().storeVal("cart_items", "{\"10311\":{\"id\":10311,\"qty\":1,\"cost\":45,\"portion\":\"\",\"name\":\"Butter Naan\"}}");
        RecyclerView past = orders(PastOrdersFragment.class, R.id.past_orders_recycler_view);
        click(past, R.id.txt_repeat);
        // The question appears only after a wait. Its positive button accepts the replacement.
        waitUntil("the question", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        started(menu, Cart.class);
        JSONObject cart = new JSONObject(session().getStrVal("cart_items"));
        // Only 10221 is left: the old item is dropped, not merged.
        assertEquals(1, cart.length());
        assertTrue(cart.has("10221"));

        // With the cart removed no question comes. The venue, closed to orders, makes repeat open
        // Moreinfo with its link alias and show the backend's reason as a toast, and cart_items
        // stays unset.
        session().removeVal("cart_items");
        backend.setAcceptingOrders(101, false);
        click(past, R.id.txt_repeat);
        assertEquals("spice-junction-hitec-city", started(menu, Moreinfo.class).getStringExtra("linkAlias"));
        assertEquals("Spice Junction is not accepting online orders right now", ShadowToast.getTextOfLatestToast());
        assertFalse(session().hasVal("cart_items"));
    }
}

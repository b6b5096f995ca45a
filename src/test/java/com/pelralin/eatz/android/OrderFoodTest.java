/*
 * Walks the food-ordering path as a person taps it: menu, cart, login or guest form, checkout,
 * delivery point, payment, success, receipt and tracking. Each test builds its way with helpers:
 * openMenu, addFromMenu, guestCheckout, deliverHere, then confirmation, which picks a payment by
 * grid position. Pages the app loads in a WebView are completed by browse, which fetches the page
 * and hands its HTML to the app's JavaScript interface. Assertions read visible texts and the
 * backend's orders and addresses. Two Dal Makhani (220 each) plus 30 delivery and 22 tax give the
 * 492 total that recurs.
 */
package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.backend.Store;
import com.paytm.pgsdk.PaytmPGService;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Cart, checkout, delivery point (map or saved address), payment, order placed and tracked. The cart is
 * filled on the menu screen; a logged-out user goes on as a guest from the login screen, as the app offers.
 */
public class OrderFoodTest extends AppTestCase {

    /**
     * Exactly ten digits, so it passes the checkout phone check; the spaced "+91" form in another
     * test does not.
     */
    private static final String GUEST_PHONE = "9876543210";

    /**
     * Runs before every test, so maps start at this point and the confirmation's LOCATION extra
     * equals this stored name.
     */
    @Before
    public void setUpPhone() {
        // the location HomeActivity keeps when it starts without a GPS fix
        session().storeVal("latitude", "17.445403");
        session().storeVal("longitude", "78.3681377");
        session().storeVal("locations", "Phase 2, HITEC City, Hyderabad");
    }

    /**
     * Two Dal Makhani: subtotal 440, delivery 30, tax 22.00 (5% of 440), total 492.0. One more
     * makes 660, and 660 + 30 + 33 = 723.0.
     */
    @Test
    public void cartShowsTheChargesChangesQuantitiesAndAsksALoggedOutUserToLogIn() {
        Cart cart = cartFromMenu("Dal Makhani", 2);
        String screen = visibleTexts(cart.findViewById(android.R.id.content));
        assertTrue(screen, screen.contains("Dal Makhani\n(Full)\n-\n2\n+\n440\n"));
        assertEquals("30", text(cart, R.id.delchg));
        assertEquals("22.00", text(cart, R.id.tax));
        assertEquals("492.0", text(cart, R.id.total));

        row(cart, "Dal Makhani").findViewById(R.id.add_qty_cart).performClick();
        assertEquals("660", text(cart, R.id.subtot));
        assertEquals("723.0", text(cart, R.id.total));
        // Quantity changes are written straight back to the session's cart JSON.
        assertTrue(session().getStrVal("cart_items").contains("\"qty\":3"));

        // A logged-out "next" goes to login. The session keeps the go-to-checkout flag and the
        // subtotal under the key as spelled, so login can carry on to checkout.
        cart.findViewById(R.id.next).performClick();
        follow(cart, UserLogin.class);
        assertEquals("yes", session().getStrVal("go_to_checkout"));
        assertEquals("660", session().getStrVal("sub_totla_amount"));
    }

    /**
     * Removing Dal Makhani leaves Gulab Jamun at 80, below the restaurant's 200 minimum, so "next"
     * only alerts. Removing the last item closes the cart and clears the cart and venue keys.
     */
    @Test
    public void cartKeepsTheMinimumOrderAndEmptiesWhenTheLastItemGoes() {
        Restaurant menu = openMenu();
        addFromMenu(menu, "Dal Makhani", 1);
        addFromMenu(menu, "Gulab Jamun", 1);
        menu.findViewById(R.id.next).performClick();
        Cart cart = follow(menu, Cart.class);

        row(cart, "Dal Makhani").findViewById(R.id.del_qty_cart).performClick();
        idleFor(1000); // the row's removal animation
        assertNull(row(cart, "Dal Makhani"));
        assertEquals("80", text(cart, R.id.subtot));
        cart.findViewById(R.id.next).performClick();
        assertEquals("This restaurant has a minimum order value of ₹ 200 for delivery", alertMessage());
        // No activity is started while the order is under the minimum.
        assertNull(shadowOf(cart).getNextStartedActivity());

        row(cart, "Gulab Jamun").findViewById(R.id.del_qty_cart).performClick();
        assertTrue(cart.isFinishing());
        assertFalse(session().hasVal("cart_items"));
        assertFalse(session().hasVal("order_venue_id"));
    }

    /**
     * An expired coupon only toasts and keeps the discount row hidden. FEAST20 on the 492 total
     * saves 98 (20% with the fraction dropped), leaving 394.
     */
    @Test
    public void cartAppliesAValidCouponToTheTotalAndRefusesOthers() {
        Cart cart = cartFromMenu("Dal Makhani", 2);
        applyCoupon(cart, "SUMMER17");
        assertEquals("This coupon has expired", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cart.findViewById(R.id.l5).getVisibility());

        applyCoupon(cart, "FEAST20");
        assertEquals("Coupon FEAST20 applied. You save Rs.98", ShadowToast.getTextOfLatestToast());
        assertEquals("98", text(cart, R.id.discount_amt));
        assertEquals("394.0", text(cart, R.id.cart_value));
    }

    /**
     * For pickup at this restaurant there is one payment type. Choosing it stores Pickup and COD.
     * The confirmation gets the session location and a cart count of 1, one distinct item even
     * though its quantity is 2.
     */
    @Test
    public void checkoutForPickupOffersTheRestaurantsOrderTypesAndCashAndConfirmsWithTheUsersLocation() {
        CheckOut checkout = guestCheckout(GUEST_PHONE);
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.radioHome).getVisibility());
        // This restaurant offers no fast-lane order type, so that radio stays hidden.
        assertEquals(View.GONE, checkout.findViewById(R.id.radioFastLane).getVisibility());

        assertEquals(1, orderType(checkout, R.id.radioPickup).getCount()); // subscription 1: cash only for pickups
        assertEquals("Pickup", session().getStrVal("delivery_type"));
        assertEquals("COD", session().getStrVal("payment_mode"));

        checkout.findViewById(R.id.next).performClick();
        Intent confirm = started(checkout, OrderConfirmationActivity.class);
        assertEquals("Phase 2, HITEC City, Hyderabad", confirm.getStringExtra("LOCATION"));
        assertEquals("1", confirm.getStringExtra("CART_COUNT"));
    }

    /**
     * A spaced "+91" number makes "next" open the phone dialog. An empty number shows the
     * mandatory marker; ten digits are saved. With no order type chosen, both "next" and the
     * coupon link alert and start nothing.
     */
    @Test
    public void checkoutAsksForTheOrderTypeAndATenDigitPhoneNumber() {
        CheckOut checkout = guestCheckout("+91 98765 43210");
        checkout.findViewById(R.id.next).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        assertTrue(phone.isShowing());
        TextView mobile = (TextView) phone.findViewById(R.id.user_mobile);
        mobile.setText("");
        phone.findViewById(R.id.save_details).performClick();
        assertEquals(View.VISIBLE, phone.findViewById(R.id.man).getVisibility());
        mobile.setText(GUEST_PHONE);
        phone.findViewById(R.id.save_details).performClick();
        assertEquals(GUEST_PHONE, session().getStrVal("mobile"));

        checkout.findViewById(R.id.next).performClick();
        assertEquals("Please select order type", alertMessage());
        checkout.findViewById(R.id.txt_coupon_code).performClick();
        assertEquals("Please select order type", alertMessage());
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    /**
     * At checkout, coupons depend on the order type. A blank code alerts, a home-delivery-only
     * code toasts, and FEAST20 applies. The confirmation then shows 88 off (20% of 440) from 440 +
     * 22, giving 374.
     */
    @Test
    public void checkoutCouponIsCheckedForTheOrderTypeAndCarriedToTheConfirmation() {
        CheckOut checkout = guestCheckout(GUEST_PHONE);
        orderType(checkout, R.id.radioPickup);
        // The code is blank once trimmed, so applyCoupon does not wait for a toast; the answer is
        // an alert.
        applyCoupon(checkout, " ");
        assertEquals("Please enter a valid Coupon code.", alertMessage());
        applyCoupon(checkout, "FREEDLVR");
        assertEquals("This coupon is valid on home delivery only", ShadowToast.getTextOfLatestToast());
        applyCoupon(checkout, "FEAST20");
        assertEquals("Coupon FEAST20 Applied", text(checkout, R.id.txt_coupon_code_applied));

        checkout.findViewById(R.id.next).performClick();
        OrderConfirmationActivity confirm = follow(checkout, OrderConfirmationActivity.class);
        assertEquals("88", text(confirm, R.id.discount_amt));
        assertEquals("374", text(confirm, R.id.total)); // 440 + 5% VAT - 20%
    }

    /**
     * Delivering through the map stores Home Delivery. The address block shows the flat, the place
     * name found for the phone's position and the landmark. Two payment types are then offered.
     */
    @Test
    public void deliveryPointIsPickedOnTheMapWhenTheRestaurantDeliversThere() {
        CheckOut checkout = deliverHere(guestCheckout(GUEST_PHONE), "Flat 42", "Near Cyber Towers");
        assertEquals("Home Delivery", session().getStrVal("delivery_type"));
        String screen = visibleTexts(checkout.findViewById(R.id.ll_detailed_address));
        assertTrue(screen, screen.contains("Flat 42\n HITEC City Hyderabad, Telangana 500081, India\nLandmark:  Near Cyber Towers"));
        assertEquals(2, paymentsLoaded(checkout).getCount()); // paytm and cash
    }

    /**
     * A far point is refused: the alert shows and the button stays "Next". A near point turns it
     * to "Deliver here", but that still refuses without a flat number and starts nothing.
     */
    @Test
    public void mapRefusesAFarDeliveryPointAndAnAddressWithoutAFlat() {
        CheckOut checkout = guestCheckout(GUEST_PHONE);
        checkout.findViewById(R.id.radioHome).performClick();
        final MapActivityBasedAddress map = follow(checkout, MapActivityBasedAddress.class);
        // moveCamera stands in for a drag; dragMapTo idles so the camera listeners run.
        dragMapTo(map, 17.4399, 78.4983); // Secunderabad
        map.findViewById(R.id.btn_next).performClick();
        waitUntil("the distance check", () -> alertMessage() != null);
        assertEquals("Its too far for us , we do not deliver the location you selected", alertMessage());
        assertEquals("Next", text(map, R.id.btn_next));

        dragMapTo(map, 17.4474, 78.3762);
        map.findViewById(R.id.btn_next).performClick();
        // The button text changing to "Deliver here" is how the test knows the distance check
        // passed.
        waitUntil("deliver here", () -> text(map, R.id.btn_next).equals("Deliver here"));
        map.findViewById(R.id.btn_next).performClick();
        assertEquals("Please enter your Apartment / Flat No.", alertMessage());
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    /**
     * A logged-in user can pick a saved address from the map screen. It comes back to checkout
     * with its label, flat and landmark, and the confirmation intent carries the saved address's
     * backend id.
     */
    @Test
    public void savedAddressOfALoggedInUserIsTakenForDelivery() throws Exception {
        int userId = signUp("Ravi", "ravi@example.com", "9848012345", true);
        // The flat and landmark are URL-encoded (%20 is a space), so the backend stores "Villa 9"
        // and "Botanical Garden".
        callBackend("save_address?userId=" + userId + "&save_address_type=1&address=Kondapur&flat=Villa%209&landmark=Botanical%20Garden"
                + "&latitude=17.4615&longitude=78.364");
        Cart cart = cartFromMenu("Dal Makhani", 1);
        cart.findViewById(R.id.next).performClick();
        UserLogin login = follow(cart, UserLogin.class);
        typeLogin(login, "ravi@example.com", "secret123");
        login.findViewById(R.id.login).performClick();
        // Login goes straight on to CheckOut because the cart left the go-to-checkout flag.
        CheckOut checkout = follow(login, CheckOut.class);
        optionsLoaded(checkout);
        checkout.findViewById(R.id.radioHome).performClick();
        MapActivityBasedAddress map = follow(checkout, MapActivityBasedAddress.class);
        map.findViewById(R.id.txt_saved_address).performClick();
        final Saved_Addresses saved = follow(map, Saved_Addresses.class);
        waitUntil("the saved addresses", () -> saved.findViewById(R.id.txt_address_line_one) != null);
        saved.findViewById(R.id.txt_address_line_one).performClick();

        checkout = follow(saved, CheckOut.class);
        String screen = visibleTexts(checkout.findViewById(R.id.ll_detailed_address));
        assertTrue(screen, screen.contains("Home\nVilla 9\nKondapur\nLandmark:  Botanical Garden"));
        paymentsLoaded(checkout);
        checkout.findViewById(R.id.next).performClick();
        // getIntExtra falls back to 0 when the extra is missing, so a missing id fails the
        // assertion below.
        Intent confirm = shadowOf(checkout).getNextStartedActivity();
        assertEquals(backend.addresses().get(0).id, confirm.getIntExtra("SAVED_ADDRESS_ID", 0));
    }

    /**
     * Grid position 1 is cash. A wrong OTP alerts and leaves the order at status 2. The right OTP
     * leads to the payment page, whose HTML ends on OrderSuccess. The order is then status 1,
     * paid, 492, with variation 10211 × 2, and the cart is cleared.
     */
    @Test
    public void placingACashOrderAsGuestIsConfirmedWithTheOtpAndThePaymentPage() throws Exception {
        OrderConfirmationActivity confirm = confirmation(deliverHere(guestCheckout(GUEST_PHONE), "Flat 42", "Near Cyber Towers"), 1);
        assertEquals("30", text(confirm, R.id.delchg));
        assertEquals("22.0", text(confirm, R.id.tax));
        assertEquals("492", text(confirm, R.id.total));
        confirm.findViewById(R.id.next).performClick();
        enterOtp("0000");
        waitUntil("the OTP check", () -> "Please enter correct OTP".equals(alertMessage()));
        assertEquals(2, backend.orders().get(0).status);

        // enterOtpSentTo enters the code sent to this guest phone.
        enterOtpSentTo(GUEST_PHONE);
        OrderSuccess success = follow(browse(confirm, R.id.payment_webview1), OrderSuccess.class);

        Store.Order order = backend.orders().get(0);
        assertEquals(1, order.status);
        assertTrue(order.paymentConfirmed);
        assertEquals(492, order.total);
        assertEquals("Flat 42", order.flat);
        // Joining the variation id and quantity into one string checks both in a single assertion.
        assertEquals(10211 + "x" + 2, order.items.get(0).variationId + "x" + order.items.get(0).qty);
        assertEquals("Order ID: " + order.id, text(success, R.id.txt_order_success_order_id));
        assertEquals("Amount: ₹ 492", text(success, R.id.txt_order_success_amount));
        assertFalse(session().hasVal("cart_items"));
    }

    /**
     * Grid position 0 is the online wallet. By default the payment service answers unpaid: PayTM
     * finishes, toasts and starts nothing. Switched to paid, the second order's total is sent as
     * TXN_AMOUNT and OrderSuccess shows that order.
     */
    @Test
    public void payTmLeavesAnUnpaidOrderOpenAndShowsTheOrderOnceItIsPaid() {
        OrderConfirmationActivity confirm = confirmation(deliverHere(guestCheckout(GUEST_PHONE), "Flat 42", ""), 0);
        assertEquals("paytm", session().getStrVal("payment_mode"));
        confirm.findViewById(R.id.next).performClick();
        PayTM unpaid = follow(confirm, PayTM.class);
        // Lets the payment answer arrive before the screen is checked.
        idle();
        assertTrue(unpaid.isFinishing());
        assertEquals("Payment failed, your order is not paid. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unpaid).getNextStartedActivity());

        // This switch is static, shared by every test, so the finally block below turns it back
        // off even when an assertion fails.
        PaytmPGService.setAnswerPaidForTest(true);
        try {
            confirm.findViewById(R.id.next).performClick();
            PayTM paid = follow(confirm, PayTM.class);
            // Index 1 is the order placed by this second attempt; the unpaid first attempt is
            // still at index 0.
            assertEquals(String.valueOf(backend.orders().get(1).total), paid.getIntent().getStringExtra("TXN_AMOUNT"));
            OrderSuccess success = follow(paid, OrderSuccess.class);
            assertEquals("Order ID: " + backend.orders().get(1).id, text(success, R.id.txt_order_success_order_id));
        } finally {
            PaytmPGService.setAnswerPaidForTest(false);
        }
    }

    /**
     * Subtotal 280, tax 14 (5%), service charge 5.6 (2%), so 299.6 is shown as 300. The fast-lane
     * type offers two gateways; position 1 opens the gateway page. Loading it starts nothing and
     * leaves the order unpaid.
     */
    @Test
    public void onlinePaymentOpensTheGatewaysPageWhichLeavesTheOrderAwaitingPayment() throws Exception {
        Restaurant menu = openMenu("paradise-biryani-madhapur", "Paradise Biryani House", "250");
        CheckOut checkout = guestCheckout(cartFromMenu(menu, "Chicken Tikka Kebab", 1), GUEST_PHONE);
        assertEquals(2, orderType(checkout, R.id.radioFastLane).getCount()); // subscription 2: gateways only for pickups

        OrderConfirmationActivity confirm = confirmation(checkout, 1);
        assertEquals("5.6", text(confirm, R.id.ser_chg_val));
        assertEquals("300", text(confirm, R.id.total)); // 280 + 5% VAT + 2% service charge
        confirm.findViewById(R.id.next).performClick();
        WebViewOnlinePayment gateway = follow(confirm, WebViewOnlinePayment.class);
        assertEquals("Online Payment - payu", text(gateway, R.id.txt_online_payment_title));
        // Browsing the gateway's page only runs its script; no success screen follows.
        browse(gateway, R.id.web_view_online_payment);
        assertNull(shadowOf(gateway).getNextStartedActivity());
        Store.Order order = backend.orders().get(0);
        assertEquals("Fastlane Pickup", order.deliveryType);
        assertEquals(300, order.total);
        assertFalse(order.paymentConfirmed);
    }

    /**
     * When the backend refuses, the order is not stored, the refusal is shown as an alert, and
     * "next" stays clickable with nothing started.
     */
    @Test
    public void orderRefusedByTheBackendIsExplainedAndNotPlaced() {
        Restaurant menu = openMenu("coastal-curry-kondapur", "Coastal Curry Co.", "300");
        CheckOut checkout = guestCheckout(cartFromMenu(menu, "Prawn Curry", 1), GUEST_PHONE);
        orderType(checkout, R.id.radioPickup);
        OrderConfirmationActivity confirm = confirmation(checkout, 0);
        confirm.findViewById(R.id.next).performClick();
        waitUntil("the answer", () -> alertMessage() != null);
        assertEquals("Coastal Curry Co. is not accepting online orders right now", alertMessage());
        assertTrue(backend.orders().isEmpty());
        assertTrue(confirm.findViewById(R.id.next).isClickable()); // to try again
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    /**
     * The receipt repeats the cash order's amounts: 440 + 30 + 22.0 = 492.
     */
    @Test
    public void orderPlacedShowsItsReceipt() throws Exception {
        OrderSuccess success = placeCashOrder();
        success.findViewById(R.id.btn_order_success_view_order).performClick();
        ViewOrdersSuccess receipt = follow(success, ViewOrdersSuccess.class);
        String screen = visibleTexts(receipt.findViewById(android.R.id.content));
        assertTrue(screen, screen.contains("Dal Makhani"));
        assertEquals("440", text(receipt, R.id.subtot));
        assertEquals("30", text(receipt, R.id.delchg));
        assertEquals("22.0", text(receipt, R.id.txt_vat_val));
        assertEquals("492", text(receipt, R.id.total));
    }

    /**
     * Tracking is relaunched from the same intent after each status change. Statuses 3 and 4 show
     * the steps and the delivery person; status 5 shows Delivered.
     */
    @Test
    public void trackingShowsTheStepsTheRestaurantMarksAndTheDeliveryBoy() throws Exception {
        OrderSuccess success = placeCashOrder();
        success.findViewById(R.id.btn_order_success_track_order).performClick();
        // The tracking intent is captured rather than followed, so tracked() can launch a fresh
        // screen from it after each status change.
        Intent track = shadowOf(success).getNextStartedActivity();
        TrackOrderSuccess tracking = tracked(track);
        assertEquals("Spice Junction", text(tracking, R.id.from_address));
        assertEquals("Flat 42, Near Cyber Towers", text(tracking, R.id.delivered_address));
        assertEquals(View.GONE, tracking.findViewById(R.id.ll6).getVisibility());

        int id = backend.orders().get(0).id;
        backend.setOrderStatus(id, 3);
        backend.setOrderStatus(id, 4);
        tracking = tracked(track);
        Store.Order order = backend.orders().get(0);
        String steps = visibleTexts(tracking.findViewById(R.id.view_total_details));
        assertTrue(steps, steps.contains("Order Confirmed") && steps.contains("Out for Delivery"));
        assertTrue(steps, steps.contains(order.deliveryBoyName + "\n" + order.deliveryBoyPhone));
        GoogleMap map = ((MapFragment) tracking.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // The third marker (index 2) is taken as the delivery person's; its title is checked
        // before use.
        Marker boy = map.getMarkers().get(2);
        assertEquals(order.deliveryBoyName, boy.getTitle());
        // Calls the info-window listener directly, as a tap on the marker's window would; it
        // starts a tel: intent to the stored phone.
        map.getOnInfoWindowClickListener().onInfoWindowClick(boy);
        assertEquals("tel:" + order.deliveryBoyPhone, shadowOf(tracking).getNextStartedActivity().getDataString());

        backend.setOrderStatus(id, 5);
        assertTrue(visibleTexts(tracked(track).findViewById(R.id.view_total_details)).contains("Delivered"));
    }

    // ------------------------------------------------------------------ the way there, as a person taps it

    private Restaurant openMenu() {
        // The default restaurant, with a minimum order of 200, used by most tests.
        return openMenu("spice-junction-hitec-city", "Spice Junction", "200");
    }

    /**
     * The name and minimum order travel as String extras. The session holding venue_attributes
     * marks the menu as loaded.
     */
    private Restaurant openMenu(String alias, String name, String minOrder) {
        session().storeVal("view_restaurant_alias", alias); // as the restaurant list (FoodListing) opens it
        Intent intent = new Intent(app, Restaurant.class).putExtra("minOrderVal", minOrder).putExtra("RestName", name);
        Restaurant menu = launch(Restaurant.class, intent);
        waitUntil("the menu", () -> session().hasVal("venue_attributes"));
        return menu;
    }

    /** Taps "+" on the item's row, going through the category tabs to find it. */
    private void addFromMenu(Restaurant menu, String item, int times) {
        // Each page must become current and the UI must idle before searching, so the page's rows
        // exist and are shown. row() skips hidden views, so only the current page can match.
        ViewPager pager = (ViewPager) menu.findViewById(R.id.id_viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            idle();
            View row = row(pager, item);
            if (row != null) {
                for (int i = 0; i < times; i++) {
                    row.findViewById(R.id.add_qty).performClick();
                }
                return;
            }
        }
        // Fails the test when no page of the menu has the item.
        throw new AssertionError(item + " is not on the menu");
    }

    private Cart cartFromMenu(String item, int times) {
        return cartFromMenu(openMenu(), item, times);
    }

    private Cart cartFromMenu(Restaurant menu, String item, int times) {
        addFromMenu(menu, item, times);
        menu.findViewById(R.id.next).performClick();
        return follow(menu, Cart.class);
    }

    /** Cart "next" while logged out, "Continue as Guest" on the login screen, the guest form. */
    private CheckOut guestCheckout(String phone) {
        return guestCheckout(cartFromMenu("Dal Makhani", 2), phone);
    }

    /**
     * From the cart, "next" while logged out goes to login, and the guest form leads on to
     * CheckOut. The helper returns once the order types have loaded.
     */
    private CheckOut guestCheckout(Cart cart, String phone) {
        cart.findViewById(R.id.next).performClick();
        UserLogin login = follow(cart, UserLogin.class);
        return optionsLoaded(follow(continueAsGuest(login, "Asha Rao", phone, "asha.rao@example.com"), CheckOut.class));
    }

    /**
     * The pickup radio becoming visible marks the order-type options as loaded.
     */
    private CheckOut optionsLoaded(final CheckOut checkout) {
        waitUntil("the order types", () -> checkout.findViewById(R.id.radioPickup).getVisibility() == View.VISIBLE);
        return checkout;
    }

    /** Home Delivery, the map at the phone's location, "Next" (distance check), flat and landmark, "Deliver here". */
    private CheckOut deliverHere(CheckOut checkout, String flat, String landmark) {
        checkout.findViewById(R.id.radioHome).performClick();
        final MapActivityBasedAddress map = follow(checkout, MapActivityBasedAddress.class);
        // "Next" runs the distance check against the place found for the map position, so the test
        // waits until its name is shown.
        waitUntil("the place name", () -> text(map, R.id.location_name).length() > 0);
        map.findViewById(R.id.btn_next).performClick();
        // The flat and landmark fields are filled only after the check passes; the second tap then
        // returns to CheckOut.
        waitUntil("deliver here", () -> text(map, R.id.btn_next).equals("Deliver here"));
        ((TextView) map.findViewById(R.id.edt_apartment_number)).setText(flat);
        ((TextView) map.findViewById(R.id.edt_landmark)).setText(landmark);
        map.findViewById(R.id.btn_next).performClick();
        return follow(map, CheckOut.class);
    }

    /** Picks a pickup order type: the payment types are asked again for it. */
    private GridView orderType(CheckOut checkout, int radio) {
        final GridView grid = (GridView) checkout.findViewById(R.id.grid);
        // The grid may already list the types of an earlier order type. Waiting for a different
        // adapter with rows makes sure the new list is read.
        final Object before = grid.getAdapter();
        checkout.findViewById(radio).performClick();
        waitUntil("the payment types", () -> grid.getAdapter() != before && grid.getChildCount() > 0);
        return grid;
    }

    private void dragMapTo(MapActivityBasedAddress map, double latitude, double longitude) {
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap()
                .moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15f));
        idle();
    }

    /**
     * Payment types load asynchronously; the helper returns once the grid has rows.
     */
    private GridView paymentsLoaded(CheckOut checkout) {
        final GridView grid = (GridView) checkout.findViewById(R.id.grid);
        waitUntil("the payment types", () -> grid.getChildCount() > 0);
        return grid;
    }

    /** Picks the payment type at that place of the grid and confirms the checkout. */
    private OrderConfirmationActivity confirmation(CheckOut checkout, int payment) {
        GridView grid = paymentsLoaded(checkout);
        // The payment view, its position and its id are all passed, so the listener sees a real
        // tap's arguments; idleFor(100) lets the choice take effect.
        grid.performItemClick(grid.getChildAt(payment), payment, payment);
        idleFor(100);
        checkout.findViewById(R.id.next).performClick();
        return follow(checkout, OrderConfirmationActivity.class);
    }

    /**
     * The shared cash order: Dal Makhani × 2 delivered to Flat 42, paid by OTP and the payment
     * page, ending on OrderSuccess with a total of 492.
     */
    private OrderSuccess placeCashOrder() throws Exception {
        OrderConfirmationActivity confirm = confirmation(deliverHere(guestCheckout(GUEST_PHONE), "Flat 42", "Near Cyber Towers"), 1);
        confirm.findViewById(R.id.next).performClick();
        enterOtpSentTo(GUEST_PHONE);
        return follow(browse(confirm, R.id.payment_webview1), OrderSuccess.class);
    }

    /**
     * The phone's WebView: once the app has loaded a page, fetches it and runs the app's onPageFinished script, which
     * hands the page's HTML to the app's "HtmlViewer" JavaScript interface.
     */
    private Activity browse(final Activity activity, int webViewId) throws Exception {
        // Waits for the app to load a URL, then fetches that page's HTML itself.
        final WebView web = (WebView) activity.findViewById(webViewId);
        waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        String html = fetch(url);
        // Calls the app's onPageFinished first, as the WebView would, before the HTML is
        // delivered.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Object viewer = shadowOf(web).getJavascriptInterface("HtmlViewer");
        // showHTML is found by reflection on the object the app registered as "HtmlViewer";
        // setAccessible lets the call through when that class is not public.
        Method showHtml = viewer.getClass().getMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        showHtml.invoke(viewer, html);
        return activity;
    }

    /**
     * A fresh screen is launched each time; its content is read once the parent layout turns
     * visible.
     */
    private TrackOrderSuccess tracked(Intent track) {
        final TrackOrderSuccess tracking = launch(TrackOrderSuccess.class, track);
        waitUntil("the tracking", () -> tracking.findViewById(R.id.parent_layout).getVisibility() == View.VISIBLE);
        return tracking;
    }

    private void applyCoupon(Activity screen, String code) {
        screen.findViewById(R.id.txt_coupon_code).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_code)).setText(code);
        // Clearing old toasts makes the wait below see only this coupon's answer.
        ShadowToast.reset();
        dialog.findViewById(R.id.check).performClick();
        // Blank codes get an alert, not a toast, so waiting for a toast would never end.
        if (!code.trim().isEmpty()) {
            waitUntil("the coupon answer", () -> ShadowToast.getTextOfLatestToast() != null);
        }
    }

    /** The shown list row (of a RecyclerView) that names the item. */
    private static View row(Object where, String item) {
        // Starts from the activity's content view or from the given view. Hidden subtrees are cut
        // off, so pages that are not current never match.
        View view = where instanceof Activity ? ((Activity) where).findViewById(android.R.id.content) : (View) where;
        if (!view.isShown()) {
            return null;
        }
        // A match must be a direct child of a RecyclerView whose item_name text equals the item
        // exactly; the search is depth-first and returns null when nothing matches.
        if (view.getParent() instanceof RecyclerView) {
            TextView name = (TextView) view.findViewById(R.id.item_name);
            if (name != null && name.getText().toString().equals(item)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

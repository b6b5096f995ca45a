/*
 * Robolectric tests for the order-food side of the app, run with the location stored for HITEC
 * City. They cover the OrderFood list of delivering restaurants and its search, the Filter screen
 * and its session-stored sort and cuisines, and the map with its info windows. They also cover a
 * restaurant's menu: portions, quantities, the minimum order, the cart kept as JSON in the
 * session, the prompt to replace a cart from another restaurant, and menus cached in the database.
 * Further tests exercise Moreinfo (details, reviews, map, phone numbers) and favourites for
 * logged-in and logged-out users. Shared helpers open the list, the filter, a menu page or the
 * details, and wait until each has loaded before tests act on it.
 */
package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.database.DBHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.slidemenu.WriteReviewActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Restaurants that deliver, their filters and map, a restaurant's menu and details, favourites (jobs 5-11). */
public class RestaurantsTest extends AppTestCase {

    @Before
    public void locatedBySplash() {
        atHitecCity();
    }

    @Test
    public void restaurantsThatDeliverHereAreListedNearestFirstAndOneOpensItsMenu() {
        OrderFood list = launch(OrderFood.class);
        RecyclerView venues = waitForVenues(list, 3);

        // A card's visible texts come in layout order: name, rating, area, address, cuisines,
        // minimum order, offer, the order button, and delivery time.
        assertEquals("Spice Junction\n4.5\nHITEC City\nPlot 12, Cyber Towers Road, HITEC City\nNorth Indian, Chinese\n200/- Min Order\n"
                + "Flat 10% off on orders above Rs.500 | Use code SPICE10\nOrder Now\nDelivery in 45 Min\n", visibleTexts(venues.getChildAt(0)));
        // Tapping the card's area opens the menu. The name and minimum order travel as intent
        // extras, and the alias and venue id go into the session.
        venues.getChildAt(0).findViewById(R.id.rl_rest_area).performClick();
        Restaurant menu = follow(list, Restaurant.class);
        assertEquals("Spice Junction", menu.getIntent().getStringExtra("RestName"));
        assertEquals("200", menu.getIntent().getStringExtra("minOrderVal"));
        assertEquals("spice-junction-hitec-city", session().getStrVal("view_restaurant_alias"));
        assertEquals("101", session().getStrVal("venue_id"));
        assertEquals("45 Min", text(menu, R.id.delivery_time_txt));
    }

    @Test
    public void aSearchNeedsThreeCharactersAndSaysWhenNothingMatches() {
        OrderFood list = launch(OrderFood.class);
        waitForVenues(list, 3);
        list.findViewById(R.id.search_icon).performClick();
        EditText term = (EditText) list.findViewById(R.id.search);

        // "bi" has two characters, one short of the three a search needs, so only the prompt is
        // shown.
        term.setText("bi");
        list.findViewById(R.id.search_icon_search).performClick();
        assertEquals("Enter Restaurant name, Dish or a Cuisine.", alertMessage());

        term.setText("biryani");
        list.findViewById(R.id.search_icon_search).performClick();
        assertTrue(visibleTexts(waitForVenues(list, 1).getChildAt(0)).startsWith("Paradise Biryani House\n"));

        term.setText("pizza");
        list.findViewById(R.id.search_icon_search).performClick();
        // String.valueOf turns a missing alert into the text "null", so the wait can poll before
        // any alert exists.
        waitUntil("no results said", () -> String.valueOf(alertMessage()).startsWith("No results"));
        // Unlike the book-a-table list, this message ends with a hint to try other criteria.
        assertEquals("No results found for pizza in  HITEC City, Hyderabad. Try with a different search criteria", alertMessage());

        // the whole term reaches the backend, '#' and what follows it included
        term.setText("biryani #2");
        list.findViewById(R.id.search_icon_search).performClick();
        waitUntil("no results said", () -> String.valueOf(alertMessage()).startsWith("No results found for biryani #2 "));
    }

    @Test
    public void filtersAndSortAreAppliedKeptAndCleared() {
        OrderFood list = launch(OrderFood.class);
        waitForVenues(list, 3);
        list.findViewById(R.id.filter).performClick();
        Filter filter = openFilter(list);

        ListView sort = (ListView) filter.findViewById(R.id.sortlist);
        // Distance is the sort already checked when the filter first opens.
        assertTrue(((CompoundButton) row(sort, "Distance")).isChecked());
        View rating = row(sort, "Rating");
        // The sort and cuisine choices are written to the session as soon as they are tapped,
        // before Apply.
        sort.performItemClick(rating, sort.indexOfChild(rating), 0);
        row((ListView) filter.findViewById(R.id.cuisinelist), "Biryani").performClick();
        assertEquals("rating", session().getStrVal("sortby"));
        assertEquals("13", session().getStrVal("cuisines"));
        assertEquals("1", text(filter, R.id.cuisin_count));

        // Apply finishes the filter screen and starts a new OrderFood marked as coming from
        // "Filters". Only Paradise Biryani House is left for the Biryani cuisine.
        filter.findViewById(R.id.apply).performClick();
        assertTrue(filter.isFinishing());
        OrderFood filtered = follow(filter, OrderFood.class);
        assertEquals("Filters", filtered.getIntent().getStringExtra("From Activity"));
        assertTrue(visibleTexts(waitForVenues(filtered, 1).getChildAt(0)).startsWith("Paradise Biryani House\n"));

        // the choices are shown again, and Clear drops them
        filtered.findViewById(R.id.filter).performClick();
        Filter again = openFilter(filtered);
        assertTrue(((CompoundButton) row((ListView) again.findViewById(R.id.cuisinelist), "Biryani")).isChecked());
        assertEquals("1", text(again, R.id.cuisin_count));
        assertEquals("13", session().getStrVal("cuisines"));
        assertEquals("rating", session().getStrVal("sortby"));
        // Ticking North Indian and then unticking Biryani leaves only North Indian's id, "11", in
        // place of "13".
        row((ListView) again.findViewById(R.id.cuisinelist), "North Indian").performClick();
        row((ListView) again.findViewById(R.id.cuisinelist), "Biryani").performClick();
        assertEquals("11", session().getStrVal("cuisines"));
        // Clear removes both keys from the session, not just the ticks on screen.
        again.findViewById(R.id.clear).performClick();
        assertFalse(session().hasVal("cuisines"));
        assertFalse(session().hasVal("sortby"));
        assertEquals("0", text(again, R.id.cuisin_count));
    }

    @Test
    public void theMapShowsAMarkerPerRestaurantAndOrdersFoodFromItsInfoWindow() {
        OrderFood list = launch(OrderFood.class);
        waitForVenues(list, 3);
        list.findViewById(R.id.loc_filter).performClick();
        MapFilterActivity map = follow(list, MapFilterActivity.class);

        GoogleMap googleMap = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Marker> markers = googleMap.getMarkers();
        assertEquals(4, markers.size());   // three restaurants and the customer
        // The test takes the marker at index 1 and expects it to belong to Paradise Biryani House.
        Marker biryani = markers.get(1);
        googleMap.getOnMarkerClickListener().onMarkerClick(biryani);
        assertTrue(biryani.isInfoWindowShown());
        View window = googleMap.getInfoWindowAdapter().getInfoContents(biryani);
        assertEquals("Paradise Biryani House", text(window, R.id.rest_name));
        assertEquals("Madhapur", text(window, R.id.rest_address));

        View orderFood = window.findViewById(R.id.tv_order_food_img);
        long now = SystemClock.uptimeMillis();
        // The Order Food control in the info window is tapped with a raw down and up event at the
        // same instant. The following idle lets Restaurant's start be followed.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            orderFood.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
        }
        idleFor(200);
        Restaurant menu = follow(map, Restaurant.class);
        assertEquals("Paradise Biryani House", menu.getIntent().getStringExtra("RestName"));
        // The marker path passes the same extras as a tap on the card: name and minimum order,
        // here 250.
        assertEquals("250", menu.getIntent().getStringExtra("minOrderVal"));
        assertEquals("paradise-biryani-madhapur", session().getStrVal("view_restaurant_alias"));
        assertEquals("40 Min", text(menu, R.id.delivery_time_txt));
    }

    @Test
    public void theMenuTakesItemsInTheChosenPortionUpToTheMinimumOrderAndOnToTheCart() throws Exception {
        Restaurant menu = openMenu(0);
        assertEquals("Recommended, Starters, Main Course, Breads, Desserts", tabs(menu));
        // Opening a menu also saves it in the local database under the restaurant's alias.
        assertTrue(new DBHelper(menu).CheckIsMenuItemAlreadyInDBorNot("spice-junction-hitec-city"));

        View tikka = item(page(menu, "Starters"), "Paneer Tikka");
        // The price follows the chosen portion: Full is 280 and Half is 160.
        choosePortion(tikka, "Full");
        assertEquals("280", text(tikka, R.id.item_price));
        choosePortion(tikka, "Half");
        assertEquals("160", text(tikka, R.id.item_price));
        // Two adds and one remove leave one Half Paneer Tikka, so the cart value is 1 × 160 = 160.
        tikka.findViewById(R.id.add_qty).performClick();
        tikka.findViewById(R.id.add_qty).performClick();
        tikka.findViewById(R.id.del_qty).performClick();
        assertEquals("1", text(tikka, R.id.item_qty));
        assertEquals("160", text(menu, R.id.cart_value));
        // The cart is a JSON object in the session, keyed by item id. Each entry keeps the portion
        // and quantity, and the cart's venue is stored apart as "order_venue_id".
        JSONObject inCart = new JSONObject(session().getStrVal("cart_items")).getJSONObject("10111");
        assertEquals("Half", inCart.getString("portion"));
        assertEquals(1, inCart.getInt("qty"));
        assertEquals("101", session().getStrVal("order_venue_id"));

        menu.findViewById(R.id.next).performClick();
        // 160 is under the 200 minimum, so Next is refused with this alert. One more Half makes
        // 320, and Next then starts Cart.
        assertEquals("This restaurant has a minimum order value of  ₹ 200 for delivery", alertMessage());
        tikka.findViewById(R.id.add_qty).performClick();
        assertEquals("320", text(menu, R.id.cart_value));
        menu.findViewById(R.id.next).performClick();
        started(menu, Cart.class);
    }

    @Test
    public void vegOnlyAndItemSearchNarrowTheMenu() {
        Restaurant menu = openMenu(0);
        menu.findViewById(R.id.toggle_veg).performClick();
        idle();
        // With veg only on, the Recommended tab drops out and Starters keeps only Paneer Tikka.
        assertEquals("Starters, Main Course, Breads, Desserts", tabs(menu));
        assertEquals("Paneer Tikka\n", names(page(menu, "Starters")));

        EditText search = (EditText) menu.findViewById(R.id.search);
        search.setText("naan");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An item search leaves only the tabs that have matches, so "naan" leaves just Breads.
        waitUntil("menu searched", () -> tabs(menu).equals("Breads"));
        assertEquals("Butter Naan\nGarlic Naan\n", names(page(menu, "Breads")));

        search.setText("pizza");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Nothing matches "pizza". The result is a toast, not an alert, and the test idles a full
        // second before reading it.
        idleFor(1000);
        assertEquals("No items found with your search criteria", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anItemFromASecondRestaurantReplacesTheCartOnlyWhenConfirmed() throws Exception {
        Restaurant spice = openMenu(0);
        item(page(spice, "Breads"), "Butter Naan").findViewById(R.id.add_qty).performClick();
        Restaurant biryani = openMenu(1);
        View meetha = item(page(biryani, "Desserts"), "Double Ka Meetha");

        meetha.findViewById(R.id.add_qty).performClick();
        // Adding from a second restaurant while the cart holds another's items asks first. The
        // negative button leaves the old cart as it was.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(ask.getView()).contains("Your cart has items from another restaurant."));
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(session().getStrVal("cart_items").contains("Butter Naan"));

        meetha.findViewById(R.id.add_qty).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        JSONObject cart = new JSONObject(session().getStrVal("cart_items"));
        // Confirming empties the cart down to the new item alone. The cart's venue and minimum
        // order switch to the biryani restaurant, 102 and 250, and the cart value becomes that one
        // item's price, 90.
        assertEquals(1, cart.length());
        assertEquals("Double Ka Meetha", cart.getJSONObject("20311").getString("name"));
        assertEquals("102", session().getStrVal("order_venue_id"));
        assertEquals("250", session().getStrVal("order_min_amount"));
        assertEquals("90", text(biryani, R.id.cart_value));

        // both menus are kept in the database: they open without the backend
        backend.stop();
        session().storeVal("view_restaurant_alias", "spice-junction-hitec-city");
        // The alias is put back in the session before the relaunch: the second openMenu replaced
        // it with the biryani restaurant's.
        Restaurant cached = launch(Restaurant.class, spice.getIntent());
        waitUntil("menu from the database", () -> tabs(cached).equals("Recommended, Starters, Main Course, Breads, Desserts"));
    }

    @Test
    public void detailsReviewsMapAndPhoneNumbersOfTheRestaurantLeadToItsMenuOrATable() {
        Restaurant menu = openMenu(0);
        shadowOf(menu).clickMenuItem(R.id.menuMoreButton);
        Moreinfo info = openDetails(follow(menu, Moreinfo.class));
        // The four header fields are joined with newlines so that a single assertion covers them.
        assertEquals("Spice Junction\nHITEC City\nPlot 12, Cyber Towers Road, HITEC City\n04023110101\n",
                text(info, R.id.venue_name) + "\n" + text(info, R.id.location) + "\n" + text(info, R.id.address) + "\n" + text(info, R.id.phone) + "\n");
        assertTrue(visibleTexts(info.findViewById(R.id.restaurant_details)).startsWith("North Indian,Chinese\n11:00 AM - 11:00 PM\nRs.500 - 1000\n"));

        info.findViewById(R.id.reviews_nav).performClick();
        ListView reviews = (ListView) info.findViewById(R.id.listdet);
        // Reviews load asynchronously. The wait is for the adapter to exist and to hold the two
        // reviews.
        waitUntil("reviews shown", () -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 2);
        assertTrue(visibleTexts(reviews).startsWith("Kiran Varma\n"));
        // The test is not logged in, and the write-review button stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.write_review).getVisibility());

        info.findViewById(R.id.map_nav).performClick();
        // The details map holds a marker for the restaurant, and it is checked to 1e-9 degrees.
        Marker restaurant = ((MapFragment) info.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().get(0);
        assertEquals("Spice Junction", restaurant.getTitle());
        assertEquals(17.4483, restaurant.getPosition().latitude, 1e-9);

        info.findViewById(R.id.phone).performClick();
        idle();
        View numbers = ShadowDialog.getLatestDialog().findViewById(R.id.resturant_phone_numbers_recycler_view);
        // The phone dialog lists every number for the venue. Tapping the second one starts a tel:
        // intent for it.
        assertEquals("04023110101\n9848011101\n", visibleTexts(numbers));
        ((ViewGroup) numbers).getChildAt(1).findViewById(R.id.txt_phone_number).performClick();
        assertEquals("tel:9848011101", shadowOf(info).getNextStartedActivity().getDataString());

        info.findViewById(R.id.ll_order_food).performClick();
        Intent order = started(info, Restaurant.class);
        assertEquals("Spice Junction", order.getStringExtra("RestName"));
        // From the details page, Order Food reopens the menu with the restaurant name, and Book a
        // Table opens BookaTable with the venue id stored in the session.
        info.findViewById(R.id.ll_book_a_table).performClick();
        started(info, BookaTable.class);
        assertEquals("101", session().getStrVal("venue_id"));
    }

    @Test
    public void aLoggedInUserFavouritesFromTheMenuUnfavouritesFromTheDetailsAndWritesAReview() throws Exception {
        int user = logIn();
        Restaurant menu = openMenu(0);
        shadowOf(menu).clickMenuItem(R.id.menuFavouriteButton);
        // The menu's alert wording ("is added") is checked exactly as given; the booking page's
        // says "has been added".
        waitUntil("added said", () -> "Venue is added to your favourites".equals(alertMessage()));
        assertEquals(List.of(101), backend.favourites(user));

        shadowOf(menu).clickMenuItem(R.id.menuMoreButton);
        Moreinfo info = openDetails(follow(menu, Moreinfo.class));
        // On the details page the favourite button removes the venue, but only after the positive
        // answer in a confirmation dialog.
        info.findViewById(R.id.img_favourites).performClick();
        MaterialDialog sure = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(sure.getView()).contains("Are you sure you want to remove from favourites?"));
        sure.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("removed said", () -> "Venue has been removed from your favourites".equals(alertMessage()));
        assertTrue(backend.favourites(user).isEmpty());

        info.findViewById(R.id.reviews_nav).performClick();
        // Once logged in, the reviews tab lets the user write a review, and WriteReviewActivity is
        // given the restaurant name.
        info.findViewById(R.id.write_review).performClick();
        Intent review = started(info, WriteReviewActivity.class);
        assertEquals("Spice Junction", review.getStringExtra("restaurantName"));
    }

    @Test
    public void aLoggedOutUserIsAskedToLogInToFavourite() {
        Restaurant menu = openMenu(0);
        shadowOf(menu).clickMenuItem(R.id.menuFavouriteButton);
        // A logged-out favourite tap starts UserLogin, finishes the menu, and leaves "MoreInfo"
        // set to "yes" in the session.
        started(menu, UserLogin.class);
        assertTrue(menu.isFinishing());
        assertEquals("yes", session().getStrVal("MoreInfo"));

        // The flag is removed before Moreinfo is tried, so the final assertion shows that Moreinfo
        // sets it again by itself.
        session().removeVal("MoreInfo");
        Moreinfo info = openDetails(launch(Moreinfo.class, new Intent(app, Moreinfo.class).putExtra("linkAlias", "spice-junction-hitec-city")));
        info.findViewById(R.id.img_favourites).performClick();
        started(info, UserLogin.class);
        assertTrue(info.isFinishing());
        assertEquals("yes", session().getStrVal("MoreInfo"));
    }

    // ------------------------------------------------------------------ helpers

    private RecyclerView waitForVenues(OrderFood list, int count) {
        // An adapter count alone does not mean cards are laid out. The wait also needs at least
        // one child view, so callers can use getChildAt(0) right away.
        RecyclerView venues = (RecyclerView) list.findViewById(R.id.recycler);
        waitUntil(count + " restaurants listed", () -> venues.getAdapter().getItemCount() == count && venues.getChildCount() > 0);
        return venues;
    }

    private Filter openFilter(OrderFood list) {
        // The options appear after the filter screen opens. The wait is for them to show, and the
        // idle lets their rows be laid out.
        Filter filter = follow(list, Filter.class);
        waitUntil("filter options shown", () -> filter.findViewById(R.id.filter_items_layout).getVisibility() == View.VISIBLE);
        idle();
        return filter;
    }

    /** The label of a filter option. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A row is either the label itself or a group whose first child is the label. The
            // label is returned, and the tests cast it to CompoundButton to read its tick.
            TextView label = (TextView) (child instanceof TextView ? child : ((ViewGroup) child).getChildAt(0));
            if (label.getText().toString().equals(text)) {
                return label;
            }
        }
        throw new AssertionError("no row " + text + " in " + visibleTexts(list));
    }

    /** Opens the menu of the restaurant on that card of the list, as a tap on it does. */
    private Restaurant openMenu(int card) {
        OrderFood list = launch(OrderFood.class);
        RecyclerView venues = waitForVenues(list, 3);
        row(venues, card).findViewById(R.id.rl_rest_area).performClick();
        Restaurant menu = follow(list, Restaurant.class);
        // The menu counts as loaded once it has at least one tab.
        waitUntil("menu tabs", () -> ((TabLayout) menu.findViewById(R.id.id_tabs)).getTabCount() > 0);
        return menu;
    }

    private static String tabs(Restaurant menu) {
        TabLayout tabs = (TabLayout) menu.findViewById(R.id.id_tabs);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Titles are joined by ", ", for example "Starters, Main Course, Breads, Desserts".
            out.append(i > 0 ? ", " : "").append(tabs.getTabAt(i).getText());
        }
        return out.toString();
    }

    /** Turns to the page of that tab and gives its list of items. */
    private static RecyclerView page(Restaurant menu, String title) {
        ViewPager pager = (ViewPager) menu.findViewById(R.id.id_viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).equals(title)) {
                // The page is switched without the scroll animation. The idle then lets the page's
                // fragment have a view before its item list is read.
                pager.setCurrentItem(i, false);
                idle();
                return (RecyclerView) ((Restaurant.PagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.listing);
            }
        }
        throw new AssertionError("no tab " + title + " in " + tabs(menu));
    }

    private static View item(RecyclerView list, String name) {
        // Only rows that are laid out are searched. If the item is not found, the error lists
        // every item name on the page.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.item_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no " + name + " in " + names(list));
    }

    private static String names(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Goes through every item the adapter holds and ends each name with a newline, for example
        // "Butter Naan\nGarlic Naan\n".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.append(text(row(list, i), R.id.item_name)).append('\n');
        }
        return out.toString();
    }

    private static void choosePortion(View item, String portion) {
        item.findViewById(R.id.item_size).performClick();
        idle();
        // The portions are offered as a MaterialDialog list. A row matches only when its sole
        // visible text is the portion name.
        RecyclerView portions = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        for (int i = 0; i < portions.getChildCount(); i++) {
            if (visibleTexts(portions.getChildAt(i)).equals(portion + "\n")) {
                portions.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no portion " + portion + " in " + visibleTexts(portions));
    }

    private Moreinfo openDetails(Moreinfo info) {
        // Details count as loaded once the venue name is shown.
        waitUntil("details shown", () -> text(info, R.id.venue_name).length() > 0);
        return info;
    }
}

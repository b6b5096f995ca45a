/*
 * Exercises the home dashboard, its quick links and search, and each way of choosing a location.
 * Every test starts from the HITEC City fix set in the @Before method. The tests launch
 * HomeActivity, OrderFood or LocationSearch, then check the session keys these screens write and
 * the activities they start. The backend's devices() list serves as the count of banner fetches.
 */
package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.database.DBHelper;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.slidemenu.SlidemenuActivity;
import com.pelralin.eatz.android.utility.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The home dashboard, its quick search, and choosing the location (jobs 2-4). */
public class HomeTest extends AppTestCase {

    /**
     * Runs before every test, so each screen starts from the same location fix.
     */
    @Before
    public void locatedBySplash() {
        atHitecCity();
    }

    @Test
    public void homeShowsTheBackendsBannersAndBroadcastAndABannerOpensItsRestaurant() {
        // Two cart entries, one with quantity 2. The badge below shows 2, the number of entries,
        // not the summed quantity of 3.
        session().storeVal("cart_items", "{\"10111\":{\"id\":10111,\"qty\":2,\"cost\":160,\"portion\":\"Half\",\"name\":\"Paneer Tikka\",\"vegType\":0},"
                + "\"10211\":{\"id\":10211,\"qty\":1,\"cost\":220,\"portion\":\"Full\",\"name\":\"Dal Makhani\",\"vegType\":0}}");
        HomeActivity home = launch(HomeActivity.class);
        ViewPager banners = (ViewPager) home.findViewById(R.id.viewpager_banner);
        // The banner adapter is set only once banners have arrived, so its presence marks the
        // load.
        waitUntil("banners shown", () -> banners.getAdapter() != null);

        assertEquals(3, banners.getAdapter().getCount());
        // The three banners are also saved to the local database; the caching test relies on this.
        assertEquals(3, new DBHelper(home).retiveBannersDataFromDB().size());
        assertEquals("2", text(home, R.id.count));
        // The broadcast text only appears after a delay, hence the one-second idle.
        idleFor(1000);
        assertTrue(visibleTexts(home.findViewById(R.id.ll_broadcast_msg)).contains("free delivery above Rs.250"));

        // newest first: the external link, then the restaurants
        ((View) banners.getAdapter().instantiateItem(banners, 0)).findViewById(R.id.img_offers).performClick();
        // Banner 0 carries an external link, opened through an ACTION_VIEW intent on its URL.
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.diner-site.example/pages/content/aboutus", link.getDataString());
        ((View) banners.getAdapter().instantiateItem(banners, 2)).findViewById(R.id.img_offers).performClick();
        // Banner 2 names a restaurant and opens Moreinfo with that restaurant's link alias.
        Intent restaurant = started(home, Moreinfo.class);
        assertEquals("spice-junction-hitec-city", restaurant.getStringExtra("linkAlias"));
    }

    /**
     * The first launch stores three banners. After backend.reset(), a second launch still shows
     * them from the database without calling the backend. Backdating the stored fetch time by five
     * hours, past the four-hour window, makes the next launch fetch again.
     */
    @Test
    public void bannersAreReadFromTheDatabaseForFourHoursThenFetchedAgain() {
        HomeActivity home = launch(HomeActivity.class);
        waitUntil("banners stored", () -> new DBHelper(home).retiveBannersDataFromDB().size() == 3);
        // Clearing the backend's records makes any further fetch show up as a new entry in
        // devices().
        backend.reset();

        HomeActivity again = launch(HomeActivity.class);
        assertEquals(3, ((ViewPager) again.findViewById(R.id.viewpager_banner)).getAdapter().getCount());
        assertTrue(backend.devices().isEmpty());

        // 5 * 3600 * 1000 ms is five hours. The timestamp is written in the yyyy-MM-dd HH:mm:ss
        // form under the key the screen checks.
        String fiveHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 5 * 3600 * 1000L));
        session().storeVal("getStoredDateForBanners", fiveHoursAgo);
        launch(HomeActivity.class);
        waitUntil("banners asked for again", () -> backend.devices().size() == 1);
    }

    /**
     * With an empty cart, the cart link only alerts. links and opens are parallel arrays. While
     * logged out, the login link and the last four links all lead to UserLogin.
     */
    @Test
    public void quickLinksOpenTheirScreensOrAskALoggedOutUserToLogIn() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.mycart).performClick();
        assertEquals("Your cart is empty !", alertMessage());

        int[] links = {R.id.order_food, R.id.book_table, R.id.login, R.id.img_slidemenu, R.id.ll_liked, R.id.ll_pre_orders, R.id.ll_pre_tables};
        Class<?>[] opens = {OrderFood.class, BookTable.class, UserLogin.class, UserLogin.class, UserLogin.class, UserLogin.class, UserLogin.class};
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            started(home, opens[i]);
        }
        // Some of the taps also leave these flags in the session for the screens they lead to.
        assertEquals("yes", session().getStrVal("available_shifts"));
        assertEquals("yes", session().getStrVal("MyFavourites_Tag"));

        logIn();
        String[] tabs = {"MyFavourites", "MyOrders", "MyBookings"};
        for (int i = 0; i < tabs.length; i++) {
            // links[4 + i] pairs with tabs[i]: once logged in, liked, pre-orders and pre-tables
            // open SlidemenuActivity with Constants.FROM_TAG naming the tab.
            home.findViewById(links[4 + i]).performClick();
            started(home, SlidemenuActivity.class);
            assertEquals(tabs[i], Constants.FROM_TAG);
        }
    }

    /**
     * Searching by keyboard action lists one row per meal session. Tapping a row's thumbnail opens
     * OrderFood and finishes home.
     */
    @Test
    public void quickSearchListsTheMatchingMealsAndOpensOrderFood() {
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.search_icon).performClick();
        EditText search = (EditText) home.findViewById(R.id.search);
        search.setText("biryani");
        // Fires the keyboard's search action, as pressing the search key would; setting the text
        // alone does not search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView shifts = (RecyclerView) home.findViewById(R.id.shifts);
        waitUntil("meals listed", () -> shifts.getChildCount() > 0);

        assertEquals(3, shifts.getAdapter().getItemCount());   // Lunch, Dinner, Late Night of the one biryani house
        assertTrue(visibleTexts(shifts.getChildAt(0)).endsWith("Lunch\n1 Restaurant\n"));
        shifts.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        started(home, OrderFood.class);
        assertTrue(home.isFinishing());
    }

    /**
     * A place picked in LocationSearch replaces the stored name and coordinates and joins the
     * recent list. It also closes the old restaurant list and starts a fresh one that loads for
     * the new spot.
     */
    @Test
    public void aPickedPlaceBecomesTheLocationAndTheRestaurantListReloadsThere() {
        OrderFood list = launch(OrderFood.class);
        RecyclerView venues = (RecyclerView) list.findViewById(R.id.recycler);
        waitUntil("restaurants listed", () -> venues.getChildCount() > 0);
        // Tapping the location text on the restaurant list opens LocationSearch.
        list.findViewById(R.id.txtloc).performClick();
        LocationSearch search = follow(list, LocationSearch.class);

        ((PlaceAutocompleteFragment) search.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment))
                .placeSelected(place("Jubilee Hills", "Road No. 36, Jubilee Hills, Hyderabad", 17.4326, 78.4071));

        // Name, latitude and longitude are stored as strings; 17.4326 becomes "17.4326".
        assertEquals("Jubilee Hills", session().getStrVal("locations"));
        assertEquals("17.4326", session().getStrVal("latitude"));
        assertEquals("78.4071", session().getStrVal("longitude"));
        assertTrue(session().getStrVal("recent_locations").contains("Road No. 36, Jubilee Hills, Hyderabad"));
        // The old list finishes and the new OrderFood is followed from the search screen, because
        // the search screen starts it.
        assertTrue(list.isFinishing());
        OrderFood reloaded = follow(search, OrderFood.class);
        RecyclerView there = (RecyclerView) reloaded.findViewById(R.id.recycler);
        waitUntil("restaurants listed again", () -> there.getChildCount() > 0);
        // Green Leaf Cafe (Gachibowli) does not deliver this far; the biryani house is now the nearest
        assertEquals(2, there.getAdapter().getItemCount());
        assertTrue(visibleTexts(there.getChildAt(0)).startsWith("Paradise Biryani House\n"));
    }

    @Test
    public void recentCurrentAndSavedLocationsCanBeChosenToo() throws Exception {
        // Four recent places are stored oldest first. The screen shows only the three newest,
        // newest first: Kukatpally, Gachibowli, Madhapur. Kondapur drops out.
        JSONArray recent = new JSONArray();
        for (String name : new String[]{"Kondapur", "Madhapur", "Gachibowli", "Kukatpally"}) {
            recent.put(new JSONObject().put("location", name).put("address", name + ", Hyderabad").put("latitude", 17.44).put("longitude", 78.38));
        }
        session().storeVal("recent_locations", recent.toString());
        LocationSearch search = launch(LocationSearch.class);
        assertEquals("Kukatpally\nKukatpally, Hyderabad\nGachibowli\nGachibowli, Hyderabad\nMadhapur\nMadhapur, Hyderabad\n",
                visibleTexts(search.findViewById(R.id.lst1)) + visibleTexts(search.findViewById(R.id.lst2)) + visibleTexts(search.findViewById(R.id.lst3)));
        // lst2 is the second row shown, Gachibowli.
        search.findViewById(R.id.lst2).performClick();
        assertEquals("Gachibowli", session().getStrVal("locations"));
        assertHome(search);

        // the current location: the phone's geocoder has no name for it, so the geocode service names it
        LocationSearch current = launch(LocationSearch.class);
        current.findViewById(R.id.ll_current_location).performClick();
        waitUntil("current location named", current::isFinishing);
        // The expected name keeps the leading space the screen stores.
        assertEquals(" HITEC City, Hyderabad", session().getStrVal("locations"));
        // LATITUDE is the fix the test starts with; the current-location choice stores it
        // unchanged.
        assertEquals(String.valueOf(LATITUDE), session().getStrVal("latitude"));
        assertHome(current);

        // a logged-in user's saved addresses
        int user = logIn();
        // Type 1 is used for the flat address and type 2 for the office one; the list shows them
        // labelled Home and Office.
        for (String address : new String[]{"Flat 4, Kondapur Main Road", "Cyber Towers, HITEC City"}) {
            callBackend("save_address?userId=" + user + "&save_address_type=" + (address.startsWith("Flat") ? 1 : 2)
                    + "&address=" + address + "&flat=1&latitude=17.45&longitude=78.38");
        }
        LocationSearch saved = launch(LocationSearch.class);
        LinearLayout addresses = (LinearLayout) saved.findViewById(R.id.ll_address_list);
        // Saved addresses load asynchronously, so the test waits for both rows.
        waitUntil("saved addresses listed", () -> addresses.getChildCount() == 2);
        assertEquals("Home\nFlat 4, Kondapur Main Road\nOffice\nCyber Towers, HITEC City\n", visibleTexts(addresses));
        // Choosing the second row stores that address as the location, with its saved coordinates.
        addresses.getChildAt(1).findViewById(R.id.ll_full_item).performClick();
        assertEquals("Cyber Towers, HITEC City", session().getStrVal("locations"));
        assertEquals("17.45", session().getStrVal("latitude"));
        assertEquals("78.38", session().getStrVal("longitude"));
        assertHome(saved);
    }

    /**
     * Every location choice ends the same way: HomeActivity starts with FLAG_ACTIVITY_CLEAR_TOP
     * set, and the search screen finishes.
     */
    private void assertHome(LocationSearch search) {
        Intent next = started(search, HomeActivity.class);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(search.isFinishing());
    }

    /**
     * Builds a Place whose name, address and LatLng return the given values, for handing to
     * placeSelected.
     */
    private static Place place(String name, String address, double lat, double lng) {
        return new Place() {
            public CharSequence getName() {
                return name;
            }

            public CharSequence getAddress() {
                return address;
            }

            public LatLng getLatLng() {
                return new LatLng(lat, lng);
            }
        };
    }
}

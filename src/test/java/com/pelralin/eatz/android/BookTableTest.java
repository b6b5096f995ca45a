/*
 * Robolectric tests for the book-a-table list, which shows restaurants near the place stored for
 * HITEC City. They drive the real screens through their views: searching the list, filtering it
 * through FilterForBookAtable, picking a venue from a card or from a marker on the map, and
 * following each step to the BookaTable booking page. Each test starts from openList, which stores
 * the location, launches BookTable and waits for the three nearby cards. Most checks read the
 * cards' venue names back through names(), and the session values that the screens leave behind.
 */
package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1200dp") // a tall screen: the whole list shows
public class BookTableTest extends AppTestCase {

    /**
     * The card names, in the order the list shows them, for the stored place with no search or
     * filter applied. openList waits until this many cards are laid out, and the tests compare the
     * unsearched list against it.
     */
    private static final List<String> NEAR_HITEC_CITY = Arrays.asList("Spice Junction", "Coastal Curry Co.", "The Skyline Grill");

    @Test
    public void listsBookableRestaurantsNearbySearchesThemAndOpensOneForBooking() {
        final BookTable list = openList();
        assertEquals(NEAR_HITEC_CITY, names(list));

        // The search leaves the term in the session under "term". The cards are refreshed
        // asynchronously, so the test waits for the single matching card instead of asserting at
        // once.
        search(list, "grill");
        waitUntil("the search result", () -> names(list).equals(Arrays.asList("The Skyline Grill")));
        assertEquals("grill", session().getStrVal("term"));

        // Tapping Book on the only card left stores that card's venue id, "104", in the session.
        // BookaTable is then opened on that venue; openBookingPage in BookaTableTest sets the same
        // value by hand.
        recycler(list).getChildAt(0).findViewById(R.id.booktable).performClick();
        BookaTable booking = follow(list, BookaTable.class);
        assertEquals("104", session().getStrVal("venue_id"));
        assertFalse(booking.isFinishing());
    }

    @Test
    public void searchNeedsMoreThanTwoCharactersAndSaysWhenNothingMatches() {
        final BookTable list = openList();

        // "ab" has two characters, one short of the minimum. The search is refused with a prompt,
        // no term is stored, and the three unsearched cards stay.
        search(list, "ab");
        assertEquals("Enter Restaurant name, Dish or a Cuisine.", alertMessage());
        assertFalse(session().hasVal("term"));
        assertEquals(NEAR_HITEC_CITY, names(list));

        search(list, "pizza");
        // "pizza" matches nothing, so the cards empty out and the alert names both the term and
        // the stored place. The two spaces before the place are part of the expected text.
        waitUntil("the empty answer", () -> names(list).isEmpty());
        assertEquals("No results found for pizza in  HITEC City, Hyderabad", alertMessage());

        search(list, "skyline #2"); // the whole term reaches the backend, '#' and what follows it included
        // The list is already empty after "pizza", so the wait is on the alert text instead. The
        // message echoes the full term, so a term cut off at '#' would never satisfy it.
        waitUntil("the empty answer", () -> "No results found for skyline #2 in  HITEC City, Hyderabad".equals(alertMessage()));
    }

    @Test
    public void filterKeepsTheSortAndNarrowsTheListByCuisine() {
        BookTable list = openList();
        list.findViewById(R.id.filter).performClick();
        final FilterForBookAtable filter = follow(list, FilterForBookAtable.class);
        // The filter screen fills its options after it opens. The wait is for that layout to show,
        // and the extra 200 ms lets the sort and cuisine lists get child rows for row() to find.
        waitUntil("the filter options", () -> filter.findViewById(R.id.filter_items_layout).getVisibility() == View.VISIBLE);
        idleFor(200);

        ListView sort = (ListView) filter.findViewById(R.id.sortlist);
        View rating = row(sort, "Rating");
        // Rating is chosen through the ListView's item-click path, using the position the list
        // gives for that row's view.
        sort.performItemClick(rating, sort.getPositionForView(rating), 0);
        View cuisines = filter.findViewById(R.id.cuisinelist);
        row(cuisines, "Seafood").findViewById(R.id.checked_text_single_choice).performClick();
        row(cuisines, "Continental").findViewById(R.id.checked_text_single_choice).performClick();
        // The counter shows how many cuisines are ticked: here two, Seafood and Continental.
        assertEquals("2", text(filter, R.id.cuisin_count));
        filter.findViewById(R.id.apply).performClick();

        // Apply opens a fresh BookTable from the filter screen, so the filtered result is read
        // from that new screen, not from the original list.
        final BookTable filtered = follow(filter, BookTable.class);
        waitUntil("the filtered list", () -> names(filtered).equals(Arrays.asList("Coastal Curry Co.", "The Skyline Grill")));
        assertEquals("rating", session().getStrVal("sortby"));
        // The ticked cuisines are stored as their ids joined by a comma, and the sort as a
        // lower-case key.
        assertEquals("18,16", session().getStrVal("cuisines"));
    }

    @Test
    public void mapShowsTheResultsAndBooksFromAMarkersInfoWindow() {
        BookTable list = openList();
        list.findViewById(R.id.loc_filter).performClick();
        MapFilterBookAtableActivity mapScreen = follow(list, MapFilterBookAtableActivity.class);

        GoogleMap map = ((MapFragment) mapScreen.getFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(4, map.getMarkers().size()); // three restaurants and the customer
        Marker skyline = null;
        // The Skyline Grill marker is found by its exact latitude, 17.4326. BookaTableTest expects
        // the same coordinate in the directions for that venue.
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().latitude == 17.4326) {
                skyline = marker;
            }
        }
        // The tap goes through the map's own marker listener, and the window contents are built by
        // the map's info window adapter, as the map would do when showing it.
        map.getOnMarkerClickListener().onMarkerClick(skyline);
        View window = map.getInfoWindowAdapter().getInfoContents(skyline);
        assertEquals("The Skyline Grill\nJubilee Hills\nBook a Table\n", visibleTexts(window));

        View book = window.findViewById(R.id.tv_order_food_img);
        long now = SystemClock.uptimeMillis();
        // The Book control inside the info window is tapped with a raw down/up touch pair, 50 ms
        // apart. The idle that follows lets the start of BookaTable be picked up by follow.
        book.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        book.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(200);
        follow(mapScreen, BookaTable.class);
        assertEquals("104", session().getStrVal("venue_id"));
    }

    // ---------------------------------------------------------------- helpers

    /** The book-a-table list at the place the app found at start (as Splash stores it). */
    private BookTable openList() {
        // The location is stored before the launch so that the list loads restaurants near it.
        atHitecCity();
        final BookTable list = launch(BookTable.class);
        // Only the card count is awaited; the names themselves are checked by the callers.
        waitUntil("the restaurants", () -> names(list).size() == NEAR_HITEC_CITY.size());
        return list;
    }

    private static RecyclerView recycler(BookTable list) {
        return (RecyclerView) list.findViewById(R.id.recycler);
    }

    /**
     * Reads venue_name from each card that is currently laid out. Cards that have no view yet are
     * not counted, which is why the class asks for a tall screen.
     */
    private static List<String> names(BookTable list) {
        List<String> names = new ArrayList<String>();
        RecyclerView cards = recycler(list);
        for (int i = 0; i < cards.getChildCount(); i++) {
            names.add(text(cards.getChildAt(i), R.id.venue_name));
        }
        return names;
    }

    /**
     * Opens the search field, types the term and submits it, then idles 200 ms. Results can still
     * arrive later than that, so callers wait on the list or the alert.
     */
    private static void search(BookTable list, String term) {
        list.findViewById(R.id.search_icon).performClick();
        ((TextView) list.findViewById(R.id.search)).setText(term);
        list.findViewById(R.id.search_icon_search).performClick();
        idleFor(200);
    }

    /**
     * A row matches only when its sole visible text is the label, compared as the label plus a
     * newline. If no row matches, the error lists every visible text in the list.
     */
    private static View row(View list, String text) {
        ListView rows = (ListView) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (visibleTexts(rows.getChildAt(i)).equals(text + "\n")) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text + " in " + visibleTexts(rows));
    }
}

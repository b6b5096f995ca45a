package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.common.SessionManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrderFoodTest extends AppTestCase {

    @Before
    public void atHitecCity() {
        SessionManager session = session();
        session.storeVal("latitude", String.valueOf(LATITUDE));
        session.storeVal("longitude", String.valueOf(LONGITUDE));
        session.storeVal("locations", "HITEC City, Hyderabad");
    }

    @Test
    public void restaurantsThatDeliverHereAreListedNearestFirstAndOneOpensItsMenu() {
        OrderFood list = launch(OrderFood.class);
        RecyclerView venues = waitForVenues(list, 3);

        assertEquals("Spice Junction\n4.5\nHITEC City\nPlot 12, Cyber Towers Road, HITEC City\nNorth Indian, Chinese\n200/- Min Order\n"
                + "Flat 10% off on orders above Rs.500 | Use code SPICE10\nOrder Now\nDelivery in 45 Min\n", visibleTexts(venues.getChildAt(0)));
        venues.getChildAt(0).findViewById(R.id.rl_rest_area).performClick();
        Intent menu = shadowOf(list).getNextStartedActivity();
        assertEquals(Restaurant.class.getName(), menu.getComponent().getClassName());
        assertEquals("Spice Junction", menu.getStringExtra("RestName"));
        assertEquals("200", menu.getStringExtra("minOrderVal"));
        assertEquals("spice-junction-hitec-city", session().getStrVal("view_restaurant_alias"));
        assertEquals("101", session().getStrVal("venue_id"));
    }

    @Test
    public void aSearchNeedsThreeCharactersAndSaysWhenNothingMatches() {
        OrderFood list = launch(OrderFood.class);
        waitForVenues(list, 3);
        list.findViewById(R.id.search_icon).performClick();
        AutoCompleteTextView term = (AutoCompleteTextView) list.findViewById(R.id.search);

        term.setText("bi");
        list.findViewById(R.id.search_icon_search).performClick();
        assertEquals("Enter Restaurant name, Dish or a Cuisine.", latestDialogMessage());

        term.setText("biryani");
        list.findViewById(R.id.search_icon_search).performClick();
        RecyclerView venues = waitForVenues(list, 1);
        assertTrue(visibleTexts(venues.getChildAt(0)).startsWith("Paradise Biryani House\n"));

        term.setText("pizza");
        list.findViewById(R.id.search_icon_search).performClick();
        waitUntil("no results said", new Callable<Boolean>() {
            public Boolean call() {
                return latestDialogMessage().startsWith("No results");
            }
        });
        assertEquals("No results found for pizza in  HITEC City, Hyderabad. Try with a different search criteria", latestDialogMessage());
    }

    @Test
    public void filtersAndSortAreAppliedKeptAndCleared() {
        OrderFood list = launch(OrderFood.class);
        waitForVenues(list, 3);
        list.findViewById(R.id.filter).performClick();
        Filter filter = openFilter(list);

        ListView sort = (ListView) filter.findViewById(R.id.sortlist);
        assertTrue(((CompoundButton) row(sort, "Distance")).isChecked());
        assertEquals("distance", session().getStrVal("sortby"));
        View rating = row(sort, "Rating");
        sort.performItemClick(rating, sort.indexOfChild(rating), 0);
        row((ListView) filter.findViewById(R.id.cuisinelist), "Biryani").performClick();
        assertEquals("rating", session().getStrVal("sortby"));
        assertEquals("13", session().getStrVal("cuisines"));
        assertEquals("1", ((TextView) filter.findViewById(R.id.cuisin_count)).getText().toString());

        filter.findViewById(R.id.apply).performClick();
        assertTrue(filter.isFinishing());
        OrderFood filtered = follow(filter, OrderFood.class);
        assertEquals("Filters", filtered.getIntent().getStringExtra("From Activity"));
        RecyclerView venues = waitForVenues(filtered, 1);
        assertTrue(visibleTexts(venues.getChildAt(0)).startsWith("Paradise Biryani House\n"));

        // the choices are shown again, and Clear drops them
        filtered.findViewById(R.id.filter).performClick();
        Filter again = openFilter(filtered);
        assertTrue(((CompoundButton) row((ListView) again.findViewById(R.id.cuisinelist), "Biryani")).isChecked());
        assertEquals("1", ((TextView) again.findViewById(R.id.cuisin_count)).getText().toString());
        assertEquals("13", session().getStrVal("cuisines"));
        assertEquals("rating", session().getStrVal("sortby"));
        again.findViewById(R.id.clear).performClick();
        assertFalse(session().hasVal("cuisines"));
        assertFalse(session().hasVal("sortby"));
        assertEquals("0", ((TextView) again.findViewById(R.id.cuisin_count)).getText().toString());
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
        Marker biryani = markers.get(1);
        googleMap.getOnMarkerClickListener().onMarkerClick(biryani);
        assertTrue(biryani.isInfoWindowShown());
        View window = googleMap.getInfoWindowAdapter().getInfoContents(biryani);
        assertEquals("Paradise Biryani House", ((TextView) window.findViewById(R.id.rest_name)).getText().toString());
        assertEquals("Madhapur", ((TextView) window.findViewById(R.id.rest_address)).getText().toString());

        View orderFood = window.findViewById(R.id.tv_order_food_img);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            orderFood.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent menu = shadowOf(map).getNextStartedActivity();
        assertEquals(Restaurant.class.getName(), menu.getComponent().getClassName());
        assertEquals("Paradise Biryani House", menu.getStringExtra("RestName"));
        assertEquals("250", menu.getStringExtra("minOrderVal"));
        assertEquals("paradise-biryani-madhapur", session().getStrVal("view_restaurant_alias"));
    }

    private Filter openFilter(OrderFood list) {
        final Filter filter = follow(list, Filter.class);
        waitUntil("filter options shown", new Callable<Boolean>() {
            public Boolean call() {
                return filter.findViewById(R.id.filter_items_layout).getVisibility() == View.VISIBLE;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return filter;
    }

    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView label = (TextView) (child instanceof TextView ? child : ((ViewGroup) child).getChildAt(0));
            if (label.getText().toString().equals(text)) {
                return label;
            }
        }
        throw new AssertionError("no row " + text + " in " + visibleTexts(list));
    }

    private static String latestDialogMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private RecyclerView waitForVenues(OrderFood list, final int count) {
        final RecyclerView venues = (RecyclerView) list.findViewById(R.id.recycler);
        waitUntil(count + " restaurants listed", new Callable<Boolean>() {
            public Boolean call() {
                return venues.getAdapter().getItemCount() == count && venues.getChildCount() > 0;
            }
        });
        return venues;
    }
}

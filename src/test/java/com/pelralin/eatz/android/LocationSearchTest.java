package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.common.SessionManager;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class LocationSearchTest extends AppTestCase {

    @Before
    public void atHitecCity() {
        SessionManager session = session();
        session.storeVal("latitude", String.valueOf(LATITUDE));
        session.storeVal("longitude", String.valueOf(LONGITUDE));
        session.storeVal("locations", "HITEC City, Hyderabad");
    }

    @Test
    public void aPickedPlaceBecomesTheLocationAndTheRestaurantListReloadsThere() {
        final OrderFood list = launch(OrderFood.class);
        waitForVenues(list);
        list.findViewById(R.id.txtloc).performClick();
        LocationSearch search = follow(list, LocationSearch.class);

        ((PlaceAutocompleteFragment) search.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment))
                .placeSelected(place("Jubilee Hills", "Road No. 36, Jubilee Hills, Hyderabad", 17.4326, 78.4071));

        assertEquals("Jubilee Hills", session().getStrVal("locations"));
        assertEquals("17.4326", session().getStrVal("latitude"));
        assertEquals("78.4071", session().getStrVal("longitude"));
        assertTrue(session().getStrVal("recent_locations").contains("Road No. 36, Jubilee Hills, Hyderabad"));
        assertTrue(list.isFinishing());
        OrderFood reloaded = follow(search, OrderFood.class);
        waitForVenues(reloaded);
        // Green Leaf Cafe (Gachibowli) does not deliver this far; the biryani house is now the nearest
        RecyclerView venues = (RecyclerView) reloaded.findViewById(R.id.recycler);
        assertEquals(2, venues.getAdapter().getItemCount());
        assertTrue(visibleTexts(venues.getChildAt(0)).startsWith("Paradise Biryani House\n"));
    }

    @Test
    public void recentCurrentAndSavedLocationsCanBeChosenToo() throws Exception {
        JSONArray recent = new JSONArray();
        for (String name : new String[]{"Kondapur", "Madhapur", "Gachibowli", "Kukatpally"}) {
            recent.put(new JSONObject().put("location", name).put("address", name + ", Hyderabad").put("latitude", 17.44).put("longitude", 78.38));
        }
        session().storeVal("recent_locations", recent.toString());
        LocationSearch search = launch(LocationSearch.class);
        assertEquals("Kukatpally\nKukatpally, Hyderabad\nGachibowli\nGachibowli, Hyderabad\nMadhapur\nMadhapur, Hyderabad\n",
                visibleTexts(search.findViewById(R.id.lst1)) + visibleTexts(search.findViewById(R.id.lst2)) + visibleTexts(search.findViewById(R.id.lst3)));
        search.findViewById(R.id.lst2).performClick();
        assertEquals("Gachibowli", session().getStrVal("locations"));
        assertHome(search);

        // the current location: no place name from the phone's geocoder, so the geocode service names it
        final LocationSearch current = launch(LocationSearch.class);
        current.findViewById(R.id.ll_current_location).performClick();
        waitUntil("current location named", new Callable<Boolean>() {
            public Boolean call() {
                return current.isFinishing();
            }
        });
        assertEquals(" HITEC City, Hyderabad", session().getStrVal("locations"));
        assertEquals(String.valueOf(LATITUDE), session().getStrVal("latitude"));
        assertHome(current);

        // a logged-in user's saved addresses
        logIn("Home", "Flat 4, Kondapur Main Road", "Office", "Cyber Towers, HITEC City");
        final LocationSearch saved = launch(LocationSearch.class);
        final LinearLayout addresses = (LinearLayout) saved.findViewById(R.id.ll_address_list);
        waitUntil("saved addresses listed", new Callable<Boolean>() {
            public Boolean call() {
                return addresses.getChildCount() == 2;
            }
        });
        assertEquals("Home\nFlat 4, Kondapur Main Road\nOffice\nCyber Towers, HITEC City\n", visibleTexts(addresses));
        addresses.getChildAt(1).findViewById(R.id.ll_full_item).performClick();
        assertEquals("Cyber Towers, HITEC City", session().getStrVal("locations"));
        assertHome(saved);
    }

    private void assertHome(LocationSearch search) {
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(search.isFinishing());
    }

    private void waitForVenues(final OrderFood list) {
        waitUntil("restaurants listed", new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) list.findViewById(R.id.recycler)).getChildCount() > 0;
            }
        });
    }

    private static Place place(final String name, final String address, final double lat, final double lng) {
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

    /** A verified account with two saved addresses, logged in as the app's login leaves the session. */
    private void logIn(String... typesAndAddresses) throws Exception {
        String base = "http://127.0.0.1:18089/eatz/";
        int id = new JSONObject(HttpRequest.get(base + "signup", true, "email", "asha@example.com", "password", "secret123",
                "firstName", "Asha", "phone", "9876543210").body()).getJSONObject("response").getInt("user_id");
        HttpRequest.get(base + "verify_otp_for_signup", true, "userId", id, "otpValue", backend.lastOtp("9876543210")).body();
        for (int i = 0; i < typesAndAddresses.length; i += 2) {
            HttpRequest.get(base + "save_address", true, "userId", id, "save_address_type", typesAndAddresses[i].equals("Home") ? 1 : 2,
                    "address", typesAndAddresses[i + 1], "flat", "1", "latitude", 17.45, "longitude", 78.37).body();
        }
        session().createLoginSession(new JSONObject().put("username", "asha@example.com").put("email", "asha@example.com")
                .put("name", "Asha").put("mobile", "9876543210").put("userid", id).put("profile_photo", ""));
    }
}

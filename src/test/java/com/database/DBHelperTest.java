/*
 * Exercises DBHelper's two local tables on Robolectric's application context. One test stores two
 * banners, reads them back newest first with image bytes, link and external flag intact, then
 * clears the table. The other caches menu JSON under two restaurant keys and checks the count,
 * presence and lookup, including the empty string for an unknown key. It then removes the
 * first-inserted row and clears the rest.
 */
package com.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import com.pelralin.eatz.android.model.BannersModel;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's two local caches: banner images (4 h on the home screen) and menu JSON per restaurant. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own helper.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    @Test
    public void bannersAreStoredAndReadBackNewestFirstThenCleared() {
        ArrayList<BannersModel> banners = new ArrayList<>();
        banners.add(banner(new byte[]{1, 2}, "biryani-house", "0"));
        // Inserted second, so it comes back first.
        banners.add(banner(new byte[]{3}, "http://127.0.0.1/offer", "1"));
        db.insertBannerDataIntoDB(banners);

        ArrayList<BannersModel> read = db.retiveBannersDataFromDB();
        assertEquals(2, read.size());
        // Index 0 holds the later banner, whose image is the single byte 3.
        assertArrayEquals(new byte[]{3}, read.get(0).getBannerImageByteArray());
        assertEquals("http://127.0.0.1/offer", read.get(0).getBannerLink());
        assertEquals("1", read.get(0).getBannerIsExternal());
        assertEquals("biryani-house", read.get(1).getBannerLink());

        db.clearImagesTable();
        assertTrue(db.retiveBannersDataFromDB().isEmpty());
    }

    @Test
    public void menusAreCachedPerRestaurantAndTheOldestIsDroppedFirst() {
        db.insertMenuItemDataIntoDB("spice-route", "{\"menu\":1}");
        db.insertMenuItemDataIntoDB("green-leaf", "{\"menu\":2}");

        assertEquals(2, db.CheckCountOfMenuItemsInDB());
        assertTrue(db.CheckIsMenuItemAlreadyInDBorNot("green-leaf"));
        assertFalse(db.CheckIsMenuItemAlreadyInDBorNot("unknown"));
        assertEquals("{\"menu\":2}", db.retriveMenuItemsData("green-leaf"));
        // A missing key gives an empty string, not null.
        assertEquals("", db.retriveMenuItemsData("unknown"));

        // The assertion expects 1, and spice-route, stored first, is the row that goes.
        assertEquals(1, db.deleteFirstRowFromMenuItems());
        assertFalse(db.CheckIsMenuItemAlreadyInDBorNot("spice-route"));
        assertEquals(1, db.CheckCountOfMenuItemsInDB());

        db.clearMenuItemsTable();
        assertEquals(0, db.CheckCountOfMenuItemsInDB());
    }

    private static BannersModel banner(byte[] image, String link, String external) {
        BannersModel b = new BannersModel();
        b.setBannerImageByteArray(image);
        b.setBannerLink(link);
        b.setBannerIsExternal(external);
        return b;
    }
}

/*
 * Clicks each entry of the Design gallery and checks that it opens MainActivity with the matching
 * "screen" value and preview label. The checkout entry is checked by its layout instead, and the
 * menu entry by starting Restaurant.
 */
package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The developer-only screen gallery: every entry of Design opens the preview of its screen. */
public class DesignTest extends AppTestCase {

    @Test
    public void eachEntryOpensThePreviewOfItsScreen() {
        Design design = launch(Design.class);
        // entries and screens are parallel arrays: entry i must open screen i, so both arrays must
        // change together.
        int[] entries = {R.id.location_page, R.id.search_page, R.id.listing_item, R.id.menu_item, R.id.filter,
                R.id.cake_main, R.id.cake_addon, R.id.cake_mycart, R.id.cake_filter};
        String[] screens = {"location", "search", "listitem", "menuitem", "filter",
                "cakemain", "cakeaddon", "cakemycart", "cakefilter"};
        for (int i = 0; i < entries.length; i++) {
            design.findViewById(entries[i]).performClick();
            MainActivity preview = follow(design, MainActivity.class);
            assertEquals(screens[i], session().getStrVal("screen"));
            assertEquals("Design screen: " + screens[i] + "\n", visibleTexts(preview.findViewById(R.id.txt_design_screen)));
        }

        design.findViewById(R.id.check_out).performClick();
        MainActivity checkout = follow(design, MainActivity.class);
        assertEquals("checkout", session().getStrVal("screen"));
        assertNotNull(checkout.findViewById(R.id.checkout_parent_layout));

        // The menu entry opens Restaurant directly; the test only checks that it starts and does
        // not follow it.
        design.findViewById(R.id.menu_page).performClick();
        started(design, Restaurant.class);
    }
}

/*
 * Checks the slide menu screen. After logging in, a pending FROM_TAG makes SlidemenuActivity open
 * MyOrdersFragment at launch. Then each of ten menu rows, launched fresh on MainFragment, must
 * open its matching fragment, and back must return to MainFragment.
 */
package com.pelralin.eatz.android.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.pelralin.eatz.android.AppTestCase;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Constants;

import org.junit.Test;

public class SlidemenuTest extends AppTestCase {

    @Test
    public void opensTheFragmentFromTagElseItsLandingAndEveryRowGoesToItsFragmentAndBack() throws Exception {
        logIn();
        Constants.FROM_TAG = "MyOrders";
        assertOnTop(MyOrdersFragment.class, launch(SlidemenuActivity.class));
        // The launch must consume the tag, so later launches in the loop land on MainFragment
        // instead.
        assertEquals("", Constants.FROM_TAG);

        // rows and fragments are parallel arrays of ten entries: rows[i] must open fragments[i],
        // so keep both in the same order.
        int[] rows = {R.id.ll_my_account, R.id.ll_my_orders, R.id.ll_my_reservations, R.id.ll_my_deals,
                R.id.ll_my_favourites, R.id.ll_notifications, R.id.ll_offers,
                R.id.txt_main_my_rewards, R.id.txt_main_invite_friends, R.id.txt_main_help_and_support};
        Class<?>[] fragments = {MyAccountFragment.class, MyOrdersFragment.class, MyReservationsFragment.class,
                MyDealsFragment.class, MyFavouritesFragment.class, NotificationsFragment.class, OffersFragment.class,
                MyRewardsFragment.class, InviteFriendsFragment.class, HelpAndSupportFragment.class};
        SlidemenuActivity menu = null;
        for (int i = 0; i < rows.length; i++) {
            menu = launch(SlidemenuActivity.class); // Robolectric's default screen
            assertOnTop(MainFragment.class, menu);
            assertTrue(visibleTexts(menu.getWindow().getDecorView()).contains("My Rewards\nInvite Friends\nHelp & Support"));
            View row = menu.findViewById(rows[i]);
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true); // scrolled to
            idle();
            Rect seen = new Rect();
            // The row must be fully on screen before the click: its global visible height must
            // equal its own height.
            assertTrue(row.getHeight() > 0 && row.getGlobalVisibleRect(seen) && seen.height() == row.getHeight());
            row.performClick();
            assertOnTop(fragments[i], menu);
            settle();
            ViewGroup container = (ViewGroup) menu.findViewById(R.id.ll_frame_container_parent);
            // The newest child of the container must be as tall as the container, so the opened
            // page fills the frame.
            assertEquals(container.getHeight(), container.getChildAt(container.getChildCount() - 1).getHeight()); // the page
            menu.onBackPressed();
            assertOnTop(MainFragment.class, menu);
        }
        // menu is the last loop launch, already back on MainFragment, so one more back press must
        // finish it.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}

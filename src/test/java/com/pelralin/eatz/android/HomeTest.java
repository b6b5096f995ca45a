package com.pelralin.eatz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.common.SessionManager;
import com.database.DBHelper;
import com.pelralin.eatz.android.login.UserLogin;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTestCase {

    @Before
    public void atHitecCity() {
        // what Splash leaves in the session
        SessionManager session = session();
        session.storeVal("latitude", String.valueOf(LATITUDE));
        session.storeVal("longitude", String.valueOf(LONGITUDE));
        session.storeVal("locations", "HITEC City, Hyderabad");
    }

    @Test
    public void homeShowsTheBackendsBannersAndBroadcastAndABannerOpensItsRestaurant() {
        session().storeVal("cart_items", "{\"10111\":{\"id\":10111,\"qty\":2,\"cost\":160,\"portion\":\"Half\",\"name\":\"Paneer Tikka\",\"vegType\":0},"
                + "\"10211\":{\"id\":10211,\"qty\":1,\"cost\":220,\"portion\":\"Full\",\"name\":\"Dal Makhani\",\"vegType\":0}}");
        final HomeActivity home = launch(HomeActivity.class);
        final ViewPager banners = (ViewPager) home.findViewById(R.id.viewpager_banner);
        waitUntil("banners shown", new Callable<Boolean>() {
            public Boolean call() {
                return banners.getAdapter() != null;
            }
        });

        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(3, new DBHelper(home).retiveBannersDataFromDB().size());
        assertEquals("2", ((TextView) home.findViewById(R.id.count)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(visibleTexts(home.findViewById(R.id.ll_broadcast_msg)).contains("free delivery above Rs.250"));

        // newest first: the external link, then the restaurants
        ((View) banners.getAdapter().instantiateItem(banners, 0)).findViewById(R.id.img_offers).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.diner-site.example/pages/content/aboutus", link.getDataString());
        ((View) banners.getAdapter().instantiateItem(banners, 2)).findViewById(R.id.img_offers).performClick();
        Intent restaurant = shadowOf(home).getNextStartedActivity();
        assertEquals(Moreinfo.class.getName(), restaurant.getComponent().getClassName());
        assertEquals("spice-junction-hitec-city", restaurant.getStringExtra("linkAlias"));
    }

    @Test
    public void bannersAreReadFromTheDatabaseForFourHoursThenFetchedAgain() {
        final HomeActivity home = launch(HomeActivity.class);
        waitUntil("banners stored", new Callable<Boolean>() {
            public Boolean call() {
                return new DBHelper(home).retiveBannersDataFromDB().size() == 3;
            }
        });
        backend.reset();

        HomeActivity again = launch(HomeActivity.class);
        assertEquals(3, ((ViewPager) again.findViewById(R.id.viewpager_banner)).getAdapter().getCount());
        assertTrue(backend.devices().isEmpty());

        String fiveHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 5 * 3600 * 1000L));
        session().storeVal("getStoredDateForBanners", fiveHoursAgo);
        launch(HomeActivity.class);
        waitUntil("banners asked for again", new Callable<Boolean>() {
            public Boolean call() {
                return backend.devices().size() == 1;
            }
        });
    }

    @Test
    public void quickLinksOpenTheirScreensOrAskALoggedOutUserToLogIn() {
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.mycart).performClick();
        assertEquals("Your cart is empty !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        int[] links = {R.id.order_food, R.id.book_table, R.id.login, R.id.img_slidemenu, R.id.ll_liked, R.id.ll_pre_orders, R.id.ll_pre_tables};
        Class<?>[] opens = {OrderFood.class, BookTable.class, UserLogin.class, UserLogin.class, UserLogin.class, UserLogin.class, UserLogin.class};
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals("yes", session().getStrVal("available_shifts"));
        assertEquals("yes", session().getStrVal("MyFavourites_Tag"));
    }

    @Test
    public void quickSearchListsTheMatchingMealsAndOpensOrderFood() {
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.search_icon).performClick();
        EditText search = (EditText) home.findViewById(R.id.search);
        search.setText("biryani");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView shifts = (RecyclerView) home.findViewById(R.id.shifts);
        waitUntil("meals listed", new Callable<Boolean>() {
            public Boolean call() {
                return shifts.getChildCount() > 0;
            }
        });

        assertEquals(3, shifts.getAdapter().getItemCount());   // Lunch, Dinner, Late Night of the one biryani house
        assertTrue(visibleTexts(shifts.getChildAt(0)).endsWith("Lunch\n1 Restaurant\n"));
        shifts.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        assertEquals(OrderFood.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}

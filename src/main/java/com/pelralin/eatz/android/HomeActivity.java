/*
 * Home screen: a toolbar with location, search, cart and login; a banner carousel with an optional
 * broadcast bar; a list of shift items; and tab views that open SlidemenuActivity or the login
 * screen. Most state passes through SessionManager keys, and later steps read those keys back:
 * location, search term, cart, filter values and fetched lists. Banners flow from onCreate to
 * GetBannersAsyncTask or the DB cache, then to parseActiveOrdersCountAsyncData. That method starts
 * one ImageDownloader1 per banner, and the last download to finish saves the batch and binds it
 * through setBannerDataToAdapter, which also starts the swipe timer. A search stores the term and
 * runs webService, whose reply is saved as shiftList and turned into list items by createList.
 */
package com.pelralin.eatz.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.GPSTracker;
import com.common.SessionManager;
import com.common.appClass;
import com.custom.views.CircleIndicator;
import com.database.DBHelper;
import com.pelralin.eatz.android.adapters.BannersViewPagerAdapter;
import com.pelralin.eatz.android.adapters.ShiftAdapter;
import com.pelralin.eatz.android.classes.ShiftItem;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.model.BannersModel;
import com.pelralin.eatz.android.model.OffersModel;
import com.pelralin.eatz.android.slidemenu.SlidemenuActivity;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick, switching on view id, handles the broadcast
 * close button, the slide-menu icon and the tab layouts registered in onCreate.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Number of entries createList parsed from the stored shiftList. It is overwritten on each
     * parse, including with zero for an empty array.
     */
    public int LIST_SIZE = 0;
    private GoogleApiClient client;
    private RecyclerView recList;
    private TextView txt_home;
    private TextView txt_liked;
    private TextView txt_pre_tables;
    private TextView txt_pre_orders;
    private LinearLayoutManager llm;
    private TextView location;
    private DBHelper dbHelper;
    private GPSTracker gps;
    private EditText search;
    private TextView cart_count;
    private SessionManager session;
    /**
     * Read by onResume. onCreate sets it to 1, and any other value makes the activity finish and
     * start a fresh HomeActivity. Because it is static, other classes can change it while this
     * screen is in the background.
     */
    public static int flag_changed;
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    private Context mContext;
    private LinearLayout mLlMyOrders;
    private LinearLayout mLlMyFavourites;
    private LinearLayout mLlMyBookings;
    private ImageView mImgSlideMenu;
    private TextView mTxtOrdersCount;
    private ImageView mImgOrderType;
    private MaterialDialog mProgressMaterialDialog;
    private RecyclerView mOffersRecyclerView;
    private ViewFlipper mViewFlipper;
    private LayoutInflater mLayoutInflater;
    private ImageView mImgNoOffers ;
    /**
     * Banner array from the latest server reply. ImageDownloader1 compares its length with count
     * to find the last finished download of a batch.
     */
    JSONArray offersJsonArray;
    /**
     * Finished-download counter for the current banner batch. parseActiveOrdersCountAsyncData
     * resets it to 0, and each ImageDownloader1.onPostExecute adds one.
     */
    int count;


    private  ArrayList<OffersModel> mOffersArrayList;
    Dialog locationServicesDialog;
    private RecyclerView.Adapter mRecylerAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private ViewPager mBannerViewPager;
    private BannersViewPagerAdapter mBannersViewPagerAdapter;
    /**
     * Shared by the parser (recreated per fetch), the download tasks that append to it, the DB
     * cache reads that replace it and the swipe task, which uses its size to detect the last page.
     */
    private ArrayList<BannersModel> mBannersArrayList;
    private CircleIndicator mPagerindicator;
    private int mViewPagerItemsCount;
    private LinearLayout mLlBroadcast_msg;
    private TextView mTxtBroadcastMsg;
    private ImageView mBtnBroadCastMsgClose;
    private String mBroadCastMsg;
    appClass appClassInstance;
   /**
    * One Timer and one task, both created in onCreate. setViewpagerAnimation schedules the task
    * and onDestroy cancels the timer.
    */
   private Timer mSwipeTimer;
    private BannerSwipeTimerTask mBannerSwipeTimerTask;
    private GestureDetector mGestureDetector;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_shifts);

        dbHelper = new DBHelper(this);
        session = new SessionManager(this);

        gps = new GPSTracker(this);
        mContext = appClass.getInstance();

        //Clearing all filter values

        session.removeVal("sortby");
        session.removeVal("locations_filter");
        session.removeVal("cuisines");
        session.removeVal("features");
        session.removeVal("ordervalue");
        session.removeVal("costfortwo");
        // Removing "term" here makes the first setupAdapter run without a search term.
        // clearFilterList keeps the term but also removes the *Selected filter keys.
        session.removeVal("term");

        // Built on the appClass application instance rather than the activity, and shown only by
        // showSettingsDialog. Back can cancel it, but a touch outside cannot.
        locationServicesDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);

        locationServicesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        locationServicesDialog.setCanceledOnTouchOutside(false);
        locationServicesDialog.setCancelable(true);


        locationServicesDialog.setContentView(R.layout.alert_location_custom_dialog);
        Window window = locationServicesDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        // Clearing FLAG_NOT_TOUCH_MODAL makes the dialog window take every touch, so taps outside
        // its content do not reach the screen beneath.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        window.setAttributes(wlp);
        locationServicesDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Indeterminate progress dialog (progress(true, 0)) that neither back nor an outside touch
        // can dismiss.
        mProgressMaterialDialog = new MaterialDialog
                .Builder(this)
                .content(getResources().getString(R.string.please_wait_loading))
                .progress(true, 0)
                .build();
        mProgressMaterialDialog.setCancelable(false);
        mProgressMaterialDialog.setCanceledOnTouchOutside(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Header inflated without a parent and added to the toolbar. The location label, search
        // box, cart badge and icons below are looked up in this header view, not in the activity
        // layout.
        View toolbar_view = View.inflate(this, R.layout.common_header, null);
        toolbar.addView(toolbar_view);

        location = (TextView) toolbar_view.findViewById(R.id.txtloc);


        Typeface head = Typeface.createFromAsset(getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");

        location.setTypeface(head);
        cart_count = (TextView) toolbar_view.findViewById(R.id.count);
        ImageView search_icon = (ImageView) toolbar_view.findViewById(R.id.search_icon);
        ImageView order_food = (ImageView) toolbar_view.findViewById(R.id.order_food);
        order_food.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open Order Food Activity
                Intent i=new Intent(HomeActivity.this, OrderFood.class);
                // clearFilterList runs after startActivity returns, and the new screen is created
                // only after this click handler ends. The target therefore sees no filter keys in
                // the session.
                startActivity(i);
                // Clearing all the filter data onclick of filter item
                clearFilterList();
            }
        });
        ImageView book_table = (ImageView) toolbar_view.findViewById(R.id.book_table);
        book_table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(HomeActivity.this,BookTable.class);
                startActivity(i);
                // Clearing all the filter data onclick of filter item
                clearFilterList();
            }
        });

        search = (EditText) toolbar_view.findViewById(R.id.search);
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reveals the search box. The query itself runs from the editor action
                // listener below.
                search.setVisibility(View.VISIBLE);


            }
        });

        // Any editor action, not only a search key, hides the keyboard, stores the text as "term"
        // and reloads the list through setupAdapter. Returning true consumes the action.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideSoftKeyboard(search);
                Log.d("search", "search term:" + v.getText().toString());

                session.storeVal("term", v.getText().toString());
                setupAdapter();
                return true;
            }
        });
        ImageView login = (ImageView) toolbar_view.findViewById(R.id.login);
        // The green user icon marks a logged-in session. It is set once here, not again on resume.
        if (session.isLoggedIn()) {
            login.setImageResource(R.drawable.usergrn);
        }
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A guest user, matched as "guest" or "Guest", is logged out before opening
                // UserLogin. "available_shifts" is stored as "yes" for every tap.
                if (session.getStrVal("username").equals("guest") || session.getStrVal("username").equals("Guest")) {
                    session.logoutUser();
                }

                session.storeVal("available_shifts", "yes");
                Intent intent = new Intent(HomeActivity.this, UserLogin.class);
                startActivity(intent);
            }
        });
        RelativeLayout cart_layout = (RelativeLayout) toolbar_view.findViewById(R.id.mycart);


        cart_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the presence of the cart_items key decides. A stored cart whose quantities
                // are all zero still opens Cart.
                if (session.hasVal("cart_items")) {
                    Intent intent = new Intent(HomeActivity.this, Cart.class);

                    startActivity(intent);
                } else {
                    Utility.showOKOnlyDialog(HomeActivity.this, "Your cart is empty !", "Alert");
                }
            }
        });

        // Marks this activity as current for the check in onResume. setLocation then fills the
        // header label from the session, GPS or the fixed default.
        flag_changed = 1;
        setLocation();

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records this screen in Constants.FROM_TAG_BACK_PRESSED before opening
                // LocationSearch.
                Constants.FROM_TAG_BACK_PRESSED = "HomeActivity";
                Intent i = new Intent(HomeActivity.this, LocationSearch.class);
                startActivity(i);
            }
        });
        Log.d("LatLong", session.getStrVal("locations") + " Lat: " + session.getStrVal("latitude") + " , Long: " + session.getStrVal("longitude"));
        recList = (RecyclerView) findViewById(R.id.shifts);
        recList.setHasFixedSize(true);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        txt_home = (TextView) findViewById(R.id.txt_home);
        txt_home.setTextColor(Color.DKGRAY);

        txt_liked = (TextView) findViewById(R.id.txt_liked);
        txt_liked.setTextColor(Color.DKGRAY);

        txt_pre_orders = (TextView) findViewById(R.id.txt_pre_orders);
        txt_pre_orders.setTextColor(Color.DKGRAY);

        txt_pre_tables = (TextView) findViewById(R.id.txt_pre_tables);
        txt_pre_tables.setTextColor(Color.DKGRAY);

        // App indexing client. onStart connects it and onStop disconnects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();


        mImgSlideMenu = (ImageView) toolbar_view.findViewById(R.id.img_slidemenu);
        mImgOrderType = (ImageView) findViewById(R.id.img_my_orders_type);
        mTxtOrdersCount = (TextView) findViewById(R.id.txt_my_orders_count);
        // The slide-menu icon, close button and tab layouts all route to this activity's onClick.
        mImgSlideMenu.setOnClickListener(this);
        mLlMyOrders = (LinearLayout) findViewById(R.id.ll_pre_orders);
        mLlMyFavourites = (LinearLayout) findViewById(R.id.ll_liked);
        mLlBroadcast_msg = (LinearLayout) findViewById(R.id.ll_broadcast_msg);
        // The broadcast bar starts hidden. displayBroadcastMsg reveals it after a delay when the
        // session holds a message.
        mLlBroadcast_msg.setVisibility(View.GONE);
        mBtnBroadCastMsgClose = (ImageView) findViewById(R.id.img_close);
        mBtnBroadCastMsgClose.setOnClickListener(this);
        mTxtBroadcastMsg = (TextView) findViewById(R.id.txt_broadcast_msg);

        mLlMyBookings = (LinearLayout) findViewById(R.id.ll_pre_tables);
        mLlMyOrders.setOnClickListener(this);
        mLlMyFavourites.setOnClickListener(this);
        mLlMyBookings.setOnClickListener(this);
        txt_pre_tables.setOnClickListener(this);

        setTypefaces();

        mOffersRecyclerView = (RecyclerView) findViewById(R.id.offers_recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mOffersRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mOffersRecyclerView.setLayoutManager(mLayoutManager);
        mImgNoOffers = (ImageView) findViewById(R.id.img_no_offers);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        mLayoutInflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);

        // The flipper rotates its children every 4000 ms (four seconds) with fade-in and fade-out
        // animations.
        mViewFlipper.setAutoStart(true);
        mViewFlipper.setFlipInterval(4000);
        mViewFlipper.startFlipping();
        mViewFlipper.canScrollHorizontally(0);
        mViewFlipper.setInAnimation(this,android.R.anim.fade_in);
        mViewFlipper.setOutAnimation(this,android.R.anim.fade_out);

        // ViewPager
        mBannerViewPager = (ViewPager) findViewById(R.id.viewpager_banner);
        // The timer and swipe task are created once per activity. Each banner load calls
        // setViewpagerAnimation with this same task.
        mSwipeTimer = new Timer();
        mBannerSwipeTimerTask = new BannerSwipeTimerTask();

        mPagerindicator = (CircleIndicator) findViewById(R.id.indicator);

        // Online, banners are fetched from the server only when Utility.getHourDiffFRomTwoDates
        // returns true; otherwise they come from the DB cache. Offline, only the network dialog is
        // shown and no banners are bound.
        if (session.haveNetworkConnection()) {


            boolean isFourHoursCompleted = Utility.getHourDiffFRomTwoDates(session);
            // For users who are not logged in, and are either not a guest or a guest whose userid
            // is "na", userid is removed before fetching. GetBannersAsyncTask then leaves out the
            // userId parameter. Apart from that removal, both branches behave the same.
            if (!session.isLoggedIn() && (!session.isLoggedInAsGuest() || session.getStrVal("userid").equalsIgnoreCase("na"))) {
                if (isFourHoursCompleted) {
                    session.removeVal("userid");
                    new GetBannersAsyncTask().execute();
                } else {
                    mBannersArrayList = dbHelper.retiveBannersDataFromDB();
                    setBannerDataToAdapter(mBannersArrayList);
                }
            } else {
                if (isFourHoursCompleted) {
                    new GetBannersAsyncTask().execute();
                } else {
                    mBannersArrayList = dbHelper.retiveBannersDataFromDB();
                    setBannerDataToAdapter(mBannersArrayList);
                }
            }
        }else {
            //Show No Network Dialog
            Utility.showCustomDialogNetworkCheck(this, session);
        }

        Utility.getGoogleAnalyticsTracker(this);

    }


    // To keep current location
    private void setLocation() {

        // Treats "na" as "no stored location". A stored label is shown as is. Otherwise the GPS
        // position and place name are saved to the session, or fixed default coordinates and a
        // label are saved when GPS is off.
        String location_txt = session.getStrVal("locations");


        if (!location_txt.equalsIgnoreCase("na")) {

            if (!location_txt.equalsIgnoreCase("na")) {

                location.setText(location_txt);

            } else {
                location.setText("Location");
            }

        } else {

            if (gps.isGPSEnabled) {

                location.setText(gps.getLocationName());
                // Coordinates are stored as strings because setupAdapter and GetBannersAsyncTask
                // read them back with getStrVal into request parameters.
                session.storeVal("latitude", String.valueOf(gps.getLatitude()));
                session.storeVal("longitude", String.valueOf(gps.getLongitude()));
                session.storeVal("locations", gps.getLocationName());

            }
            else {

                // Fixed fallback coordinates and label, so later requests still have a latitude
                // and longitude to send without GPS.
                session.storeVal("latitude", String.valueOf("17.445403"));
                session.storeVal("longitude", String.valueOf("78.3681377"));
                session.storeVal("locations", "Phase 2, HITEC City, Hyderabad");
                location.setText(session.getStrVal("locations"));
            }
        }
    }

    /**
     * Removes the six filter values and their six *Selected counterparts, leaving "term" and the
     * location keys in place. It is called before opening OrderFood or BookTable.
     */
    private void clearFilterList()
    {
        //Clearing Filter list data when clicked on order item
        session.removeVal("sortby");
        session.removeVal("locations_filter");
        session.removeVal("cuisines");
        session.removeVal("features");
        session.removeVal("ordervalue");
        session.removeVal("costfortwo");
        session.removeVal("filterSortingSelected");
        session.removeVal("filterFeaturesSelected");
        session.removeVal("filterLocationsSelected");
        session.removeVal("filterCuisinesSelected");
        session.removeVal("filterOrderValueSelected");
        session.removeVal("filterCostForTwoSelected");
    }

    /**
     * Applies the regular font to the four bottom tab labels.
     */
    private void setTypefaces() {

        Utility.setTypefaceToTextView(this, txt_home, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(this, txt_liked, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(this, txt_pre_orders, Constants.FONT_PROXIMANOVA_REGULAR);
        Utility.setTypefaceToTextView(this, txt_pre_tables, Constants.FONT_PROXIMANOVA_REGULAR);

    }

    /**
     * Switches the field to TYPE_NULL while hiding the keyboard, then restores the saved input
     * type so the box stays editable for the next search.
     */
    protected void hideSoftKeyboard(EditText input) {
        int inputType = input.getInputType();
        input.setInputType(InputType.TYPE_NULL);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        input.setInputType(inputType);
    }


    /**
     * Builds the index query as a plain string. Only the term is URI-encoded: "veg thali" becomes
     * "veg%20thali", while latitude and longitude are appended as stored. The page is always 1, so
     * only the first page is requested.
     */
    private void setupAdapter() {
        Log.d("Shifts", "Calling setupAdapter");
        if (session.haveNetworkConnection()) {
            String params = "searchType=general";
            // deviceId joins Build.ID, Build.SERIAL and the value from getDeviceIdPermission with
            // commas. That call may first show a permission prompt.
            params = params + "&deviceId=" + Build.ID +","+Build.SERIAL+","+getDeviceIdPermission();
            params = params + "&versionKey="+getResources().getString(R.string.version_key);
            params = params + "&latitude=" + session.getStrVal("latitude");
            params = params + "&longitude=" + session.getStrVal("longitude");
            if (session.hasVal("term")) {
                params = params + "&term=" + Uri.encode(session.getStrVal("term"));
            }
            params = params + "&page=1";

            Log.e("shifts params", params);
            // The reply is handled in webService.onPostExecute, which stores the shifts and binds
            // the list.
            new webService().execute(params);
        }else {
            //Show No Network Dialog
            Utility.showCustomDialogNetworkCheck(this, session);
        }
    }

    /**
     * Rebuilds ShiftItems from the JSON string webService saved under shiftList. Each item's id is
     * its index, so three places get ids 0, 1 and 2. On a JSONException the items parsed before
     * the error are still returned. With no stored list a toast is shown and an empty list is
     * returned.
     */
    private List<ShiftItem> createList() {
        List<ShiftItem> result = new ArrayList<ShiftItem>();
        if (session.hasVal("shiftList")) {

            try {
                JSONArray places = new JSONArray(session.getStrVal("shiftList"));
                LIST_SIZE = places.length();
                if (LIST_SIZE > 0) {
                    for (int i = 0; i < places.length(); i++) {
                        JSONObject place = places.getJSONObject(i);

                        ShiftItem si = new ShiftItem();
                        si.shift_name = place.getString("name");
                        si.shift_id = i;
                        // Index 2 of url_authentication is the image host for every item,
                        // regardless of config_build_type, which picks the API host in postData.
                        String url[] = getResources().getStringArray(R.array.url_authentication);
                        si.image_link = url[2] + place.getString("image_path");
                        si.total_restaurants = place.getString("label");
                        result.add(si);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this,"No Item Found",Toast.LENGTH_SHORT).show();
        }
        return result;
    }


    // Setting Click Listener
    @Override
    public void onClick(View v) {
        // Favourites, bookings and the slide menu require a full login. Orders also accept a guest
        // whose guest_userid is not "na". Constants.FROM_TAG is set to the chosen section name
        // before SlidemenuActivity opens, and anyone not allowed through goes to UserLogin
        // instead.
        switch (v.getId()) {
            case R.id.img_close:
                mLlBroadcast_msg.setVisibility(View.GONE);
                break;

            case R.id.img_slidemenu:

                if (session.isLoggedIn()) {
                    Intent slideMenuIntent = new Intent(this, SlidemenuActivity.class);
                    startActivity(slideMenuIntent);
                    overridePendingTransition(R.anim.slide_left_to_right, R.anim.slide_right_to_left);
                } else {
                    Intent loginIntent = new Intent(this, UserLogin.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.ll_liked:

                if (session.isLoggedIn()) {
                    Constants.FROM_TAG = "MyFavourites";
                    Intent myFavouritesIntent = new Intent(this, SlidemenuActivity.class);
                    startActivity(myFavouritesIntent);
                } else {
                    // Records that login was started from favourites, stored under
                    // MyFavourites_Tag.
                    session.storeVal("MyFavourites_Tag", "yes");
                    Intent loginIntent = new Intent(this, UserLogin.class);
                    startActivity(loginIntent);
                }
                break;

            case R.id.ll_pre_orders:

                // && binds tighter than ||, so the test reads: logged in, or (logged in as guest
                // and guest_userid not "na").
                if (session.isLoggedIn() || session.isLoggedInAsGuest()&& !session.getStrVal("guest_userid").equalsIgnoreCase("na")) {
                    Constants.FROM_TAG = "MyOrders";
                    Intent myFavouritesIntent = new Intent(this, SlidemenuActivity.class);
                    startActivity(myFavouritesIntent);
                } else {
                    Intent loginIntent = new Intent(this, UserLogin.class);
                    startActivity(loginIntent);
                }
                break;

            case R.id.ll_pre_tables:
                if (session.isLoggedIn()) {
                    Constants.FROM_TAG = "MyBookings";
                    Intent myFavouritesIntent = new Intent(this, SlidemenuActivity.class);
                    startActivity(myFavouritesIntent);
                } else {
                    Intent loginIntent = new Intent(this, UserLogin.class);
                    startActivity(loginIntent);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client must be connected before AppIndexApi.start reports the view.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "HomeActivity Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.pelralin.eatz.android/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "HomeActivity Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.pelralin.eatz.android/http/host/path")
        );
        // end is called while the client is still connected, and the disconnect comes after it.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * Opens OrderFood and finishes this activity, removing it from the back stack.
     */
    public void gotoorderfood() {
        Intent io = new Intent(this, OrderFood.class);
        startActivity(io);
        finish();
    }


    @TargetApi(Build.VERSION_CODES.M)
    private String getDeviceIdPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            getDeviceImei();
        }

        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Acts only on this class's request code and only when the first result is a grant. An
        // empty results array means the request was interrupted.
        if (requestCode == PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getDeviceImei();
            }
        }
    }

    /**
     * TelephonyManager.getDeviceId requires READ_PHONE_STATE. It is queried twice: once for the
     * log line and once for the return value.
     */
    private String getDeviceImei() {

        TelephonyManager mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        Log.e("DeviceId", "DID: " + mTelephonyManager.getDeviceId());
        return mTelephonyManager.getDeviceId();
    }


    /**
     * If a back-stack entry with this tag exists, pops back to it and stops. Otherwise, if no
     * fragment carries the tag, replaces the container with the given fragment and records the
     * transaction under the tag. A fragment with the tag that is not on the back stack is left as
     * is.
     */
    public void navigateFragment(Fragment fragment, String tag, Bundle bundle) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        boolean fragmentPopped = fragmentManager.popBackStackImmediate(tag, 0);
        if (!fragmentPopped && fragmentManager.findFragmentByTag(tag) == null) { //fragment not in back stack, create it.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (bundle != null) {
                fragment.setArguments(bundle);
            }

            fragmentTransaction.replace(R.id.ll_frame_container_parent, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        }
    }


    /**
     * Handles the banner endpoint reply. It saves or clears the broadcast message, then starts one
     * ImageDownloader1 per banner, or uses cached banners when the reply has none. The loader is
     * hidden once parsing ends, before the image downloads finish.
     */
    private void parseActiveOrdersCountAsyncData(String result) {
        if (result == null || result.length() == 0) {
            Utility.hideEatzCustomLoader(this);
        } else {
            if (result != null && result.length() > 0) {
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.has("broadcastMessage")) {
                        mBroadCastMsg = jsonObject.optString("broadcastMessage");
                    } else {
                        mBroadCastMsg = "";
                    }
                    // A non-empty message is kept in the session so onResume can show it again. An
                    // empty one removes the key so displayBroadcastMsg hides the bar.
                    if (mBroadCastMsg != null && mBroadCastMsg.length() > 0) {
                        session.storeVal("BroadcastMessageInsideBanners", mBroadCastMsg);
                        displayBroadcastMsg();
                    } else {
                        session.removeVal("BroadcastMessageInsideBanners");
                        displayBroadcastMsg();
                    }

                    // Both lists are recreated so this batch's downloads append to an empty banner
                    // list. count restarts at 0 below.
                    mOffersArrayList = new ArrayList<>();
                    mBannersArrayList = new ArrayList<>();
                    offersJsonArray = jsonObject.optJSONArray("banners");
                    if (offersJsonArray != null && offersJsonArray.length() > 0) {
                        count = 0;
                        for (int i = 0; i < offersJsonArray.length(); i++) {

                            BannersModel model = new BannersModel();
                            JSONObject childJsonObject = offersJsonArray.optJSONObject(i);
                            if (childJsonObject.has("image_path")) {
                                model.setBannerImagePath(childJsonObject.optString("image_path"));
                            }

                            if (childJsonObject.has("is_external")) {
                                model.setBannerIsExternal(childJsonObject.optString("is_external"));
                            }

                            if (childJsonObject.has("link")) {
                                model.setBannerLink(childJsonObject.optString("link"));
                            }


                            // The URL is url_authentication[2] plus image_path. A banner without
                            // that key yields just the host, because optString returns an empty
                            // string for a missing key.
                            new ImageDownloader1(model).execute(getResources().getStringArray(R.array.url_authentication)[2] + childJsonObject.optString("image_path"));
                        }
                    } else {
                        //Displaying Banners data from Database
                        mBannersArrayList = dbHelper.retiveBannersDataFromDB();
                        setBannerDataToAdapter(mBannersArrayList);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utility.hideEatzCustomLoader(this);
            }
        }
    }

    /**
     * Re-reads the message from the session, so calls from onResume and setBannerDataToAdapter
     * show the last fetched value. A message other than empty or "na" appears after 1000 ms
     * through a main-thread Handler; otherwise the bar is hidden at once.
     */
    private void displayBroadcastMsg() {
        mBroadCastMsg = session.getStrVal("BroadcastMessageInsideBanners");
        Utility.printLog("mBroadCastMsg inside Home", mBroadCastMsg);
        if (mBroadCastMsg != null && mBroadCastMsg.length() > 0 && !mBroadCastMsg.equalsIgnoreCase("na")) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLlBroadcast_msg.setVisibility(View.VISIBLE);
                    mTxtBroadcastMsg.setText(mBroadCastMsg);
                }
            }, 1000);
        } else {
            mLlBroadcast_msg.setVisibility(View.GONE);
        }
    }


    /**
     * Binds the pager and indicator to a new adapter over the given list, then schedules
     * auto-swipe. It is used for both DB-cached and freshly downloaded banners.
     */
    private void setBannerDataToAdapter(ArrayList<BannersModel> mBannersArrayListFromDB) {
        displayBroadcastMsg();
        mBannersViewPagerAdapter = new BannersViewPagerAdapter(this, mBannersArrayListFromDB);
        mBannerViewPager.setAdapter(mBannersViewPagerAdapter);
        mPagerindicator.setViewPager(mBannerViewPager);
        setViewpagerAnimation();
    }

    private void setDatatoViewFlipper(JSONArray offersJsonArray) {
        mViewFlipper.removeAllViews();
        if (offersJsonArray != null && offersJsonArray.length()>0) {
            for (int i = 0; i < offersJsonArray.length(); i++) {
                View offersView = mLayoutInflater.inflate(R.layout.item_home_screen_offers_view_flipper, null);
                JSONObject childJsonObject = offersJsonArray.optJSONObject(i);
                ImageView imgOffer = (ImageView) offersView.findViewById(R.id.img_offers);
                TextView txtOrderFood = (TextView) offersView.findViewById(R.id.txt_order_food);
                Utility.setTypefaceToTextView(this, txtOrderFood, Constants.FONT_PATRICKHAND_REGULAR);


                if (childJsonObject.has("image_path")) {
                    Utility.loadImagewithPicassoLibrary(this, getResources().getStringArray(R.array.url_authentication)[2] + childJsonObject.optString("image_path"), imgOffer);
                }
                if (childJsonObject.has("is_external")) {
                    String isExternal = childJsonObject.optString("is_external");
                    String linkAlias = childJsonObject.optString("link");
                    if (isExternal.equalsIgnoreCase("false") && linkAlias != null && linkAlias.length() > 0) {
                        txtOrderFood.setVisibility(View.VISIBLE);
                    } else {
                        txtOrderFood.setVisibility(View.GONE);
                    }
                }

                txtOrderFood.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        session.storeVal("view_restaurant_alias", childJsonObject.optString("link"));
                        Intent restaurantDetailsIntent = new Intent(HomeActivity.this, Moreinfo.class);
                        startActivity(restaurantDetailsIntent);
                    }
                });


                mViewFlipper.addView(offersView);
            }
        }
    }


    /**
     * Runs after onCreate and on every return. It refreshes the cart badge and broadcast bar, then
     * refreshes the location label if flag_changed is 1. Otherwise it finishes and relaunches
     * HomeActivity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utility.printLog("onResume", "onResume");
        caliculatecartCount();

        displayBroadcastMsg();
        if (flag_changed == 1) {
            setLocation();
        } else {
            finish();
            startActivity(new Intent(HomeActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * Counts cart entries with qty above zero, not the total quantity:
     * {"a":{"qty":2},"b":{"qty":0}} shows 1. When the count is zero, the stored order_venue_id is
     * removed as well.
     */
    private void caliculatecartCount() {
        if (session.hasVal("cart_items")) {
            try {
                JSONObject cart = new JSONObject(session.getStrVal("cart_items"));
                Iterator<String> item_list = cart.keys();
                int total_items = 0;
                while (item_list.hasNext()) {
                    String item_key = item_list.next();
                    if (cart.getJSONObject(item_key).getInt("qty") > 0) {
                        total_items++;
                    }
                }
                cart_count.setText(String.valueOf(total_items));
                if (total_items == 0) {
                    if (session.hasVal("order_venue_id")) {
                        session.removeVal("order_venue_id");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            cart_count.setText("0");
        }
    }


    private void setAnimation() {
        Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mViewPagerItemsCount <= mBannersArrayList.size()) {
                            mViewPagerItemsCount = mViewPagerItemsCount + 1;
                        } else {
                            mViewPagerItemsCount = 0;
                        }
                        mOffersRecyclerView.scrollToPosition(mViewPagerItemsCount);
                    }
                });
            }
        }, 500, 2000);

    }

    /**
     * Every touch that no child view consumes is forwarded to the banner pager and reported as
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mBannerViewPager.onTouchEvent(event);
        return true;
    }

    /**
     * Downloads one banner image into bytes for the BannersModel it was built with. A non-200
     * reply or an IO failure leaves byteData null, and the model is still added to the list.
     */
    private class ImageDownloader1 extends AsyncTask<String, Void, Void> {

        byte[] byteData;
        BannersModel bannersModel;

        public ImageDownloader1(BannersModel model) {
            this.bannersModel = model;
        }

        @Override
        protected Void doInBackground(String... param) {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(param[0]);
            HttpResponse response = null;
            try {
                response = httpclient.execute(httpGet);
            } catch (IOException e) {
                e.printStackTrace();
            }
            HttpEntity entity = null;
            // The body is read only for HTTP 200. Any other status leaves entity null.
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                entity = response.getEntity();
            }

            try {
                if (entity != null) {
                    byteData = EntityUtils.toByteArray(entity);
                    Utility.printLog("byte data", "" + byteData);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The placeholder stays visible until the last download of the batch finishes or
            // post-processing throws.
            mImgNoOffers.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // When count reaches the banner count, the batch replaces the cached images table
                // and is read back from the DB before binding. With three banners, the third
                // completion triggers the save.
                count = count + 1;
                bannersModel.setBannerImageByteArray(byteData);
                mBannersArrayList.add(bannersModel);
                if ((offersJsonArray != null && offersJsonArray.length() == count)) {
                    mImgNoOffers.setVisibility(View.GONE);
                    dbHelper.clearImagesTable();
                    dbHelper.insertBannerDataIntoDB(mBannersArrayList);
                    Utility.printLog("Inserting banners list size", "mBannersArrayList" + mBannersArrayList.size());

                    mBannersArrayList = dbHelper.retiveBannersDataFromDB();
                    Utility.printLog("Retriving  banners list size", "mBannersArrayList" + mBannersArrayList.size());
                    setBannerDataToAdapter(mBannersArrayList);
                }


            } catch (Exception e) {
                e.printStackTrace();
                mImgNoOffers.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the timer thread and moves its work to the UI thread. It advances one page while not
     * on the last. On the last page, setting the adapter again returns the pager to page 0 and
     * rebinds the indicator, so three banners cycle 0, 1, 2, 0.
     */
    class BannerSwipeTimerTask extends TimerTask {
        @Override
        public void run() {
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   int mViewPagerItemsCount = mBannerViewPager.getCurrentItem();
                   if(mViewPagerItemsCount < mBannersArrayList.size() -1){
                               mViewPagerItemsCount++;
                              mBannerViewPager.setCurrentItem(mViewPagerItemsCount);
                   }else{
                               mBannerViewPager.setAdapter(mBannersViewPagerAdapter);
                               mPagerindicator.setViewPager(mBannerViewPager);
                   }
               }
           });
        }
    }

    /**
     * A TimerTask can be scheduled only once, and another schedule call with it throws
     * IllegalStateException, which is caught here. The first schedule (800 ms delay, then every
     * 4000 ms) keeps running.
     */
    private void setViewpagerAnimation() {
        try{
            mSwipeTimer.schedule(mBannerSwipeTimerTask,800, 4000);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Fetches the broadcast message and banner list from the endpoint given by
     * APIConstants.setActiveOrdersCount, with the custom loader shown until parsing ends.
     */
    class GetBannersAsyncTask extends AsyncTask<String, Void, String> {



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(HomeActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            Uri.Builder builder = new Uri.Builder();
            // A Uri.Builder holding only query parameters renders as "?deviceId=...&...", which is
            // appended to the endpoint base. deviceId is prefixed with "android:", and userId is
            // sent only when stored.
            builder.appendQueryParameter("deviceId", "android:" + session.getImei());

            if (session.hasVal("userid")) {
                builder.appendQueryParameter("userId", session.getStrVal("userid"));
            }
            // lastAccessTime is the device's local time in yyyy-MM-dd HH:mm:ss format.
            builder.appendQueryParameter("lastAccessTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            builder.appendQueryParameter("latitude", session.getStrVal("latitude"));
            builder.appendQueryParameter("longitude", session.getStrVal("longitude"));
            String url = APIConstants.setActiveOrdersCount() + builder.build().toString();
            try {
                HttpRequest request = HttpRequest.get(url).header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header("APP_TYPE","ANDAPP").header("APP_VERSION","2.0.8");
                // The connect timeout is 120000 ms, i.e. two minutes. The read timeout keeps the
                // library default.
                request.connectTimeout(120000);
                response = request.body();

            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {

                            Utility.showOKOnlyDialog(HomeActivity.this, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            Utility.showLogMessage(HomeActivity.this, "HomeActivity", "Request url" + url);
            Utility.showLogMessage(HomeActivity.this, "HomeActivity", "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utility.printLog("Web Index Resp", result);
            // The fetch time is stored under getStoredDateForBanners even when the reply is empty
            // or the request failed.
            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            session.storeVal("getStoredDateForBanners", currentDate);
            parseActiveOrdersCountAsyncData(result);
        }
    }

    /**
     * Calls the index endpoint on a worker thread. Back on the UI thread, it saves the shifts
     * array under shiftList and binds a ShiftAdapter built by createList.
     */
    private class webService extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String response) {
            Utility.printLog("webService index", "HTTP Request Result: "+response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray result = jsonObject.getJSONArray("shifts");
                // An empty shifts array leaves the shown list and stored shiftList unchanged. A
                // reply without shifts throws a JSONException that is only logged.
                if (result.length()>0){
                    session.storeVal("shiftList", result.toString());
                    ShiftAdapter ca = new ShiftAdapter(createList(),HomeActivity.this);
                    recList.setAdapter(ca);
                    ca.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        public String postData(String data) {
            // The default reply has no shifts key, so a failed request reaches onPostExecute's
            // catch and the current list is kept.
            String response = "{\"result\":\"failed\"}";
            try {
                String url[] = getResources().getStringArray(R.array.url_authentication);
                String url_data = getString(R.string.index) + "?";
                url_data = url_data + data;
                // config_build_type is an index into url_authentication that chooses the API host.
                // The index path resource and the query follow it.
                Utility.printLog("Data URL", url[getResources().getInteger(R.integer.config_build_type)] + url_data);
                HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + url_data).header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header("APP_TYPE","ANDAPP").header("APP_VERSION","2.0.8");
                request.connectTimeout(120000);
                response = request.body();

            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {

                            Utility.showOKOnlyDialog(HomeActivity.this, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            return response;
        }
    }


// Showing Dialog

    public void showSettingsDialog() {
        // Wires both buttons on every call before showing: one opens the system location settings,
        // the other cancels the dialog.
        Button btnSetLocation = (Button) locationServicesDialog.findViewById(R.id.btn_location_settings);
        Button btnCancel = (Button) locationServicesDialog.findViewById(R.id.btn_cancel);

        btnSetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                locationServicesDialog.cancel();
            }
        });

        locationServicesDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause stops the dialog from outliving the visible screen. Dismissing a
        // dialog that is not showing has no effect.
        locationServicesDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the swipe task from touching the pager after the activity is gone. A
        // cancelled Timer cannot schedule tasks again.
        mSwipeTimer.cancel();
    }

}

/*
 * Shows one venue's detail screen and its tabbed details, reviews and map panels. onCreate wires
 * the tab headers, order/book buttons, booking date picker and touch handling, reads the
 * "linkAlias" extra, then calls setUi, which builds the call dialog and starts
 * GetVenueDetailsAsyncTask. That task's response fills the labels, phone list, facilities, deals
 * and map coordinates, and stores "venue_id" and "locthere" in SessionManager. Later taps read
 * that stored state: the map tab checks "locthere", and the favourite add/remove tasks send
 * "venue_id", with favouritesCount tracking which of the two a tap on the heart starts. Each
 * reviews-tab tap runs ReviewDetailsApi to refill the review list.
 */
package com.pelralin.eatz.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.adapters.Descriptionadapter;
import com.pelralin.eatz.android.adapters.PhoneNumberAdapter;
import com.pelralin.eatz.android.classes.Desc;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.model.PhoneNumberModel;
import com.pelralin.eatz.android.slidemenu.WriteReviewActivity;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Moreinfo extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions in setLocationPermission;
     * onRequestPermissionsResult matches it and calls initilizeMap when the location grant comes
     * back.
     */
    public static final int LOCATION_PERMISSION_GROUP = 100;
    /**
     * Static, so the "MoreInfo" marker written by the order-food tap stays set after this activity
     * finishes, for as long as the process lives, and other screens can read it without an Intent
     * extra.
     */
    public static String mFromMoreInfo;
    /**
     * Holds 111, the same value the literal case in onRequestPermissionsResult uses for the path
     * that dials the venue.
     */
    private static final Integer CALL = 111;
    TextView txtExtension;
    TextView mTxtRestaurantClosedLbl;
    private TextView restaurant_name, rating_txt_top, rating_txt_bottom, location;
    private LinearLayout cards_accepted, bar_available, dinein_available, only_veg;
    private LinearLayout timings_layout, cost_layout, menu_layout, happy_hours_layout;
    private LinearLayout drinks_layout, facilities_layout, info_layout, cuisines_layout;
    private TextView cuisines_title, timings_title, cost_title, menu_title, happy_hours_title;
    private TextView mDealsMessage;
    private TextView mDealsMessageBt;
    private TextView mTvcardsImg;
    private TextView mTvBarImg;
    private TextView mTvTakeawayImg;
    private TextView mTvOnlyVegImg;
    private TextView phone;
    private TextView drinks_title, facilities_title, info_title;
    private TextView total_reviews, booking_date;
    private TextView view_more;
    private TextView session_selection, party_size;
    private LinearLayout booking_slots;
    private TextView book_table, booktable;
    private ListView reviews_layout;
    private TextView cuisines, timings, cost, menu, happy_hours, drinks, facilities, info, address;
    private String MAP_PATH = "";
    private DatePickerDialog choose_date;
    private Descriptionadapter conadaspter;
    private SessionManager session;
    private LinearLayout restaurant_details, reviewdetails, details_nav, reviews_nav, map_nav, mRlResFacilitiesPage, mParentlayout, mRlRestDetailsLabel;
    private RelativeLayout mRlRestDetailsPage;
    private LinearLayout mapdet;
    private WebView myWebView;
    private TextView lsttxt, mpatxt;
    private MaterialDialog dialog;
    private ListView clist;
    private ScrollView scroll, scr;
    private Descriptionadapter conadapter;
    private TextView dettxt, revtxt, maptxt;
    private GoogleMap mGoogleMap;
    /**
     * mLinkAlias comes from the "linkAlias" Intent extra in onCreate. It is sent as a query
     * parameter by the details and reviews requests and stored under "view_restaurant_alias"
     * before this screen hands off to Restaurant or UserLogin. mRestaurantName is the marker title
     * on the map.
     */
    private String mLinkAlias, ui, mRestaurantName;
    /**
     * Latitude and longitude are kept as the raw strings from "venue_location". They stay null
     * until the details response arrives, and initilizeMap does nothing while either is null.
     */
    private String mRestaurant_longitude;
    private String mRestaurant_latitude;
    /**
     * Either 0 or 1. The details response sets it from "isFavourite", and a "success" reply from
     * the add or remove task updates it. onClick uses it to choose between adding directly and
     * asking for confirmation before removing.
     */
    private int favouritesCount = 0;
    private ImageView mImgFavourite, mRestaurantImage, mImgOrderFood, mImgBookATable;
    private LinearLayout mLlOrderFood, mLlBookATable, mLlOverallRatingBottom;
    private TextView ordfd;
    private ImageView mMapTransparentImg, mBack_arrow;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_STATE = 2;
    /**
     * Built once in setUi, shown each time the phone label is tapped, and dismissed in onPause.
     */
    private Dialog restaurantCallDialog;
    private RecyclerView phoneNumbersRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mRecylerAdapter;
    private ArrayList<PhoneNumberModel> mPhoneNumberArrayList;
    /**
     * Numbers handed to PhoneNumberAdapter for the call dialog. It is rebuilt from scratch on
     * every details response.
     */
    private ArrayList<String> mPhoneArrayList;
    private TextView mWriteReview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreinfo);

        // Loaded once from assets and applied to the headings below, to the deal banners and to
        // the order/book labels.
        Typeface head = Typeface.createFromAsset(getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");

        mParentlayout = (LinearLayout) findViewById(R.id.parent_layout);

        ordfd = (TextView) findViewById(R.id.ordfd);
        ordfd.setTextColor(getResources().getColor(R.color.white));
        ordfd.setTypeface(head);

        mLlOrderFood = (LinearLayout) findViewById(R.id.ll_order_food);
        mLlBookATable = (LinearLayout) findViewById(R.id.ll_book_a_table);

        // Order food opens Restaurant. It passes the name currently shown in the header, so before
        // the details response arrives this is whatever text the layout holds.
        mLlOrderFood.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before startActivity so the static marker is already in place when
                // Restaurant starts.
                mFromMoreInfo = "MoreInfo";
                Intent i = new Intent(Moreinfo.this, Restaurant.class);
                i.putExtra("RestName", restaurant_name.getText().toString());
                // session is assigned further down in onCreate, but this listener can only run
                // after onCreate returns, so it is non-null by then.
                session.storeVal("view_restaurant_alias", mLinkAlias);
                startActivity(i);

            }
        });

        // Switches to the reviews panel just like the reviews tab does, but it neither fetches
        // reviews nor changes the visibility of the rating bar or the write-review link. The list
        // shows whatever the last fetch left in it.
        view_more = (TextView) findViewById(R.id.view_more);
        view_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The three tab headers follow one pattern: the active one gets the red underline
                // drawable and red text, the other two get white underline and black text.
                dettxt.setBackgroundResource(R.drawable.stroke_bottom_white);
                revtxt.setBackgroundResource(R.drawable.stroke_bottom_red);
                maptxt.setBackgroundResource(R.drawable.stroke_bottom_white);
                dettxt.setTextColor(getResources().getColor(R.color.black));
                revtxt.setTextColor(getResources().getColor(R.color.title_red));
                maptxt.setTextColor(getResources().getColor(R.color.black));
                restaurant_details.setVisibility(View.GONE);
                reviewdetails.setVisibility(View.VISIBLE);
                mapdet.setVisibility(View.GONE);
                clist.setFocusable(true);
            }
        });
        // Every view lookup and listener after this point may use session. setUi, which calls
        // session.haveNetworkConnection, runs only after this assignment.
        session = new SessionManager(Moreinfo.this);
        reviews_layout = (ListView) findViewById(R.id.reviews_layout);

        clist = (ListView) findViewById(R.id.listdet);

        mapdet = (LinearLayout) findViewById(R.id.mapdet);

        mRlRestDetailsPage = (RelativeLayout) findViewById(R.id.restaurant_details_layout);
        mRlResFacilitiesPage = (LinearLayout) findViewById(R.id.restaurant_facilities);
        mRlRestDetailsLabel = (LinearLayout) findViewById(R.id.restaurant_nav);
        scr = (ScrollView) findViewById(R.id.scr);

        myWebView = (WebView) findViewById(R.id.mapview);
        lsttxt = (TextView) findViewById(R.id.lsttxt);
        mpatxt = (TextView) findViewById(R.id.mpatxt);
        restaurant_details = (LinearLayout) findViewById(R.id.restaurant_details);
        reviewdetails = (LinearLayout) findViewById(R.id.reviewdetails);
        details_nav = (LinearLayout) findViewById(R.id.details_nav);
        reviews_nav = (LinearLayout) findViewById(R.id.reviews_nav);
        map_nav = (LinearLayout) findViewById(R.id.map_nav);
        dettxt = (TextView) findViewById(R.id.dettxt);
        revtxt = (TextView) findViewById(R.id.revtxt);
        maptxt = (TextView) findViewById(R.id.maptxt);

        mDealsMessage = (TextView) findViewById(R.id.deals);
        mDealsMessage.setTypeface(head);

        mDealsMessageBt = (TextView) findViewById(R.id.deals_bt);
        mDealsMessageBt.setTypeface(head);

        mTvcardsImg = (TextView) findViewById(R.id.cards_tv_img);
        mTvBarImg = (TextView) findViewById(R.id.bar_tv_img);
        mTvTakeawayImg = (TextView) findViewById(R.id.takeaway_tv_img);
        mTvOnlyVegImg = (TextView) findViewById(R.id.only_veg_tv_img);

        mBack_arrow = (ImageView) findViewById(R.id.back);
        mBack_arrow.setOnClickListener(this);


        mLlOverallRatingBottom = (LinearLayout) findViewById(R.id.overall_rating);
        mWriteReview = (TextView) findViewById(R.id.write_review);
        mWriteReview.setOnClickListener(this);
        mLlOverallRatingBottom.setVisibility(View.GONE);
        mWriteReview.setVisibility(View.GONE);

        // Details tab: shows the details panel, hides the other two panels, and hides the rating
        // bar and write-review link that the reviews tab shows.
        details_nav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dettxt.setBackgroundResource(R.drawable.stroke_bottom_red);
                revtxt.setBackgroundResource(R.drawable.stroke_bottom_white);
                maptxt.setBackgroundResource(R.drawable.stroke_bottom_white);
                dettxt.setTextColor(getResources().getColor(R.color.title_red));
                revtxt.setTextColor(getResources().getColor(R.color.black));
                maptxt.setTextColor(getResources().getColor(R.color.black));
                restaurant_details.setVisibility(View.VISIBLE);
                reviewdetails.setVisibility(View.GONE);
                mapdet.setVisibility(View.GONE);

                mLlOverallRatingBottom.setVisibility(View.GONE);
                mWriteReview.setVisibility(View.GONE);
            }
        });
        // Reviews tab: shows the reviews panel and the overall rating bar, and shows the
        // write-review link only for a logged-in session. It then re-fetches the reviews on every
        // tap.
        reviews_nav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dettxt.setBackgroundResource(R.drawable.stroke_bottom_white);
                revtxt.setBackgroundResource(R.drawable.stroke_bottom_red);
                maptxt.setBackgroundResource(R.drawable.stroke_bottom_white);
                dettxt.setTextColor(getResources().getColor(R.color.black));
                revtxt.setTextColor(getResources().getColor(R.color.title_red));
                maptxt.setTextColor(getResources().getColor(R.color.black));
                restaurant_details.setVisibility(View.GONE);
                reviewdetails.setVisibility(View.VISIBLE);
                mapdet.setVisibility(View.GONE);
                mLlOverallRatingBottom.setVisibility(View.VISIBLE);
                if (session.isLoggedIn()) {
                    mWriteReview.setVisibility(View.VISIBLE);
                } else {
                    mWriteReview.setVisibility(View.GONE);
                }

                // deviceId joins Build.ID, Build.SERIAL and the session IMEI with commas. userId
                // falls back to 0 when the stored value is null or "na" (in any case).
                String params = "";
                params += "deviceId=" + Build.ID + "," + Build.SERIAL + "," + session.getImei();
                String userId = session.getStrVal("userid");
                if (userId != null && !userId.equalsIgnoreCase("na")) {
                    params += "&userId=" + userId;
                } else {
                    params += "&userId=" + 0;
                }
                params += "&linkAlias=" + mLinkAlias;
                // Spaces are the only characters escaped here, unlike the Uri.Builder used by the
                // other requests. For example, linkAlias "the spot" becomes "the%20spot", but an
                // "&" inside a value is left as is and starts a new parameter.
                params = params.replaceAll(" ", "%20");
                // An AsyncTask instance can run only once, so each tap creates a new one. Two
                // quick taps send two requests, and the later response replaces the list.
                new ReviewDetailsApi().execute(params);
            }
        });
        // Map tab: shows the map panel and hides the rating bar and write-review link.
        map_nav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dettxt.setBackgroundResource(R.drawable.stroke_bottom_white);
                revtxt.setBackgroundResource(R.drawable.stroke_bottom_white);
                maptxt.setBackgroundResource(R.drawable.stroke_bottom_red);
                dettxt.setTextColor(getResources().getColor(R.color.black));
                revtxt.setTextColor(getResources().getColor(R.color.black));
                maptxt.setTextColor(getResources().getColor(R.color.title_red));
                restaurant_details.setVisibility(View.GONE);
                reviewdetails.setVisibility(View.GONE);
                mapdet.setVisibility(View.VISIBLE);
                mLlOverallRatingBottom.setVisibility(View.GONE);
                mWriteReview.setVisibility(View.GONE);
                Log.d("vals", session.getStrVal("locthere"));

                // "locthere" is written by GetVenueDetailsAsyncTask.onPostExecute as "yes" or
                // "no". A tap before that response arrives reads whatever the session held
                // earlier. If it is "yes" but the coordinates are still null, initilizeMap returns
                // without drawing.
                if (session.getStrVal("locthere").equals("yes")) {
                    mpatxt.setVisibility(View.GONE);
                    // mpatxt holds the no-location message. It is hidden here because a marker
                    // will be drawn.
                    initilizeMap();
                    myWebView.getSettings().setJavaScriptEnabled(true);
                } else {
                    mpatxt.setVisibility(View.VISIBLE);

                }

            }
        });

        // This alert is only built here, never shown. The reviews task hands it to each
        // Descriptionadapter it creates.
        dialog = new MaterialDialog.Builder(this)
                .title("alert")
                .content("...")
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        dialog.dismiss();
                    }
                }).contentColor(getResources().getColor(R.color.black)).build();

        // Holds "2 persons" through "9 persons", eight entries. j always equals i - 2, so add(j,
        // ...) appends in order.
        final List<String> party_size_array = new ArrayList<>();
        int j = 0;
        for (int i = 2; i < 10; i++) {
            party_size_array.add(j, String.valueOf(i) + " persons");
            j++;

        }
        party_size = (TextView) findViewById(R.id.party_size);
        session_selection = (TextView) findViewById(R.id.booking_session);
        booking_date = (TextView) findViewById(R.id.booking_date);
        // Seeds the booking defaults in the session each time this screen is created: 2 seats and
        // the Lunch session.
        session.storeVal("seats", "2");
        session.storeVal("booking_session", "Lunch");
        List<String> session_array = new ArrayList<String>();
        session_array.add(0, "Breakfast");
        session_array.add(1, "Lunch");
        session_array.add(2, "Dinner");
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat displayFormat = new SimpleDateFormat("d EEE,MMM yy");
        Date minDate = new Date(year, month, day - 1);
        // The picker opens on today's date, taken from the Calendar fields above. Picking a date
        // fills booking_date and the session value.
        choose_date = new DatePickerDialog(Moreinfo.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        SimpleDateFormat displayFormat = new SimpleDateFormat(
                                "d EEE,MMM yy");

                        // The Date(int, int, int) constructor counts years from 1900, which is why
                        // 1900 is subtracted from the picker's full year. monthOfYear is already
                        // zero-based, matching that constructor.
                        Date minDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                        booking_date.setText(displayFormat.format(minDate));
                        // The pattern "d EEE,MMM yy" gives the day number, a space, the short
                        // weekday, a comma, the short month and a two-digit year. The same text is
                        // shown on screen and stored under "booking_date".
                        session.storeVal("booking_date",
                                displayFormat.format(minDate));

                    }

                }, year, month, day);
        party_size.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        session_selection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });

        booking_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                choose_date.show();
            }
        });

        restaurant_name = (TextView) findViewById(R.id.venue_name);
        rating_txt_top = (TextView) findViewById(R.id.rating);
        rating_txt_bottom = (TextView) findViewById(R.id.rating_bottom);
        location = (TextView) findViewById(R.id.location);
        phone = (TextView) findViewById(R.id.phone);
        address = (TextView) findViewById(R.id.address);

        restaurant_name.setTypeface(head);
        location.setTypeface(head);

        cards_accepted = (LinearLayout) findViewById(R.id.cards_accepted);
        bar_available = (LinearLayout) findViewById(R.id.bar_available);
        dinein_available = (LinearLayout) findViewById(R.id.dinein_available);
        only_veg = (LinearLayout) findViewById(R.id.only_veg);
        cuisines_layout = (LinearLayout) findViewById(R.id.cuisines_layout);
        cuisines = (TextView) findViewById(R.id.cuisines);
        cuisines_title = (TextView) findViewById(R.id.cuisines_title);
        cuisines_title.setTypeface(head);
        timings_layout = (LinearLayout) findViewById(R.id.timings_layout);
        timings = (TextView) findViewById(R.id.timings);
        timings_title = (TextView) findViewById(R.id.timings_title);
        timings_title.setTypeface(head);
        cost_layout = (LinearLayout) findViewById(R.id.cost_layout);
        cost = (TextView) findViewById(R.id.cost);
        cost_title = (TextView) findViewById(R.id.cost_title);
        cost_title.setTypeface(head);
        menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
        menu = (TextView) findViewById(R.id.menu);
        menu_title = (TextView) findViewById(R.id.menu_title);
        menu_title.setTypeface(head);

        happy_hours_layout = (LinearLayout) findViewById(R.id.happy_hours_layout);
        happy_hours = (TextView) findViewById(R.id.happy_hours);
        happy_hours_title = (TextView) findViewById(R.id.happy_hours_title);
        happy_hours_title.setTypeface(head);
        drinks_layout = (LinearLayout) findViewById(R.id.drinks_layout);
        drinks = (TextView) findViewById(R.id.drinks);
        drinks_title = (TextView) findViewById(R.id.drinks_title);
        drinks_title.setTypeface(head);

        facilities_layout = (LinearLayout) findViewById(R.id.facilities_layout);
        facilities = (TextView) findViewById(R.id.facilities);
        facilities_title = (TextView) findViewById(R.id.facilities_title);
        facilities_title.setTypeface(head);

        // The info row starts hidden and is made visible only when the details response carries a
        // non-empty overview.
        info_layout = (LinearLayout) findViewById(R.id.info_layout);

        info_layout.setVisibility(View.GONE);
        info = (TextView) findViewById(R.id.info);
        info_title = (TextView) findViewById(R.id.info_title);
        info_title.setTypeface(head);

        total_reviews = (TextView) findViewById(R.id.total_reviews);
        book_table = (TextView) findViewById(R.id.booktable);

        book_table.setTextColor(getResources().getColor(R.color.white));
        book_table.setTypeface(head);
        booking_slots = (LinearLayout) findViewById(R.id.booking_slots);

        // Book a table starts BookaTable with no extras. Any venue context it needs has to come
        // from the session, where the details task stored "venue_id" and "venue_details".
        mLlBookATable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Moreinfo.this, BookaTable.class);
                startActivity(i);
            }
        });

        // mLinkAlias must be read before setUi, because setUi starts the details request that
        // sends it. If the extra is missing, the field stays null.
        final Intent intent = getIntent();
        if (null != intent) {
            mLinkAlias = intent.getStringExtra("linkAlias");

        }

        // setUi runs after session, the tab views and every label the details task fills have been
        // looked up, because that task's onPostExecute writes straight into these fields.
        setUi();


        // The review list sits inside the ScrollView. Asking the parent not to intercept lets the
        // list scroll its own rows.
        clist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of
                // child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the ListView still gets it and
                // scrolls.
                return false;
            }
        });

        // scroll and scr both refer to the same R.id.scr ScrollView. The touch handler below uses
        // scroll, and the post-load scroll in the details task uses scr.
        scroll = (ScrollView) findViewById(R.id.scr);
        // Tapping the phone label opens the call dialog, whose list was filled by the details
        // task. Dialing from the permission result uses this label's text.
        this.phone.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                showCallInformationDialog();
            }
        });

        // A transparent image lies over the map so that map gestures are not stolen by the
        // surrounding ScrollView.
        mMapTransparentImg = (ImageView) findViewById(R.id.transparent_image);
        mMapTransparentImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press and move the ScrollView is told not to intercept, and false passes the
                // event through to the map below. On release interception is allowed again and the
                // event is consumed. Any other action is also consumed.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scroll.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });
        // Sets up the analytics tracker for this activity through the Utility helper.
        Utility.getGoogleAnalyticsTracker(this);
    }

    /**
     * Depends on setUi having already built restaurantCallDialog; before that the field is null.
     * The cancel listener and fonts are set again on every show, and each call replaces the
     * previous listener.
     */
    private void showCallInformationDialog() {
        TextView txtCancel, txtTitle;
        txtCancel = (TextView) restaurantCallDialog.findViewById(R.id.txt_cancel);
        txtTitle = (TextView) restaurantCallDialog.findViewById(R.id.txt_title);
        Utility.setTypefaceToTextView(Moreinfo.this, txtCancel, Constants.FONT_PROXIMANOVA_BOLD);
        Utility.setTypefaceToTextView(Moreinfo.this, txtTitle, Constants.FONT_PROXIMANOVA_BOLD);
        // Cancel uses cancel() rather than dismiss(), which also runs any cancel listener attached
        // to the dialog.
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restaurantCallDialog.cancel();
            }
        });
        // The number rows shown are those the last details response put into PhoneNumberAdapter.
        // Before that response, the recycler has no adapter.
        restaurantCallDialog.show();
    }

    /**
     * Finds the header views, builds the full-screen call dialog, and then starts the details
     * request. That request must come last because its onPostExecute writes into the dialog's
     * recycler and extension label created here.
     */
    private void setUi() {

        mImgFavourite = (ImageView) findViewById(R.id.img_favourites);
        mImgFavourite.setOnClickListener(this);
        mRestaurantImage = (ImageView) findViewById(R.id.item_image);

        mImgOrderFood = (ImageView) findViewById(R.id.img_order_food);
        mImgBookATable = (ImageView) findViewById(R.id.img_book_a_table);

        /* Create the call Dailog */
        restaurantCallDialog = new Dialog(Moreinfo.this, android.R.style.Theme_Translucent_NoTitleBar);
        // The translucent no-title theme, combined with cancel on outside touch, makes the dialog
        // act as an overlay that closes when the dimmed area around its card is tapped.
        restaurantCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        restaurantCallDialog.setCanceledOnTouchOutside(true);
        restaurantCallDialog.setCancelable(true);
        restaurantCallDialog.setContentView(R.layout.dialog_call_restaurant_numbers);
        Window window = restaurantCallDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clearing FLAG_NOT_TOUCH_MODAL sends touches outside the dialog's content to the dialog
        // window, not to the activity behind it. That is what lets setCanceledOnTouchOutside close
        // it.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        window.setAttributes(wlp);
        // The window fills the screen, so the layout inside it decides where the visible card
        // sits.
        restaurantCallDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        // The recycler lives in the dialog's layout, so it is looked up through the dialog, not
        // the activity. Its adapter is attached later by the details task once the numbers are
        // known.
        phoneNumbersRecyclerView = (RecyclerView) restaurantCallDialog
                .findViewById(R.id.resturant_phone_numbers_recycler_view);
        phoneNumbersRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        phoneNumbersRecyclerView.setLayoutManager(mLayoutManager);
        // The extension label is also part of the dialog. The details task shows it as "Ext - "
        // plus the extension when "exotic_ext" holds a value other than "" or "0".
        txtExtension = (TextView) restaurantCallDialog.findViewById(R.id.txt_extension_number);

        Utility.setTypefaceToTextView(Moreinfo.this, txtExtension, Constants.FONT_PATRICKHAND_REGULAR);
        // Unlike the two views above, the closed label is in the activity layout, so it is found
        // with the activity's findViewById.
        mTxtRestaurantClosedLbl = (TextView) findViewById(R.id.txt_restaurant_closed_lbl);
        Utility.setTypefaceToTextView(Moreinfo.this, mTxtRestaurantClosedLbl, Constants.FONT_PATRICKHAND_REGULAR);
        // Without a network connection no request is made. The network dialog is shown, and the
        // details views and parent layout keep their layout defaults.
        if (session.haveNetworkConnection()) {
            new GetVenueDetailsAsyncTask().execute();
        } else {
            Utility.showCustomDialogNetworkCheck(this, session);
        }

    }

    /**
     * Handles the heart, write-review and back views; all three register this activity as their
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // For a logged-in user, favouritesCount 0 adds the venue at once and 1 asks for
            // confirmation before removing it. The add path checks the network first.
            case R.id.img_favourites:
                if (session.isLoggedIn()) {
                    if (favouritesCount == 0) {
                        if (session.haveNetworkConnection()) {
                            new AddFavouritesAsyncTask().execute();
                        } else {
                            Utility.showCustomDialogNetworkCheck(
                                    Moreinfo.this, session);
                        }
                    } else {
                        showRemoveFavouritesDialog();
                    }
                } else {
                    // A logged-out tap stores the "MoreInfo" flag and the alias in the session,
                    // then replaces this screen with UserLogin. finish() means back from login
                    // will not return here.
                    session.storeVal("MoreInfo", "yes");
                    session.storeVal("view_restaurant_alias", mLinkAlias);
                    Intent loginIntent = new Intent(
                            Moreinfo.this, UserLogin.class);
                    startActivity(loginIntent);
                    finish();
                }

                break;

            // Write review passes only the displayed venue name, which is the layout's text if the
            // details response has not yet arrived.
            case R.id.write_review:

                Intent reviewIntent = new Intent(this, WriteReviewActivity.class);
                reviewIntent.putExtra("restaurantName", restaurant_name.getText().toString());
                startActivity(reviewIntent);

                break;
            // The back arrow finishes the activity directly.
            case R.id.back:
                finish();
                break;
            default:
                break;
        }

    }


    private void addOrRemoveFromFavourites() {
        boolean isFavourateClicked = false;
        if (session.haveNetworkConnection()) {
            if (isFavourateClicked) {

                new AddFavouritesAsyncTask().execute();
            } else {
                mImgFavourite.setImageResource(R.drawable.favourite_unselect_icon);

            }

        } else {
            Utility.showCustomDialogNetworkCheck(Moreinfo.this,
                    session);
        }


    }

    /**
     * Shows the given text in an OK-only dialog titled "Description".
     */
    public void shw(String desc) {
        Utility.showOKOnlyDialog(this, desc, "Description");
    }

    /*
     * Getting cost of the venue
	 */
    private String getCostofVenue(int averageCostperMeal) {
        // Maps the server's band number to a rupee range: 1 to "Rs.0 - 500", up to 5 to "Rs.2000 -
        // above". Any other value, including the 0 that optInt returns for a non-numeric field,
        // gives "", so the cost label is left blank.
        String costValue = "";
        switch (averageCostperMeal) {
            case 1: {
                costValue = "Rs.0 - 500";
            }
            break;
            case 2: {
                costValue = "Rs.500 - 1000";
            }
            break;
            case 3: {
                costValue = "Rs.1000 - 1500";
            }
            break;
            case 4: {
                costValue = "Rs.1500 - 2000";
            }
            break;
            case 5: {
                costValue = "Rs.2000 - above";
            }
            break;
            default:
                break;
        }
        return costValue;
    }

    /*
     * Getting venue timings
	 */
    private String getVenueTimings(int timingValue) {
        String venueTimings = "";
        if (timingValue == 7) {
            venueTimings = "11:30 PM - 02:00 AM";
        }
        if (timingValue == 8) {
            venueTimings += "06:00 PM - 10:00 PM";

        } else {
            venueTimings = "No Timings";

        }
        return venueTimings;
    }

    /*
     * Getting venue type
	 */
    private String getVenueListType(int venueId) {
        String venueType = "";
        if (venueId == 0) {
            venueType = "Restarant";
        }
        if (venueId == 1) {
            venueType = "Bar";
        }
        return venueType;
    }

    private int getScale() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int width = display.getWidth();
        Double val = new Double(width) / new Double(-1);
        return Double.valueOf(val.doubleValue() * 500.0).intValue();
    }

    /**
     * function to load map If map is not created it will create it for you
     */
    private void initilizeMap() {
        // Draws the map at most once: after mGoogleMap is set, later calls skip the whole block.
        // It also waits for both coordinates from the details response.
        if (mGoogleMap == null && mRestaurant_latitude != null && mRestaurant_longitude != null) {
            // The map comes from the MapFragment declared in the layout under R.id.map. The
            // WebView found in onCreate is not used for drawing.
            mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(
                    R.id.map)).getMap();
            // If getMap() returns null, mGoogleMap stays null and the method returns after a
            // toast. The next map-tab tap tries again.
            if (mGoogleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // Both strings come from "venue_location" and are parsed only at this point, not when
            // they are received.
            double restaurantLatitude = Double.parseDouble(mRestaurant_latitude);
            double restaurantLongitude = Double.parseDouble(mRestaurant_longitude);

            LatLng restaurantLatLng = new LatLng(restaurantLatitude, restaurantLongitude);
            MarkerOptions markerOptions = new MarkerOptions().position(restaurantLatLng).title(mRestaurantName);
            mGoogleMap.addMarker(markerOptions);
            // Zoom 15 is applied twice: moveCamera jumps straight to the restaurant, then
            // animateCamera targets the same point and zoom.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(restaurantLatLng, 15));

            mGoogleMap.setBuildingsEnabled(true);
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(restaurantLatLng, 15));
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        }
    }

    /**
     * Fetches the review list for mLinkAlias and refills the reviews panel. The query string is
     * built by the reviews tab and passed as the single execute argument.
     */
    private class ReviewDetailsApi extends
            AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the whole query built in the reviews-tab click handler. postData
            // prefixes it with the endpoint.
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread, so the loader is up before the network call
            // starts in the background.
            Utility.showEatzCustomLoader(Moreinfo.this);
        }

        @Override
        protected void onPostExecute(String response) {
            // The loader is hidden first, so it also goes away when parsing throws below.
            Utility.hideEatzCustomLoader(Moreinfo.this);
            // handle response here....
            Log.d("webService", "HTTP Request Result: " + response);
            try {
                // When postData failed, response is its default {"result":"failed"}. That parses
                // cleanly but has no "reviews" key, so the panel is left unchanged.
                JSONObject result = new JSONObject(response);

                // No "reviews" key leaves the list as it was. An empty array switches to the "Be
                // the first to write a review" message.
                if (result.has("reviews")) {

                    JSONArray jsonArray_review_ratings = result.getJSONArray("reviews");

                    if (jsonArray_review_ratings != null && jsonArray_review_ratings.length() > 0) {

                        ArrayList<Desc> val = new ArrayList<Desc>();

                        // Each review is read field by field with defaults: empty strings, and
                        // rating 0 shown as "0". An exception inside the inner try drops only that
                        // review, while getJSONObject on a non-object element throws to the outer
                        // catch and aborts the whole list.
                        for (int y = 0; y < jsonArray_review_ratings.length(); y++) {
                            JSONObject data = jsonArray_review_ratings.getJSONObject(y);
                            try {
                                String guestName = "", created = "", profile_photo = "", comment = "";
                                int rating = 0;
                                //String
                                if (data.has("guestname")) {
                                    guestName = data.getString("guestname");
                                }
                                //String
                                if (data.has("reviewTime")) {
                                    created = data.getString("reviewTime");
                                }
                                //Int
                                if (data.has("rating")) {
                                    rating = data.getInt("rating");
                                }
                                //String
                                if (data.has("user")) {
                                    // optJSONObject returns null when "user" is absent or not an
                                    // object, so profile_photo stays "".
                                    JSONObject jobj = data.optJSONObject("user");
                                    if (jobj != null) {
                                        if (jobj.has("profile_photo")) {
                                            profile_photo = jobj.optString("profile_photo");
                                        }
                                    }
                                }
                                //String
                                if (data.has("comment")) {
                                    comment = data.getString("comment");
                                }

                                // Desc gets the rating as a string. For example, a review with
                                // rating 4 and no comment becomes name, time, "4", photo and "".
                                val.add(new Desc(guestName,
                                        created, String.valueOf(rating),
                                        profile_photo, comment));
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Each fetch builds a new adapter from the new list, so earlier reviews
                        // are replaced, not appended. The shared alert built in onCreate is passed
                        // along.
                        conadapter = new Descriptionadapter(
                                Moreinfo.this, val, dialog);

                        clist.setAdapter(conadapter);
                        Utility.setListViewHeightBasedOnChildren(clist);
                        clist.setVisibility(View.VISIBLE);
                        mpatxt.setVisibility(View.GONE);
                        // "rv" records in the session whether the last fetch returned any reviews:
                        // "yes" here, "no" in the empty branch.
                        session.storeVal("rv", "yes");
                    } else {
                        // The list is hidden and lsttxt shows the invitation text, which was last
                        // set by this branch.
                        clist.setVisibility(View.GONE);
                        lsttxt.setVisibility(View.VISIBLE);
                        session.storeVal("rv", "no");
                        lsttxt.setText("Be the first to write a review");
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Builds the full URL and performs a blocking GET. It runs on the background thread via
         * doInBackground. It returns the body, or the default failure JSON when anything throws.
         */
        public String postData(String data) {
            String response = "{\"result\":\"failed\"}";
            try {
                // The base URL is picked from the R.array.url_authentication array by the index
                // stored in R.integer.config_build_type, so one build setting chooses the server.
                String[] url = getResources().getStringArray(
                        R.array.url_authentication);
                final String url_data = getString(R.string.review_details)
                        + "?";
                data = url_data
                        + data;
                Utility.printLog("Data URL",
                        url[getResources().getInteger(
                                R.integer.config_build_type)] + data);
                // The same three headers are sent by every request in this activity.
                HttpRequest request = HttpRequest
                        .get(url[getResources().getInteger(
                                R.integer.config_build_type)]
                                + data)
                        .header("X-EATZ-ACCESS-KEY",
                                "YOUR_ACCESS_KEY")
                        .header("APP_TYPE",
                                "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // Sets a connect timeout of 120000 ms, two minutes.
                request.connectTimeout(120000);
                response = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
                // This catch runs on the background thread, so the dialog is posted to the UI
                // thread. It appears only when the exception message mentions
                // SocketTimeoutException. Other failures are just printed.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(Moreinfo.this, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            return response;

        }
    }

    /**
     * AsyncTask to Get List of Venue details
     */
    class GetVenueDetailsAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Utility.showEatzCustomLoader(Moreinfo.this);
        }

        @Override
        protected String doInBackground(String... params) {

            // Uri.Builder with no scheme or path yields only "?deviceId=…&linkAlias=…&userId=…",
            // with each value percent-encoded. For example, alias "the spot" becomes "the%20spot".
            // That string is appended to the URL from APIConstants.
            String url = "";
            String response = "";
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", session.getImei());
            builder.appendQueryParameter("linkAlias", mLinkAlias);
            builder.appendQueryParameter("userId", session.getStrVal("userid"));
            url = APIConstants.setVenueDetailsUrl()
                    + builder.build().toString();
            try {

                HttpRequest request = HttpRequest
                        .get(url)
                        .header("X-EATZ-ACCESS-KEY",
                                "YOUR_ACCESS_KEY")
                        .header("APP_TYPE",
                                "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                request.connectTimeout(120000);
                // On failure response stays "", so onPostExecute skips all parsing but still shows
                // the parent layout and hides the loader.
                response = request.body();

            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(Moreinfo.this, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            Utility.showLogMessage(Moreinfo.this,
                    "More Info Details Request url", "Request url" + url);

            Utility.showLogMessage(Moreinfo.this,
                    "More Info Details RESPONSE", "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The parent layout becomes visible before parsing, whatever the outcome, so a failed
            // load shows the layout's default texts.
            mParentlayout.setVisibility(View.VISIBLE);
            if (result != null && result.length() != 0) {
                if (result != null && result.length() > 0) {
                    try {
                        JSONObject jsonObject = null;
                        JSONObject venueDetailsJsonObject = null;
                        JSONObject locationJsonObject = null;
                        JSONObject venueAttributesObject = null;
                        JSONArray cuisineListJsonArray = null;
                        JSONArray drinkListJsonArray = null;
                        JSONArray featureListJsonArray = null;
                        JSONArray venueListJsonArray = null;

                        StringBuffer featuresListStringBuffer = null;
                        StringBuffer cuisinesListStringBuffer = null;
                        StringBuffer drinksListStringBuffer = null;
                        StringBuffer venueListStringBuffer = null;


                        // All parsing sits in one try. An exception (missing "venueDetail" or
                        // "venue_attributes", a missing "id" or "venue_name", a null nested
                        // object) stops everything after that point, and views filled earlier keep
                        // their new values.
                        jsonObject = new JSONObject(result);
                        venueDetailsJsonObject = jsonObject
                                .optJSONObject("venueDetail");
                        locationJsonObject = venueDetailsJsonObject
                                .optJSONObject("location");
                        venueAttributesObject = venueDetailsJsonObject
                                .optJSONObject("venue_attributes");
                        cuisineListJsonArray = venueAttributesObject.optJSONArray("Cuisine_list");
                        drinkListJsonArray = venueAttributesObject.optJSONArray("Drink_list");
                        featureListJsonArray = venueAttributesObject.optJSONArray("Feature_list");
                        venueListJsonArray = venueAttributesObject.optJSONArray("Venue_list");

                        featuresListStringBuffer = new StringBuffer();
                        cuisinesListStringBuffer = new StringBuffer();
                        drinksListStringBuffer = new StringBuffer();
                        venueListStringBuffer = new StringBuffer();

                        // "venue_details" and "venue_id" are stored in the session. The favourite
                        // tasks read "venue_id", so adding or removing a favourite relies on this
                        // response having been handled.
                        session.storeVal("venue_details", venueDetailsJsonObject.toString());
                        Log.d("Venue ID", "Venue ID:" + venueDetailsJsonObject.getString("id"));
                        session.storeVal("venue_id", venueDetailsJsonObject.getString("id"));
                        // getString throws when "venue_name" is missing, which aborts the rest of
                        // the parse. The optString reads further down do not throw.
                        mRestaurantName = venueDetailsJsonObject.getString("venue_name");

                        // The timings row is shown only for a non-empty "venue_timings". When the
                        // key is absent, the row keeps its current visibility.
                        if (venueDetailsJsonObject.has("venue_timings")) {

                            String venueTimings = venueDetailsJsonObject.getString("venue_timings");
                            if (venueTimings != null && venueTimings.length() > 0) {
                                timings_layout.setVisibility(View.VISIBLE);
                                timings.setText(venueTimings);
                            } else {
                                timings_layout.setVisibility(View.GONE);
                            }
                        }

                        // "locthere" is "yes" only when "venue_location" is present. The map tab
                        // reads it to choose between drawing the marker and showing the
                        // no-location text.
                        if (venueDetailsJsonObject.has("venue_location")) {

                            final JSONObject venue_location = venueDetailsJsonObject.getJSONObject("venue_location");
                            mRestaurant_latitude = venue_location.getString("lat");
                            mRestaurant_longitude = venue_location.getString("lon");
                            String s3 = venue_location.getString("lat") + "," + venue_location.getString("lon");
                            mpatxt.setVisibility(View.GONE);
                            myWebView.setVisibility(View.GONE);
                            // The WebView is hidden because the map is drawn by the MapFragment
                            // instead.
                            session.storeVal("locthere", "yes");
                        } else {
                            session.storeVal("locthere", "no");
                            mpatxt.setVisibility(View.VISIBLE);
                        }

                        mPhoneNumberArrayList = new ArrayList<>();
                        PhoneNumberModel mPhoneNumber1 = new PhoneNumberModel();
                        PhoneNumberModel mPhoneNumber2 = new PhoneNumberModel();
                        PhoneNumberModel mPhoneNumber3 = new PhoneNumberModel();
                        mPhoneArrayList = new ArrayList<String>();


                        // optInt returns 0 for missing keys, so a response without these flags
                        // means not a favourite, no order food, no booking, and "hasServing" 0.
                        int isFavourate = jsonObject.optInt("isFavourite");
                        int hasOrderfood = jsonObject.optInt("hasOrderfood");
                        int hasBooking = jsonObject.optInt("hasBooking");
                        int hasRestaurantClosed = jsonObject.optInt("hasServing");

                        // Keeps favouritesCount and the heart icon in step, so the next heart tap
                        // picks add or remove to match the server's state.
                        if (isFavourate == 0) {
                            favouritesCount = 0;
                            mImgFavourite.setImageResource(R.drawable.favourite_unselect_icon);
                        } else {

                            favouritesCount = 1;
                            mImgFavourite.setImageResource(R.drawable.favourite_select_icon);
                        }

                        // The order-food and book-table buttons each appear only when the matching
                        // flag is exactly 1.
                        if (hasOrderfood == 1) {
                            mLlOrderFood.setVisibility(View.VISIBLE);

                        } else {
                            mLlOrderFood.setVisibility(View.GONE);
                        }

                        if (hasBooking == 1) {
                            mLlBookATable.setVisibility(View.VISIBLE);
                        } else {
                            mLlBookATable.setVisibility(View.GONE);
                        }

                        // The closed label shows when "hasServing" is 1 and "hasOrderfood" is 0,
                        // and is hidden in every other combination.
                        if (hasRestaurantClosed == 1 && hasOrderfood == 0) {

                            mTxtRestaurantClosedLbl.setVisibility(View.VISIBLE);

                        } else {
                            mTxtRestaurantClosedLbl.setVisibility(View.GONE);
                        }

                        // These two values come from different levels: "exotelnumber" from the
                        // top-level object and "exotic_ext" from "venueDetail". optString returns
                        // "" for a missing key.
                        String strExotelnumber = jsonObject.optString("exotelnumber");
                        String strExoticExtThreeDigitNumber = venueDetailsJsonObject.optString("exotic_ext");

                        // When both values are non-empty and not "0", the label shows them joined
                        // by " - Ext:" and the dial list holds only the number. For example,
                        // "12345" and "678" give "12345 - Ext:678". The permission result later
                        // splits on that same separator.
                        if (strExotelnumber != null && strExotelnumber.length() > 0 && !strExotelnumber.equalsIgnoreCase("0") &&
                                strExoticExtThreeDigitNumber != null && strExoticExtThreeDigitNumber.length() > 0 && !strExoticExtThreeDigitNumber.equalsIgnoreCase("0")) {

                            phone.setText(strExotelnumber + " - Ext:" + strExoticExtThreeDigitNumber);
                            mPhoneArrayList.add(strExotelnumber);

                        } else {
                            // Otherwise up to three numbers are collected in order: phone, phone2,
                            // mobile. "phone" is added and shown even when empty or "0", while
                            // phone2 and mobile are skipped in those cases.
                            if (venueDetailsJsonObject.has("phone")) {
                                String strPhone1 = venueDetailsJsonObject.optString("phone");
                                phone.setText(strPhone1);
                                mPhoneArrayList.add(strPhone1);

                            }
                            if (venueDetailsJsonObject.has("phone2")) {
                                String strPhone2 = venueDetailsJsonObject.optString("phone2");
                                if (strPhone2 != null && strPhone2.length() > 0 && !strPhone2.equalsIgnoreCase("0")) {
                                    mPhoneArrayList.add(strPhone2);
                                }
                            }
                            if (venueDetailsJsonObject.has("mobile")) {

                                String strPhone3 = venueDetailsJsonObject.optString("mobile");
                                if (strPhone3 != null && strPhone3.length() > 0 && !strPhone3.equalsIgnoreCase("0")) {
                                    mPhoneArrayList.add(strPhone3);
                                }
                            }
                        }

                        // The header name is set from the same "venue_name" already read above.
                        // has() guards each of these optional fields, so missing keys leave the
                        // layout's text.
                        if (venueDetailsJsonObject.has("venue_name")) {
                            restaurant_name.setText(venueDetailsJsonObject.optString("venue_name"));
                        }

                        // The same rating text goes to both the top badge and the bottom rating
                        // bar.
                        if (venueDetailsJsonObject.has("rating")) {
                            rating_txt_top.setText(venueDetailsJsonObject.optString("rating"));
                            rating_txt_bottom.setText(venueDetailsJsonObject.optString("rating"));
                        }


                        // Controls the extension line inside the call dialog. If "exotic_ext" is
                        // absent, the line keeps its previous visibility.
                        if (venueDetailsJsonObject.has("exotic_ext")) {
                            String strExoticExtensionThreeDigit = venueDetailsJsonObject.optString("exotic_ext");
                            if (strExoticExtensionThreeDigit != null && strExoticExtensionThreeDigit.length() > 0 && !strExoticExtensionThreeDigit.equalsIgnoreCase("0")) {
                                txtExtension.setVisibility(View.VISIBLE);
                                txtExtension.setText("Ext - " + strExoticExtensionThreeDigit);
                            } else {
                                txtExtension.setVisibility(View.GONE);
                            }
                        }
                        Utility.showLogMessage(Moreinfo.this, "Numbers String", "Size String" + mPhoneArrayList.size());
                        // A new adapter replaces any earlier one, so the dialog always lists the
                        // numbers from the latest response.
                        mRecylerAdapter = new PhoneNumberAdapter(Moreinfo.this, mPhoneArrayList);
                        phoneNumbersRecyclerView.setAdapter(mRecylerAdapter);

                        if (venueDetailsJsonObject.has("address1")) {
                            address.setText(venueDetailsJsonObject.optString("address1"));
                        }

                        // "image_path" is appended to a fixed image host prefix and loaded into
                        // the header image through the Picasso helper.
                        if (venueDetailsJsonObject.has("image_path")) {
                            Utility.loadImagewithPicassoLibrary(Moreinfo.this, "https://images.example" +
                                    venueDetailsJsonObject.optString("image_path"), mRestaurantImage);
                        }

                        if (locationJsonObject.has("name")) {
                            location.setText(locationJsonObject.optString("name"));
                        }

                        // The band number is turned into a rupee range by getCostofVenue. For
                        // example, averagemealpertwo 2 shows "Rs.500 - 1000".
                        if (venueDetailsJsonObject.has("averagemealpertwo")) {
                            cost.setText(getCostofVenue(venueDetailsJsonObject
                                    .optInt("averagemealpertwo")));
                        }

                        try {

                            // optInt does not throw and returns 0 for a missing count, so a
                            // response without "rating_count" shows "0 Reviews" through this line.
                            total_reviews.setText(
                                    venueDetailsJsonObject.optInt("rating_count") + " Reviews");

                        } catch (final Exception e) {
                            total_reviews.setText("0 Reviews");
                        }

                        // Elements are joined with commas, then the last comma is removed. For
                        // example, ["North Indian","Chinese"] gives "North Indian,Chinese", with
                        // no space. An empty or missing array hides the row.
                        if (cuisineListJsonArray != null && cuisineListJsonArray.length() > 0) {
                            for (int i = 0; i < cuisineListJsonArray.length(); i++) {
                                cuisinesListStringBuffer.append(
                                        cuisineListJsonArray.optString(i))
                                        .append(",");

                            }
                            // This removal is reached only when the array had at least one
                            // element, so there is always a trailing comma to delete.
                            cuisinesListStringBuffer
                                    .deleteCharAt(cuisinesListStringBuffer
                                            .lastIndexOf(","));
                            cuisines_layout.setVisibility(View.VISIBLE);
                            cuisines.setText(cuisinesListStringBuffer.toString());

                        } else {
                            cuisines_layout.setVisibility(View.GONE);
                        }

                        // The "Bar" test runs on the joined string so far, after each element. The
                        // icon left at the end reflects whether any element contains "Bar" as a
                        // substring. bar_available is made visible here but never hidden.
                        if (venueListJsonArray != null && venueListJsonArray.length() > 0) {
                            for (int i = 0; i < venueListJsonArray.length(); i++) {
                                venueListStringBuffer.append(
                                        venueListJsonArray.optString(i))
                                        .append(",");
                                String venueNames = venueListStringBuffer.toString();
                                if (venueNames.contains("Bar")) {
                                    bar_available.setVisibility(View.VISIBLE);
                                    mTvBarImg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bar, 0, 0, 0);
                                } else {
                                    mTvBarImg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bar_not_avl, 0, 0, 0);
                                }
                            }
                            // The joined venue-type string is not shown anywhere; it exists only
                            // for the substring test above.
                            venueListStringBuffer
                                    .deleteCharAt(venueListStringBuffer
                                            .lastIndexOf(","));
                        }

                        // Drinks use the same comma-joining as cuisines. An empty or missing array
                        // hides the drinks row.
                        if (drinkListJsonArray != null && drinkListJsonArray.length() > 0) {

                            for (int i = 0; i < drinkListJsonArray.length(); i++) {
                                drinksListStringBuffer.append(
                                        drinkListJsonArray.optString(i))
                                        .append(",");

                            }

                            drinksListStringBuffer
                                    .deleteCharAt(drinksListStringBuffer
                                            .lastIndexOf(","));
                            drinks_layout.setVisibility(View.VISIBLE);
                            drinks.setText(drinksListStringBuffer.toString());
                        } else {
                            drinks_layout.setVisibility(View.GONE);
                        }

                        // "venueShiftTimings" is read from the top-level object, not from
                        // venueDetail. Each key is logged, and only key "10" is used: its value
                        // becomes the happy-hours text.
                        final JSONObject venue_shift_timings = jsonObject.optJSONObject("venueShiftTimings");
                        if (venue_shift_timings != null && venue_shift_timings.length() > 0 && !venue_shift_timings.equals("null")) {

                            Iterator<String> shiftTimingIterator = venue_shift_timings.keys();
                            while (shiftTimingIterator.hasNext()) {
                                String key = shiftTimingIterator.next();

                                try {
                                    String value = venue_shift_timings.getString(key);
                                    Log.e("Tag key", key);
                                    Log.e("Tag value", value);
                                    // The happy-hours row is made visible only here. When no "10"
                                    // key arrives, it keeps its layout visibility.
                                    if (key.equalsIgnoreCase("10")) {
                                        happy_hours_layout.setVisibility(View.VISIBLE);
                                        happy_hours.setText("" + value);
                                    }


                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Features are joined the same way, and after each element the cumulative
                        // string is tested for three labels. As with "Bar", the final icons show
                        // whether any element contains each label, and the three rows are only
                        // ever made visible.
                        if (featureListJsonArray != null && featureListJsonArray.length() > 0) {
                            for (int i = 0; i < featureListJsonArray.length(); i++) {
                                featuresListStringBuffer.append(
                                        featureListJsonArray.optString(i))
                                        .append(",");
                                String featureNames = featuresListStringBuffer.toString();
                                if (featureNames.contains("Cards Accepted")) {
                                    cards_accepted.setVisibility(View.VISIBLE);
                                    mTvcardsImg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cards, 0, 0, 0);
                                } else {
                                    mTvcardsImg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cards_not_avl, 0, 0, 0);
                                }
                                // The "Takeaway" feature controls the dinein_available row and the
                                // takeaway icon.
                                if (featureNames.contains("Takeaway")) {
                                    dinein_available.setVisibility(View.VISIBLE);
                                    mTvTakeawayImg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_takeaway, 0, 0, 0);

                                } else {
                                    mTvTakeawayImg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_takeaway_not_avl, 0, 0, 0);
                                }
                                if (featureNames.contains("Pure Veg")) {
                                    only_veg.setVisibility(View.VISIBLE);
                                    mTvOnlyVegImg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_only_veg, 0, 0, 0);
                                } else {
                                    mTvOnlyVegImg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_veg_not_avl, 0, 0, 0);
                                }
                            }
                            featuresListStringBuffer
                                    .deleteCharAt(featuresListStringBuffer
                                            .lastIndexOf(","));
                            // Facilities are chosen by substring tests against fourteen fixed
                            // labels and written in this fixed order, not the server's order. For
                            // example, features ["Live Music","Wi-fi","Cards Accepted"] give
                            // "Wi-fi,Live Music", because Cards Accepted is not one of the
                            // fourteen.
                            StringBuilder facilitiesBuilder = new StringBuilder();
                            if (featuresListStringBuffer.toString().contains("Wi-fi")) {
                                facilitiesBuilder.append("Wi-fi").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("Air Conditioned")) {
                                facilitiesBuilder.append("Air Conditioned").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("Kids Friendly")) {
                                facilitiesBuilder.append("Kids Friendly").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("Vallet Parking")) {
                                facilitiesBuilder.append("Vallet Parking").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("Private Dining")) {
                                facilitiesBuilder.append("Private Dining").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("Business Dinning")) {
                                facilitiesBuilder.append("Business Dinning").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("Open Air Dining")) {
                                facilitiesBuilder.append("Open Air Dining").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("Group Friendly")) {
                                facilitiesBuilder.append("Group Friendly").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("Live Music")) {
                                facilitiesBuilder.append("Live Music").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("Karaoke")) {
                                facilitiesBuilder.append("Karaoke").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("Dance Floor")) {
                                facilitiesBuilder.append("Dance Floor").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("DJ")) {
                                facilitiesBuilder.append("DJ").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("Roof Top")) {
                                facilitiesBuilder.append("Roof Top").append(",");
                            }
                            if (featuresListStringBuffer.toString().contains("Liquor Served")) {
                                facilitiesBuilder.append("Liquor Served").append(",");
                            }

                            // With no matching facility, the builder is empty and the row is
                            // hidden. Otherwise its trailing comma is removed before display.
                            if (facilitiesBuilder != null && facilitiesBuilder.toString().length() > 0) {
                                facilitiesBuilder.deleteCharAt(facilitiesBuilder.lastIndexOf(","));
                                facilities_layout.setVisibility(View.VISIBLE);
                                facilities.setText(facilitiesBuilder.toString());
                            } else {
                                facilities_layout.setVisibility(View.GONE);
                            }
                        } else {
                            facilities_layout.setVisibility(View.GONE);
                        }

                        // The description object is "venue_detail" inside venueDetail. If it is
                        // missing, has() is called on null and the parse stops, leaving the info
                        // row hidden as set in onCreate.
                        final JSONObject venueDetailDescriptionObject = venueDetailsJsonObject.optJSONObject("venue_detail");

                        if (venueDetailDescriptionObject.has("overview")) {

                            // The overview arrives as HTML. Html.fromHtml removes the markup, so
                            // the info row shows plain text and is hidden when that text is empty.
                            final String plainText = Html.fromHtml(venueDetailDescriptionObject.getString("overview")).toString();
                            if (plainText != null && plainText.length() > 0) {
                                info.setText(plainText);
                                info_layout.setVisibility(View.VISIBLE);
                            } else {
                                info_layout.setVisibility(View.GONE);
                            }
                        } else {
                            info_layout.setVisibility(View.GONE);
                        }
                        // When the response has no "deal" key, both banners keep their previous
                        // visibility.
                        if (jsonObject.has("deal")) {
                            // The deal is an array of up to two message strings
                            final JSONArray dealMsg = jsonObject.optJSONArray("deal");

                            if (dealMsg != null && dealMsg.length() > 0 && !dealMsg.equals("null")) {
                                // optString on a missing index returns "". A single-element array
                                // therefore shows the first banner and hides the second. A literal
                                // "null" string also hides a banner.
                                final String dealMesg1 = dealMsg.optString(0);
                                final String dealMesg2 = dealMsg.optString(1);
                                if (dealMesg1 != null && dealMesg1.length() > 0 && !dealMesg1.equalsIgnoreCase("null")) {
                                    mDealsMessage.setText(dealMesg1);
                                    mDealsMessage.setVisibility(View.VISIBLE);
                                } else {
                                    mDealsMessage.setVisibility(View.GONE);
                                }
                                if (dealMesg2 != null && dealMesg2.length() > 0 && !dealMesg2.equalsIgnoreCase("null")) {
                                    mDealsMessageBt.setText(dealMesg2);
                                    mDealsMessageBt.setVisibility(View.VISIBLE);
                                } else {
                                    mDealsMessageBt.setVisibility(View.GONE);
                                }
                            } else {
                                mDealsMessage.setVisibility(View.GONE);
                                mDealsMessageBt.setVisibility(View.GONE);
                            }
                        }
                        // The scroll waits one second, so the views just filled have been through
                        // layout and getBottom reflects their final positions. Scrolling at once
                        // could use sizes from before the content changed.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                scr.scrollTo(0, mRlRestDetailsLabel.getBottom());
                            }
                        }, 1000);

                    } catch (final Exception e) {
                        e.printStackTrace();

                    }
                }
            }
            // Runs after the try, so the loader is hidden even when parsing fails or the response
            // is empty.
            Utility.hideEatzCustomLoader(Moreinfo.this);

        }
    }


    /**
     * AsyncTask to Remove From Favourites
     */
    class RemoveFavouritesAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Utility.showEatzCustomLoader(Moreinfo.this);
        }

        @Override
        protected String doInBackground(String... params) {

            String url = "";
            String response = "";
            // Sends the stored "venue_id" with actionType "remove" to the favourites endpoint. The
            // add task sends the same parameters with "add". Both depend on the details response
            // having stored "venue_id".
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", session.getImei());
            builder.appendQueryParameter("userId", session.getStrVal("userid"));
            builder.appendQueryParameter("venueId", session.getStrVal("venue_id"));
            builder.appendQueryParameter("actionType", "remove");
            url = APIConstants.setManageUserFavouritesURL()
                    + builder.build().toString();
            try {

                HttpRequest request = HttpRequest
                        .get(url)
                        .header("X-EATZ-ACCESS-KEY",
                                "YOUR_ACCESS_KEY")
                        .header("APP_TYPE",
                                "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                request.connectTimeout(120000);
                response = request.body();

            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(Moreinfo.this, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            Utility.showLogMessage(Moreinfo.this, "Moreinfo Add To Favourate",
                    "Request url " + url);

            Utility.showLogMessage(Moreinfo.this, "Moreinfo Add To Favourate",
                    "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Only arrResponse.message equal to "success" (in any case) changes the state. Any
            // other message leaves the icon and favouritesCount as they were, without a message. A
            // missing "arrResponse" throws, the catch swallows it, and the loader is still hidden
            // below.
            if (result != null && result.length() != 0) {
                if (result != null && result.length() > 0) {
                    try {
                        JSONObject jsonObject = null;
                        JSONObject jsonObject2 = null;
                        jsonObject = new JSONObject(result);
                        jsonObject2 = jsonObject.optJSONObject("arrResponse");
                        if (jsonObject2.has("message")) {
                            String strVal = jsonObject2.optString("message");
                            if (strVal
                                    .equalsIgnoreCase("success")) {
                                mImgFavourite.setImageResource(R.drawable.favourite_unselect_icon);

                                Utility.showOKOnlyDialog(Moreinfo.this,
                                        "Venue has been removed from your favourites",
                                        "Information");
                                // Resetting to 0 makes the next heart tap add the venue again
                                // instead of asking for confirmation.
                                favouritesCount = 0;

                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Outside the try and the length checks, so the loader closes on every outcome.
            Utility.hideEatzCustomLoader(Moreinfo.this);
        }
    }

    /**
     * Showing dialog for remvoing from the favourites
     */

    public void showRemoveFavouritesDialog() {

        // Asks for confirmation before removing. "No" only dismisses, and "Yes" starts
        // RemoveFavouritesAsyncTask after a network check.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Alert")
                .content("Are you sure you want to remove from favourites?")
                .negativeText("No").
                        onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog
                                                        dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                .positiveText("Yes")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        // Checks the network at the moment "Yes" is pressed, not when the dialog
                        // was opened.
                        if (session.haveNetworkConnection()) {
                            new RemoveFavouritesAsyncTask().execute();
                        } else {
                            Utility.showCustomDialogNetworkCheck(Moreinfo.this, session);
                        }
                    }
                }).contentColor(getResources().getColor(R.color.black)).build();
        dialog.show();

    }

    /**
     * AsyncTask to Add To Favourites
     */
    class AddFavouritesAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(Moreinfo.this);

        }

        @Override
        protected String doInBackground(String... params) {

            String url = "";
            String response = "";
            // Same query as the remove task except actionType "add". userId is sent unchanged from
            // the session; this path is reached only for a logged-in user.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", session.getImei());
            builder.appendQueryParameter("userId", session.getStrVal("userid"));
            builder.appendQueryParameter("venueId",
                    session.getStrVal("venue_id"));
            builder.appendQueryParameter("actionType", "add");
            url = APIConstants.setManageUserFavouritesURL()
                    + builder.build().toString();
            try {

                HttpRequest request = HttpRequest.get(url)
                        .header("X-EATZ-ACCESS-KEY",
                                "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                request.connectTimeout(120000);
                response = request.body();

            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(Moreinfo.this,
                                    Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });
            }
            Utility.showLogMessage(Moreinfo.this, "Moreinfo Add To Favourate",
                    "Request url " + url);

            Utility.showLogMessage(Moreinfo.this, "Moreinfo Add To Favourate",
                    "RESPONSE" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Same success test as the remove task. On "success" the heart is filled and
            // favouritesCount becomes 1, so the next tap goes to the remove confirmation.
            if (result != null && result.length() != 0) {
                if (result != null && result.length() > 0) {
                    try {
                        JSONObject jsonObject = null;
                        JSONObject jsonObject2 = null;
                        jsonObject = new JSONObject(result);
                        jsonObject2 = jsonObject.optJSONObject("arrResponse");
                        if (jsonObject2.has("message")) {
                            String strVal = jsonObject2.optString("message");
                            if (strVal
                                    .equalsIgnoreCase("success")) {
                                mImgFavourite
                                        .setImageResource(R.drawable.favourite_select_icon);
                                Utility.showOKOnlyDialog(Moreinfo.this, "Venue is added to your favourites", "Information");
                                favouritesCount = 1;
                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Utility.hideEatzCustomLoader(Moreinfo.this);
        }
    }


    /**
     * Sends a table-booking query to the place_table_booking endpoint and reacts to its "error"
     * field. Its execute argument is the full query string.
     */
    private class orderService extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Delegates to postData, which returns the default failure JSON when the request
            // throws.
            return postData(params[0]);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String response) {
            // handle response here....
            Log.d("webService", "HTTP Request Result: " + response);
            try {
                // The default {"result":"failed"} has no "error" key, so getString throws a
                // JSONException, the catch prints it, and nothing is shown.
                JSONObject result = new JSONObject(response);
                String res = result.getString("error");
                if (!res.isEmpty() && result.has("error")) {
                    // An "error" of 1 shows the first entry of the "message" array in an alert.
                    // Any other integer takes the success branch, which builds the confirmation
                    // dialog.
                    if (result.getInt("error") == 1) {
                        JSONArray mess = result.getJSONArray("message");
                        if (mess.length() > 0) {
                            Utility.showOKOnlyDialog(Moreinfo.this, mess.getString(0).toString(), "Alert");
                        }
                    } else {
                        new MaterialDialog.Builder(Moreinfo.this)
                                .title("Congratulations!!")
                                .content(
                                        "Your Table booked successfully!")
                                .positiveText("OK")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog,
                                                        DialogAction which) {
                                        dialog.dismiss();
                                        final Intent intent = new Intent(
                                                Moreinfo.this, HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).contentColor(getResources().getColor(R.color.black)).build();

                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Builds the URL the same way as the reviews request, from the build-type index into
         * R.array.url_authentication, but with the booking endpoint and no timeout set.
         */
        public String postData(String data) {
            String response = "{\"result\":\"failed\"}";
            try {
                String[] url = getResources().getStringArray(
                        R.array.url_authentication);
                final String url_data = getString(R.string.place_table_booking) + "?";
                data = url_data + data;
                Utility.printLog("Data URL", data);
                HttpRequest request = HttpRequest
                        .get(url[getResources().getInteger(R.integer.config_build_type)]
                                + data)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // body() performs the GET on the background thread that calls doInBackground.
                response = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return response;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only permissions[0] is checked, and it is checked against the live permission state, not
        // against grantResults. When it is not held, the toast below is shown whatever the request
        // code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (ActivityCompat.checkSelfPermission(this, permissions[0]) ==
                PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // On a location grant, initilizeMap draws the marker if the coordinates have
                // already arrived.
                case LOCATION_PERMISSION_GROUP:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        Utility.printLog("Location Permission",
                                "onRequestPermissionsResult:Location permission granted");
                        initilizeMap();
                    } else {
                        Utility.printLog("Location Permission",
                                "onRequestPermissionsResult:Location permission rejected");
                    }
                    break;

                // Code 111 dials the number currently shown on the phone label.
                case 111:
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // The split keeps the text before " - Ext:", so the extension is not dialled.
                    // For example, "12345 - Ext:678" becomes "tel:12345", and a label without the
                    // separator is used whole.
                    callIntent.setData(Uri.parse("tel:" + phone.getText().toString().split(" - Ext:")[0]));
                    // ACTION_CALL needs CALL_PHONE, so the call starts only when that permission
                    // is held at this moment.
                    if (ActivityCompat.checkSelfPermission(Moreinfo.this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                        Utility.printLog("calling", "Calling");
                    }
                    break;

            }

        } else {
            Toast.makeText(Moreinfo.this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The call dialog is dismissed when the activity pauses, so its window is not left
        // attached while the activity is in the background. This relies on setUi having built it
        // in onCreate.
        restaurantCallDialog.dismiss();
    }

    // Function to check and request permission
    @TargetApi(Build.VERSION_CODES.M)
    public void setLocationPermission() {
        // Requests coarse location when checkLocationPermissionRuntime returns false. The answer
        // comes back through onRequestPermissionsResult under LOCATION_PERMISSION_GROUP.
        if (!checkLocationPermissionRuntime()) {
            Utility.printLog("Location Permission",
                    "setLocationPermission:Location permission is going to set");
            // requestPermissions on Activity exists only from API 23, which is what the TargetApi
            // annotation marks.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_GROUP);
        }
    }

    // Function to check location permission
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkLocationPermissionRuntime() {
        if ((checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            Utility.printLog(
                    "Location Permission",
                    "checkLocationPermissionRuntime:Location permission not set yet");
            return false;
        } else {
            return false;
        }
    }

    // Function to show the custom dialogue to take user to go to settings
    public void alertDialogueForPermissions() {
        // "ok" has an empty handler, so it only closes the dialog. "go to settings" opens this
        // app's system settings page through showInfoScreenOfNeyya.
        AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                .setTitle("Location Permission")
                .setMessage(
                        "User have to enable the permissions for location to go ahead ")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("go to settings",
                        new DialogInterface.OnClickListener() {
                            // The negative button is the one that leaves the app for the settings
                            // screen.
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                showInfoScreenOfNeyya();
                            }
                        })
                .create();
        mAlertDialog.show();
    }

    // Function to take user to go to App Info Screen
    public void showInfoScreenOfNeyya() {

        // Opens the system's application-details screen for this package, where the user can grant
        // permissions by hand.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's package name selects this app's page in Settings.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Started with request code 101. Whatever the user changes there, the permission state is
        // read again through checkSelfPermission the next time it is needed.
        startActivityForResult(intent, 101);
    }
}

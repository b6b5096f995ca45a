/*
 * Shows the tracking screen for one order. onCreate reads the order id from the launching intent,
 * builds a query string with device identifiers and runs TrackOrderSuccessService, which fetches
 * JSON off the main thread. onPostExecute copies venue, customer and delivery person data into
 * fields, fills the text views and status rows, and then calls initilizeMap, which turns the
 * stored coordinate strings into three map markers. The fields carry data from the parser to the
 * map, so the map must be built after parsing. viewTrackingDetails switches between the map and
 * the details panel, and a touch overlay lets the embedded map pan inside the scroll view.
 */
package com.pelralin.eatz.android;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.SessionManager;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the click, map-click and touch listener interfaces so it can pass itself
 * as a listener; onClick dispatches by view id.
 */
public class TrackOrderSuccess extends AppCompatActivity implements View.OnClickListener, GoogleMap.OnMapClickListener, View.OnTouchListener {

    /**
     * Null until initilizeMap gets the map from the fragment; once it is set, initilizeMap skips
     * marker creation, so markers are added at most once per activity instance.
     */
    private GoogleMap mGoogleMap;
    private SessionManager mSession;
    private View toolbar_view;
    /**
     * Order id from the ORDER_ID intent extra, or 0 when the extra is absent.
     */
    private int mOrderId;
    private TextView mRestName, mCustomerName, mDeliveryBoyName, mDeliveryBoyMobile;
    private TextView mCustomerAddress;
    private TextView mCustomerCity;
    private TextView mArrivalTime, mFromAddress, mDeliveringTo, mDistance;
    private ImageView mDetailsArrow;
    private LinearLayoutManager llm;
    private RelativeLayout mViewDetailslayout;
    private TextView mViewDetailsBtn;
    private LinearLayout mViewDetails, mLl_track_order, mViewTotalDetailsData, mViewDetailsData, mDistancelayout, mMapParentlayout;
    private ImageView mImgEatzLogo;
    private LinearLayout mParentLayout;
    /**
     * True while the map is showing and the details panel is collapsed; each call to
     * viewTrackingDetails flips it.
     */
    private boolean showDetails = true;
    private ScrollView mScrollView;
    private MapFragment mMapFragment;
    private LinearLayout ll_order_placed, ll_order_verified, ll_started_for_del, ll_del_boy_details, ll_delivered;
    private TextView txt_order_placed;
    private TextView txt_order_placed_time;
    private TextView txt_order_verified;
    private TextView txt_order_verified_time;
    private TextView txt_started_for_delivery;
    private TextView txt_started_for_delivery_time;
    private TextView txt_delivered;
    private TextView txt_delivered_time;
    private TextView txt_order_placed_img, txt_ready_for_pickup_img, txt_out_for_delivery_img;
    /**
     * Overlay above the map that decides whether the scroll view may take touch gestures.
     */
    private ImageView transparentImageView;
    /**
     * Coordinates stay as the server's strings and are parsed only in initilizeMap; if a section
     * is missing, the empty-string defaults fail to parse there and the marker goes to 0,0.
     */
    private String venue_name = "", venue_lat = "", venue_lgt = "";
    /**
     * cust_address is built in onPostExecute as flat, a comma and space, then landmark.
     */
    private String cust_name = "", cust_address;
    private String cust_lat = "";
    private String cust_lgt = "";
    /**
     * Null unless the response has orderDistance; a null value or the text null hides the distance
     * row.
     */
    private String orderDistance;
    private String delivery_boy_name = "";
    private String delivery_boy_mobile;
    private String delivery_boy_lat = "";
    private String delivery_boy_lgt = "";
    private String cust_city = "";
    /**
     * Request code passed with the coarse-location permission request in initilizeMap.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_STATE = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order_success);

        // initUI must run after setContentView because it looks up every view by id in the
        // inflated layout.
        initUI();

        // The session supplies the network check and the IMEI that goes into the request.
        mSession = new SessionManager(TrackOrderSuccess.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is hidden and replaced by an inflated custom title view; clicking it
        // closes the screen through onClick.
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        toolbar_view = View.inflate(this, R.layout.action_title_checkout, null);
        toolbar.addView(toolbar_view);
        TextView customTitle = (TextView) toolbar_view.findViewById(R.id.actionbarTitle);
        customTitle.setTextColor(this.getResources().getColor(R.color.black));
        customTitle.setText("Track Order");

        Typeface head = Typeface.createFromAsset(getAssets(), "fonts/PATRICKHAND_REGULAR.TTF");
        customTitle.setTypeface(head);
        customTitle.setOnClickListener(TrackOrderSuccess.this);


        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 0 when the intent lacks ORDER_ID.
            mOrderId = intent.getIntExtra("ORDER_ID", 0);
        }

        // With no network, only a dialog is shown and no request is made, so the content views
        // stay as initUI left them.
        if (mSession.haveNetworkConnection()) {
            String params = "";
            // Example: for order 42 the string is orderId=42&deviceId= followed by Build.ID,
            // Build.SERIAL and the session IMEI joined by commas; postData appends it unencoded
            // after the question mark.
            params += "orderId=" + mOrderId + "&deviceId=" + Build.ID + "," + Build.SERIAL + "," + mSession.getImei();
            // Runs asynchronously: the loader appears in onPreExecute, and the views are filled in
            // onPostExecute on the main thread.
            new TrackOrderSuccessService().execute(new String[]{params});
        } else {
            Utility.showCustomDialogNetworkCheck(TrackOrderSuccess.this, mSession);
        }
        Utility.getGoogleAnalyticsTracker(TrackOrderSuccess.this);

    }

    /**
     * Caches view references and wires listeners. mFromAddress and mRestName both point at
     * from_address, so the venue name later written to mRestName lands in the view whose text is
     * set to white here.
     */
    private void initUI() {

        mFromAddress = (TextView) findViewById(R.id.from_address);
        mFromAddress.setTextColor(this.getResources().getColor(R.color.white));
        mDeliveringTo = (TextView) findViewById(R.id.del);
        mDistance = (TextView) findViewById(R.id.distance);
        mDetailsArrow = (ImageView) findViewById(R.id.deatils_arrow);
        mArrivalTime = (TextView) findViewById(R.id.txt_vat_val);
        mViewDetailsData = (LinearLayout) findViewById(R.id.view_details_data);
        mViewTotalDetailsData = (LinearLayout) findViewById(R.id.view_total_details);
        mDistancelayout = (LinearLayout) findViewById(R.id.distance_layout);
        mParentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        mMapParentlayout = (LinearLayout) findViewById(R.id.relativeLayout1);
        mViewDetailsBtn = (TextView) findViewById(R.id.btn_view_details);
        mViewDetailsBtn.setOnClickListener(TrackOrderSuccess.this);
        mViewDetailslayout = (RelativeLayout) findViewById(R.id.footer);
        mViewDetailslayout.setOnClickListener(TrackOrderSuccess.this);
        mRestName = (TextView) findViewById(R.id.from_address);
        mCustomerName = (TextView) findViewById(R.id.delevering_to);
        mDeliveryBoyName = (TextView) findViewById(R.id.boy_name);
        mDeliveryBoyMobile = (TextView) findViewById(R.id.boy_mobile);
        mCustomerAddress = (TextView) findViewById(R.id.delivered_address);
        mCustomerCity = (TextView) findViewById(R.id.delivered_city);


        ll_order_placed = (LinearLayout) findViewById(R.id.ll3);
        ll_order_verified = (LinearLayout) findViewById(R.id.ll4);
        ll_started_for_del = (LinearLayout) findViewById(R.id.ll5);
        ll_del_boy_details = (LinearLayout) findViewById(R.id.ll6);
        ll_delivered = (LinearLayout) findViewById(R.id.ll7);

        txt_order_placed = (TextView) findViewById(R.id.order_confimed);
        txt_order_placed_time = (TextView) findViewById(R.id.time_order_confimed);
        txt_order_verified = (TextView) findViewById(R.id.readyfor_pickup);
        txt_order_verified_time = (TextView) findViewById(R.id.time_readyfor_pickup);
        txt_started_for_delivery = (TextView) findViewById(R.id.out_for_delivery);
        txt_started_for_delivery_time = (TextView) findViewById(R.id.time_out_for_delivery);
        txt_delivered = (TextView) findViewById(R.id.delivered);
        txt_delivered_time = (TextView) findViewById(R.id.time_delivered);
        txt_order_placed_img = (TextView) findViewById(R.id.order_confimed_img);
        txt_ready_for_pickup_img = (TextView) findViewById(R.id.readyfor_pickup_img);
        txt_out_for_delivery_img = (TextView) findViewById(R.id.out_for_delivery_img);

        mImgEatzLogo = (ImageView) findViewById(R.id.parent_layout_no_image);

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        transparentImageView = (ImageView) findViewById(R.id.imageView123);
        // While the map is pressed or dragged, this listener asks the parent scroll view not to
        // intercept, so drags pan the map instead of scrolling the page.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    // Returning false on the down event leaves it unconsumed, so it reaches the
                    // map underneath.
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    // On release, interception is allowed again so the page can scroll; returning
                    // true consumes the up event.
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    // Moves keep interception disabled and pass through unconsumed to the map.
                    case MotionEvent.ACTION_MOVE:
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    // Other actions are consumed without changing the interception flag.
                    default:
                        return true;
                }
            }
        });

        mScrollView.setSmoothScrollingEnabled(true);


    }

    @Override
    public void onClick(View view) {
        // The footer and the view-details button share one toggle; the title click finishes the
        // activity.
        switch (view.getId()) {

            case R.id.actionbarTitle:
                Log.w("MainActivity", "ActionBar's title clicked.");
                finish();
                break;
            case R.id.footer:
                viewTrackingDetails();
                break;

            case R.id.btn_view_details:
                viewTrackingDetails();
                break;

        }

    }

    /**
     * Switches between map and details. When the details are collapsed, it scrolls to the footer's
     * top, flips the arrow up and hides the map after 200 ms, so the scroll starts while the map
     * is still in the layout. When expanded, it shows the map, scrolls back to the toolbar view's
     * top and flips the arrow down.
     */
    private void viewTrackingDetails() {
        if (showDetails) {
            showDetails = false;
            mScrollView.smoothScrollTo(0, (int) mViewDetailslayout.getTop());
            mDetailsArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.up_arow));
            // Created on the UI thread, this Handler runs the delayed hide on the main looper,
            // where view changes are allowed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    mMapParentlayout.setVisibility(View.GONE);


                }

            }, 200);
        } else {

            showDetails = true;
            mMapParentlayout.setVisibility(View.VISIBLE);
            mScrollView.smoothScrollTo(0, (int) toolbar_view.getTop());
            mDetailsArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.down_arrow_track));
        }
    }

    /**
     * Empty: a map click does nothing here.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Activity-level touch handler: it blocks scroll-view interception for any event and returns
     * false so the touched view still handles the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        mScrollView.requestDisallowInterceptTouchEvent(true);

        return false;
    }


    /**
     * Returns the raw response body from doInBackground on a worker thread; onPostExecute parses
     * it and updates views on the UI thread.
     */
    private class TrackOrderSuccessService extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... data) {
            // Only the first argument is used; onCreate passes exactly one query string.
            return postData(data[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader shown here is hidden first thing in onPostExecute, whatever the outcome.
            Utility.showEatzCustomLoader(TrackOrderSuccess.this);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.hideEatzCustomLoader(TrackOrderSuccess.this);
            // The placeholder is swapped for the content layout before parsing, so the layout
            // appears even when parsing fails.
            mImgEatzLogo.setVisibility(View.GONE);
            mParentLayout.setVisibility(View.VISIBLE);
            Log.d("webService", "HTTP Request Result: " + result);
            try {
                // If postData failed, the result is {"result":"failed"}, which has no response
                // key; getJSONObject then throws, the catch below logs it, and no fields or views
                // are filled.
                JSONObject resultJSONObject = new JSONObject(result);
                JSONObject jsonObj_response = resultJSONObject.getJSONObject("response");

                // A response object with no entries leads to the connection-timeout dialog in the
                // else branch.
                if (jsonObj_response != null && jsonObj_response.length() > 0) {
                    // Starts as an empty object so the has checks below simply fail when data is
                    // missing.
                    JSONObject jsonObject_data = new JSONObject();
                    JSONObject jsonObject_statuses = null;
                    JSONObject jsonObject_audits = null;
                    if (jsonObj_response.has("data")) {
                        jsonObject_data = jsonObj_response.getJSONObject("data");
                    }
                    // getString throws JSONException on any missing key inside a present section,
                    // which skips all later parsing and the map setup.
                    if (jsonObject_data.has("venue")) {
                        JSONObject jsonObject_venue = jsonObject_data.getJSONObject("venue");
                        venue_name = jsonObject_venue.getString("name");
                        venue_lat = jsonObject_venue.getString("latitude");
                        venue_lgt = jsonObject_venue.getString("longitude");
                    }

                    if (jsonObject_data.has("customer")) {
                        JSONObject jsonObject_customer = jsonObject_data.getJSONObject("customer");
                        cust_name = jsonObject_customer.getString("name");
                        cust_lat = jsonObject_customer.getString("latitude");
                        cust_lgt = jsonObject_customer.getString("longitude");
                        // A JSON null reads back as the text null, so such values are replaced by
                        // empty strings. Example: flat 12B with landmark null gives the address
                        // "12B, ".
                        String flatval = "", landmarkVal="";
                        String flat = jsonObject_customer.getString("flat");
                        String landmark = jsonObject_customer.getString("landmark");
                        if(flat!=null && !flat.equalsIgnoreCase("null"))
                            flatval = flat;

                        if(landmark!=null && !landmark.equalsIgnoreCase("null"))
                            landmarkVal = landmark;

                        cust_address = flatval + ", " + landmarkVal;
                        // The address key fills the city field; when it is the text null,
                        // cust_city keeps its previous value, which starts empty.
                        if (jsonObject_customer.getString("address") != null && !jsonObject_customer.getString("address").equalsIgnoreCase("null"))
                            cust_city = jsonObject_customer.getString("address");
                    }

                    if (jsonObject_data.has("deliveryBoy")) {
                        JSONObject jsonObject_delivery_boy = jsonObject_data.getJSONObject("deliveryBoy");
                        delivery_boy_name = jsonObject_delivery_boy.getString("name");
                        delivery_boy_mobile = jsonObject_delivery_boy.getString("phone");
                        delivery_boy_lat = jsonObject_delivery_boy.getString("latitude");
                        delivery_boy_lgt = jsonObject_delivery_boy.getString("longitude");
                        // The delivery person row appears only when the response includes a
                        // deliveryBoy section.
                        ll_del_boy_details.setVisibility(View.VISIBLE);

                    }

                    if (jsonObject_data.has("orderDistance")) {
                        try {
                            // optString does not throw on a missing key; a JSON null comes back as
                            // the text null, which hides the distance row further down.
                            orderDistance = jsonObject_data.optString("orderDistance");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // Each audit entry is an object whose key 0 holds that stage's timestamp;
                    // getJSONObject throws if statuses lacks audits, which ends the parse.
                    if (jsonObject_data.has("statuses")) {
                        jsonObject_statuses = jsonObject_data.getJSONObject("statuses");
                        jsonObject_audits = jsonObject_statuses.getJSONObject("audits");

                        if (jsonObject_audits.has("Order Placed")) {
                            JSONObject jsonObject_orderPlaced = jsonObject_audits.getJSONObject("Order Placed");
                            jsonObject_orderPlaced.getString("0");
                        }
                        // The Verified timestamp fills both the verified stage and the Order
                        // Confirmed row, each with the red circle drawable and formatted time.
                        if (jsonObject_audits.has("Verified")) {
                            JSONObject jsonObject_verified = jsonObject_audits.getJSONObject("Verified");
                            String verifiedTime = jsonObject_verified.getString("0");

                            ll_order_verified.setVisibility(View.GONE);
                            txt_order_verified.setText("Verified");
                            txt_order_verified_time.setVisibility(View.VISIBLE);
                            txt_ready_for_pickup_img.setBackgroundResource(R.drawable.shape_circle_red_order_confirmed);
                            txt_order_verified_time.setText(Utility.getTimeForActivityFormat(verifiedTime));

                            ll_order_placed.setVisibility(View.VISIBLE);
                            txt_order_placed.setText("Order Confirmed");
                            txt_order_placed_img.setBackgroundResource(R.drawable.shape_circle_red_order_confirmed);
                            txt_order_placed_time.setVisibility(View.VISIBLE);
                            txt_order_placed_time.setText(Utility.getTimeForActivityFormat(verifiedTime));

                        }
                        // Picked Up maps to the Out for Delivery row.
                        if (jsonObject_audits.has("Picked Up")) {
                            JSONObject jsonObject_startedForDel = jsonObject_audits.getJSONObject("Picked Up");
                            String startedForDelTime = jsonObject_startedForDel.getString("0");
                            ll_started_for_del.setVisibility(View.VISIBLE);
                            txt_started_for_delivery.setText("Out for Delivery");
                            txt_started_for_delivery_time.setVisibility(View.VISIBLE);
                            txt_out_for_delivery_img.setBackgroundResource(R.drawable.shape_circle_red_order_confirmed);
                            txt_started_for_delivery_time.setText(Utility.getTimeForActivityFormat(startedForDelTime));
                        }
                        // Delivered fills the last row; unlike the earlier stages, no circle image
                        // is recolored.
                        if (jsonObject_audits.has("Delivered")) {
                            JSONObject jsonObject_delivereed = jsonObject_audits.getJSONObject("Delivered");
                            String deliveredTime = jsonObject_delivereed.getString("0");
                            ll_delivered.setVisibility(View.VISIBLE);
                            txt_delivered.setText("Delivered");
                            txt_delivered_time.setVisibility(View.VISIBLE);
                            txt_delivered_time.setText(Utility.getTimeForActivityFormat(deliveredTime));
                        }

                    }
                    // Name views are overwritten only with non-empty values and otherwise keep the
                    // layout's text.
                    if (venue_name != null && venue_name.length() > 0) {
                        mRestName.setText(venue_name);
                    }
                    if (cust_name != null && cust_name.length() > 0) {
                        mCustomerName.setText(cust_name);
                    }
                    if (orderDistance != null && !orderDistance.equalsIgnoreCase("null")) {
                        mDistance.setText(orderDistance);
                    } else{
                        mDistancelayout.setVisibility(View.GONE);
                    }
                    // These are set without checks, so a missing section leaves the empty-string
                    // defaults, or null for the mobile number and address.
                    mDeliveryBoyName.setText(delivery_boy_name);
                    mDeliveryBoyMobile.setText(delivery_boy_mobile);
                    mCustomerAddress.setText(cust_address);
                    mCustomerCity.setText(cust_city);
                    // The map is built last, after every coordinate field has been assigned.
                    initilizeMap();
                } else {
                    Utility.showOKOnlyDialog(TrackOrderSuccess.this, Constants.ConnectionTimeOut, "Alert");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // GET request for the order tracking data
        public String postData(String data) {
            // Body returned when the request throws; onPostExecute finds no response key in it.
            String splashResult = "{\"result\":\"failed\"}";
            HttpRequest request = null;
            try {
                // url_authentication holds base URLs indexed by the config_build_type integer; the
                // full URL is base plus the track_order_success path plus a question mark plus the
                // query string from onCreate.
                String[] url = getResources().getStringArray(R.array.url_authentication);
                String url_data = getString(R.string.track_order_success) + "?";
                url_data += data;
                Utility.printLog("Data URL", url[getResources().getInteger(R.integer.config_build_type)] + url_data);
                request = HttpRequest
                        .get(url[getResources().getInteger(R.integer.config_build_type)] + url_data)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // 120000 ms is a two-minute connect timeout; body() then performs the request and
                // reads the response as a string.
                request.connectTimeout(120000);
                splashResult = request.body();

            } catch (final Exception e) {
                e.printStackTrace();
                // Dialogs need the UI thread, so the timeout message is posted there from the
                // worker thread; other failures are only logged.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(TrackOrderSuccess.this, Constants.ConnectionTimeOut, "Information");
                        }
                    }
                });

            }

            return splashResult;
        }
    }

    /**
     * Logs each key-value pair of every map in the list, in each map's iteration order.
     */
    private void initialiseAuditStatuses(ArrayList<HashMap<String, String>> hashMaps_audits) {
        for (HashMap<String, String> hashMap : hashMaps_audits) {
            String key, val;
            for (Map.Entry<String, String> stringEntry : hashMap.entrySet()) {
                key = stringEntry.getKey();
                val = stringEntry.getValue();
                Utility.printLog("key-val", key + "-" + val);
            }
        }
    }

    /**
     * Runs its setup once. It takes the map from the R.id.map fragment, requests coarse location
     * if needed, adds venue, customer and delivery markers, and centers on the venue. Any
     * exception in the block is caught below and can leave only some markers added.
     */
    private void initilizeMap() {
        try {
            if (mGoogleMap == null) {
                mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
                // The request is made only when the permission is missing and no rationale is due;
                // when a rationale is due, nothing is requested.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_STATE);
                }
                MarkerOptions marker = null;
                LatLng vLatLng = null;
                // Example: venue_lat "12.97" parses to 12.97, but an empty or non-numeric string
                // throws, and then both venue coordinates reset to 0.00 even if only the longitude
                // failed.
                double venue_lat_double = 0.00, venue_lgt_double = 0.00;
                try {
                    venue_lat_double = Double.parseDouble(venue_lat);
                    venue_lgt_double = Double.parseDouble(venue_lgt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    venue_lat_double = 0.00;
                    venue_lgt_double = 0.00;
                }
                vLatLng = new LatLng(venue_lat_double, venue_lgt_double);
                marker = new MarkerOptions().position(vLatLng).title(venue_name);
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.restaurant_track_order));
                mGoogleMap.addMarker(marker);

                double cust_lat_double = 0.00, cust_lgt_double = 0.00;
                try {
                    cust_lat_double = Double.parseDouble(cust_lat);
                    cust_lgt_double = Double.parseDouble(cust_lgt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    cust_lat_double = 0.00;
                    cust_lgt_double = 0.00;
                }
                LatLng cLatLng = new LatLng(cust_lat_double, cust_lgt_double);
                marker = new MarkerOptions().position(cLatLng).title(cust_name);
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.customer_address_icon));
                mGoogleMap.addMarker(marker);

                double delivery_boy_lat_double = 0.00, delivery_boy_lgt_double = 0.00;
                try {
                    delivery_boy_lat_double = Double.parseDouble(delivery_boy_lat);
                    delivery_boy_lgt_double = Double.parseDouble(delivery_boy_lgt);
                    Utility.printLog("delivery_boy_lat", delivery_boy_lat_double + "");
                    Utility.printLog("delivery_boy_lgt", delivery_boy_lgt_double + "");

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    delivery_boy_lat_double = 0.00;
                    delivery_boy_lgt_double = 0.00;
                }
                LatLng dLatLng = new LatLng(delivery_boy_lat_double, delivery_boy_lgt_double);
                // The delivery marker's title is the delivery person's name and its snippet is the
                // mobile number; the info-window listener below matches on that title.
                marker = new MarkerOptions().position(dLatLng).title(delivery_boy_name).snippet(delivery_boy_mobile);
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.delivery_boy_track_order));
                mGoogleMap.addMarker(marker);
                // Jumps to zoom 13 on the venue, then animates in to zoom 14.
                mGoogleMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(vLatLng, 13));
                mGoogleMap.setBuildingsEnabled(true);
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vLatLng, 14f));
                mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
                if (mGoogleMap != null) {

                } else {
                    Toast.makeText(getApplicationContext(),
                            "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no map there is nothing to attach the listener to.
        if (mGoogleMap == null) {
            return;
        }
        // Tapping an info window calls Utility.makeACall only when the marker title equals the
        // delivery person's name; other markers do nothing.
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.getTitle().equals(delivery_boy_name)) {
                    Utility.makeACall(TrackOrderSuccess.this, delivery_boy_mobile);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the map fragment so it is not restored with the activity;
        // commitAllowingStateLoss avoids the exception a plain commit throws once state has been
        // saved.
        super.onDestroy();

        FragmentManager fragManager = getFragmentManager();
        Fragment fragment = fragManager.findFragmentById(R.id.map);
        if (fragment != null) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }

    }
}

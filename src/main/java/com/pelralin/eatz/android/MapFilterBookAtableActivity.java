/*
 * Shows venues on a map, with a marker for each venue in the session's "mapVenueItemsList" JSON
 * array and one more at the user's saved address, under a custom header with location, login and
 * cart controls. onCreate builds the header and parses the venue list, then calls setUpMap to get
 * the map and build the single shared info-window view with its listeners, and only after that
 * calls plotMarkers. plotMarkers adds the markers, records each venue marker's JSON in
 * mMarkersHashMap and installs the adapter that fills the info window. Tapping the info window's
 * order button copies that venue's details into the session and opens BookaTable.
 */
package com.pelralin.eatz.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.SessionManager;
import com.custom.views.CustomLayout;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.slidemenu.SlidemenuActivity;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFilterBookAtableActivity extends AppCompatActivity implements
        GoogleMap.OnMapClickListener {
    private ImageView login;
    private TextView restName, restAddress;
    private OnInfoWindowElemTouchListener infoButtonListener;
    private ViewGroup infoWindow;
    private LinearLayout map_border, map_layout;
    /**
     * Updated by the camera-change listener to the camera target after every camera move.
     */
    private LatLng center;
    private SharedPreferences sharedPreferences;
    private GoogleMap mMap;
    private SessionManager session;
    private View toolbar_view;
    private GoogleMap googleMap;
    private TextView cart_count;
    private ImageView imgBackToHome;
    private Button tv_order_food_img;
    private Button tv_booktable_img;
    // To get values from Venue List JsonObject.
    private JSONObject mJsonObject_venueList;
    private int locationCount = 0;
    // HashMap of plotted markers to their venue data.
    private HashMap<Marker, JSONObject> mMarkersHashMap;
    /**
     * Stays null if the stored string is not a valid JSON array; plotMarkers then ends in its
     * outer catch without adding any marker or info-window adapter.
     */
    private JSONArray mVenuesArrayList;
    /**
     * Request code passed to requestPermissions when coarse location has not been granted yet.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_STATE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_filter);

        session = new SessionManager(this);
        // add common header
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        // create a view using inflater and add it to the tool_bar layout
        LayoutInflater inflater = LayoutInflater.from(this);
        toolbar_view = inflater.inflate(R.layout.common_header_new, null);
        // add the custom toolbar to the toolbar_layout present inside toolbar
        toolbar.addView(toolbar_view);
        // common header variables
        TextView location = (TextView) toolbar_view.findViewById(R.id.txtloc);
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/PATRICKHAND_REGULAR.TTF");
        location.setTypeface(tf);
        cart_count = (TextView) toolbar_view.findViewById(R.id.count);
        // Must run after cart_count is looked up, because it writes the item count into that view.
        fillCartCount();
        imgBackToHome = (ImageView) toolbar_view
                .findViewById(R.id.back_to_home);
        login = (ImageView) toolbar_view.findViewById(R.id.login);
        ImageView search_icon = (ImageView) toolbar_view
                .findViewById(R.id.search_icon);
        search_icon.setVisibility(View.GONE);
        // Created before plotMarkers runs, because plotMarkers puts every venue marker into it.
        mMarkersHashMap = new HashMap<>();
        try {
            mVenuesArrayList = new JSONArray(
                    session.getStrVal("mapVenueItemsList"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String location_txt = session.getStrVal("locations");
        // To cut the location text upto 20 length
        if (location_txt.length() > 20) {
            location_txt = location_txt.substring(0, 20);
        }
        location.setText(location_txt);
        // set click listeners and event listeners
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MapFilterBookAtableActivity.this,
                        LocationSearch.class);
                startActivity(i);
            }
        });

        imgBackToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {// if user is login,log user profile
                    Intent intent_user_details = new Intent(
                            MapFilterBookAtableActivity.this,
                            SlidemenuActivity.class);
                    startActivity(intent_user_details);

                } else {
                    // Sets the "orderfood" flag in the session before opening the login screen.
                    session.storeVal("orderfood", "yes");
                    Intent i = new Intent(MapFilterBookAtableActivity.this,
                            UserLogin.class);
                    startActivity(i);
                }

            }
        });
        RelativeLayout cart_layout = (RelativeLayout) toolbar_view
                .findViewById(R.id.mycart);
        cart_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The cart opens only when the session holds "cart_items"; otherwise an
                        // OK-only alert says the cart is empty.
                        if (session.hasVal("cart_items")) {
                            Intent intent = new Intent(
                                    MapFilterBookAtableActivity.this,
                                    Cart.class);
                            startActivity(intent);

                        } else {
                            Utility.showOKOnlyDialog(
                                    MapFilterBookAtableActivity.this,
                                    "Your cart is empty !", "Alert");
                        }
                    }
                });

        // setUpMap must come first, because plotMarkers uses mMap, infoWindow, restName and
        // restAddress, which setUpMap assigns.
        setUpMap();
        plotMarkers();
        Utility.getGoogleAnalyticsTracker(this);
    }

    /****** to check whether google play services available ********/
    private void setUpMap() {
        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getBaseContext());
        // Everything below needs Play services; any other status shows the library's error dialog
        // instead.
        if (status == ConnectionResult.SUCCESS) {
            // Listeners and the info-window view are built only the first time, while mMap is
            // still null.
            if (this.mMap == null) {
                final MapFragment mapFragment = (MapFragment) getFragmentManager()
                        .findFragmentById(R.id.map);
                mMap = mapFragment.getMap();
                mMap.setOnMapClickListener(this);
                // Only venue markers show an info window
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        try {
                            mJsonObject_venueList = mMarkersHashMap.get(marker);
                            // The user-address marker is never put into mMarkersHashMap, so get
                            // returns null for it and its window stays hidden; only venue entries
                            // with a "venue_name" open one.
                            if (mJsonObject_venueList != null
                                    && mJsonObject_venueList
                                            .has("venue_name")) {
                                marker.showInfoWindow();
                                infoWindow.bringToFront();
                            } else {
                                marker.hideInfoWindow();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning true consumes the tap, so the map's default marker-click
                        // behaviour does not run; the window was shown or hidden above.
                        return true;
                    }
                });
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        marker.showInfoWindow();
                    }
                });

                // A single view is inflated once and reused for every marker; getInfoContents
                // rewrites its name and address text each time.
                this.infoWindow = (ViewGroup) getLayoutInflater().inflate(
                        R.layout.custom_map_book_a_table, null);
                infoWindow.bringToFront();
                map_layout = (LinearLayout) infoWindow
                        .findViewById(R.id.relativeLayout1);
                tv_order_food_img = (Button) infoWindow
                        .findViewById(R.id.tv_order_food_img);
                restName = ((TextView) infoWindow.findViewById(R.id.rest_name));
                restAddress = ((TextView) infoWindow
                        .findViewById(R.id.rest_address));
                // Listener for the whole window; its confirmed-click override only prints the name
                // when it reads "Current Location".
                this.infoButtonListener = new OnInfoWindowElemTouchListener(
                        infoWindow) {
                    @Override
                    protected void onClickConfirmed(View v, Marker marker) {
                        try {
                            if (restName.getText().toString()
                                    .equalsIgnoreCase("Current Location")) {
                                System.out.println(restName.getText()
                                        .toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                };

                // Touch listener for the full info window layout
                infoWindow.setOnTouchListener(infoButtonListener);
                // Listener for the order button. It copies the selected venue's alias, name and id
                // into the session, and also its minimum order and delivery time when
                // "venue_order_setting" is present.
                this.infoButtonListener = new OnInfoWindowElemTouchListener(
                        tv_order_food_img) {
                    @Override
                    protected void onClickConfirmed(View v, Marker marker) {
                        try {

                            session.storeVal(
                                    "view_restaurant_alias",
                                    mJsonObject_venueList
                                            .getString("linkalias"));
                            session.storeVal(
                                    "restaurant_name",
                                    mJsonObject_venueList
                                            .getString("venue_name"));
                            session.storeVal("venue_id",
                                    mJsonObject_venueList
                                            .getString("id"));
                            // Without "venue_order_setting", any "min_order" and "delivery_time"
                            // values already in the session are left unchanged.
                            if (mJsonObject_venueList
                                    .has("venue_order_setting")) {
                                JSONObject jsonObject_order_settings = mJsonObject_venueList
                                        .getJSONObject("venue_order_setting");
                                session.storeVal(
                                        "min_order",
                                        jsonObject_order_settings
                                                .getString("min_order"));
                                session.storeVal(
                                        "delivery_time",
                                        jsonObject_order_settings
                                                .getString("deliverywithin"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                            // Runs outside the try, so BookaTable opens even when a JSONException
                            // stopped some of the session writes above.
                            Intent i = new Intent(
                                    MapFilterBookAtableActivity.this,
                                    BookaTable.class);
                            startActivity(i);

                    }

                };
            }
            //get current postion latlong
            System.out.println("lat long" + Constants.LATTITUDE + Constants.LANGITUDE);
            // Fallback coordinates are used when LATTITUDE is empty; only LATTITUDE is tested, and
            // both values are overwritten.
            if (TextUtils.isEmpty(Constants.LATTITUDE)) {
                Constants.LATTITUDE = "17.3998";
                Constants.LANGITUDE = "78.4766";
            }
            LatLng latLong = new LatLng(Double.valueOf(Constants.LATTITUDE),
                    Double.valueOf(Constants.LANGITUDE));

            // Camera position centred on the current location
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLong).zoom(14).build();
            // With coarse location granted, the my-location layer is turned on; otherwise
            // permission is requested and the layer stays off for now.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                        MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_STATE);
            }
            // Animates to the chosen position at zoom 14; plotMarkers then moves the camera again.
            mMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition pos) {
                    center = mMap.getCameraPosition().target;
                }
            });

            // Setting listner for the order food
            tv_order_food_img.setOnTouchListener(infoButtonListener);
            // This listener replaces the field's value, so it is the one getInfoContents later
            // hands each marker to.
            this.infoButtonListener = new OnInfoWindowElemTouchListener(
                    tv_booktable_img) {
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    Toast.makeText(
                            getApplicationContext(),
                            "sss" + tv_booktable_img.getTag(),
                            Toast.LENGTH_LONG).show();
                }

            };

            // Reports whether a map was obtained: it prints on success and shows a short toast
            // otherwise.
            if (this.mMap != null) {
                System.out.println("create Maps");
            } else {

                Toast.makeText(getApplicationContext(),
                        "Unable to create Maps", Toast.LENGTH_SHORT).show();

            }
        } else {
            // Request code for the Play services error dialog.
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
                    requestCode);
            dialog.show();

        }

    }

    @Override
    public void onMapClick(LatLng position) {
        // Map taps are only logged.
        Utility.printLog("map clicked", "" + position);
    }

    /**
     * Clears the map, adds one marker per venue and one for the user's saved address, and installs
     * the info-window adapter. Any exception, and even an OutOfMemoryError, is caught and printed.
     */
    private void plotMarkers() {
        try {
            // clear Map.
            if (mMap != null) {
                mMap.clear();
            }
            double lat = 0.0;
            double lng = 0.0;
            // A venue whose "postcodelat" or "postcodelong" is missing or not numeric throws
            // inside this try and is skipped; the loop goes on with the next venue.
            for (int i = 0; i < mVenuesArrayList.length(); i++) {
                try {

                    lat = Double.parseDouble(mVenuesArrayList.getJSONObject(i)
                            .getString("postcodelat"));
                    lng = Double.parseDouble(mVenuesArrayList.getJSONObject(i)
                            .getString("postcodelong"));
                    MarkerOptions markerOption = new MarkerOptions()
                            .position(new LatLng(lat, lng));
                    markerOption.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_track_order));

                    // Maps the new marker to its venue JSON so that click and info-window handlers
                    // can look the venue up by marker.
                    Marker currentMarker = mMap.addMarker(markerOption);
                    mMarkersHashMap
                            .put(currentMarker, mVenuesArrayList.getJSONObject(i));
                    LatLng centerCoord = new LatLng(lat, lng);
                    // Each venue moves the camera to itself, but the call at the end of the method
                    // puts the final view on the user's address.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            centerCoord, 14));

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If either session value is not numeric, lat and lng keep the values they last held,
            // which are the last parsed venue's coordinates, or 0.0 when no venue was parsed.
            try {
                lat = Double.parseDouble(session.getStrVal("latitude"));
                lng = Double.parseDouble(session.getStrVal("longitude"));
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }

            MarkerOptions markerOption = new MarkerOptions()
                    .position(new LatLng(lat, lng));
            markerOption.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.customer_address_icon));

            mMap.addMarker(markerOption);

            LatLng centerCoord = new LatLng(lat, lng);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerCoord, 14));
            final CustomLayout mapWrapperLayout = (CustomLayout) findViewById(R.id.map_relative_layout);
            // Passes the map and a 59 dp offset in pixels to the wrapper layout, for example 118
            // px at density 2.0.
            mapWrapperLayout.init(mMap, getPixelsFromDp(this, 59));
            // Setting a custom info window adapter for the google map
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                // Use default InfoWindow frame
                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null makes the map use its default window frame and ask
                    // getInfoContents for the contents.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Tells the listener currently held in infoButtonListener which marker its
                    // window belongs to.
                    infoButtonListener.setMarker(marker);
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                    infoWindow.bringToFront();
                    // Reloads the venue for this marker and overwrites the value the click handler
                    // stored.
                    mJsonObject_venueList = mMarkersHashMap.get(marker);

                    try {
                        restName.setText(mJsonObject_venueList
                                .getString("venue_name"));

                        // The address line is updated only when a "location" object exists;
                        // otherwise the previous venue's address text stays in the shared view.
                        if (mJsonObject_venueList
                                .has("location")) {
                            JSONObject jsonObject_location = mJsonObject_venueList
                                    .getJSONObject("location");
                            String restAddressStr = jsonObject_location
                                    .getString("name");
                            restAddress.setText(restAddressStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returns the shared view even when filling it failed, so it can show text
                    // left from an earlier marker.
                    return infoWindow;
                }

            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds dp times screen density to the nearest pixel: 59 dp at density 1.5 gives 88.5 + 0.5 =
     * 89.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Counts the distinct cart entries whose "qty" is above zero, not the sum of their quantities;
     * for example, {"a":{"qty":2},"b":{"qty":0}} shows 1.
     */
    private void fillCartCount() {
        if (session.hasVal("cart_items")) {
            try {
                JSONObject cart = new JSONObject(
                        session.getStrVal("cart_items"));
                int total_items = 0;
                Iterator<String> item_list = cart.keys();
                while (item_list.hasNext()) {
                    String item_key = item_list.next();
                    if (!cart.has(item_key)) {
                        continue;
                    }
                    // A non-object entry or a missing "qty" throws JSONException, which skips the
                    // rest, so the count text is not updated.
                    int qty = cart.getJSONObject(item_key).getInt("qty");
                    if (qty > 0)
                        total_items += 1;
                }
                // When no entry has a positive quantity, the stored venue id and the cart are both
                // removed, so the cart click then shows the empty-cart alert.
                if (total_items == 0
                        && session.hasVal("order_venue_id")) {
                    session.removeVal("order_venue_id");
                    session.removeVal("cart_items");

                }
                cart_count.setText(String.valueOf(total_items));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after the login screen, so the
        // header icon follows the current login state.
        if (session.isLoggedIn()) {
            login.setImageResource(R.drawable.usergrn);
        } else if (!session.isLoggedIn()) {
            login.setImageResource(R.drawable.ic_user_login);
        }


    }
}

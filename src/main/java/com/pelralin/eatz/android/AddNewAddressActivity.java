/*
 * Lets the user pick a point on a map or through place autocomplete and save it as a new or edited
 * saved address on the server, together with a flat number, a landmark and a Home, Office or Other
 * label. onCreate picks the mode from the "from" extra. "EditAddress" prefills the form and
 * centres the map on the stored coordinates; any other value becomes "Add" and centres on the GPS
 * fix. Every camera move stores the map centre in mDragLat/mDragLong and starts a
 * reverse-geocoding task, whose short address goes into mChangedLocation and the search box. The
 * Next button first reveals the detail fields, then validates them and starts the add or edit
 * request task, which on success opens SlidemenuActivity and finishes this screen.
 */
package com.pelralin.eatz.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.GPSTracker;
import com.common.SessionManager;
import com.pelralin.eatz.android.slidemenu.SlidemenuActivity;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the Next button, the three type tabs, the toolbar title and
 * the current-location icon; onClick dispatches on the view id.
 */
public class AddNewAddressActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed with the coarse-location permission request in initilizeMap.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_STATE = 2;
    private ImageView mImgBack;
    private TextView customTitle;
    private Toolbar mToolbar;
    private View mHeaderLayoutView;
    private EditText mEdtApartmentNumber, mEdtLandmark, mEdtAddressType, mEdtLocationName;
    private String mApartmentNumber, mAddressType, mLandmark;
    private TextView mTxtHome, mTxtOffice, mTxtOthers, mTxtTitle;
    private Button mBtnNext;
    private SessionManager mSession;
    private Context mContext;
    private GPSTracker gps;
    PlaceAutocompleteFragment autocompleteFragment;
    private double mEdtLatitude, mEdtLongitude;
    private ImageView mCurrentLocationImg;
    /**
     * Short address from the latest reverse-geocoding result. It starts empty, is shown in the
     * autocomplete search box and is sent as the "address" parameter by both save tasks.
     */
    private String mChangedLocation = "";
    /**
     * Label of the selected type tab: "Home", "Office" or "Other", and empty until a tab is
     * chosen. Add mode refuses to save while it is empty, and the success toast starts with it.
     */
    private String mSaveAddressAs = "";
    //For Map
    private MapFragment mMapFragment;
    private GoogleMap mGoogleMap;
    /**
     * Coordinates the save requests send. They are overwritten by every map camera change and by
     * the current-location button.
     */
    private double mDragLat, mDragLong;
    private LatLng center;
    private RelativeLayout mRlMap;
    private boolean mIsFirstTime = true;
    //Edit Address
    private String mFullAddress;
    /**
     * mFRomActivity holds the mode: "EditAddress" from the intent, or "Add", which onCreate sets
     * for any other value. The remaining fields hold the intent extras of the address being
     * edited, all as strings, coordinates included.
     */
    private String mFRomActivity, mLocationFromMap, mAddressTypeFrom, mApartNoFromMap, mLandMarkFromMap, mEditAddressId,
            mAddresstypeId, mEditLatitude, mEditLongitude;
    /**
     * Numeric type code sent as save_address_type. It is 0 until a tab is chosen, then 1 for Home,
     * 2 for Office and 3 for Other, as set by setAddressTypeTab.
     */
    private int mSavedAddressValue = 0;
    private LinearLayout mLlAddressTypeLayout;
    private EditText mSearchText;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_new_address);
            mSession = new SessionManager(this);
            mContext = this;
            gps = new GPSTracker(this);

            // The autocomplete fragment is looked up before setUi, because setUi styles its view
            // and installs its place listener on it.
            autocompleteFragment = (PlaceAutocompleteFragment)
                    getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
            // Reaches into the fragment's own search input by its library id, so the box can be
            // restyled here and later filled with reverse-geocoded text.
            mSearchText = (EditText) autocompleteFragment.getView()
                    .findViewById(R.id.place_autocomplete_search_input);
            mSearchText.setTextSize(15);
            mSearchText.setPadding(0, 0, 20, 0);
            mSearchText.setHintTextColor(Utility.getResourceInteger(mContext, R.color.black));
            mSearchText.setTextColor(Utility.getResourceInteger(mContext, R.color.black));
            mSearchText.setSingleLine(true);

            // setUi must run before the intent is read, since the edit branch writes into the form
            // fields that setUi looks up.
            setUi();
            Intent intent = getIntent();
            if (intent != null) {
                mFRomActivity = intent.getStringExtra("from");
                // Edit mode: every listed extra is read as a string, including latitude and
                // longitude, which initilizeMap parses later.
                if (mFRomActivity!=null && mFRomActivity.equalsIgnoreCase("EditAddress")) {
                    mApartNoFromMap = intent.getStringExtra("addressLineOne");
                    mLandMarkFromMap = intent.getStringExtra("landmark");
                    mAddressTypeFrom = intent.getStringExtra("addressType");
                    mEditAddressId = intent.getStringExtra("id");
                    mEditLatitude = intent.getStringExtra("latitude");
                    mEditLongitude = intent.getStringExtra("longitude");
                    mAddresstypeId = intent.getStringExtra("addressTypeId");
                    mFullAddress = intent.getStringExtra("fullAddress");

                    mEdtApartmentNumber.setText(mApartNoFromMap);
                    mEdtAddressType.setText(mAddressTypeFrom);
                    mEdtLandmark.setText(mLandMarkFromMap);
                    // Type id "1", "2" or "3" selects the Home, Office or Other tab. Any other
                    // value selects none and leaves mSavedAddressValue at 0. The caller must
                    // supply addressTypeId in edit mode.
                    if (mAddresstypeId.equalsIgnoreCase("1")) {
                        setAddressTypeTab(true, false, false);
                    } else if (mAddresstypeId.equalsIgnoreCase("2")) {
                        setAddressTypeTab(false, true, false);
                    } else if (mAddresstypeId.equalsIgnoreCase("3")) {
                        setAddressTypeTab(false, false, true);
                        mEdtAddressType.setText(mAddressTypeFrom);
                    }
                    Utility.showLogMessage(mContext, "Edit mAddressTypeFrom", mAddressTypeFrom);
                    Utility.showLogMessage(mContext, "Edit addressTypeId", "addressTypeId" + mAddresstypeId);
                    Utility.showLogMessage(mContext, "Edit mFullAddress", "mFullAddress" + mFullAddress);
                    Utility.showLogMessage(mContext, "Edit mEditLatitude", "mEditLatitude" + mEditLatitude);
                    Utility.showLogMessage(mContext, "Edit mEditLongitude", "mEditLongitude" + mEditLongitude);
                    // Without a connection no map is created here, so mGoogleMap stays null unless
                    // a place selection or the current-location button creates it later. In that
                    // case an edit save sends the intent's latitude and longitude.
                    if (mSession.haveNetworkConnection()) {
                        mSearchText.setText(mFullAddress);
                        initilizeMap(mEditLatitude, mEditLongitude);
                    } else {
                        Utility.showCustomDialogNetworkCheck(this, mSession);
                    }
                } else {
                    // A missing or any other "from" value is normalised to "Add", which setData
                    // relies on to choose the add path.
                    mFRomActivity="Add";
                    // With GPS off no map is created here and the settings prompt is shown
                    // instead; a later place selection can still create the map.
                    if (gps.isGPSEnabled) {
                        initilizeMap(String.valueOf(gps.getLatitude()), String.valueOf(gps.getLongitude()));
                    } else {
                        gps.showSettingsAlert();
                    }
                }
            }


            //For Google Analytics : Add New Address Screen
            Utility.getGoogleAnalyticsTracker(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views, wires the click listeners and replaces the toolbar title with a custom
     * inflated view. It then hides the second-step fields and hooks up place autocomplete. The
     * clickable title acts as the back control in onClick.
     */
    private void setUi() {
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mEdtApartmentNumber = (EditText) findViewById(R.id.edt_apartment_number);
        mEdtLandmark = (EditText) findViewById(R.id.edt_landmark);
        mEdtAddressType = (EditText) findViewById(R.id.edt_address_type);
        mTxtHome = (TextView) findViewById(R.id.txt_home);
        mTxtOffice = (TextView) findViewById(R.id.txt_office);
        mTxtOthers = (TextView) findViewById(R.id.txt_others);
        mLlAddressTypeLayout = (LinearLayout) findViewById(R.id.ll_address_type_layout);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);

        mEdtLocationName = (EditText) findViewById(R.id.location_name);
        mCurrentLocationImg = (ImageView) findViewById(R.id.current_location);
        mRlMap = (RelativeLayout) findViewById(R.id.rl_map);

        mTxtHome.setOnClickListener(this);
        mTxtOffice.setOnClickListener(this);
        mTxtOthers.setOnClickListener(this);
        mCurrentLocationImg.setOnClickListener(this);


        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The action bar's own title and home icon are disabled above, so this inflated view
        // supplies the visible title; its saved-address link is hidden on this screen.
        View toolbar_view = View.inflate(this, R.layout.action_title_map_based_address, null);
        mToolbar.addView(toolbar_view);
        customTitle = (TextView) toolbar_view.findViewById(R.id.actionbarTitle);
        TextView txtSavedAddress = (TextView) toolbar_view.findViewById(R.id.txt_saved_address);
        customTitle.setTextColor(getResources().getColor(R.color.black));
        customTitle.setText("Add New Address");
        customTitle.setOnClickListener(this);
        txtSavedAddress.setVisibility(View.GONE);

        // Step one shows only the map and the search box. The first Next tap in setData reveals
        // these fields, and the custom type field appears only when the Other tab is selected.
        mEdtApartmentNumber.setVisibility(View.GONE);
        mEdtLandmark.setVisibility(View.GONE);
        mEdtAddressType.setVisibility(View.GONE);
        mLlAddressTypeLayout.setVisibility(View.GONE);


        // This styling relies on the library's internal view ids; a NullPointerException here is
        // printed and the default look is kept.
        try {
            autocompleteFragment.getView().setBackgroundColor(getResources().getColor(R.color.white));
            ImageButton imgbutton = (ImageButton) autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_button);
            imgbutton.setImageDrawable(getResources().getDrawable(R.drawable.search_black));
            imgbutton.setPadding(10, 15, 10, 15);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mEdtLocationName.setSingleLine(true);
        mEdtLocationName.setFocusable(true);
        mEdtLocationName.setFocusableInTouchMode(true);
        mEdtLocationName.setCursorVisible(true);

        setAutoCompleteSuggestions();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbarTitle:
                super.onBackPressed();
                break;
            // Current-location button: takes the GPS fix as the chosen point, starts reverse
            // geocoding for it, then centres the map on it at zoom 15.
            case R.id.current_location:
                if (gps.isGPSEnabled) {
                    mDragLat = gps.getLatitude();
                    mDragLong = gps.getLongitude();
                    Map<String, String> params1 = new LinkedHashMap<String, String>();
                    params1.put("latlng", (mDragLat) + "," + (mDragLong));
                    params1.put("key", getResources().getString(R.string.mapid));
                    new getCurrentLocationFromGMapApi().execute(new Map[]{params1});
                    LatLng restaurantLatLng = new LatLng(mDragLat, mDragLong);
                    // initilizeMap only acts while mGoogleMap is null, so once a map exists the
                    // lines below move the camera instead.
                    initilizeMap(String.valueOf(mDragLat), String.valueOf(mDragLong));
                    if (mGoogleMap == null) {
                        Toast.makeText(getApplicationContext(),
                                "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // moveCamera jumps to the point and animateCamera then eases to the same
                        // target. These camera changes fire the listener installed in
                        // initilizeMap, which geocodes the new centre again.
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(restaurantLatLng, 15));
                        mGoogleMap.setBuildingsEnabled(true);
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(restaurantLatLng, 15));
                        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
                    }

                } else {
                    gps.showSettingsAlert();
                }

                break;
            case R.id.txt_home:
                setAddressTypeTab(true, false, false);
                break;
            case R.id.txt_office:
                setAddressTypeTab(false, true, false);
                break;
            case R.id.txt_others:
                setAddressTypeTab(false, false, true);
                break;
            // Next and Save Address are the same button; setData tells the two steps apart by its
            // label.
            case R.id.btn_next:
                setData();
                break;
        }
    }

    /**
     * Two-step handler for the shared button. While it reads "Next" it only reveals the detail
     * fields, hides the map and relabels itself "Save Address"; later taps validate and send. Add
     * mode checks, in order, the flat number, a chosen type, a name when the type is Other, and
     * then the network. Edit mode checks only the flat number and the network. Each failed check
     * shows one alert and stops.
     */
    private void setData() {

        // The custom type field is not revealed here; setAddressTypeTab shows it once Other is
        // picked.
        if (mBtnNext.getText().toString().equalsIgnoreCase("Next")) {
            mEdtApartmentNumber.setVisibility(View.VISIBLE);
            mEdtLandmark.setVisibility(View.VISIBLE);
            mLlAddressTypeLayout.setVisibility(View.VISIBLE);
            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            mBtnNext.setText("Save Address");
            mRlMap.setVisibility(View.GONE);

        } else if (mFRomActivity != null && mFRomActivity.equalsIgnoreCase("Add")) {
            // In add mode the map is shown again on every save attempt, whether or not validation
            // passes.
            mRlMap.setVisibility(View.VISIBLE);
            mApartmentNumber = mEdtApartmentNumber.getText().toString().trim();
            mAddressType = mEdtAddressType.getText().toString().trim();
            mLandmark = mEdtLandmark.getText().toString().trim();
            if (mApartmentNumber.length() > 0) {
                if (mSaveAddressAs.length() > 0) {
                    if (mSaveAddressAs.equalsIgnoreCase("Other")) {
                        if (mAddressType.length() > 0) {
                            if (mSession.haveNetworkConnection()) {
                                new AddNewAddressAsyncTask().execute();
                            } else {
                                Utility.showCustomDialogNetworkCheck(this, mSession);
                            }
                        } else {
                            Utility.showOKOnlyDialog(mContext, "Please enter a name for the address", "Alert");
                        }
                    } else {
                        // Home and Office send an empty otherAddressName, discarding any text left
                        // in the custom name field.
                        mAddressType = "";
                        if (mSession.haveNetworkConnection()) {
                            new AddNewAddressAsyncTask().execute();
                        } else {
                            Utility.showCustomDialogNetworkCheck(this, mSession);
                        }
                    }

                } else {
                    Utility.showOKOnlyDialog(mContext, "Please select Address type", "Alert");
                }
            } else {
                Utility.showOKOnlyDialog(mContext, "Please enter Apartment / Flat No.", "Alert");
            }

        } else if (mFRomActivity != null && mFRomActivity.equalsIgnoreCase("EditAddress")) {
            // Edit mode requires only the flat number. The type comes from whichever tab is
            // selected, and if none is, the edit request leaves out the type parameters.
            mApartmentNumber = mEdtApartmentNumber.getText().toString().trim();
            mAddressType = mEdtAddressType.getText().toString().trim();
            mLandmark = mEdtLandmark.getText().toString().trim();


            if (mApartmentNumber.length() > 0) {

                if (mSession.haveNetworkConnection()) {
                    new EditAddressAsyncTask().execute();
                } else {
                    Utility.showCustomDialogNetworkCheck(this, mSession);
                }

            } else {
                Utility.showOKOnlyDialog(mContext, "Please enter Apartment / Flat no.", "Alert");
            }
        }


    }

    /**
     * Creates the map once, centres it at zoom 15 on the given coordinates and asks for
     * coarse-location permission if needed. It also installs the listener that keeps
     * mDragLat/mDragLong and the address text in step with the map centre. Calls made while
     * mGoogleMap is set do nothing, which is why callers move the camera themselves after the
     * first call. The coordinates arrive as strings, and a null or non-numeric value makes
     * parseDouble throw.
     */
    private void initilizeMap(String latitude, String longitude) {
        if (mGoogleMap == null) {

            mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            double currentLatitude = Double.parseDouble(latitude);
            double currentLongitude = Double.parseDouble(longitude);

            // The permission dialog is requested only when the permission is missing and Android
            // reports that no rationale should be shown.
            if (ContextCompat.checkSelfPermission(mContext,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_STATE);
            }
            LatLng restaurantLatLng = new LatLng(currentLatitude, currentLongitude);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(restaurantLatLng, 15));
            mGoogleMap.setBuildingsEnabled(true);
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(restaurantLatLng, 15));
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

            if (mGoogleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }

            // Runs on every camera change, whether from code or from the user dragging. For
            // example, a centre of 12.5, 77.25 is stored and sent as latlng "12.5,77.25". Each
            // change starts its own geocoding task; execute runs them one at a time in submission
            // order, so the result for the latest position is written last. Exceptions in here are
            // ignored.
            mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition arg0) {
                    center = mGoogleMap.getCameraPosition().target;
                    try {
                        mDragLat = center.latitude;
                        mDragLong = center.longitude;
                        Map<String, String> params1 = new LinkedHashMap<String, String>();
                        params1.put("latlng", String.valueOf(mDragLat) + "," + String.valueOf(mDragLong));
                        params1.put("key", getResources().getString(R.string.mapid));
                        new getCurrentLocationFromGMapApi().execute(new Map[]{params1});

                    } catch (Exception e) {

                    }
                }
            });

        }
    }


    /**
     * Styles the three tabs and records the selection. Each true flag marks its tab active and
     * sets mSaveAddressAs and mSavedAddressValue (Home 1, Office 2, Other 3). Callers pass exactly
     * one true flag. With several, the last true one wins; with none, every tab looks inactive but
     * the previous selection values are kept.
     */
    private void setAddressTypeTab(boolean isHometype, boolean isOfficetype, boolean isOtherstype) {
        if (isHometype) {
            mTxtHome.setTextColor(Utility.getResourceInteger(mContext, R.color.green_rating));
            mSaveAddressAs = "Home";
            // Home and Office hide the custom name field; only Other shows it.
            mEdtAddressType.setVisibility(View.GONE);
            mSavedAddressValue = 1;
            mTxtHome.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_active1, 0, 0, 0);
            mTxtHome.setBackgroundDrawable(Utility.getResourceDrawable(mContext, R.drawable.shape_rectangle_address_type_selected));
        } else {
            mTxtHome.setTextColor(Utility.getResourceInteger(mContext, R.color.gray));
            mTxtHome.setBackgroundDrawable(Utility.getResourceDrawable(mContext, R.drawable.shape_rectangle_address_type_default));
            mTxtHome.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_inactive1, 0, 0, 0);
        }
        if (isOfficetype) {
            mTxtOffice.setTextColor(Utility.getResourceInteger(mContext, R.color.green_rating));
            mTxtOffice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.office_active1, 0, 0, 0);
            mEdtAddressType.setVisibility(View.GONE);
            mTxtOffice.setText("Office");
            mTxtOffice.setBackgroundDrawable(Utility.getResourceDrawable(mContext, R.drawable.shape_rectangle_address_type_selected));
            mSaveAddressAs = "Office";
            mSavedAddressValue = 2;


        } else {

            mTxtOffice.setTextColor(Utility.getResourceInteger(mContext, R.color.gray));
            mTxtOffice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.office_inactive_1, 0, 0, 0);
            mTxtOffice.setBackgroundDrawable(Utility.getResourceDrawable(mContext, R.drawable.shape_rectangle_address_type_default));
        }
        if (isOtherstype) {
            mTxtOthers.setTextColor(Utility.getResourceInteger(mContext, R.color.green_rating));
            mTxtOthers.setCompoundDrawablesWithIntrinsicBounds(R.drawable.other_active1, 0, 0, 0);
            mEdtAddressType.setVisibility(View.VISIBLE);
            mSaveAddressAs = "Other";
            // Both scrolls bring the newly shown custom name field into view.
            mScrollView.pageScroll(ScrollView.FOCUS_DOWN);
            mTxtOthers.setBackgroundDrawable(Utility.getResourceDrawable(mContext, R.drawable.shape_rectangle_address_type_selected));
            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            mSavedAddressValue = 3;
        } else {

            mTxtOthers.setBackgroundDrawable(Utility.getResourceDrawable(mContext, R.drawable.shape_rectangle_address_type_default));
            mTxtOthers.setTextColor(Utility.getResourceInteger(mContext, R.color.gray));
            mTxtOthers.setCompoundDrawablesWithIntrinsicBounds(R.drawable.other_inactive1, 0, 0, 0);
        }
    }


    /**
     * In edit mode the location name field is refilled with the stored flat number on every
     * resume. The map lifecycle call is forwarded only when mMapFragment is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mFRomActivity != null && mFRomActivity.equalsIgnoreCase("EditAddress")) {
            mEdtLocationName.setText(mApartNoFromMap);
        }
        if (mMapFragment != null) {
            mMapFragment.onResume();
        }
    }

    /**
     * Forwards the destroy event to mMapFragment only when it is set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapFragment != null) {
            mMapFragment.onDestroy();
        }
    }

    /**
     * Forwards the low-memory event to mMapFragment only when it is set.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapFragment != null) {
            mMapFragment.onLowMemory();
        }
    }

    /**
     * Handles a place chosen from autocomplete. It records the place in the session as the current
     * location, appends it to the "recent_locations" JSON history and brings the map to it.
     */
    private void setAutoCompleteSuggestions() {
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.i("Location", "Place: " + place.getName() + " - " + place.getLatLng().toString());
                LatLng gcords = place.getLatLng();
                // The session keeps the name and the coordinates as strings, overwriting any
                // earlier selection.
                mSession.storeVal("locations", place.getName().toString());
                mSession.storeVal("latitude", String.valueOf(gcords.latitude));
                mSession.storeVal("longitude", String.valueOf(gcords.longitude));
                /*Capture recent locations here*/
                if (mSession.hasVal("recent_locations")) {
                    try {
                        JSONArray recent_locations = new JSONArray(mSession.getStrVal("recent_locations"));
                        JSONObject current_location = new JSONObject();
                        current_location.put("location", place.getName().toString());
                        current_location.put("latitude", gcords.latitude);
                        current_location.put("longitude", gcords.longitude);
                        current_location.put("address", place.getAddress().toString());
                        recent_locations.put(recent_locations.length(), current_location);
                        mSession.storeVal("recent_locations", recent_locations.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // First selection: a new one-element array is stored.
                    try {
                        JSONArray recent_locations = new JSONArray();
                        JSONObject current_location = new JSONObject();
                        current_location.put("location", place.getName().toString());
                        current_location.put("latitude", gcords.latitude);
                        current_location.put("longitude", gcords.longitude);
                        current_location.put("address", place.getAddress().toString());
                        recent_locations.put(0, current_location);
                        mSession.storeVal("recent_locations", recent_locations.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Without a map this creates one centred on the place. Otherwise the camera eases
                // to the place at zoom 15, and the resulting camera change geocodes the new
                // centre.
                if (mGoogleMap == null) {
                    initilizeMap(String.valueOf(gcords.latitude), String.valueOf(gcords.longitude));
                } else {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gcords, 15));
                }
            }

            @Override
            public void onError(Status status) {
                // Autocomplete errors are only logged.
                Log.i("Location", "An error occurred: " + status);
            }
        });
    }


    /**
     * Sends the edited address to the saved-address endpoint as query parameters of a GET request,
     * on a background thread, with the loader shown while it runs.
     */
    class EditAddressAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(mContext);
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            String url;
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", mSession.getImei());
            builder.appendQueryParameter("userId", mSession.getStrVal("userid"));

            // Type parameters are sent only for a selected tab; with mSavedAddressValue 0 neither
            // save_address_type nor otherAddressName is added. For example, the Other tab with the
            // name "Gym" sends save_address_type=3 and otherAddressName=Gym.
            if (mSavedAddressValue == 1 || mSavedAddressValue == 2) {
                builder.appendQueryParameter("save_address_type", "" + mSavedAddressValue);
                builder.appendQueryParameter("otherAddressName", "");
            } else if (mSavedAddressValue == 3) {
                builder.appendQueryParameter("save_address_type", "" + mSavedAddressValue);
                builder.appendQueryParameter("otherAddressName", mAddressType);
            }

            // mChangedLocation holds the last reverse-geocoded text and may still be empty if no
            // geocoding result has arrived.
            builder.appendQueryParameter("address", mChangedLocation);

            builder.appendQueryParameter("flat", mApartmentNumber);
            builder.appendQueryParameter("landmark", mLandmark);

            String edtLatitude = String.valueOf(mDragLat);
            String edtLongitude = String.valueOf(mDragLong);

            // If a map exists, its last centre is sent; otherwise the latitude and longitude
            // strings from the intent are sent unchanged.
            if (mGoogleMap != null) {
                builder.appendQueryParameter("latitude", edtLatitude);
            } else {
                builder.appendQueryParameter("latitude", mEditLatitude);
            }
            if (mGoogleMap != null) {
                builder.appendQueryParameter("longitude", edtLongitude);
            } else {
                builder.appendQueryParameter("longitude", mEditLongitude);
            }

            builder.appendQueryParameter("id", mEditAddressId);
            // The builder holds only query parameters, so build() yields a "?key=value&..."
            // string, which is appended to the endpoint base URL.
            url = APIConstants.setSavedAddressUrl() + builder.build().toString();
            try {
                HttpRequest request = HttpRequest.get(url)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                // The connect timeout is 120000 ms, which is two minutes.
                request.connectTimeout(120000);
                response = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(mContext, "Connection TimeOut Please Try Again!", "Information");
                        }
                    }

                });

            }

            Utility.showLogMessage(mContext, "Add New Address", "Request url" + url);
            Utility.showLogMessage(mContext, "Add New Address", "RESPONSE" + response);

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Only a non-empty body is parsed.
            if (!(result == null) && !(result.length() == 0) && result != null && result.length() > 0) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject response = jsonObject.optJSONObject("response");
                    // Success means a "response" object whose "message" is "success" in any case.
                    // FROM_TAG is then set to "MyAccount", SlidemenuActivity is opened and this
                    // screen finishes. Any other reply, or a body without a response object, leads
                    // to no navigation and no message.
                    if (response.has("message") && response.optString("message").equalsIgnoreCase("success")) {
                        Constants.FROM_TAG = "MyAccount";
                        Intent myAccountIntent = new Intent(mContext, SlidemenuActivity.class);
                        startActivity(myAccountIntent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The loader is hidden on every path, failures included.
            Utility.hideEatzCustomLoader(mContext);
        }
    }


    /**
     * Creates a new saved address on the same endpoint as the edit task but without an id
     * parameter; setData has already required a flat number and a type.
     */
    class AddNewAddressAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showEatzCustomLoader(mContext);
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("deviceId", mSession.getImei());
            builder.appendQueryParameter("userId", mSession.getStrVal("userid"));

            // The type is always sent here. setData guarantees a chosen tab, so the value is 1, 2
            // or 3, and otherAddressName is empty unless the type is Other.
            builder.appendQueryParameter("save_address_type", "" + mSavedAddressValue);//home1,office2,others3.
            builder.appendQueryParameter("otherAddressName", mAddressType);
            builder.appendQueryParameter("address", mChangedLocation);

            builder.appendQueryParameter("flat", mApartmentNumber);
            builder.appendQueryParameter("landmark", mLandmark);
            // The coordinates are always mDragLat/mDragLong, which hold the last map centre or
            // current-location fix.
            builder.appendQueryParameter("latitude", String.valueOf(mDragLat));
            builder.appendQueryParameter("longitude", String.valueOf(mDragLong));

            Utility.showLogMessage(mContext, "Add Lat,Long", String.valueOf(mDragLat) + String.valueOf(mDragLong));
            String url = APIConstants.setSavedAddressUrl() + builder.build().toString();
            try {
                HttpRequest request = HttpRequest.get(url)
                        .header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
                        .header("APP_TYPE", "ANDAPP")
                        .header("APP_VERSION", "2.0.8");
                request.connectTimeout(120000);
                response = request.body();
            } catch (final Exception e) {
                e.printStackTrace();
                // Same timeout handling as the edit task, with the message text taken from
                // Constants.ConnectionTimeOut.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (e.getMessage().contains("SocketTimeoutException")) {
                            Utility.showOKOnlyDialog(mContext, Constants.ConnectionTimeOut, "Information");
                        }
                    }

                });

            }

            Utility.showLogMessage(mContext, "Add New Address", "Request url" + url);
            Utility.showLogMessage(mContext, "Add New Address", "RESPONSE" + response);

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!(result == null) && !(result.length() == 0) && result != null && result.length() > 0) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject response = jsonObject.optJSONObject("response");
                    // On success a toast names the type, for example "Home address has been added
                    // successfully.", before the same navigation to SlidemenuActivity as the edit
                    // task.
                    if (response.has("message") && response.optString("message").equalsIgnoreCase("success")) {
                        Utility.showToastMessageLongForRepeatOrder(AddNewAddressActivity.this, mSaveAddressAs + " address has been added successfully.");
                        Constants.FROM_TAG = "MyAccount";
                        Intent myAccountIntent = new Intent(mContext, SlidemenuActivity.class);
                        startActivity(myAccountIntent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Utility.hideEatzCustomLoader(mContext);
        }
    }


    /**
     * Reverse-geocodes one latlng/key parameter map in the background and writes a shortened
     * address into mChangedLocation and the search box.
     */
    private class getCurrentLocationFromGMapApi extends AsyncTask<Map, Integer, String> {

        @Override
        protected String doInBackground(Map... paramsObject) {
            // Only the first map passed to execute is used.
            Map params1 = paramsObject[0];
            String hasil = postData(params1);
            return hasil;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("webService", "HTTP Request Result: " + result);

            JSONObject jObject;
            try {
                jObject = new JSONObject(result);
                String res = null;
                if (jObject.has("status"))
                    res = jObject.getString("status");
                // Status "OK" takes the first result's formatted_address. "ZERO_RESULTS", and any
                // JSONException (including the one from the empty body of a failed request), fall
                // back to Utility.getLocationName. Any other status leaves mChangedLocation as it
                // was.
                if (res != null && res.equals("OK")) {
                    JSONArray jArray = jObject.getJSONArray("results");
                    JSONObject mainNode = (JSONObject) jArray.get(0);
                    String vicinity = mainNode.getString("formatted_address");
                    // The comma-split parts are not trimmed. Five or more parts keep the fourth
                    // from the end, so "a, b, c, d, e" gives " b". Three or four parts join parts
                    // 1 and 2, so "x, y, z" gives " y, z". Two parts keep both, and a single part
                    // is kept as it is.
                    String[] temp = vicinity.split(",");
                    Log.d("Location", "Loc:" + temp[0]);
                    if (temp.length > 4)
                        mChangedLocation = temp[temp.length - 4];
                    else if (temp.length > 2)
                        mChangedLocation = temp[1] + "," + temp[2];
                    else if (temp.length > 1)
                        mChangedLocation = temp[0] + "," + temp[1];
                    else if (temp.length > 0)
                        mChangedLocation = temp[0];

                } else if (res != null && res.equals("ZERO_RESULTS")) {

                    mChangedLocation = Utility.getLocationName(mContext, mDragLat, mDragLong);


                }
            } catch (JSONException e1) {
                e1.printStackTrace();

                mChangedLocation = Utility.getLocationName(mContext, mDragLat, mDragLong);


            }

            // The search box is rewritten even when mChangedLocation did not change.
            mSearchText.setText(mChangedLocation);


        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Builds the geocoding request from resources. The base URL is chosen from the
         * url_authentication array by the configured build-type index and followed by the
         * google_map_api string, and the map's entries are added as parameters. Returns an empty
         * string when the request fails.
         */
        public String postData(Map params) {
            String response = "";
            try {
                String[] url_setup = getResources().getStringArray(R.array.url_authentication);
                // the API key is left out of the log
                Utility.printLog("map url add new", "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + params.get("latlng"));
                HttpRequest request = HttpRequest.get(url_setup[getResources().getInteger(R.integer.config_build_type_google_map_api)] + getString(R.string.google_map_api), params, false);
                // Two-minute connect timeout, as in the save tasks.
                request.connectTimeout(120000);
                response = request.body();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return response;
        }
    }
}

/*
 * Lets the user pick a delivery point by panning a map, then asks a server whether that point is
 * deliverable before collecting flat number, landmark and an optional saved-address label for the
 * CheckOut screen. The starting point comes from the launching intent's
 * DEST_LATITUDE/DEST_LONGITUDE extras when the intent has any extras, and otherwise from the
 * session's stored latitude and longitude. Every camera move, and the current-location button,
 * starts a reverse-geocoding task whose result fills the location-name field and mChangedLocation.
 * The Next button works in two phases keyed on its own text: "Next" runs the distance check, whose
 * success relabels it "Deliver here" and locks map scrolling, and the next press validates the
 * form and starts CheckOut. mDragLat/mDragLong are shared by the map listener, the click handler
 * and both tasks.
 */
package com.pelralin.eatz.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.GPSTracker;
import com.common.SessionManager;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;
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

public class MapActivityBasedAddress extends AppCompatActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private ImageView mImgBack;
	private TextView mTxtTitle;
	private EditText mEdtLocationName, mEdtApartmentNumber, mEdtLandmark, mEdtAddressType;
	private CheckBox mCheckBoxAddress;
	private LinearLayout mLlAddressType, mLlAddressTypeLayout;
	private Button mBtnNext;
	private GoogleMap mGoogleMap;
	/**
	 * Coordinates of the currently chosen point. The camera listener and the GPS button overwrite
	 * them, the distance check sends them as the destination, and the geocoder falls back to them
	 * for a local lookup.
	 */
	private double mDragLat, mDragLong;
	private SessionManager mSession;
	/**
	 * Short address text from the last reverse-geocode. It starts empty, so CheckOut receives ""
	 * if no lookup has finished yet.
	 */
	private String mChangedLocation = "";
	private boolean mIsLocationLatLongChanged;
	private ImageView mCurrentLocationImg;
	private TextView mTxtHome, mTxtOffice, mTxtOthers;
	/**
	 * 1 while the save-address checkbox is ticked, 0 otherwise. It is passed to CheckOut as
	 * IS_CHECKED_SAVE_ADDRESS.
	 */
	private int mIsAddressChecked;
	private Toolbar mToolbar;
	/**
	 * Holds "Home", "Office" or "Other" once a tab is tapped, and stays empty until then. "Other"
	 * makes a typed address name mandatory.
	 */
	private String mSaveAddressAs = "";
	/**
	 * 1 for home, 2 for office, 3 for other. It stays 0 until a tab is tapped.
	 */
	private int msaveAddressType;
	private View mHeaderLayoutView;
	private ScrollView mScrollView;
	private GPSTracker gps;
	private LatLng center;
	private Context mContext;
	private MapFragment mMapFragment;
	/**
	 * Launching intent. Whether it carries any extras decides where the start coordinates come
	 * from, both here and in initilizeMap.
	 */
	private Intent intent_from_saved;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_map_based_address);
			mSession = new SessionManager(this);
			mContext = this;
			gps = new GPSTracker(this);
			setUI();
			// LinkedHashMap keeps latlng ahead of key, so the query string follows insertion
			// order.
			final Map<String, String> params = new LinkedHashMap<String, String>();
			intent_from_saved = getIntent();
			if (intent_from_saved.getExtras() != null) {
				params.put(
						"latlng","" + intent_from_saved.getStringExtra("DEST_LATITUDE")+ ","+intent_from_saved.getStringExtra("DEST_LONGITUDE"));
				params.put("key", getResources().getString(R.string.mapid));

			} else {
				params.put(
						"latlng",
						"" + mSession.getStrVal("latitude") + ","
								+ mSession.getStrVal("longitude"));
				params.put("key", getResources().getString(R.string.mapid));

			}
			// The lookup runs asynchronously, and the name field is filled later in onPostExecute.
			new getCurrentLocationFromGMapApi().execute(params);
			// Parses the same source again to seed mDragLat/mDragLong. On a NumberFormatException
			// both stay 0.0 and onCreate carries on to the map setup.
			try {
				if (intent_from_saved.getExtras() != null) {
					mDragLat = Double.parseDouble(intent_from_saved.getStringExtra("DEST_LATITUDE"));
					mDragLong = Double.parseDouble(intent_from_saved.getStringExtra("DEST_LONGITUDE"));

				} else {
					mDragLat = Double.parseDouble(mSession
							.getStrVal("latitude"));
					mDragLong = Double.parseDouble(mSession
							.getStrVal("longitude"));
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Must run after intent_from_saved is assigned, because initilizeMap reads its extras.
			initilizeMap();
			Utility.getGoogleAnalyticsTracker(MapActivityBasedAddress.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// setting UI
	private void setUI() {
		// Binds the views and wires their listeners. The apartment, landmark, other-name and
		// save-address views start hidden until a distance check succeeds.
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(this);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mEdtLocationName = (EditText) findViewById(R.id.location_name);
		mCurrentLocationImg = (ImageView) findViewById(R.id.current_location);
		mEdtApartmentNumber = (EditText) findViewById(R.id.edt_apartment_number);
		mEdtLandmark = (EditText) findViewById(R.id.edt_landmark);
		mEdtAddressType = (EditText) findViewById(R.id.edt_address_type);
		mTxtHome = (TextView) findViewById(R.id.txt_home);
		mTxtOffice = (TextView) findViewById(R.id.txt_office);
		mTxtOthers = (TextView) findViewById(R.id.txt_others);
		mLlAddressTypeLayout = (LinearLayout) findViewById(R.id.ll_address_type_layout);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);

		mCheckBoxAddress = (CheckBox) findViewById(R.id.check_address_as);
		mLlAddressType = (LinearLayout) findViewById(R.id.address_type);

		// EventListener
		mCheckBoxAddress.setOnCheckedChangeListener(this);

		mTxtHome.setOnClickListener(this);
		mTxtOffice.setOnClickListener(this);
		mTxtOthers.setOnClickListener(this);
		mCurrentLocationImg.setOnClickListener(this);
		// The default title is switched off so the inflated custom view below serves as the
		// toolbar title.
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View toolbar_view = View.inflate(MapActivityBasedAddress.this,
				R.layout.action_title_map_based_address, null);
		mToolbar.addView(toolbar_view);

		TextView customTitle = (TextView) toolbar_view
				.findViewById(R.id.actionbarTitle);
		TextView savedAddress = (TextView) toolbar_view
				.findViewById(R.id.txt_saved_address);
		savedAddress.setOnClickListener(this);
		// The saved-addresses link is shown only to logged-in users. This needs mSession, which
		// onCreate sets before calling setUI.
		if (mSession.isLoggedIn()) {
			savedAddress.setVisibility(View.VISIBLE);
		} else {
			savedAddress.setVisibility(View.GONE);
		}
		// Tapping the custom title behaves like the back button.
		customTitle.setOnClickListener(this);

		customTitle.setTextColor(getResources().getColor(R.color.black));
		mEdtApartmentNumber.setVisibility(View.GONE);
		mEdtLandmark.setVisibility(View.GONE);
		mEdtAddressType.setVisibility(View.GONE);
		mLlAddressTypeLayout.setVisibility(View.GONE);
	}

	/*
	 * called to instantiate mGoogleMap fragment object if the mGoogleMap is
	 * still available to continue with or setup if not available
	 */
	private void initilizeMap() {

		try
		{
		// The body runs only while no map is held, so a repeat call neither moves the camera again
		// nor registers a second camera listener.
		if (mGoogleMap == null) {
			mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();

			// The start point is chosen by the same rule as in onCreate. A parse failure jumps to
			// the outer catch and leaves the map without its listener.
			double currentLatitude, currentLongitude;
			if (intent_from_saved.getExtras() != null) {
				 currentLatitude = Double.parseDouble(intent_from_saved.getStringExtra("DEST_LATITUDE"));
				 currentLongitude =  Double.parseDouble(intent_from_saved.getStringExtra("DEST_LONGITUDE"));
			} else {
				 currentLatitude = Double.parseDouble(mSession.getStrVal("latitude"));
				 currentLongitude = Double.parseDouble(mSession.getStrVal("longitude"));

			}
			// Asks for coarse location with request code 2 only when it is not granted and the
			// system reports that no rationale is needed. The camera is positioned whatever the
			// answer is.
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat.shouldShowRequestPermissionRationale(
							this,
							Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.ACCESS_COARSE_LOCATION  },
								2);
			}
			LatLng restaurantLatLng = new LatLng(currentLatitude,
					currentLongitude);
			// Zoom level 15 centred on the start point.
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					restaurantLatLng, 15f));
			mGoogleMap.setBuildingsEnabled(true);
			// To show zoom controls
			mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
			if (mGoogleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}

			// Each camera change makes the new centre the chosen point and starts a fresh geocode.
			// Rapid panning can therefore leave several lookups in flight, and whichever finishes
			// last sets the name field.
			mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition arg0) {
					center = mGoogleMap.getCameraPosition().target;
					try {
						mDragLat = center.latitude;
						mDragLong = center.longitude;
						Map<String, String> params = new LinkedHashMap<String, String>();
						params.put("latlng", String.valueOf(mDragLat) + ","
								+ String.valueOf(mDragLong));
						params.put("key", getResources().getString(R.string.mapid));
						new getCurrentLocationFromGMapApi().execute(params);
					} catch (Exception e) {
						e.printStackTrace();

					}

				}
			});
		}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Matches the literal request code 2 used in the permission request in initilizeMap.
	 */
	private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_STATE = 2;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbarTitle:
			onBackPressed();
			break;
		case R.id.txt_saved_address:
				Intent intent_saved_adddr = new Intent(this,
						Saved_Addresses.class);
				intent_saved_adddr.putExtra("FROM_ACTIVITY",
						MapActivityBasedAddress.class.getName());
				startActivity(intent_saved_adddr);

			break;
		// With GPS enabled, takes the tracker's fix as the chosen point, geocodes it and recentres
		// the map. moveCamera also fires the camera-change listener, which starts a second lookup
		// for the same point.
		case R.id.current_location:
			if (gps.isGPSEnabled) {
				mDragLat = gps.getLatitude();
				mDragLong = gps.getLongitude();

				Map<String, String> params = new LinkedHashMap<String, String>();

				params.put("latlng", mDragLat + "," + mDragLong);
				params.put("key", getResources().getString(R.string.mapid));

				new getCurrentLocationFromGMapApi().execute(params);
				LatLng restaurantLatLng = new LatLng(mDragLat, mDragLong);
				if (mGoogleMap != null) {
					mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							restaurantLatLng, 15f));

					mGoogleMap.setBuildingsEnabled(true);
					// To show zoom controls
					mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
				}
				if (mGoogleMap == null) {
					Toast.makeText(getApplicationContext(),
							"Sorry! unable to create maps", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Without GPS, the tracker's settings prompt is shown instead and the chosen point
				// is left unchanged.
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
		case R.id.btn_next:
			// The button text serves as the phase flag: "Next" until the distance check succeeds,
			// then "Deliver here".
			if (mBtnNext.getText().toString().equalsIgnoreCase("Next")) {

				String params = "";

				// deviceId joins the build ID, the serial and the session IMEI with commas.
				params += "deviceId=" + Build.ID + "," + Build.SERIAL +","+mSession.getImei();
				// The query is built by hand as name=value pairs joined by "&", for example
				// "&destinationLatitude=12.5&destinationLongitude=77.25". The venue comes from the
				// session and the destination is the chosen point.
				params += "&venueLatitude="
						+ mSession.getStrVal("restaurant_latitude");
				params += "&venueLongitude="
						+ mSession.getStrVal("restaurant_longitude");
				params += "&destinationLatitude=" + mDragLat;
				params += "&destinationLongitude=" + mDragLong;
				new GetDistanceValidationApi().execute(params);
			} else {
				// Second phase: an apartment number is always required.
				String apartmentNo = mEdtApartmentNumber.getText().toString();

				String otherAddresssType = mEdtAddressType.getText().toString();
				if (apartmentNo != null && apartmentNo.length() > 0) {

					// The name requirement depends only on the last tab tapped, so it applies even
					// when the save checkbox is unticked. In that case the typed name replaces the
					// tab label as ADDRESS_AS.
					if (mSaveAddressAs.equalsIgnoreCase("Other")) {
						if (otherAddresssType.length() > 0) {
							Intent intent = new Intent(this, CheckOut.class);
							intent.putExtra("APARTMENT_No", mEdtApartmentNumber
									.getText().toString());
							intent.putExtra("LANDMARK", mEdtLandmark.getText()
									.toString());
							intent.putExtra("LOCATION", mChangedLocation);
							intent.putExtra("ADDRESS_AS", otherAddresssType);
							intent.putExtra("FROM", "MapBasedAddresss");
							intent.putExtra("IS_CHECKED_SAVE_ADDRESS",
									mIsAddressChecked);
							intent.putExtra("SAVE_ADDRESS_TYPE",
									msaveAddressType);
							startActivity(intent);
							// finish() removes this screen, so going back from CheckOut does not
							// return here.
							finish();
						} else {
							Utility.showOKOnlyDialog(mContext,
									"Give a name to this address", "Alert");
						}

					} else {
						// For Home, Office or no tab at all, mSaveAddressAs is passed unchanged
						// and may be an empty string.
						Intent intent = new Intent(this, CheckOut.class);
						intent.putExtra("APARTMENT_No", mEdtApartmentNumber
								.getText().toString());
						intent.putExtra("LANDMARK", mEdtLandmark.getText()
								.toString());
						intent.putExtra("LOCATION", mChangedLocation);
						intent.putExtra("ADDRESS_AS", mSaveAddressAs);
						intent.putExtra("FROM", "MapBasedAddresss");
						intent.putExtra("IS_CHECKED_SAVE_ADDRESS",
								mIsAddressChecked);
						intent.putExtra("SAVE_ADDRESS_TYPE", msaveAddressType);
						startActivity(intent);
						finish();
					}
				} else {
					Utility.showOKOnlyDialog(this,
							"Please enter your Apartment / Flat No.", "Alert");
				}

			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The other-name field reappears only if "Other" was already chosen, so unticking and
		// re-ticking the box restores the earlier layout.
		if (isChecked) {
			mLlAddressType.setVisibility(View.VISIBLE);
			if (mSaveAddressAs.equalsIgnoreCase("Other")) {
				mEdtAddressType.setVisibility(View.VISIBLE);
			}
			mIsAddressChecked = 1;
		} else {
			mIsAddressChecked = 0;
			mLlAddressType.setVisibility(View.GONE);
			mEdtAddressType.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call from onClick passes exactly one true flag. The chosen tab gets the selected
	 * colour, icon and background and sets mSaveAddressAs and msaveAddressType, while the other
	 * two tabs are reset to the default look.
	 */
	private void setAddressTypeTab(boolean isHometype, boolean isOfficetype,
			boolean isOtherstype) {
		if (isHometype) {
			mSaveAddressAs = "Home";
			mTxtHome.setTextColor(Utility.getResourceInteger(mContext,
					R.color.green_rating));
			mEdtAddressType.setVisibility(View.GONE);
			mTxtHome.setText("Home");
			mTxtHome.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_active1, 0, 0, 0);
			mTxtHome.setBackgroundDrawable(Utility.getResourceDrawable(mContext,
					R.drawable.shape_rectangle_address_type_selected));
			msaveAddressType = 1;
		} else {
			mTxtHome.setTextColor(Utility.getResourceInteger(this, R.color.gray));
			mTxtHome.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_inactive1, 0, 0, 0);
			mTxtHome.setBackgroundDrawable(Utility.getResourceDrawable(mContext,
					R.drawable.shape_rectangle_address_type_default));
		}
		if (isOfficetype) {
			mTxtOffice.setTextColor(Utility.getResourceInteger(mContext,
					R.color.green_rating));
			mEdtAddressType.setVisibility(View.GONE);
			mTxtOffice.setText("Office");
			mSaveAddressAs = "Office";
			mTxtOffice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.office_active1, 0, 0, 0);
			mTxtOffice.setBackgroundDrawable(Utility.getResourceDrawable(
					mContext, R.drawable.shape_rectangle_address_type_selected));
			msaveAddressType = 2;
		} else {
			mTxtOffice.setTextColor(Utility.getResourceInteger(mContext,
					R.color.gray));
			mTxtOffice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.office_inactive_1, 0, 0, 0);
			mTxtOffice.setBackgroundDrawable(Utility.getResourceDrawable(
					mContext, R.drawable.shape_rectangle_address_type_default));
		}
		if (isOtherstype) {
			mTxtOthers.setTextColor(Utility.getResourceInteger(mContext,
					R.color.green_rating));
			mTxtOthers.setCompoundDrawablesWithIntrinsicBounds(R.drawable.other_active1, 0, 0, 0);
			mEdtAddressType.setVisibility(View.VISIBLE);
			mTxtOthers.setText("Other");
			mTxtOthers.setBackgroundDrawable(Utility.getResourceDrawable(
					mContext, R.drawable.shape_rectangle_address_type_selected));
			mSaveAddressAs = "Other";
			// Scrolls to the bottom so the other-name field just revealed can be seen.
			mScrollView.pageScroll(View.FOCUS_DOWN);
			mScrollView.fullScroll(View.FOCUS_DOWN);
			msaveAddressType = 3;
		} else {
			mTxtOthers.setTextColor(Utility.getResourceInteger(mContext,
					R.color.gray));
			mTxtOthers.setCompoundDrawablesWithIntrinsicBounds(R.drawable.other_inactive1, 0, 0, 0);
			mTxtOthers.setBackgroundDrawable(Utility.getResourceDrawable(
					mContext, R.drawable.shape_rectangle_address_type_default));
		}
	}

	// get result of current location from google api
	private class getCurrentLocationFromGMapApi extends
			AsyncTask<Map, Integer, String> {
		@Override
		protected String doInBackground(Map... num) {
			// Only the first map passed to execute is used. The network call runs off the UI
			// thread.
			return postData(num[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("webService", "HTTP Request Result: " + result);

			try {
				// A failed request returns "", which throws JSONException here and falls through
				// to the local geocoder below.
				JSONObject jsonObject = new JSONObject(result); // Convert the
																// string to a
																// JSON above
																// response

				String res = null;
				if (jsonObject.has("status")) {
					res = jsonObject.getString("status");
				}
				// Only the first result's formatted_address is used, split on commas.
				if (res != null && res.equals("OK")) {

					JSONArray Jarray = jsonObject.getJSONArray("results");

					String formatted_address = "";
					formatted_address = ((JSONObject) Jarray.get(0))
							.getString("formatted_address");

					String get_address[] = formatted_address.split(",");

					Log.d("Location", "Loc:" + get_address[0]);
					// Example: "12, Main St, Area, City, State 560001, Country" splits into six
					// pieces, so pieces 1 to 4 are used, giving " Main St Area, City, State
					// 560001". Pieces 1 and 2 are joined without a comma, and leading spaces are
					// kept. With only two pieces, both are joined with a comma.
					if (get_address.length > 4) {
						mChangedLocation = get_address[1] + get_address[2]
								+ "," + get_address[3] + ","
								+ get_address[4];

					} else if (get_address.length > 3) {
						mChangedLocation = get_address[1] + get_address[2]
								+ "," + get_address[3];

					} else if (get_address.length > 2) {
						mChangedLocation = get_address[1] + ","
								+ get_address[2];

					} else if (get_address.length > 1) {
						mChangedLocation = get_address[0] + ","
								+ get_address[1];

					} else if (get_address.length > 0) {
						mChangedLocation = get_address[0];

					}

				} else if (res != null && res.equals("ZERO_RESULTS")) {
					mChangedLocation = Utility.getLocationName(
							MapActivityBasedAddress.this, mDragLat, mDragLong);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mChangedLocation = Utility.getLocationName(
						MapActivityBasedAddress.this, mDragLat, mDragLong);

			}

			
			// Runs on every completion, including when nothing changed.
			mEdtLocationName.setText(mChangedLocation);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		public String postData(Map params) {
			String responsebody = "";
			try {
				// The base URL is the url_authentication entry at the configured map-API index,
				// followed by the google_map_api path. The map becomes the query string, and the
				// false argument asks HttpRequest not to URL-encode it.
				String[] url = getResources().getStringArray(
						R.array.url_authentication);

				
				Utility.printLog("map url",
						"https://maps.googleapis.com/maps/api/geocode/json"
								+ params.get("latlng"));
				HttpRequest request = HttpRequest
						.get(url[getResources().getInteger(R.integer.config_build_type_google_map_api)] + getString(R.string.google_map_api),
								params, false);
				// Connect timeout of 2 × 60 × 1000 = 120000 ms, which is two minutes.
				request.connectTimeout(2 * 60 * 1000);
				responsebody = request.body();
			} catch (Exception e) {
				e.printStackTrace();

				// On failure the method returns "". A dialog is shown on the UI thread only when
				// the exception message mentions SocketTimeoutException.
				runOnUiThread(new Runnable() {
					public void run() {
						if (e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(
									MapActivityBasedAddress.this,
									Constants.ConnectionTimeOut, "Information");

						}
					}
				});

			}

			return responsebody;
		}

	}

	@Override
	public void onBackPressed() {
		// After the normal back handling finishes this screen, CheckOut is started. Both the back
		// key and a tap on the title therefore land on CheckOut.
		super.onBackPressed();
		Intent intent = new Intent(this, CheckOut.class);
		startActivity(intent);
	}

	/*
	 * to use the current location of user to check whether that restaurant user
	 * selected is deliverable to that location
	 */
	private class GetDistanceValidationApi extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... num) {
			// Takes the prebuilt query string and runs the request off the UI thread.
			return postData(num[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The loader is shown before the request and hidden first thing in onPostExecute,
			// whatever the outcome.
			Utility.showEatzCustomLoader(MapActivityBasedAddress.this);

		}

		@Override
		protected void onPostExecute(String result) {
			Utility.hideEatzCustomLoader(MapActivityBasedAddress.this);
			Log.d("webService", "HTTP Request Result: " + result);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// The "response" field must equal "success", ignoring case. A missing "response"
				// key throws JSONException, which is caught with no dialog shown.
				if (jsonObject != null && jsonObject.length() > 0) {

					String resultMsg = jsonObject.getString("response");
					if (resultMsg != null
							&& resultMsg.equalsIgnoreCase("success")) {
						// On success the apartment and landmark fields appear. The save-address
						// section appears only for logged-in users.
						mEdtApartmentNumber.setVisibility(View.VISIBLE);
						mEdtLandmark.setVisibility(View.VISIBLE);
						if (mSession.isLoggedIn()) {

							mLlAddressTypeLayout.setVisibility(View.VISIBLE);
						}
						mScrollView.fullScroll(View.FOCUS_DOWN);

						mBtnNext.setText("Deliver here");

						// Map scrolling is locked so the validated point cannot be moved before
						// "Deliver here" is pressed.
						mGoogleMap.getUiSettings().setScrollGesturesEnabled(
								false);
					} else {
						Utility.showOKOnlyDialog(MapActivityBasedAddress.this,
								"Its too far for us , we do not deliver the location you selected" ,
								"Alert");
					}

				} else {
					Utility.showOKOnlyDialog(MapActivityBasedAddress.this,
							"Its too far for us , we do not deliver the location you selected" ,
							"Alert");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		public String postData(String params) {
			// This default body has no "response" key. After a failed request, onPostExecute
			// therefore ends in the caught JSONException rather than the "too far" dialog.
			String responsebody = "{\"result\":\"failed\"}";
			try {
				String[] url = getResources().getStringArray(
						R.array.url_authentication);

				// The final URL is the configured base entry, then the get_distance path, then
				// "?", then the caller's query string.
				String data = getString(R.string.get_distance) + "?";
				data += params;

				Utility.printLog("Data URL",url[getResources().getInteger(R.integer.config_build_type)]+data);
				// Every distance request carries the access-key, app-type and app-version headers.
				HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)]+data)
						.header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header("APP_TYPE", "ANDAPP").header("APP_VERSION", "2.0.8");
				request.connectTimeout(2 * 60 * 1000);
				responsebody = request.body();
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						if (e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(
									MapActivityBasedAddress.this,
									Constants.ConnectionTimeOut, "Information");

						}
					}
				});

			}
			return responsebody;

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The map fragment's lifecycle call is forwarded only when mMapFragment is set. onDestroy
		// and onLowMemory below follow the same rule.
		if (mMapFragment != null)
			mMapFragment.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMapFragment != null)
			mMapFragment.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mMapFragment != null)
			mMapFragment.onLowMemory();
	}

}

/*
 * Lets the user choose the location that later screens search around, and records it in the
 * session store as the "locations", "latitude" and "longitude" values. The choice can come from up
 * to three recent places kept as a JSON array under "recent_locations", from the Places
 * autocomplete widget, from the device position given by GPSTracker, or from the logged-in user's
 * saved addresses fetched by GetSavedAddressAsyncTask. When the tracker has a position but no
 * place name, LocationFromGoogleApi asks a reverse-geocoding endpoint for a readable name before
 * moving on. Each of these paths ends in redirectUserFromLocation, which goes to the screen named
 * by the "From Activity" extra or to HomeActivity.
 */
package com.pelralin.eatz.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.GPSTracker;
import com.common.SessionManager;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because enableAutoManage(this, this) in onCreate needs a
 * listener for connection failures.
 */
public class LocationSearch extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {
	LinearLayout saved_address;
	private GoogleApiClient mGoogleApiClient;
	private SessionManager session;
	private LinearLayout mLlCurrentLocation;
	private LayoutInflater mLayoutInflater;
	private LinearLayout mLlAddressList;
	private TextView mTxtSavedAddressLbl;
	private TextView mTxtCurrentLocationLbl;
	private TextView mTxtSavedAddressLblList;
	private GPSTracker gps;

	/**
	 * Read from the "From Activity" intent extra at the end of onCreate. When it is null or
	 * matches no known screen, redirectUserFromLocation falls back to HomeActivity.
	 */
	private String mFromActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_location_search);

		session = new SessionManager(this);
		gps = new GPSTracker(this);
		mLlCurrentLocation = (LinearLayout) findViewById(R.id.ll_current_location);
		// enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
		// and sends connection failures to onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API)
				.enableAutoManage(this, this)
				.build();
		// Each time the screen is created, this drops the stored sort order, filters and search
		// term, so none of them carry over to the results that follow a new location choice.
		session.removeVal("sortby");
		session.removeVal("locations_filter");
		session.removeVal("cuisines");
		session.removeVal("features");
		session.removeVal("ordervalue");
		session.removeVal("costfortwo");
		session.removeVal("term");


		saved_address = (LinearLayout) findViewById(R.id.saved_address);
		mTxtSavedAddressLbl = (TextView) findViewById(R.id.address);
		mTxtCurrentLocationLbl = (TextView) findViewById(R.id.txt_current_location_lbl);
		mTxtSavedAddressLblList = (TextView) findViewById(R.id.txt_saved_address_lbl_list);
		final TextView recent_locations_lbl = (TextView) findViewById(R.id.txt_recent_search_lbl);
		final TextView location1 = (TextView) findViewById(R.id.location1);
		final TextView address1 = (TextView) findViewById(R.id.address1);
		final TextView location2 = (TextView) findViewById(R.id.location2);
		final TextView address2 = (TextView) findViewById(R.id.address2);
		final TextView location3 = (TextView) findViewById(R.id.location3);
		final TextView address3 = (TextView) findViewById(R.id.address3);
		Utility.setTypefaceToTextView(this, mTxtSavedAddressLbl, Constants.FONT_PATRICKHAND_REGULAR);
		Utility.setTypefaceToTextView(this, location1, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(this, address1, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(this, location2, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(this, address2, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(this, location3, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(this, address3, Constants.FONT_PROXIMANOVA_REGULAR);

		// New entries are appended to the end of "recent_locations", so the three rows show the
		// newest entries first. For example, with 5 stored entries the rows read indices 4, 3 and
		// 2.
		if(session.hasVal("recent_locations")){
		try {
			final JSONArray recent_locations = new JSONArray(session.getStrVal("recent_locations"));
			recent_locations_lbl.setVisibility(View.VISIBLE);
			if(recent_locations.length()>0){
				LinearLayout location_layout1 = (LinearLayout) findViewById(R.id.lst1);
				// The last element is the most recent search.
				final JSONObject location_1 = recent_locations.getJSONObject(recent_locations.length() - 1);
				location1.setText(location_1.getString("location"));
				address1.setText(location_1.getString("address"));
				location_layout1.setVisibility(View.VISIBLE);
				location_layout1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Copies the saved entry into the three session values. getDouble
							// followed by String.valueOf re-formats the numbers. If a key is
							// missing, the JSONException is caught and the redirect is skipped.
							session.storeVal("locations", location_1.getString("location"));
							session.storeVal("latitude", String.valueOf(location_1.getDouble("latitude")));
							session.storeVal("longitude", String.valueOf(location_1.getDouble("longitude")));
							redirectUserFromLocation();
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}
				});

			}
			// Filled only when at least two entries exist, reading the second-newest at length() -
			// 2.
			if(recent_locations.length()>1){
				LinearLayout location_layout2 = (LinearLayout) findViewById(R.id.lst2);
				final JSONObject location_2 = recent_locations.getJSONObject(recent_locations.length() - 2);
				location2.setText(location_2.getString("location"));
				address2.setText(location_2.getString("address"));
				location_layout2.setVisibility(View.VISIBLE);
				location_layout2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							session.storeVal("locations", location_2.getString("location"));
							session.storeVal("latitude", String.valueOf(location_2.getDouble("latitude")));
							session.storeVal("longitude", String.valueOf(location_2.getDouble("longitude")));
							redirectUserFromLocation();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			}
			// Filled only when at least three entries exist. Older entries stay stored but are not
			// shown.
			if(recent_locations.length()>2){
				LinearLayout location_layout3 = (LinearLayout) findViewById(R.id.lst3);
				final JSONObject location_3 =  recent_locations.getJSONObject(recent_locations.length() - 3);
				location3.setText(location_3.getString("location"));
				address3.setText(location_3.getString("address"));
				location_layout3.setVisibility(View.VISIBLE);
				location_layout3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							session.storeVal("locations", location_3.getString("location"));
							session.storeVal("latitude", String.valueOf(location_3.getDouble("latitude")));
							session.storeVal("longitude", String.valueOf(location_3.getDouble("longitude")));
							redirectUserFromLocation();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}else{
			recent_locations_lbl.setVisibility(View.GONE);
		}
		// PlaceAutocompleteFragment is a framework fragment, so it is looked up through
		// getFragmentManager and not the support manager.
		PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
				getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
		// TYPE_FILTER_GEOCODE limits suggestions to geocoded places such as addresses and areas,
		// leaving out business listings.
		AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
				.setTypeFilter(AutocompleteFilter.TYPE_FILTER_GEOCODE)
				.build();
		autocompleteFragment.setFilter(typeFilter);

		autocompleteFragment.setHint("Enter location");
		((EditText)autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input)).setTextSize(16);
		((EditText)autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input)).setPadding(15,0,20,0);
		((EditText)autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input)).setHintTextColor(Utility.getResourceInteger(this, R.color.black));
		((EditText)autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input)).setTextColor(Utility.getResourceInteger(this, R.color.black));


		Utility.setTypefaceToTextView(this, (EditText) autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input), Constants.FONT_PATRICKHAND_REGULAR);
		// If the fragment's view or its search button cannot be found, the NullPointerException is
		// caught and only this extra styling is skipped.
		try{
			autocompleteFragment.getView().setBackgroundColor(getResources().getColor(R.color.white));

			ImageButton imgbutton=(ImageButton) autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_button);
			imgbutton.setImageDrawable(getResources().getDrawable(R.drawable.ic_new_address));
			imgbutton.setPadding(15, 10, 5, 10);
		}catch (NullPointerException e){
			e.printStackTrace();
			}


		// On selection, the session values are stored first. The place is then added to the recent
		// list, and the user is redirected.
		autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
			@Override
			public void onPlaceSelected(Place place) {
				Log.i("Location", "Place: " + place.getName() + " - " + place.getLatLng().toString());
				LatLng gcords = place.getLatLng();
				session.storeVal("locations", place.getName().toString());
				session.storeVal("latitude", String.valueOf(gcords.latitude));
				session.storeVal("longitude", String.valueOf(gcords.longitude));
				// Appending at index length() keeps the newest entry last, which is the order the
				// recent rows in onCreate read back.
				if(session.hasVal("recent_locations")) {
					try {
						JSONArray recent_locations = new JSONArray(session.getStrVal("recent_locations"));
						JSONObject current_location = new JSONObject();
						current_location.put("location",place.getName().toString());
						current_location.put("latitude",gcords.latitude);
						current_location.put("longitude",  gcords.longitude);
						current_location.put("address",place.getAddress().toString());
						recent_locations.put(recent_locations.length(),current_location);
						session.storeVal("recent_locations",recent_locations.toString());
					} catch (JSONException e) {
						// A failure here leaves the session values from above in place, and the
						// redirect below still runs.
						e.printStackTrace();
					}
				}else{

					// First-ever search: the list starts with this place at index 0.
					try {
						JSONArray recent_locations = new JSONArray();
						JSONObject current_location = new JSONObject();
						current_location.put("location",place.getName().toString());
						current_location.put("latitude",gcords.latitude);
						current_location.put("longitude", gcords.longitude);
						current_location.put("address", place.getAddress().toString());
						recent_locations.put(0,current_location);
						session.storeVal("recent_locations", recent_locations.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				redirectUserFromLocation();
			}

			@Override
			public void onError(com.google.android.gms.common.api.Status status) {
				// Errors are only logged, and the user stays on this screen.
				Log.i("Location", "An error occurred: " + status);
			}
		});

		final TextView gps_buttontxt = (TextView) findViewById(R.id.gpson);
		final LinearLayout gps_button = (LinearLayout) findViewById(R.id.lst4);
		Log.e("coodrnates", String.valueOf(gps.getLongitude()) + "====" + String.valueOf(gps.getLatitude()));
		Utility.setTypefaceToTextView(this, gps_buttontxt, Constants.FONT_PATRICKHAND_REGULAR);
		// Shows either the current-location row or the button that opens the location settings,
		// depending on the tracker's state when the screen was created.
		if(gps.isGPSEnabled) {
			mLlCurrentLocation.setVisibility(View.VISIBLE);
			gps_button.setVisibility(View.GONE);
		}else{
			gps_button.setVisibility(View.VISIBLE);
			mLlCurrentLocation.setVisibility(View.GONE);
		}

		// Opens the system location settings and finishes this screen. When the user comes back,
		// they land on the activity below this one.
		gps_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				HomeActivity.flag_changed = 2;
				finish();
			}
		});


		mLlCurrentLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reads the tracker that onResume recreates, so this click sees the GPS state
				// after any visit to the settings.
				if (gps.isGPSEnabled) {
					String location_name = gps.getLocationName();

					// With a known place name, all three values are stored and the user leaves at
					// once. Without one, only the coordinates are stored here, and "locations" is
					// filled in later by LocationFromGoogleApi.
					if (location_name != null && location_name.length() > 0) {
						session.storeVal("latitude", String.valueOf(gps.getLatitude()));
						session.storeVal("longitude", String.valueOf(gps.getLongitude()));
						session.storeVal("locations", gps.getLocationName());
						redirectUserFromLocation();
					} else {
						session.storeVal("latitude", String.valueOf(gps.getLatitude()));
						session.storeVal("longitude", String.valueOf(gps.getLongitude()));
						// Builds the reverse-geocoding query. For example, latitude 12.97 and
						// longitude 77.59 give "latlng=12.97,77.59&sensor=true", which postData
						// appends after "?".
						String url = "latlng=" + String.valueOf(gps.getLatitude()) + "," + String.valueOf(gps.getLongitude()) + "&sensor=true";
						new LocationFromGoogleApi().execute(url);
					}
				}else{
					gps.showSettingsDialog();

				}
			}
		});
		// Guests are sent to UserLogin instead of Saved_Addresses, with a marker stored under
		// "saved_addresses_redirect".
		saved_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (session.isLoggedIn()) {
					Intent i = new Intent(LocationSearch.this, Saved_Addresses.class);
					startActivity(i);
				} else {
					session.storeVal("saved_addresses_redirect", "sss");
					Intent i = new Intent(LocationSearch.this, UserLogin.class);
					startActivity(i);
				}
			}
		});

		// Shows whatever name the tracker has resolved when the screen is created.
		mTxtCurrentLocationLbl.setText(gps.getLocationName());

		// Must run after session is created, because setUI checks login and network state through
		// it.
		setUI();

		// Reading the extra at the end is still in time, because none of the click listeners above
		// can fire before onCreate returns.
		Intent intent = getIntent();
		if(intent != null){
			mFromActivity = intent.getStringExtra("From Activity");
		}

		Utility.getGoogleAnalyticsTracker(this);
	}

	/**
	 * For OrderFood and BookTable, the existing instance held in that class's static field is
	 * finished and a new one is started. The match on the extra is case-insensitive. For
	 * HomeActivity, FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing HomeActivity
	 * in the task and brings it to the top.
	 */
	private void redirectUserFromLocation(){
		if (mFromActivity != null && mFromActivity.equalsIgnoreCase("OrderFood")) {
			OrderFood.mOrderFoodActivity.finish();
			Intent i = new Intent(LocationSearch.this, OrderFood.class);
			startActivity(i);
			finish();

		} else if (mFromActivity != null && mFromActivity.equalsIgnoreCase("BookTable")) {
			BookTable.mBookTableActivity.finish();
			Intent i = new Intent(LocationSearch.this, BookTable.class);
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent(LocationSearch.this, HomeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Left empty, so a failed Places connection leaves the screen unchanged.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * mLlAddressList and mLayoutInflater are assigned before the task starts, because its
	 * onPostExecute builds rows with them. The fetch runs only for logged-in users with a network
	 * connection. When offline, a network dialog is shown instead.
	 */
	private void setUI() {
		mLlAddressList = (LinearLayout) findViewById(R.id.ll_address_list);

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (session.haveNetworkConnection()) {
			if (session.isLoggedIn()) {
				new GetSavedAddressAsyncTask().execute();
			}
		} else {
			Utility.showCustomDialogNetworkCheck(this, session);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the tracker so that click handlers see location changes made while the screen
		// was paused, for example in the settings screen.
		gps = new GPSTracker(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Clears the container and then builds one row for each of the indices 0, 1 and 2 of the
	 * saved-address array, before any clicks can occur.
	 */
	private void setAddressListtoLinearLayout(final JSONArray userAddressJsonArray) {

		mLlAddressList.removeAllViews();
		for (int i = 0; i < 3; i++) {
			View childAddressView = mLayoutInflater.inflate(R.layout.item_saved_address_list_child_location_search, null);
			JSONObject addressJsonObject = userAddressJsonArray.optJSONObject(i);
			Utility.showLogMessage(this, "Saved Address List", addressJsonObject.toString());

			ImageView imgAddressType = (ImageView) childAddressView.findViewById(R.id.img_address_type);
			TextView txtAddressType = (TextView) childAddressView.findViewById(R.id.txt_address_type);
			TextView txtFullAddress = (TextView) childAddressView.findViewById((R.id.txt_full_address));
			final LinearLayout llFullItem = (LinearLayout) childAddressView.findViewById(R.id.ll_full_item);
			Utility.setTypefaceToTextView(this, txtAddressType, Constants.FONT_PROXIMANOVA_REGULAR);
			Utility.setTypefaceToTextView(this, txtFullAddress, Constants.FONT_PROXIMANOVA_REGULAR);

			if (addressJsonObject.has("name")) {
				String addressType = addressJsonObject.optString("name");
				// The icon is chosen by a case-insensitive match on the name: "Home" gets the home
				// icon, "Office" gets the office icon, and any other name, such as "Gym", gets the
				// generic icon.
				if (addressType.equalsIgnoreCase("home")) {
					imgAddressType.setImageResource(R.drawable.home_active1);
				} else if (addressType.equalsIgnoreCase("office")) {
					imgAddressType.setImageResource(R.drawable.office_active1);
				} else {
					imgAddressType.setImageResource(R.drawable.other_active1);
				}

				txtAddressType.setText(addressType);
			}
			if (addressJsonObject.has("address")) {
				txtFullAddress.setText(addressJsonObject.optString("address"));
			}
			// The "saved addresses" label becomes visible once any row has been built.
			mTxtSavedAddressLblList.setVisibility(View.VISIBLE);
			Utility.printLog("Lat", addressJsonObject.optString("latitude"));
			Utility.printLog("Long", addressJsonObject.optString("longitude"));

			// The index is stored in the view's tag because the loop variable i is not effectively
			// final, so the anonymous listener cannot capture it.
			llFullItem.setTag(i);
			llFullItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) llFullItem.getTag();
					try {
						Utility.printLog("click pos", "" + position);
						JSONObject addressJsonObject = userAddressJsonArray.optJSONObject(position);

						// The address text becomes the location name, and latitude and longitude
						// are stored as the raw strings from the server. Because optString is
						// used, a missing key is stored as an empty string.
						session.storeVal("locations", addressJsonObject.optString("address"));
						session.storeVal("latitude", addressJsonObject.optString("latitude"));
						session.storeVal("longitude", addressJsonObject.optString("longitude"));
						redirectUserFromLocation();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});


			mLlAddressList.addView(childAddressView);
		}

	}
	/*
	 * Getting saved AddressList from servers
	 */
	class GetSavedAddressAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Fetches the user's saved addresses while the custom loader is shown. The loader is
		 * hidden on every path through onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(LocationSearch.this);
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			// The builder has no scheme or path, so build().toString() gives only
			// "?deviceId=...&userId=...", which is appended to the base URL.
			Uri.Builder builder = new Uri.Builder();
			builder.appendQueryParameter("deviceId", session.getImei());
			builder.appendQueryParameter("userId", session.getStrVal("userid"));
			final String url = APIConstants.setSavedAddresses() + builder.build().toString();

			try {
				final HttpRequest request = HttpRequest.get(url)
						.header("X-EATZ-ACCESS-KEY", "YOUR_EATZ_ACCESS_KEY")
						.header("APP_TYPE", "ANDAPP")
						.header("APP_VERSION", "2.0.8");
				// The connection timeout is 120000 ms, which is two minutes.
				request.connectTimeout(120000);
				// On any exception, response stays as the empty string, and onPostExecute treats
				// that as "nothing to show".
				response = request.body();
			} catch (final Exception e) {
				e.printStackTrace();
				// doInBackground runs off the main thread, so the timeout dialog is posted to the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(LocationSearch.this, Constants.ConnectionTimeOut, "Information");
						}
					}
				});
			}

			Utility.showLogMessage(LocationSearch.this, "Saved_Addresses", "Request url" + url);
			Utility.showLogMessage(LocationSearch.this, "Saved_Addresses", "RESPONSE" + response);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// An empty body means the request failed or returned nothing. The loader is hidden and
			// the list is left unbuilt.
			if (result == null || result.length() == 0) {
				Utility.hideEatzCustomLoader(LocationSearch.this);
				return;
			}
			if (result != null && result.length() > 0) {
				try {
					final JSONObject jsonobj = new JSONObject(result);
					// The rows are built only when "user_addresses" is a non-empty array. Parse
					// errors are caught, and the loader is still hidden below.
					JSONArray userAddressJsonArray = jsonobj.optJSONArray("user_addresses");
					if (userAddressJsonArray.length() > 0) {
						setAddressListtoLinearLayout(userAddressJsonArray);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
			Utility.hideEatzCustomLoader(LocationSearch.this);
		}
	}

	/**
	 * Reverse-geocodes the device position into a short place name, stores it as "locations", and
	 * then redirects.
	 */
	private class LocationFromGoogleApi extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the query string built in the current-location click handler.
			return postData(params[0]);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(LocationSearch.this);
		}

		@Override
		protected void onPostExecute(String response) {
			Log.d("webService", "HTTP Request Result: " + response);
			JSONObject result = null;
			String res = null;
			try {
				result = new JSONObject(response);
				if (result.has("status")) {
					res = result.getString("status");
				}
				// Only a status of "OK" leads to reading the first result's formatted_address.
				if (res != null && res.equals("OK")) {
					String formatted_address = ((JSONObject) result.getJSONArray("results").get(0)).getString("formatted_address");
					// Splits the address on commas and keeps at most two parts. For "12 Main St,
					// Springfield, IL 62701, USA" there are 4 parts, so parts 1 and 2 are stored
					// as " Springfield, IL 62701", keeping the spaces left after each comma. With
					// two parts both are kept, and with one part it is stored alone.
					String[] address = formatted_address.split(",");
					Log.d("Location", "Loc:" + address[0]);
					if (address.length > 2) {
						session.storeVal("locations", address[1] + "," + address[2]);
					} else if (address.length > 1) {
						session.storeVal("locations", address[0] + "," + address[1]);
					} else if (address.length > 0) {
						session.storeVal("locations", address[0]);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The redirect runs even when the lookup failed. In that case "locations" keeps its
			// earlier value, while the coordinates were already stored by the click handler.
			redirectUserFromLocation();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}


		public String postData(String data) {
			// The default body has no "status" key, so after a failed request onPostExecute skips
			// the naming step and only redirects.
			String response = "{\"result\":\"failed\"}";
			try {
				// The base URL is taken from a resource array at the index given by the build-type
				// integer. The resource path, a "?" and the query are then appended to it.
				String[] url = getResources().getStringArray(R.array.url_authentication);
				String url_data = getString(R.string.google_map_api) + "?";
				url_data += data;
				final HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type_google_map_api)] + url_data)
						.header("X-EATZ-ACCESS-KEY", "YOUR_EATZ_ACCESS_KEY")
						.header("APP_TYPE", "ANDAPP")
						.header("APP_VERSION", "2.0.8");
				// Uses the same two-minute connection timeout as the saved-address request.
				request.connectTimeout(120000);
				response = request.body();
			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(LocationSearch.this, Constants.ConnectionTimeOut, "Information");
						}
					}
				});
			}
			return response;
		}
	}
}

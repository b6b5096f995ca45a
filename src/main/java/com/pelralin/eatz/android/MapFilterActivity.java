/*
 * Shows venues saved in the session as markers on a Google map, plus a marker for the user's saved
 * location, and opens a venue's restaurant screen from a button in its info window. onCreate
 * builds the toolbar header, parses the session key "mapVenueItemsList" into a JSON array, then
 * runs setUpMap before plotMarkers. setUpMap gets the map, attaches the marker and info-window
 * listeners and inflates the single info-window view. plotMarkers adds the markers, records each
 * venue marker's JSON in mMarkersHashMap, and installs the adapter that fills the info window from
 * that map. The marker-click listener and the adapter both set mJsonObject_venueList, which the
 * order-food listener later reads to start Restaurant.
 */
package com.pelralin.eatz.android;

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
import com.pelralin.eatz.android.classes.VenueItem;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFilterActivity extends AppCompatActivity implements GoogleMap.OnMapClickListener {

	/**
	 * Shows the number of cart entries whose qty is above zero, as set by fillCartCount.
	 */
	private TextView cart_count;
	private ImageView imgBackToHome;
	private ImageView login;
	private SessionManager session;
	/**
	 * Venue JSON array read from the session; if parsing fails it stays null, and plotMarkers then
	 * exits through its outer catch without adding markers or setting the adapter.
	 */
	private JSONArray mVenuesArrayList;
	private ArrayList<VenueItem> venueItems;
	private String mVenueLat;
	private String mVenuelong;
	private TextView restName;
	private int locationCount;
	private ViewGroup infoWindow;
	private TextView restAddress;
	private LinearLayout map_layout;
	private Button tv_order_food_img;
	private Button tv_booktable_img;
	/**
	 * Assigned three times in setUpMap; once setUpMap ends it holds the last one built, for
	 * tv_booktable_img, and that is the listener getInfoContents passes each marker to.
	 */
	private OnInfoWindowElemTouchListener infoButtonListener;
	/**
	 * Holds only venue markers; the user-location marker is never put here, so a lookup for it
	 * returns null.
	 */
	private HashMap<Marker, JSONObject> mMarkersHashMap;
	/**
	 * JSON of the venue whose marker was last clicked or whose info window was last filled; the
	 * order-food listener reads it when the button is confirmed.
	 */
	private JSONObject mJsonObject_venueList;
	/**
	 * Updated to the camera target on every camera change.
	 */
	private LatLng center;
	private String mRestName;
	private String mMinimumOrder;
	private LinearLayout map_border;
	private SharedPreferences sharedPreferences;
	private View toolbar_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_filter);
		session = new SessionManager(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setVisibility(View.GONE);
		setSupportActionBar(toolbar);

		// The toolbar is hidden above, but the header is still inflated into it so its child views
		// can be looked up and wired.
		toolbar_view = View.inflate(this, R.layout.common_header_new, null);
		toolbar.addView(toolbar_view);

		TextView location = (TextView) toolbar_view.findViewById(R.id.txtloc);
		Typeface head = Typeface.createFromAsset(getAssets(),
				"fonts/PATRICKHAND_REGULAR.TTF");
		location.setTypeface(head);
		cart_count = (TextView) toolbar_view.findViewById(R.id.count);
        // Must run after cart_count is found, because fillCartCount writes the count into it.
        fillCartCount();
		imgBackToHome = (ImageView) toolbar_view
				.findViewById(R.id.back_to_home);

		login = (ImageView) toolbar_view.findViewById(R.id.login);
		ImageView search_icon = (ImageView) toolbar_view.findViewById(R.id.search_icon);
		search_icon.setVisibility(View.GONE);
		mMarkersHashMap = new HashMap<>();
		try {
			mVenuesArrayList = new JSONArray(session
					.getStrVal("mapVenueItemsList"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String location_txt = session.getStrVal("locations");
		// Keeps at most 20 characters, so a 25-character location shows only its first 20.
		if (location_txt.length() > 20) {
			location_txt = location_txt.substring(0, 20);
		}
		location.setText(location_txt);
		location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MapFilterActivity.this,
						LocationSearch.class);
				startActivity(i);
				// Finishing here means returning from LocationSearch does not come back to this
				// map.
				finish();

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
				if (session.isLoggedIn()) {

					Intent intent_user_details = new Intent(
							MapFilterActivity.this, SlidemenuActivity.class);
					startActivity(intent_user_details);
				} else {
					// Stores "orderfood" = "yes" before opening the login screen.
					session.storeVal("orderfood", "yes");
					Intent i = new Intent(MapFilterActivity.this,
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

				// The cart opens only when the session has "cart_items"; otherwise an alert says
				// it is empty.
				if (session.hasVal("cart_items")) {
					Intent intent = new Intent(MapFilterActivity.this,
							Cart.class);
					startActivity(intent);
				} else {
					Utility.showOKOnlyDialog(MapFilterActivity.this,
							"Your cart is empty !", "Alert");
				}
			}
		});

		// setUpMap must come first, because plotMarkers uses mMap, infoWindow and restName, which
		// setUpMap creates.
		setUpMap();
		plotMarkers();
		Utility.getGoogleAnalyticsTracker(this);



	}

	private GoogleMap mMap;

	private void setUpMap() {
		final int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());
		if (status == ConnectionResult.SUCCESS) {
			// The null check builds the listeners and info-window views only on the first call
			// that gets a map.
			if (mMap == null) {
				mMap = ((MapFragment) getFragmentManager().findFragmentById(
						R.id.map)).getMap();


				mMap.setOnMapClickListener(this);
				mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {

						try {
							mJsonObject_venueList = mMarkersHashMap
									.get(marker);

							// Only venue markers with a "venue_name" show the info window; the
							// user-location marker has no entry and is hidden. Returning true
							// consumes the click, so the map does not run its default marker
							// behaviour.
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
						return true;
					}
				});

				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {
						marker.showInfoWindow();

					}
				});

				// One view is inflated here and reused for every marker; getInfoContents rewrites
				// its texts each time.
				infoWindow = (ViewGroup) getLayoutInflater().inflate(
						R.layout.custom_map, null);
				infoWindow.bringToFront();
				map_layout = (LinearLayout) infoWindow
						.findViewById(R.id.relativeLayout1);
				tv_order_food_img = (Button) infoWindow
						.findViewById(R.id.tv_order_food_img);

				restName = (TextView) infoWindow.findViewById(R.id.rest_name);
				restAddress = (TextView) infoWindow
						.findViewById(R.id.rest_address);
				infoButtonListener = new OnInfoWindowElemTouchListener(
						infoWindow) {

					@Override
					protected void onClickConfirmed(View v, Marker marker) {

						try {
							// The whole-window listener only prints the name when it reads
							// "current location", ignoring case.
							if (restName.getText().toString()
									.equalsIgnoreCase("current location")) {
								System.out.println(restName.getText()
										.toString());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				};

				infoWindow.setOnTouchListener(infoButtonListener);

				// Setup the click listener for order_foodimg
				infoButtonListener = new OnInfoWindowElemTouchListener(
						tv_order_food_img) {

					@Override
					protected void onClickConfirmed(View v, Marker marker) {

						try {
							// Puts linkalias and id into the session. Minimum order and delivery
							// time are read only when "venue_order_setting" is present; otherwise
							// mMinimumOrder keeps its last value. On a JSONException the remaining
							// fields are skipped, but Restaurant still starts.
							session.storeVal("view_restaurant_alias",
									mJsonObject_venueList
											.getString("linkalias"));
							mRestName = mJsonObject_venueList.getString("venue_name");
							session.storeVal("venue_id", mJsonObject_venueList.getString("id"));

							if (mJsonObject_venueList.has("venue_order_setting")){
								JSONObject jsonObject_order_settings= mJsonObject_venueList.getJSONObject("venue_order_setting");
								mMinimumOrder = jsonObject_order_settings.getString("min_order");
								session.storeVal("delivery_time", jsonObject_order_settings.getString("deliverywithin"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						Intent i = new Intent(MapFilterActivity.this,
								Restaurant.class);
						i.putExtra("RestName", mRestName);
						i.putExtra("minOrderVal", mMinimumOrder);
						startActivity(i);

					}
				};
			}

			System.out.println("lat long"+Constants.LATTITUDE+Constants.LANGITUDE);
			// When no latitude is set, default coordinates are written back into the shared
			// Constants fields, so later readers of Constants see them too.
			if(TextUtils.isEmpty(Constants.LATTITUDE)) {
				Constants.LATTITUDE = "17.3998";
				Constants.LANGITUDE = "78.4766";
			}
			LatLng latLong = new LatLng(Double
					.valueOf(Constants.LATTITUDE), Double
					.valueOf(Constants.LANGITUDE));

			CameraPosition pos = new CameraPosition.Builder().target(
					latLong).zoom(12).build();
			// enabling my location
			int permissionCheck = ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.ACCESS_COARSE_LOCATION);
			// The my-location layer is turned on only when coarse location is already granted;
			// otherwise permission is requested with request code 2.
			if(permissionCheck == PackageManager.PERMISSION_GRANTED){
				mMap.setMyLocationEnabled(true);
			} else {
				ActivityCompat.requestPermissions(MapFilterActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
						MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_STATE);
			}


			// Animates to the Constants position at zoom 12; the moveCamera calls in plotMarkers
			// run right after and set the final view.
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition pos) {
					center = mMap.getCameraPosition().target;
				}
			});

			// Attached before infoButtonListener is reassigned just below, so the order-food
			// button keeps its own listener.
			tv_order_food_img.setOnTouchListener(infoButtonListener);
			// Setup the click listener for the book table button
			infoButtonListener = new OnInfoWindowElemTouchListener(
					tv_booktable_img) {

				@Override
				protected void onClickConfirmed(View v, Marker marker) {
					Toast.makeText(getApplicationContext(),
							"sss" + tv_booktable_img.getTag(), Toast.LENGTH_LONG)
							.show();
				}
			};
			if (mMap != null) {
				System.out.println("create Maps");

			} else {
				Toast.makeText(getApplicationContext(),
						"Unable to create Maps", Toast.LENGTH_SHORT).show();
			}

		} else {
			// Google Play Services are not available
			int requestCode = 10;
			// When Play services report any status other than SUCCESS, a dialog is shown with
			// request code 10, mMap stays null, and no listeners are set.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
					requestCode);
			dialog.show();
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		Utility.printLog("map clicked", "" + latLng);
	}

	private void plotMarkers() {
		try {
			if (mMap != null) {
				// Removes any markers from an earlier call before new ones are added.
				mMap.clear();
			}
			double lat = 0;
			double lng = 0;
			/**
			 * Add restaurant markers from the venue list stored in session
			 */
			for (int i = 0; i < mVenuesArrayList.length(); i++) {
				// Each venue has its own try, so a venue with missing or non-numeric coordinates
				// is skipped and the loop goes on.
				try {
					mVenueLat = mVenuesArrayList.getJSONObject(i).getString(
							"postcodelat");
					mVenuelong = mVenuesArrayList.getJSONObject(i).getString(
							"postcodelong");

					lat = Double.parseDouble(mVenuesArrayList.getJSONObject(i)
							.getString("postcodelat"));
					lng = Double.parseDouble(mVenuesArrayList.getJSONObject(i)
							.getString("postcodelong"));

					MarkerOptions markerOption = (new MarkerOptions()).position(new LatLng(
							lat, lng));
					markerOption
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_track_order));
					Marker currentMarker = mMap.addMarker(markerOption);
					mMarkersHashMap.put(currentMarker,
							mVenuesArrayList.getJSONObject(i));

					LatLng centerCoord = new LatLng(lat, lng);
					// Each venue moves the camera in turn, so only the last move counts, and the
					// user-location move below replaces it.
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							centerCoord, 12));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Add current location marker
			try {
				// If either value fails to parse, that coordinate keeps its last venue value, or 0
				// with no venues. For example, a valid latitude and a bad longitude give a marker
				// at the session latitude and the last venue's longitude.
				lat = Double.parseDouble(session.getStrVal("latitude"));
				lng = Double.parseDouble(session.getStrVal("longitude"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			MarkerOptions markerOption = (new MarkerOptions()).position(new LatLng(
					lat, lng));
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.customer_address_icon));
			mMap.addMarker(markerOption);
			LatLng centerCoord = new LatLng(lat, lng);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerCoord, 12));

			final CustomLayout mapWrapperLayout = (CustomLayout) findViewById(R.id.map_relative_layout);
			// The wrapper layout gets the map and a 59 dp offset converted to pixels.
			mapWrapperLayout.init(mMap, getPixelsFromDp(this, 59 + 0));
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {
					// Returning null makes the map draw its default frame around the view from
					// getInfoContents.
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {

					// For the user-location marker the lookup gives null, getString throws, the
					// catch swallows it, and the previous venue's texts stay.
					infoButtonListener.setMarker(marker);
					mapWrapperLayout.setMarkerWithInfoWindow(marker,
							infoWindow);
					infoWindow.bringToFront();
					mJsonObject_venueList = mMarkersHashMap.get(marker);

					try {
						restName.setText(mJsonObject_venueList
								.getString("venue_name"));
						if (mJsonObject_venueList.has("location")) {
							String restAddressStr = mJsonObject_venueList
									.getJSONObject("location").getString(
											"name");
							restAddress.setText(restAddressStr);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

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
	 * Converts dp to pixels, adding 0.5 before truncating so the result rounds: 59 dp at density
	 * 1.5 gives 88.5 + 0.5 = 89.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
    /**
     * Counts cart entries with qty above zero, for example {"a":{qty:2},"b":{qty:0}} gives 1. At
     * zero with an order venue stored, both cart keys are removed. An entry without qty throws,
     * and the count is then not shown.
     */
    private void fillCartCount() {
        if (session.hasVal("cart_items")) {
            try {
                JSONObject cart = new JSONObject(
                        session.getStrVal("cart_items"));
                Iterator<?> item_list = cart.keys();
                int total_items = 0;
                while (item_list.hasNext()) {
                    String item_key = (String) item_list.next();
                    if (cart.has(item_key)
                            && cart.getJSONObject(item_key).getInt("qty") > 0)
                        total_items++;
                }
                if (total_items == 0 && session.hasVal("order_venue_id")) {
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

	/**
	 * Request code passed with the coarse-location permission request in setUpMap.
	 */
	private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_STATE = 2;

	@Override
	protected void onResume(){
		super.onResume();
		if (session.isLoggedIn()) {
			login.setImageResource(R.drawable.usergrn);

		} else if (!session.isLoggedIn()) {

			login.setImageResource(R.drawable.ic_user_login);
		}

	}
}

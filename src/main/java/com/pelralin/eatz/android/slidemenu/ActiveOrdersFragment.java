/*
 * Shows the current user's active orders in a list, fetched from the server when there is a
 * network connection and the session is either logged in or a guest. onCreateView calls setUI,
 * which wires the views and starts ActiveOrdersNewAsyncTask. That task shows a GIF loading dialog
 * on the UI thread, runs an HTTP GET in the background with device and user id query parameters,
 * and then parses the JSON back on the UI thread. The parsed orders and a list of cancellation
 * reasons go to ActiveOrdersAdapter. When no orders come back, the task changes the pager and tab
 * layout that MyOrdersFragment holds in static fields, so those must already be set.
 */
package com.pelralin.eatz.android.slidemenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.custom.views.GifWebView;
import com.pelralin.eatz.android.HomeActivity;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.adapters.slidemenu.ActiveOrdersAdapter;
import com.pelralin.eatz.android.adapters.slidemenu.OrdersAdapter;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.model.ActiveOrdersModel;
import com.pelralin.eatz.android.model.MyOrdersModel;
import com.pelralin.eatz.android.utility.APIConstants;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so setUI registers a single handler for the bottom-bar
 * layouts, and onClick tells them apart by view id.
 */
public class ActiveOrdersFragment extends Fragment implements
		View.OnClickListener {

	public static final String TAG = "ActiveOrdersFragment";

	private SessionManager mSessionManager;

	private ImageView mImgNoOrders;

	private TextView mTxtHome, mTxtFavourites, mTxtMyOrders, mTxtMyBookings;

	private LinearLayout mLlMyFavourites, mLlMyBookings, mLlHome;

	private RecyclerView mActiveOrdersRecyclerView;

	private RecyclerView.LayoutManager mLayoutManager;

	/**
	 * Replaced with a new list each time a non-empty response is parsed in onPostExecute.
	 */
	private ArrayList<ActiveOrdersModel> mActiveOrdersArrayList;

	private ArrayList<MyOrdersModel> mMyActiveOrdersArrayList;

	private RecyclerView.Adapter mRecylerAdapter;

	/**
	 * Index 0 is always the prompt text; up to three reason strings from the response follow it.
	 */
	private ArrayList<String> mReasonsArrayList;

	private MaterialDialog mProgressMaterialDialog;

	private ImageView mImgEatzLogo;

	/**
	 * Created in onPreExecute and dismissed in onPostExecute. It is held on the fragment so both
	 * task callbacks can reach the same dialog.
	 */
	Dialog mDialog1;

	GifWebView mGifWebView1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_active_orders,
				container, false);

		mSessionManager = new SessionManager(getActivity());
		// Hides the custom loader through Utility before the list is built; onPostExecute hides it
		// again once a non-empty response arrives.
		Utility.hideEatzCustomLoader(getActivity());
		setUI(rootView);
		return rootView;
	}

	/**
	 * 
	 * Used to initialize views
	 * 
	 * @param rootView
	 */
	private void setUI(View rootView) {

		mActiveOrdersRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.active_orders_recycler_view);
		// Tells RecyclerView that adapter content does not change its own size, so swapping
		// adapters later does not resize the parent layout.
		mActiveOrdersRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mActiveOrdersRecyclerView.setLayoutManager(mLayoutManager);
		// Indeterminate spinner (progress(true, 0)); the two calls below stop both the back key
		// and outside touches from closing it.
		mProgressMaterialDialog = new MaterialDialog.Builder(getActivity())
				.content(getActivity().getResources().getString(
						R.string.please_wait_loading)).progress(true, 0)
				.build();
		mProgressMaterialDialog.setCancelable(false);
		mProgressMaterialDialog.setCanceledOnTouchOutside(false);

		mTxtHome = (TextView) rootView.findViewById(R.id.txt_home);
		// All four bottom-bar labels start grey, so none of them is highlighted here.
		mTxtHome.setTextColor(Color.GRAY);
		mTxtFavourites = (TextView) rootView.findViewById(R.id.txt_liked);
		mTxtFavourites.setTextColor(Color.GRAY);
		mTxtMyOrders = (TextView) rootView.findViewById(R.id.txt_pre_orders);
		mTxtMyOrders.setTextColor(Color.GRAY);
		mTxtMyBookings = (TextView) rootView.findViewById(R.id.txt_pre_tables);
		mTxtMyBookings.setTextColor(Color.GRAY);

		mLlMyFavourites = (LinearLayout) rootView.findViewById(R.id.ll_liked);
		mLlHome = (LinearLayout) rootView.findViewById(R.id.ll_home);
		mLlMyBookings = (LinearLayout) rootView
				.findViewById(R.id.ll_pre_tables);
		mImgNoOrders = (ImageView) rootView.findViewById(R.id.img_no_orders);

		// Only the home, liked and pre-tables layouts get the listener, which matches the three
		// ids that onClick handles.
		mLlHome.setOnClickListener(this);
		mLlMyFavourites.setOnClickListener(this);
		mLlMyBookings.setOnClickListener(this);
		setTypeFaces();
		// With a connection but neither a login nor a guest session, no request is made and no
		// dialog is shown, so the list stays empty.
		if (mSessionManager.haveNetworkConnection()) {
			if (mSessionManager.isLoggedIn()
					|| mSessionManager.isLoggedInAsGuest()) {
				new ActiveOrdersNewAsyncTask().execute(new String[] {});
			}
		} else {
			Utility.showCustomDialogNetworkCheck(getActivity(), mSessionManager);
		}
		// This is assigned after the task starts, but the task reads it only in onPostExecute,
		// which runs later on the UI thread after setUI has returned.
		mImgEatzLogo = (ImageView) rootView
				.findViewById(R.id.parent_layout_no_image);
	}

	/**
	 * Used to set fonts to textViews
	 */
	private void setTypeFaces() {
		Utility.setTypefaceToTextView(getActivity(), mTxtHome,
				Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(getActivity(), mTxtFavourites,
				Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(getActivity(), mTxtMyOrders,
				Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(getActivity(), mTxtMyBookings,
				Constants.FONT_PROXIMANOVA_REGULAR);
	}

	/**
	 * 
	 * Used for setting the Data to the Recyler View
	 */
	private void setDatatoRecyclerView() {

		mMyActiveOrdersArrayList = new ArrayList<MyOrdersModel>();

		for (int i = 0; i < 20; i++) {
			MyOrdersModel mMyOrdersModel = new MyOrdersModel();
			mMyOrdersModel.setOrderId("Order #EATZ50");
			mMyOrdersModel.setRestaurantName("Sample Kitchen,");
			mMyOrdersModel.setRestaurantArea("HiTech City");
			mMyOrdersModel.setDeliveryDetails("Home Delivery");
			mMyOrdersModel.setOrderCost("750" + i);
			mMyActiveOrdersArrayList.add(mMyOrdersModel);
		}
		mRecylerAdapter = new OrdersAdapter(getActivity(),
				mMyActiveOrdersArrayList);
		mActiveOrdersRecyclerView.setAdapter(mRecylerAdapter);
	}

	/**
	 * 
	 * Handles clicks on the bottom navigation items
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home:
			Intent availableShiftsIntent = new Intent(getActivity(),
					HomeActivity.class);
			startActivity(availableShiftsIntent);
			break;
		case R.id.ll_liked://Navigate to MyFavouritesFragment
			// A logged-in user goes to favourites and a guest goes to the login screen; any other
			// session does nothing. The cast needs the host activity to be a SlidemenuActivity.
			if (mSessionManager.isLoggedIn()) {
				((SlidemenuActivity) getActivity()).navigateFragment(
						new MyFavouritesFragment(), "MyFavouritesFragment",
						null);
			} else {
				// Navigate to Login Page
				if (mSessionManager.isLoggedInAsGuest()) {
					Intent loginIntent = new Intent(getActivity(),
							UserLogin.class);
					startActivity(loginIntent);
				}
			}
			break;
		case R.id.ll_pre_tables://Navigate to MyReservationsFragment
			// Follows the same rule as the liked case: logged in opens reservations, guest opens
			// login, and any other session does nothing.
			if (mSessionManager.isLoggedIn()) {
				((SlidemenuActivity) getActivity()).navigateFragment(
						new MyReservationsFragment(), "MyReservationsFragment",
						null);
			} else {
				// Navigate to Login Page
				if (mSessionManager.isLoggedInAsGuest()) {
					Intent loginIntent = new Intent(getActivity(),
							UserLogin.class);
					startActivity(loginIntent);
				}
			}
			break;
		}
	}



	/**
	 * 
	 * Fetches the user's active orders and shows them in the list
	 * 
	 * 
	 */
	class ActiveOrdersNewAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {

				// Runs on the UI thread before the request starts. The loading GIF is an asset
				// page inside a web view that is hosted in an uncancelable dialog.
				mGifWebView1 = new GifWebView(getActivity(),
						"file:///android_asset/eatzloading.html");
				mDialog1 = new Dialog(getActivity(), R.style.eatzDialog);
				mDialog1.setContentView(mGifWebView1);

				if (Utility.isTablet(getActivity())) {
					// Window sizes are in pixels: 50×50 on tablets and 80×80 on phones, per
					// Utility.isTablet.
					mDialog1.getWindow().setLayout(50, 50); // Gif inside width
															// and height for
															// tablet
				} else {
					mDialog1.getWindow().setLayout(80, 80); // gif inside width
															// and height for
															// mobile
				}
				mDialog1.setCancelable(false); // gif load dialog if you want to
												// set false
				mDialog1.show();
			} catch (Exception e) {
				// If building or showing the dialog throws partway, this dismisses whatever is
				// already showing so no loader is left on screen.
				e.printStackTrace();
				Utility.printLog("GIF EXC", "getting GIF exception");
				if (mDialog1.isShowing()) {
					mDialog1.dismiss();
					mGifWebView1.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String response = "";

			// The builder holds only query parameters, so build().toString() gives just the query
			// part. For example, deviceId 123 and userId 45 give "?deviceId=123&userId=45", which
			// is appended to the base orders URL.
			Uri.Builder builder = new Uri.Builder();
			builder.appendQueryParameter("deviceId",
					mSessionManager.getImei());

			// Logged-in sessions send the "userid" value and everything else sends "guest_userid".
			// The task only starts for one of these two session kinds.
			if (mSessionManager.isLoggedIn())
				builder.appendQueryParameter("userId",
						mSessionManager.getStrVal("userid"));
			else
				builder.appendQueryParameter("userId",
						mSessionManager.getStrVal("guest_userid"));
			String url = APIConstants.setMyOrdersURL()
					+ builder.build().toString();

			try {

				HttpRequest request = HttpRequest.get(url)
						.header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
						.header("APP_TYPE", "ANDAPP")
						.header("APP_VERSION", "2.0.8");
				// The 120000 ms (two-minute) limit covers connecting only; body() then performs
				// the request and reads the whole reply.
				request.connectTimeout(120000);
				response = request.body();

			} catch (final Exception e) {
				e.printStackTrace();
				// getActivity() can be null if the fragment was detached during the request. The
				// dialog is posted with runOnUiThread because doInBackground runs off the UI
				// thread. Only messages that contain "SocketTimeoutException" show it.
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					public void run() {
						if (e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(activity,
									Constants.ConnectionTimeOut, "Information");
						}
					}
				});

			}
			Utility.showLogMessage(getActivity(), TAG, "Request url" + url);
			Utility.showLogMessage(getActivity(), TAG, "RESPONSE" + response);
			// On any exception response is still "", which onPostExecute treats as an empty
			// result.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The placeholder logo is hidden whatever the outcome, before the result is checked.
			mImgEatzLogo.setVisibility(View.GONE);
			try {
				mGifWebView1.setVisibility(View.GONE);
				if (mDialog1.isShowing() && mDialog1 != null) {
					mDialog1.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utility.printLog("GIF EXC", "getting GIF exception");
				if (mDialog1.isShowing()) {
					mDialog1.dismiss();
					mGifWebView1.setVisibility(View.GONE);
				}
			}

			// An empty result is only logged. The list and adapter are left as they were, and the
			// loader hide at the end is skipped.
			if (result == null || result.length() == 0) {
				Utility.printLog("result ", result);
			} else {
				if (result != null && result.length() > 0) {
					try {
						mActiveOrdersArrayList = new ArrayList<ActiveOrdersModel>();
						JSONObject jsonObject = new JSONObject(result);
						JSONArray myActiveOrdersJsonArray = jsonObject
								.optJSONArray("arrMyAcitveOrderDetails");
						if (myActiveOrdersJsonArray != null
								&& myActiveOrdersJsonArray.length() > 0) {
							// Each element becomes one ActiveOrdersModel. Optional keys are copied
							// only when present; optInt yields 0 for a value that is missing or
							// not numeric.
							for (int i = 0; i < myActiveOrdersJsonArray.length(); i++) {
								ActiveOrdersModel mActiveOrdersModel = new ActiveOrdersModel();
								JSONObject childJsonObject = myActiveOrdersJsonArray
										.optJSONObject(i);
								JSONArray orderVenuesJsonArray = childJsonObject
										.optJSONArray("order_venues");

								mActiveOrdersModel.setOrderId(childJsonObject
										.optString("id"));
								mActiveOrdersModel
										.setOrderCost(childJsonObject
												.optString("total_price"));
								mActiveOrdersModel.setEarnedPoints(childJsonObject
										.optInt("points"));
								// getting extra informations from APi..
								if (childJsonObject
										.has("order_sub_total"))
									mActiveOrdersModel
											.setSubTotal(childJsonObject
													.optInt("order_sub_total"));
								// The int is turned into a String by concatenation with "", so 40
								// becomes "40".
								if (childJsonObject
										.has("delivery_charges"))
									mActiveOrdersModel
											.setDeliveryCharges(""
													+ childJsonObject
															.optInt("delivery_charges"));
								if (childJsonObject
										.has("order_service_tax"))
									mActiveOrdersModel
											.setServiceTax(""
													+ childJsonObject
															.optString("order_service_tax"));
								if (childJsonObject
										.has("order_service_charge"))
									mActiveOrdersModel
											.setServiceCharges(""
													+ childJsonObject
															.optString("order_service_charge"));
								if (childJsonObject.has("order_vat_tax"))
									mActiveOrdersModel.setVat(""
											+ childJsonObject
													.optString("order_vat_tax"));
								if (childJsonObject.has("payment_type"))
									mActiveOrdersModel
											.setPaymentType(childJsonObject
													.optString("payment_type"));
								if (childJsonObject.has("delivery_type"))
									mActiveOrdersModel
											.setDeliveryType(childJsonObject
													.optString("delivery_type"));
								if (childJsonObject.has("discount_amount"))
									mActiveOrdersModel
											.setDiscountAmount(childJsonObject
													.optString("discount_amount"));
								if (childJsonObject
										.has("bpo_coupon_amount"))
									mActiveOrdersModel
											.setSpclDiscountAmount(childJsonObject
													.optString("bpo_coupon_amount"));
								if (childJsonObject.has("order_status"))
									mActiveOrdersModel
											.setOrderStatus(childJsonObject
													.optInt("order_status"));

								// Each venue overwrites the same two fields, so with two venues
								// the model keeps the products, name and location of the second
								// one.
								if (orderVenuesJsonArray != null
										&& orderVenuesJsonArray.length() > 0) {
									for (int j = 0; j < orderVenuesJsonArray
											.length(); j++) {
										JSONObject orderVenuesJsonObject = orderVenuesJsonArray
												.optJSONObject(j);
										mActiveOrdersModel
												.setChildProductDetails(orderVenuesJsonObject
														.optString("order_products"));
										mActiveOrdersModel
												.setRestaurantName(orderVenuesJsonObject
														.optString("venue_name")
														+ ", "
														+ orderVenuesJsonObject
																.optString("location"));
									}
								}

								// The label is built from delivery_type and the formatted date.
								// For example, "Takeaway" gives "Takeaway on " followed by
								// Utility's formatting of date_order.
								mActiveOrdersModel
										.setOrderDate(childJsonObject
												.optString("delivery_type")
												+ " on "
												+ Utility.getDateForActivityFormat(childJsonObject
														.optString("date_order")));
								mActiveOrdersArrayList.add(mActiveOrdersModel);
							}
							// Reasons are read only when at least one order was parsed. They are
							// added in a fixed order: Delayed, Coupon Not Applied, Other, with
							// each one skipped if its key is absent.
							JSONObject reasonsJsonObject = jsonObject
									.optJSONObject("reasons");
							mReasonsArrayList = new ArrayList<String>();
							mReasonsArrayList
									.add("Select reason for Cancel  ");
							if (reasonsJsonObject.has("Delayed"))
								mReasonsArrayList
										.add(reasonsJsonObject
												.optString("Delayed"));
							if (reasonsJsonObject
									.has("Coupon Not Applied"))
								mReasonsArrayList
										.add(reasonsJsonObject
												.optString("Coupon Not Applied"));
							if (reasonsJsonObject.has("Other"))
								mReasonsArrayList.add(reasonsJsonObject
										.optString("Other"));
							// The adapter gets both lists, so every order row can offer the same
							// cancellation reasons.
							mRecylerAdapter = new ActiveOrdersAdapter(
									getActivity(), mActiveOrdersArrayList,
									mReasonsArrayList);
							mActiveOrdersRecyclerView
									.setAdapter(mRecylerAdapter);
							mActiveOrdersRecyclerView.setVisibility(View.VISIBLE);
							mImgNoOrders.setVisibility(View.GONE);
							// An indicator height of 2 shows the selected-tab underline when there
							// are orders; the empty branch sets it to 0.
							MyOrdersFragment.mOrdersTabLayout
									.setSelectedTabIndicatorHeight(2);
						} else {
							// With no orders, the pager moves to its page at index 1. The
							// no-orders image is made visible 100 ms later through a Handler on
							// the UI thread's looper.
							MyOrdersFragment.mOrdersViewPager.setCurrentItem(1);
							mActiveOrdersRecyclerView.setVisibility(View.GONE);
							MyOrdersFragment.mOrdersTabLayout
									.setSelectedTabIndicatorHeight(0);
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mImgNoOrders.setVisibility(View.VISIBLE);

								}
							}, 100);

						}
					} catch (Exception e) {
						// A parse failure is only printed, so whatever adapter was set before
						// stays in place.
						e.printStackTrace();
					}

				}

				// Reached for every non-empty result, whether parsing succeeded or failed.
				Utility.hideEatzCustomLoader(getActivity());
			}

		}
	}
}

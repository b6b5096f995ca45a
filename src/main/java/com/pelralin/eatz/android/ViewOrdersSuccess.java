/*
 * Shows an order's items and price breakdown. onCreate binds the views in initUI and builds the
 * list from the cart JSON kept in SessionManager under cart_items_view_order_success.
 * ccalculateTotal then recomputes subtotal, delivery, service charge, taxes, discount and total
 * from that same JSON plus other session keys. The inner AsyncTask can instead fetch the order
 * from the server and overwrite the same TextViews, row layouts and RecyclerView adapter with the
 * server's figures. Both paths write the shared view fields, so whichever runs last decides what
 * is on screen.
 */
package com.pelralin.eatz.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.SessionManager;
import com.pelralin.eatz.android.adapters.ViewOrderSuccessAdapterNew;
import com.pelralin.eatz.android.adapters.ViewOrdersSuccessAdapter;
import com.pelralin.eatz.android.classes.CartItem;
import com.pelralin.eatz.android.classes.ViewOrderSuccessItem;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the custom toolbar title, whose click closes the screen.
 */
public class ViewOrdersSuccess extends AppCompatActivity implements
		View.OnClickListener {

	private LinearLayoutManager llm;
	private RecyclerView mRecyclerView;
	/**
	 * Whole-number total before the coupon discount, set by ccalculateTotal as the rounded sum of
	 * subtotal, delivery, VAT, service tax and service charge.
	 */
	private int grandTotal;
	/**
	 * Holds the venue id taken out of the session when ccalculateTotal finds no items; a later
	 * call that finds items writes it back to the session.
	 */
	private String orderVenueId;
	private TextView mSubTotal;
	private TextView mDeliveryCharge;
	private TextView mTotal;
	private TextView mDiscount;
	private TextView mTotalLbl;
	private TextView mSubTotalLbl;
	private TextView mDiscountLbl;
	private TextView mDeliveryChargeLbl;
	private TextView mServiceCharge;
	private TextView mServiceChargeLbl;
	private TextView mServiceTax;
	private TextView mServiceTaxLbl;
	private TextView mVatTax;
	private TextView mVatTaxLbl;
	private SessionManager mSession;
	private int mOrderId;
	private LinearLayout mParentLayout;
	private ImageView mParent_layout_no_image;
	/**
	 * Raw strings from the server response; the matching RelativeLayouts are whole rows that get
	 * hidden when a value is absent, "null" or "0".
	 */
	String mServiceCharges;
	RelativeLayout mRlServiceCharges;
	private String mDiscountAmount;
	private RelativeLayout mRlDiscountAmount;
	String mDeliveryCharges;
	RelativeLayout mRlDeliveryCharges;

	/**
	 * Rounds half away from zero through BigDecimal, e.g. round(22.5, 0) gives 23.0 and
	 * round(-2.5, 0) gives -3.0. new BigDecimal(double) keeps the exact binary value, so a decimal
	 * stored just under a half rounds down.
	 */
	public static double round(double value, int places) {
		// Negative places are rejected before setScale is reached.
		if (places < 0)
			throw new IllegalArgumentException();

		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_order_success);
		// initUI must run before anything touches the view fields; mSession is created next
		// because createList and ccalculateTotal both read it.
		initUI();
		mSession = new SessionManager(ViewOrdersSuccess.this);
		// Set up the actionBar

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Built-in title is hidden and a custom title view is inflated into the toolbar instead,
		// acting as a back control through onClick.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View toolbar_view = View.inflate(this, R.layout.action_title_checkout,
				null);
		toolbar.addView(toolbar_view);
		TextView customTitle = (TextView) toolbar_view
				.findViewById(R.id.actionbarTitle);
		customTitle.setTextColor(getResources().getColor(R.color.black));
		customTitle.setText("Order Details");
		Typeface head = Typeface.createFromAsset(getAssets(),
				"fonts/PATRICKHAND_REGULAR.TTF");
		customTitle.setTypeface(head);
		customTitle.setOnClickListener(this);

		Intent i = getIntent();

		if (i != null) {
			// Defaults to 0 when the extra is missing.
			mOrderId = i.getIntExtra("ORDER_ID", 0);
		}
		// The list is filled from the locally stored cart, not from the server.
		ViewOrderSuccessAdapterNew cart_adapter = new ViewOrderSuccessAdapterNew(
				createList(), ViewOrdersSuccess.this);

		mRecyclerView.setAdapter(cart_adapter);
		cart_adapter.notifyDataSetChanged();
		// Totals read the same session JSON as the list, so both agree on which items count.
		ccalculateTotal();

		// Main layout shown and placeholder image hidden straight away, without waiting on any
		// network response.
		mParentLayout.setVisibility(View.VISIBLE);
		mParent_layout_no_image.setVisibility(View.GONE);
		Utility.getGoogleAnalyticsTracker(ViewOrdersSuccess.this);
	}

	private int discountAmtInt = 0;

	private void initUI() {

		// Get a reference to the RecyclerView
		mRecyclerView = (RecyclerView) findViewById(R.id.listing);
		// A fixed size lets the RecyclerView skip re-measuring itself when adapter contents
		// change.
		mRecyclerView.setHasFixedSize(true);
		llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(llm);
		// Get a reference to the TextViews
		mSubTotal = (TextView) findViewById(R.id.subtot);

		mTotal = (TextView) findViewById(R.id.total);

		mDiscount = (TextView) findViewById(R.id.discount_val);
		mDiscountLbl = (TextView) findViewById(R.id.discountLbl);

		mDeliveryCharge = (TextView) findViewById(R.id.delchg);

		mServiceCharge = (TextView) findViewById(R.id.service_charge_val);

		mParent_layout_no_image = (ImageView) findViewById(R.id.parent_layout_no_image);

		mServiceTax = (TextView) findViewById(R.id.tax);

		mVatTax = (TextView) findViewById(R.id.txt_vat_val);

		mSubTotalLbl = (TextView) findViewById(R.id.add);

		mDeliveryChargeLbl = (TextView) findViewById(R.id.del);

		mServiceChargeLbl = (TextView) findViewById(R.id.service_charge);

		mServiceTaxLbl = (TextView) findViewById(R.id.tx);

		mVatTaxLbl = (TextView) findViewById(R.id.txt_vat);

		mTotalLbl = (TextView) findViewById(R.id.t);
		mParentLayout = (LinearLayout) findViewById(R.id.parent_layout);
		mRlServiceCharges = (RelativeLayout) findViewById(R.id.l8);
		mRlDiscountAmount = (RelativeLayout) findViewById(R.id.l9);
		mRlDeliveryCharges = (RelativeLayout) findViewById(R.id.l2);

		// Totals and their labels use the bold font; the charge and tax rows below use the regular
		// weight.
		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mSubTotal,
				Constants.FONT_PROXIMANOVA_BOLD);
		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mTotal,
				Constants.FONT_PROXIMANOVA_BOLD);
		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mSubTotalLbl,
				Constants.FONT_PROXIMANOVA_BOLD);
		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mTotalLbl,
				Constants.FONT_PROXIMANOVA_BOLD);

		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mDeliveryCharge,
				Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mServiceCharge,
				Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mDiscount,
				Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mDiscountLbl,
				Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mServiceTax,
				Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mVatTax,
				Constants.FONT_PROXIMANOVA_REGULAR);

		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mDeliveryChargeLbl,
				Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mServiceChargeLbl,
				Constants.FONT_PROXIMANOVA_REGULAR);

		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mServiceTaxLbl,
				Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(
				ViewOrdersSuccess.this, mVatTaxLbl,
				Constants.FONT_PROXIMANOVA_REGULAR);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbarTitle:
			Log.w("MainActivity", "ActionBar's title clicked.");
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the session cart, a JSON object whose values are item objects with qty, portion, id,
	 * cost, name and optional vegType, into CartItems. Items with qty 0 or less are skipped. A
	 * JSONException stops the loop and returns whatever was collected so far; with no stored cart
	 * a toast is shown and an empty list returned.
	 */
	private List<CartItem> createList() {

		List<CartItem> result = new ArrayList<CartItem>();
		if (mSession.hasVal("cart_items_view_order_success")) {
			try {
				// put all the items json in an object
				JSONObject items = new JSONObject(
						mSession.getStrVal("cart_items_view_order_success"));
				// create an iterator for looping thru each item
				Iterator<String> iter = items.keys();
				int i = 0;
				while (iter.hasNext()) {
					String key = iter.next();
					// get each item json
					JSONObject item = items.getJSONObject(key);
					// if the qty is more than 0
					if (item.getInt("qty") > 0) {
						CartItem CartItem = new CartItem();
						CartItem.item_size = item.getString("portion");
						// get the id from the item json to id property
						CartItem.item_id = item.getInt("id");
						// get the cost from the items json to cost property
						CartItem.item_cost = item.getInt("cost");
						// qty
						CartItem.item_qty = item.getInt("qty");
						CartItem.item_name = item.getString("name");
						// vegType is optional; without it item_veg_type keeps CartItem's default.
						if (item.has("vegType"))
							CartItem.item_veg_type = item.getInt("vegType");
						i++;
						// add each property to the result array
						result.add(CartItem);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(ViewOrdersSuccess.this, "No Item Found",
					Toast.LENGTH_SHORT).show();
		}
		// return the array with all the cart items
		return result;
	}

	public void ccalculateTotal() {

		if (mSession.hasVal("cart_items_view_order_success")) {
			// Required Local varibles
			int total_cost = 0;
			// total number of unique products in the cart
			int total_items = 0;
			try {
				// create json object for the cart items
				JSONObject cart = new JSONObject(
						mSession.getStrVal("cart_items_view_order_success"));
				// create an iterator to loop thru each item
				Iterator<String> item_list = cart.keys();
				String item_key;
				// Sums cost x qty over items with positive qty, e.g. {a: qty 2 cost 150, b: qty 1
				// cost 150, c: qty 0} gives total_cost 450 and total_items 2.
				while (item_list.hasNext()) {
					item_key = item_list.next(); // -> each item[id, name, cost,
													// qty]
					if (cart.has(item_key)) {
						JSONObject item = cart.getJSONObject(item_key);
						Log.d("calculateTotal", item_key + " - qty:"
								+ item.getInt("qty") + " x "
								+ item.getInt("cost"));
						if (item.getInt("qty") > 0) {
							total_items++;
							total_cost += item.getInt("cost")
									* item.getInt("qty");
						}
					}
				}

				// update all the texts
				if (total_cost > 0)
					mSubTotal.setText(String.valueOf(total_cost));

				double tx = 0;
				double dl = 0;
				double sc = 0;
				double serviceTax = 0;

				// Delivery counts only for home delivery. The row is hidden when delcharges is
				// empty or deliveryTypeToAddCharges is not "2". It reads FREE when delcharges is
				// "0" or "null" or the coupon is FREEDLVR. dl becomes non-zero only on the "2"
				// path.
				if (mSession.getStrVal("delivery_type").equalsIgnoreCase(
						"Home Delivery")) {
					if (!mSession.getStrVal("delcharges").equals("0")
							&& !mSession.getStrVal("delcharges").equals("null")
							&& !mSession
									.getStrVal("COUPON_CODE_FROM_ORDER_CONFIRM")
									.equalsIgnoreCase("FREEDLVR")) {

						if (!mSession.getStrVal("delcharges").equals("")) {
							if (mSession
									.getStrVal("deliveryTypeToAddCharges")
									.equalsIgnoreCase("2")) {
								// If delcharges is not numeric the raw text is still shown, but dl
								// stays 0 and adds nothing to the total.
								try {
									dl = Double.parseDouble(mSession
											.getStrVal("delcharges"));
									mDeliveryCharge.setText(mSession
											.getStrVal("delcharges"));
								} catch (Exception e) {
									mDeliveryCharge.setText(mSession
											.getStrVal("delcharges"));
								}
								mDeliveryCharge
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.ic_indian_rupee_bsymbol,
												0, 0, 0);
								mRlDeliveryCharges.setVisibility(View.VISIBLE);
							}

							else {
								mRlDeliveryCharges.setVisibility(View.GONE);
							}
						}

						else {
							mRlDeliveryCharges.setVisibility(View.GONE);
						}

					} else {
						mDeliveryCharge.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, 0, 0);
						mDeliveryCharge.setText("FREE");

					}
				} else {
					dl = 0;
					mRlDeliveryCharges.setVisibility(View.GONE);
				}

				// service_charges1 is a percentage of the subtotal: 450 at "5" gives sc 22.5, kept
				// at three places and displayed at two. Empty, "na", "null", non-numeric or
				// non-positive values hide the row and leave sc at 0.
				if (!mSession.getStrVal("service_charges1").equals("")
						&& !mSession.getStrVal("service_charges1")
								.equalsIgnoreCase("na")
						&& !mSession.getStrVal("service_charges1")
								.equalsIgnoreCase("null")) {

					try {
						if (Double.parseDouble(mSession
								.getStrVal("service_charges1")) > 0) {
							Utility.printLog("service_charges11",
									mSession.getStrVal("service_charges1") + "");
							sc = ((double) total_cost * (Double.parseDouble(mSession
									.getStrVal("service_charges1")))) / 100;
							sc = (round(sc, 3));
							mServiceCharge.setText("" + round(sc, 2));
						} else {
							mRlServiceCharges.setVisibility(View.GONE);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						mRlServiceCharges.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
						mRlServiceCharges.setVisibility(View.GONE);
					}
				} else {
					mRlServiceCharges.setVisibility(View.GONE);
				}

				// An empty cart removes order_venue_id and cart_items from the session, keeping
				// the venue id in orderVenueId. A later call on this instance that finds items
				// stores it back.
				if (total_items == 0) {
					if (mSession.hasVal("order_venue_id")) {
						orderVenueId = mSession.getStrVal("order_venue_id");
						mSession.removeVal("order_venue_id");
						mSession.removeVal("cart_items");
					}

					mDeliveryCharge.setText("");
					dl = 0;
					sc = 0;
					Toast.makeText(ViewOrdersSuccess.this, "Your Cart is Empty!",
							Toast.LENGTH_SHORT).show();
				} else {
					// get venue id to store in session

					if (orderVenueId != null && orderVenueId.length() > 0) {
						mSession.storeVal("order_venue_id", orderVenueId);
						Log.e("Assign order venue id", "id: " + orderVenueId);
						Log.e("venue id", mSession.getStrVal("venue_id"));
					}
				}

				// tax is a percentage applied as total/100*rate: 450 at "12.5" gives 56.25. Any
				// parse failure leaves tx at 0.
				try {
					if (Double.parseDouble(mSession.getStrVal(
							"tax")) > 0) {
						tx = (double) total_cost
								/ 100
								* (Double.parseDouble(mSession.getStrVal(
										"tax")));
					}
				} catch (Exception e) {
				}

				// service_charges, a separate key from service_charges1, gives a second percentage
				// of the subtotal, shown in the service tax row.
				try {
					if (Double.parseDouble(mSession
							.getStrVal("service_charges")) > 0) {
						serviceTax = (double) total_cost
								* (Double.parseDouble(mSession
										.getStrVal("service_charges"))) / 100;
					}
				} catch (Exception e) {
				}
				// These rows are written only when positive; zero values keep the layout's text.
				if (tx > 0) {
					tx = round(tx, 3);
					mVatTax.setText("" + round(tx, 2));
				}

				Utility.printLog("*****************serviceTax", serviceTax + "");
				if (serviceTax > 0) {
					serviceTax = round(serviceTax, 3);
					mServiceTax.setText("" + round(serviceTax, 2));
				}
				// Math.round rounds half up to a long, then narrowed to int: 450 subtotal + 22.5
				// service charge + 56.25 VAT = 528.75 gives 529.
				grandTotal = (int) Math.round(tx + dl + total_cost + serviceTax
						+ sc);
				mTotal.setText(String.valueOf(grandTotal));

				// The discount must parse as an integer; otherwise discountAmtInt keeps its
				// previous value, which starts at 0.
				String couponDiscount = mSession
						.getStrVal("COUPON_DISCOUNT_AMOUNT_FROM_ORDER_CONFIRM");
				try {
					discountAmtInt = Integer.parseInt(couponDiscount);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// With the FREEDLVR coupon the discount is subtracted only when dl is positive.
				// The delivery block above never sets dl for that coupon, so the total then shows
				// undiscounted. Otherwise 529 with a 50 discount shows 479. grandTotal itself is
				// left unreduced.
				if (discountAmtInt != 0 && discountAmtInt > 0) {
					if (mSession
							.getStrVal("COUPON_CODE_FROM_ORDER_CONFIRM")
							.equalsIgnoreCase("FREEDLVR")) {

						if (dl > 0) {
							mTotal.setText(String.valueOf(grandTotal
									- discountAmtInt));
						} else {
							mTotal.setText(String.valueOf(grandTotal));
						}

					} else {
						mTotal.setText(String.valueOf(grandTotal
								- discountAmtInt));
					}

				}

				// The discount row is visible only for a positive amount, prefixed with the rupee
				// string.
				if (discountAmtInt != 0 && discountAmtInt > 0) {
					mRlDiscountAmount.setVisibility(View.VISIBLE);
					mDiscount.setText(Utility.getResourcesString(
							ViewOrdersSuccess.this, R.string.oneRupee)
							+ " " + discountAmtInt);
				} else {
					mRlDiscountAmount.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// On no cart items
		else {
			// reset the texts
			mSubTotal.setText("0");
			mDeliveryCharge.setText("0");
			mVatTax.setText("0");
		}
	}

	/**
	 * Fetches order details on a worker thread and fills the screen on the UI thread; params[0] is
	 * the query string appended to the request URL.
	 */
	private class ViewOrderSuccessService extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return postData(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Utility.showEatzCustomLoader(ViewOrdersSuccess.this);

		}

		@Override
		protected void onPostExecute(String result1) {
			// The loader is hidden first, so it is cleared even when parsing fails below.
			Utility.hideEatzCustomLoader(ViewOrdersSuccess.this);
			mParentLayout.setVisibility(View.VISIBLE);
			mParent_layout_no_image.setVisibility(View.GONE);
			// here we are getting data from json url in string format.

			Log.d("webService", "HTTP Request Result: " + result1);
			JSONObject result = null;

			try {
				result = new JSONObject(result1);

				// The preset failure body from postData has no arrOrderDetails, so this throws
				// JSONException and the screen keeps its earlier values.
				JSONObject res = result.getJSONObject("arrOrderDetails");

				if (res != null && res.length() > 0) {
					// get venue products
					JSONArray jsonArray_venues = res.getJSONArray("order_venues");
					// Only the first venue's products are listed.
					JSONObject jsonObject = jsonArray_venues.getJSONObject(0);
					JSONArray jsonArray_products = jsonObject
							.getJSONArray("order_products");

					// save every item in arraylist of order items

					ArrayList<ViewOrderSuccessItem> viewOrderSuccessItems = new ArrayList<ViewOrderSuccessItem>();
					for (int i = 0; i < jsonArray_products.length(); i++) {

						ViewOrderSuccessItem viewOrderSuccessItem = new ViewOrderSuccessItem();
						JSONObject jsonObject1 = jsonArray_products
								.getJSONObject(i);

						String product_name = jsonObject1
								.getString("product_name");
						int product_qty = jsonObject1.getInt("product_qty");
						String product_variation_name = jsonObject1
								.getString("product_variation_name");

						int product_price = jsonObject1.getInt("price");
						int vegOrNonVeg = 0;
						// veg_type is read only when venue_product is present; otherwise it stays
						// 0.
						if (jsonObject1.has("venue_product")) {
							JSONObject jsonObject11 = jsonObject1
									.getJSONObject("venue_product");
							vegOrNonVeg = jsonObject11.getInt("veg_type");

						}
						// Line total, e.g. qty 3 at price 120 gives 360.
						int product_total = product_qty * product_price;

						viewOrderSuccessItem.item_name = product_name;
						viewOrderSuccessItem.item_qty = product_qty;
						viewOrderSuccessItem.item_cost = product_price;
						viewOrderSuccessItem.item_sub_total = product_total;
						viewOrderSuccessItem.veg_type = vegOrNonVeg;
						viewOrderSuccessItem.variation_name = product_variation_name;

						viewOrderSuccessItems.add(viewOrderSuccessItem);

					}

					// Server figures overwrite the locally computed texts, prefixed with the rupee
					// string and a space.
					if (res.has("order_sub_total")) {
						mSubTotal.setText(getResources().getString(
								R.string.oneRupee)
								+ " " + res.getString("order_sub_total"));
					}

					if (res.has("order_service_tax")) {
						mServiceTax.setText(getResources().getString(
								R.string.oneRupee)
								+ " "
								+ String.valueOf(res
										.getDouble("order_service_tax")));
					}

					if (res.has("order_vat_tax")) {
						mVatTax.setText(getResources().getString(
								R.string.oneRupee)
								+ " "
								+ String.valueOf(res.getDouble("order_vat_tax")));
					}

					if (res.has("total_price")) {
						mTotal.setText(getResources().getString(
								R.string.oneRupee)
								+ " " + res.getString("total_price"));
					}

					if (res.has("order_service_charge")) {
						mServiceCharges = res.optString("order_service_charge");

						// Only the exact strings "null" and "0" hide the row; any other text, such
						// as "0.00", is shown as is.
						if (mServiceCharges != null
								&& !mServiceCharges
										.equalsIgnoreCase("null")
								&& !mServiceCharges
										.equalsIgnoreCase("0")) {
							mRlServiceCharges.setVisibility(View.VISIBLE);

							mServiceCharge.setText(Utility.getResourcesString(
									ViewOrdersSuccess.this, R.string.oneRupee)
									+ " "
									+ mServiceCharges);

						} else {
							mRlServiceCharges.setVisibility(View.GONE);
						}

					}

					else {
						mRlServiceCharges.setVisibility(View.GONE);
					}

					if (res.has("discount_amount")) {
						mDiscountAmount = res.optString("discount_amount");

						if (mDiscountAmount != null
								&& !mDiscountAmount
										.equalsIgnoreCase("null")
								&& !mDiscountAmount
										.equalsIgnoreCase("0")) {
							mRlDiscountAmount.setVisibility(View.VISIBLE);

							mDiscount.setText(Utility.getResourcesString(
									ViewOrdersSuccess.this, R.string.oneRupee)
									+ " " + mDiscountAmount);

						} else {
							mRlDiscountAmount.setVisibility(View.GONE);
						}

					}

					else {
						mRlDiscountAmount.setVisibility(View.GONE);
					}

					String deliveryType = "";
					if (res.has("delivery_type")) {
						deliveryType = res.optString("delivery_type");

					}

					// The delivery row is filled only for home delivery with delivery_charges
					// present. A "0" or "null" charge reads FREE but leaves the row's visibility
					// as it was.
					if (res.has("delivery_charges")
							&& deliveryType.equalsIgnoreCase("Home Delivery")) {
						mDeliveryCharges = res.optString("delivery_charges");

						if (mDeliveryCharges != null
								&& !mDeliveryCharges.equalsIgnoreCase("null")
								&& !mDeliveryCharges.equalsIgnoreCase("0")) {
							mRlDeliveryCharges.setVisibility(View.VISIBLE);

							mDeliveryCharge.setText(Utility.getResourcesString(
									ViewOrdersSuccess.this, R.string.oneRupee)
									+ " " + mDeliveryCharges);

						} else {
							mDeliveryCharge.setText("FREE");
						}

					}

					else {
						mRlDeliveryCharges.setVisibility(View.GONE);
					}

					// Replaces the cart-based adapter set in onCreate with one built from the
					// server items.
					ViewOrdersSuccessAdapter viewOrdersSuccessAdapter = new ViewOrdersSuccessAdapter(
							viewOrderSuccessItems, ViewOrdersSuccess.this);

					mRecyclerView.setAdapter(viewOrdersSuccessAdapter);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * Builds the GET URL as base URL + order_food_success path + "?" + data, with the base
		 * picked from url_authentication at index config_build_type. Returns the response body, or
		 * the preset failure JSON when anything throws.
		 */
		public String postData(String data) {
			String response = "{\"result\":\"failed\"}";
			try {
				String[] url = getResources().getStringArray(
						R.array.url_authentication);
				String url_data = getString(R.string.order_food_success) + "?";
				url_data += data;
				Utility.printLog(
						"Data URL",
						url[getResources().getInteger(
								R.integer.config_build_type)]
								+ url_data);
				HttpRequest request = HttpRequest
						.get(url[getResources().getInteger(
								R.integer.config_build_type)]
								+ url_data)
						.header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
						.header("APP_TYPE", "ANDAPP")
						.header("APP_VERSION", "2.0.8");
				// Connect timeout of 120 * 1000 = 120000 ms, two minutes.
				request.connectTimeout(120*1000);
				response = request.body();

			} catch (final Exception e) {
				e.printStackTrace();
				// show alert dialog for connection timeout dialog
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(
									ViewOrdersSuccess.this,
									Constants.ConnectionTimeOut,
									"Information");
						}

					}
				});
			}
			return response;
		}
	}

}

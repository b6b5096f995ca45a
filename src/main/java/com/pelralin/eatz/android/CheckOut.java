/*
 * Drives the checkout screen of a food-ordering flow. It shows restaurant and user details, lets
 * the user pick an order type, an address, a coupon and a payment type, then hands off to
 * confirmation or payment. onCreate reads the cart and coupon extras, clears earlier order-type
 * and payment keys from the SessionManager, and starts webService. That reply reveals the offered
 * order types, sets COD availability and the subscription id, and builds the payment grid. Picking
 * an order type stores it in the session, drops any applied coupon and fetches again. Once an
 * order is placed, orderService, the OTP tasks and the web view chain toward the payment page or
 * the success screen, sharing the session and the order fields.
 */
package com.pelralin.eatz.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.SessionManager;
import com.pelralin.eatz.android.adapters.PaymentTypeAdapter;
import com.pelralin.eatz.android.login.UserLogin;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the coupon link and the edit-address icon, and its
 * own RadioGroup listener, which setHomeDelveryADdress re-attaches after checking the home button
 * without firing it.
 */
public class CheckOut extends AppCompatActivity implements OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Key-value store behind most state here; keys such as delivery_type, payment_mode, cart_items
	 * and cart_amount are read and written by several methods, so a renamed key must change
	 * everywhere it appears.
	 */
	private SessionManager session;
	private TextView name, email, mobile, resname, fulladdr, cart_count, man, mTxt_coupon_code;
	private WebView webView;
	private LinearLayout pck;
	private LinearLayout payment_detail;
	private GridView payment_grid;
	private RelativeLayout payment_type;
	private TextView direc, latlon, mDel_type_label;
	/**
	 * deliveryType is re-read from the session before each order-type check; finalSubTotal is set
	 * only by an accepted coupon reply, so without one it is forwarded as null.
	 */
	private String deliveryType, finalSubTotal;
	private TextView mOrder_amt, mCurrent_date, mTxt_delivery_address, mTxt_order_type;
	/**
	 * Holds the phone-number form built in onCreate until savedAddressDialog replaces it with the
	 * address form.
	 */
	private MaterialDialog dialog;
	private Dialog guestDialog, coupon_dialog;
	private PaymentTypeAdapter mPaymentTypeadapter;

	private LinearLayout mLl_address_details_home;
	private TextView mTxt_home_full_address, mTxt_home, mTxt_home_landmark, txt_couponCode;
	private EditText txt_couponCode_applied;
	/**
	 * mCouponCode is taken from the coupon dialog, reset by cancelCouponCode or a rejected coupon,
	 * and sent on to the confirmation screen as COUPON_CODE.
	 */
	private String mLocation, mCouponCode = "";
	private LinearLayout mUserPersonalDetails;
	private LinearLayout mParent_layout, mCheckout_parent_layout;
	private String mApartNoFromMap;
	private String mFRomActivity;
	private String mLandMark;
	private ImageView mImgsavedAddressIcon, mImgEditAddress;
	private String mAddressType, mLocationAddress;
	private EditText edtName;
	/**
	 * Keeps the COD web view from showing the loader again on each redirect; set when a page
	 * starts, cleared when a page finishes.
	 */
	boolean isLoaderShowing = false;
	boolean ispaymentSuccess = false;

	/**
	 * mOrderId comes from an accepted orderService reply and feeds the OTP requests, the payment
	 * URL and the success screen; mSubscriptionId comes from the venue details and picks the
	 * payment types for non-home orders.
	 */
	private int mOrderId, mSubscriptionId;
	private String mType;
	private String mPaymentType, mSpecialInstuctions;
	/**
	 * Filled from the map or saved-address intent extras with 0 as the default, and passed
	 * unchanged to OrderConfirmationActivity.
	 */
	private int mSavedAddressId, mIsCheckedSaveAddress, msaveAddressType;
	private RadioGroup delivery_type;
	private CheckBox chk_accept_terms;
	/**
	 * Set by an accepted coupon reply and cleared together with mCouponCode by cancelCouponCode or
	 * a rejected coupon.
	 */
	private String mCouponId = "", discountType = "", discountAmt = "";
	/**
	 * Set only from the saved-address extras; the edit-address icon forwards them to the map only
	 * when both are non-empty.
	 */
	private String mDestinationLat = "", mDestinationLong = "";
	/**
	 * While true, the first Home Delivery pick opens the map screen and finishes this one;
	 * arriving with map extras sets it false so the address card is shown instead.
	 */
	private boolean isFirstToOpenMap = true;
	private RadioButton home_delivery, pickup,fast_lane;
	private String message;
	private ArrayList<String> deliveryTypesArrayList;
	/**
	 * Holds "yes" or "no" once webService has read codApplicable; only "yes" adds the COD tile.
	 */
	String cod = "no";

	@Override
	public void onSupportActionModeStarted(@NonNull ActionMode mode) {
		super.onSupportActionModeStarted(mode);

	}

	/**
	 * office_* are filled from the saved "office" entry; couponCode and couponCodeAmount come from
	 * the launching intent.
	 */
	private String office_address = "", office_flat = "", office_landmark = "";
	private String couponCode = "", couponCodeAmount = "";
	/**
	 * Wires the views and listeners, then applies data in a set order: coupon extras first, saved
	 * addresses next, then clearPreviousSession, then the map or saved-address extras, and finally
	 * the gateway-key cleanup and the venue fetch in setupAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkout);
		Typeface head = Typeface.createFromAsset(getAssets(),
				"fonts/PATRICKHAND_REGULAR.TTF");

		session = new SessionManager(CheckOut.this);

		mParent_layout = (LinearLayout) findViewById(R.id.parent_layout);
		mCheckout_parent_layout = (LinearLayout) findViewById(R.id.checkout_parent_layout);
		mCheckout_parent_layout.setVisibility(View.VISIBLE);

		payment_type = (RelativeLayout) findViewById(R.id.pickup_type);

		TextView paytype = (TextView) findViewById(R.id.txtpaytyp);
		paytype.setTextColor(getResources().getColor(R.color.title_red));
		Utility.setTypefaceToTextView(this, paytype, Constants.FONT_PATRICKHAND_REGULAR);

		pck = (LinearLayout) findViewById(R.id.pck);
		delivery_type = (RadioGroup) findViewById(R.id.delivery_type);
		webView = (WebView) findViewById(R.id.payment_webview1);
		home_delivery = (RadioButton) findViewById(R.id.radioHome);
		pickup = (RadioButton) findViewById(R.id.radioPickup);
		fast_lane = (RadioButton) findViewById(R.id.radioFastLane);
		mUserPersonalDetails = (LinearLayout) findViewById(R.id.main);

		txt_couponCode_applied = (EditText) findViewById(R.id.txt_coupon_code_applied);
		txt_couponCode_applied.setTypeface(head);
		txt_couponCode = (TextView) findViewById(R.id.txt_coupon_code);
		txt_couponCode.setOnClickListener(this);
		txt_couponCode.setTypeface(head);

        // All three order-type buttons start hidden; getActivateDeliveryTypes shows the ones the
        // venue reply lists.
        home_delivery.setVisibility(View.GONE);
        pickup.setVisibility(View.GONE);
        fast_lane.setVisibility(View.GONE);

		mTxt_coupon_code = (TextView) findViewById(R.id.txt_coupon_code);
		mTxt_coupon_code.setOnClickListener(this);

		resname = (TextView) findViewById(R.id.resname);
		payment_detail = (LinearLayout) findViewById(R.id.paytype);
		fulladdr = (TextView) findViewById(R.id.fulladdr);
		direc = (TextView) findViewById(R.id.direc);
		latlon = (TextView) findViewById(R.id.latlon);
		mDel_type_label = (TextView) findViewById(R.id.del_type_label);
		mCurrent_date = (TextView) findViewById(R.id.current_date);

		mTxt_delivery_address = (TextView) findViewById(R.id.delivery_address_label);
		mTxt_delivery_address.setTypeface(head);
		mTxt_order_type = (TextView) findViewById(R.id.order_type);
		mTxt_order_type.setTypeface(head);

		Utility.setTypefaceToTextView(this, mDel_type_label, Constants.FONT_PATRICKHAND_REGULAR);
		// settings the toolbar
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false); // To remove default title
		// setting custom title
		View toolbar_view = View.inflate(this, R.layout.action_title_checkout, null);
		toolbar.addView(toolbar_view);


		// grandTotal takes the cart amount; the other extras are read here and used later.
		Intent intent = getIntent();
		if(intent!=null){

			grandTotal =  intent.getStringExtra("CART_AMOUNT");
			couponCode =  intent.getStringExtra("COUPON_CODE");
			couponCodeAmount =  intent.getStringExtra("COUPON_CODE_AMOUNT");
			mSpecialInstuctions = intent.getStringExtra("SPECIAL_INSTRUCTIONS");

			// Both are reset only when both extras are missing; if just one is missing, that one
			// stays null.
			if(couponCode == null && couponCodeAmount == null){
				couponCode = "";
				couponCodeAmount = "";
			}

		}

		TextView title = (TextView)toolbar_view.findViewById(R.id.actionbarTitle);
		title.setTypeface(head);
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				android.util.Log.w("MainActivity", "ActionBar's title clicked.");
				finish();
			}
		});

		TextView personal_details = (TextView) findViewById(R.id.personal_details);
		personal_details.setTypeface(head);

		resname.setTypeface(head);
		fulladdr.setTypeface(head);
		// The pattern gives day, full month name and year, with two spaces kept after the comma.
		mCurrent_date.setText(Utility.getCurrentDateWithRequiredFormat("dd MMMM,  yyyy"));
		resname.setText(session.getStrVal("restaurant_name"));

		// Shows the stored restaurant address and its location name joined by a comma and a space.
		fulladdr.setText(session.getStrVal("fulladdress")+ ", "+session.getStrVal("restaurant_location"));
		latlon.setText(session.getStrVal("latlon"));

		// Opens a geo URI centred at 0,0 whose query is the stored coordinates followed by the
		// restaurant name in parentheses, which map apps use as the pin label; if no app can
		// handle it, the exception is printed and the tap does nothing.
		direc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("geo:0,0?q=" + latlon.getText().toString()
									+ " ("
									+ session.getStrVal("restaurant_name")
									+ ")"));
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		personal_details.setTextColor(getResources().getColor(
				R.color.title_red));

		TextView edit_details = (TextView) findViewById(R.id.edit_user);
		name = (TextView) findViewById(R.id.name);
		email = (TextView) findViewById(R.id.email);
		mobile = (TextView) findViewById(R.id.mobile);

		// Built once here; its form fields are looked up right away and reused by the edit-details
		// and confirm-order listeners.
		dialog = new MaterialDialog.Builder(this).title("Enter Your Phone Number").customView(R.layout.dialog_user_form, false).build();

		name.setText(session.getStrVal("username"));
		email.setText(session.getStrVal("email"));
		mobile.setText(session.getStrVal("mobile"));
		name.setTextColor(getResources().getColor(R.color.black));
		email.setTextColor(getResources().getColor(R.color.black));
		mobile.setTextColor(getResources().getColor(R.color.black));

		final EditText user_name = (EditText) dialog.findViewById(R.id.user_name);
		final EditText user_email = (EditText) dialog.findViewById(R.id.user_email);
		final EditText user_mobile = (EditText) dialog.findViewById(R.id.user_mobile);
		man = (TextView) dialog.findViewById(R.id.man);

		user_name.setTextColor(getResources().getColor(R.color.black));
		user_email.setTextColor(getResources().getColor(R.color.black));
		user_mobile.setTextColor(getResources().getColor(R.color.black));

		// Prefills the form from the session each time it opens, so earlier unsaved edits are
		// discarded.
		edit_details.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				user_name.setText(session.getStrVal("username"));
				user_email.setText(session.getStrVal("email"));
				user_mobile.setText(session.getStrVal("mobile"));
				dialog.show();
			}
		});

		Button save_user = (Button) dialog.findViewById(R.id.save_details);
		save_user.setTextColor(getResources().getColor(R.color.white));

		man.setTextColor(getResources().getColor(R.color.title_red));

		save_user.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the mobile number is required; the red mandatory label appears when it is
				// empty.
				if (user_mobile.getText().toString().length() > 0) {
					name.setText(user_name.getText().toString());
					email.setText(user_email.getText().toString());
					mobile.setText(user_mobile.getText().toString());
					// Only the mobile number is written to the session; name and email edits
					// change the screen alone.
					session.storeVal("mobile", user_mobile.getText().toString());
					dialog.dismiss();
				} else {
					man.setVisibility(View.VISIBLE);
				}

			}
		});

		// Any order-type change first removes the applied coupon, because the coupon request
		// carries the order type, and then applies the new type.
		delivery_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				cancelCouponCode();
				getDeliveryType(group);
			}
		});

		// Reads the stored address book: an "office" entry is used only when no "home" key exists,
		// either as a JSON object with address, flat and landmark or as plain text taken as the
		// address; with neither key, or with no book at all, the location comes from the session.
		if (session.hasVal("saved_addresses")) {

			try {
				JSONObject address = new JSONObject(session.getStrVal("saved_addresses"));

				if (address.has("home")) {

					if (isJSONValid(address.getString("home"))) {
						JSONObject home = new JSONObject(address
								.getString("home"));
					}
				} else if (address.has("office")) {
					if (isJSONValid(address.getString("office"))) {
						JSONObject home = new JSONObject(address.getString(
								"office"));
						office_address = home.getString("address");
						office_flat = home.getString("flat");
						office_landmark = home.getString("landmark");
					} else {
						office_address = address.getString("office");
					}

				} else {
					mLocation = session.getStrVal("locations");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			mLocation = session.getStrVal("locations");
		}


		TextView confirm_order = (TextView) findViewById(R.id.next);
		confirm_order.setTextColor(getResources().getColor(R.color.white));
		confirm_order.setTypeface(head);
		mOrder_amt = (TextView) findViewById(R.id.cart_value);
		mOrder_amt.setTextColor(getResources().getColor(R.color.dark_yellow));

		mOrder_amt.setTypeface(head);
		// Fills the item count and amount bar before any coupon can change the amount.
		fillCartCount();


		confirm_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				// An order proceeds only with a stored mobile of exactly 10 characters that is not
				// the text "null"; otherwise the phone dialog reopens, prefilled with the stored
				// mobile when one exists.
				String mobileNo = session.getStrVal("mobile");

				if(mobileNo == null || mobileNo.length() !=10 || mobileNo.equalsIgnoreCase("null")){

					user_name.setText(session.getStrVal("username"));
					user_email.setText(session.getStrVal("email"));
					if(session.getStrVal("mobile")!=null && session.getStrVal("mobile").length() >0 && !session.getStrVal("mobile").equalsIgnoreCase("null")){
						user_mobile.setText(session.getStrVal("mobile"));
					}
					dialog.show();
				}
				else {
					// The order type must be stored, non-empty and not "na"; clearPreviousSession
					// removes it on create, so a type has to be picked or set by address extras
					// first.
					deliveryType = session.getStrVal("delivery_type");
					Utility.printLog("deliveryType", deliveryType);
					if ((deliveryType != null) && (deliveryType.length() > 0) && !(deliveryType.equalsIgnoreCase("na"))) {

						// Passes the address, coupon, totals and saved-address flags on; values
						// never set here, such as finalSubTotal without a coupon, go as null.
						Intent intent1 = new Intent(CheckOut.this, OrderConfirmationActivity.class);
						intent1.putExtra("LocationAddress", mLocationAddress);
						intent1.putExtra("LOCATION", mLocation);
						intent1.putExtra("APARTNO", mApartNoFromMap);
						intent1.putExtra("LANDMARK", mLandMark);
						intent1.putExtra("COUPON_CODE", mCouponCode);
						intent1.putExtra("COUPON_ID", mCouponId);
						intent1.putExtra("DISCOUNT_AMOUNT", discountAmt);
						intent1.putExtra("DISCOUNT_TYPE", discountType);
						intent1.putExtra("SUB_TOTAL", finalSubTotal);
						intent1.putExtra("CART_COUNT", cart_count.getText().toString());
						intent1.putExtra("SPECIAL_INSTRUCTIONS", mSpecialInstuctions);
						intent1.putExtra("SAVED_ADDRESS_ID", mSavedAddressId);
						intent1.putExtra("IS_CHECKED_SAVE_ADDRESS", mIsCheckedSaveAddress);
						intent1.putExtra("SAVE_ADDRESS_TYPE", msaveAddressType);

						startActivity(intent1);
					} else {

						Utility.showOKOnlyDialog(CheckOut.this,"Please select order type","Alert");
					}
				}
			}
		});

		mLl_address_details_home = (LinearLayout) findViewById(R.id.ll_detailed_address);
		mTxt_home = (TextView) findViewById(R.id.txt_home);
		mTxt_home_full_address = (TextView) findViewById(R.id.txt_home_full_address);
		mTxt_home_landmark = (TextView) findViewById(R.id.txt_home_landmark);

		mImgEditAddress = (ImageView) findViewById(R.id.img_edit_address);
		mImgEditAddress.setOnClickListener(this);
		mImgsavedAddressIcon = (ImageView) findViewById(R.id.saved_address_icon);

		// Must run before the address extras below: setHomeDelveryADdress stores delivery_type,
		// and clearing afterwards would erase it.
		clearPreviousSession();

		Intent intent1_mapData = getIntent();
		if(intent1_mapData!=null){
			mFRomActivity = intent1_mapData.getStringExtra("FROM");
			// Arriving from the map screen: its extras describe a fresh address and whether to
			// save it, so no saved-address id is set.
			if(mFRomActivity !=null && mFRomActivity.equalsIgnoreCase("MapBasedAddresss")){
				mApartNoFromMap = intent1_mapData.getStringExtra("APARTMENT_No");
				mLandMark = intent1_mapData.getStringExtra("LANDMARK");
				mLocation = intent1_mapData.getStringExtra("LOCATION");
				mAddressType = intent1_mapData.getStringExtra("ADDRESS_AS");
				mIsCheckedSaveAddress = intent1_mapData.getIntExtra("IS_CHECKED_SAVE_ADDRESS",0);
				msaveAddressType = intent1_mapData.getIntExtra("SAVE_ADDRESS_TYPE",0);
				// The display address is the flat line over the location line, so flat 12B and
				// location Park Street show as 12B on the first line and Park Street on the
				// second.
				mLocationAddress = mApartNoFromMap+"\n"+mLocation;

				setHomeDelveryADdress();
				// Stops the next Home Delivery pick from reopening the map.
				isFirstToOpenMap = false;
			}else if(mFRomActivity !=null && mFRomActivity.equalsIgnoreCase(Saved_Addresses.class.getName())){
				mLocation = session.getStrVal("locations");
				mApartNoFromMap = intent1_mapData.getStringExtra("APARTMENT_No");
				mLocationAddress = mApartNoFromMap+"\n"+mLocation;
				mLandMark = intent1_mapData.getStringExtra("LANDMARK");
				int mAddressTypeIntVal = intent1_mapData.getIntExtra("ADDRESS_TYPE",0);
				mAddressType = Utility.getAddressTypeStr(mAddressTypeIntVal);

				mSavedAddressId = intent1_mapData.getIntExtra("SAVED_ADDRESS_ID",0);
				mDestinationLat = intent1_mapData.getStringExtra("DEST_LATITUDE");
				mDestinationLong = intent1_mapData.getStringExtra("DEST_LONGITUDE");
				setHomeDelveryADdress();
			}
		}

		payment_grid = (GridView) findViewById(R.id.grid);

		txt_couponCode_applied.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable, since the array is
				// ordered left, top, right, bottom.
				final int DRAWABLE_RIGHT = 2;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The release x is compared with the field's right edge minus the drawable's
					// width; other touches return false so normal editing goes on.
					if (event.getRawX() >= (txt_couponCode_applied.getRight() - txt_couponCode_applied.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
						// a tap on the right-hand drawable removes the applied coupon
						cancelCouponCode();
						return true;
					}
				}
				return false;
			}
		});

		chk_accept_terms = (CheckBox) findViewById(R.id.check_terms_conditions);
		chk_accept_terms.setTypeface(head);
		// The link markup becomes a clickable span; LinkMovementMethod lets a tap on it open the
		// link instead of only toggling the box.
		chk_accept_terms.setText(Html.fromHtml(
				"I accept the <a href=" + Constants.TERMS_CONDITIONS_URL + " > Terms & Conditions</a>"));
		chk_accept_terms.setMovementMethod(LinkMovementMethod.getInstance());

		// Gateway keys are cleared before the fetch so only values from this venue's reply remain.
		clearPaytmConfigData();
		// Fetches the venue details that reveal the order types and build the payment grid.
		setupAdapter();
		Utility.getGoogleAnalyticsTracker(this);

	}

	/**
	 * Removes the four gateway keys that webService stores from the reply.
	 */
	private void clearPaytmConfigData() {

		session.removeVal("MID");
		session.removeVal("CHANNEL_ID");
		session.removeVal("INDUSTRY_TYPE_ID");
		session.removeVal("WEBSITE");
	}

	/**
	 * Shows the coupon link again, restores the undiscounted amount from cart_amount and clears
	 * the code, id, discount type and discount amount sent with the order.
	 */
	private void cancelCouponCode() {
		txt_couponCode.setVisibility(View.VISIBLE);
		txt_couponCode_applied.setVisibility(View.GONE);
		mOrder_amt.setText(session.getStrVal("cart_amount"));
		mCouponCode = "";
		discountType = "";
		discountAmt = "";
		mCouponId = "";
	}

	/**
	 * Removes order choices left from an earlier checkout so the order-type check cannot pass on a
	 * stale value.
	 */
	private void clearPreviousSession(){

		session.removeVal("payment_mode");
		session.removeVal("address_type");
		session.removeVal("delivery_type");

	}

	/**
	 * Stores Home Delivery as the order type, fills the address card and its icon, and hides the
	 * pickup panel.
	 */
	private void setHomeDelveryADdress() {
		session.storeVal("delivery_type","Home Delivery");
		mTxt_home.setText(mAddressType);
		mTxt_home_full_address.setText(mLocationAddress);
		mTxt_home_landmark.setText("Landmark:  "+mLandMark);

		mLl_address_details_home.setVisibility(View.VISIBLE);
		payment_detail.setVisibility(View.VISIBLE);
		pck.setVisibility(View.GONE);

		// The icon follows the address label case-insensitively; a null or unknown label shows the
		// generic icon.
		if(mAddressType!=null && mAddressType.equalsIgnoreCase("Home")){
			mImgsavedAddressIcon.setImageResource(R.drawable.home);
		}else if(mAddressType!=null && mAddressType.equalsIgnoreCase("Office")){
			mImgsavedAddressIcon.setImageResource(R.drawable.office);
		}else{
			mImgsavedAddressIcon.setImageResource(R.drawable.other);
		}

		// The listener is detached while the home button is checked so the change does not fire
		// cancelCouponCode and getDeliveryType, which would refetch and could reopen the map.
		delivery_type.setOnCheckedChangeListener(null);
		home_delivery.setChecked(true);
		delivery_type.setOnCheckedChangeListener(this);
	}

	/**
	 * Restyles the buttons, reads the checked button's label, maps it to the stored order type,
	 * then refetches so the payment grid matches.
	 */
	private void getDeliveryType(RadioGroup radioGroup) {
		int selectedId = radioGroup.getCheckedRadioButtonId();

		// All three buttons are reset to the plain style first so only the checked one ends up
		// highlighted.
		home_delivery.setBackgroundColor(getResources().getColor(R.color.light_gray));
		home_delivery.setTextColor(getResources().getColor(R.color.black));

		pickup.setBackgroundColor(getResources().getColor(R.color.light_gray));
		pickup.setTextColor(getResources().getColor(R.color.black));

		fast_lane.setBackgroundColor(getResources().getColor(R.color.light_gray));
		fast_lane.setTextColor(getResources().getColor(R.color.black));

		RadioButton radiodelivery = (RadioButton) findViewById(selectedId);
		radiodelivery.setBackgroundColor(getResources().getColor(R.color.rating_green));
		radiodelivery.setTextColor(getResources().getColor(R.color.white));
		radiodelivery.setSelected(true);
		String strdelby = "";
		try {
			strdelby = radiodelivery.getText().toString();

		} catch (ClassCastException e) {
			e.printStackTrace();
		}

		if(mPaymentTypeadapter!=null){
			mPaymentTypeadapter.notifyDataSetChanged();
		}
		// Labels and stored values differ: "Pick Up" is stored as "Pickup" and "Fast Lane" as
		// "Fastlane Pickup", and the stored strings are what the requests send as the order type.
		if (strdelby.equalsIgnoreCase("Home Delivery")) {
			session.storeVal("delivery_type", "Home Delivery");
			pck.setVisibility(View.GONE);
			// The first Home Delivery pick has no address yet, so it opens the map screen and
			// finishes; later picks reuse the address already set.
			if (isFirstToOpenMap) {
				isFirstToOpenMap = false;
				Intent intent_map_address = new Intent(CheckOut.this,
						MapActivityBasedAddress.class);
				startActivity(intent_map_address);
				finish();
			}else{
				setHomeDelveryADdress();
			}
			// Refetches venue details so the payment grid is rebuilt for Home Delivery.
			setupAdapter();
		} else if (strdelby.equalsIgnoreCase("Pick Up")) {
			session.storeVal("delivery_type", "Pickup");
			pck.setVisibility(View.VISIBLE);
			payment_detail.setVisibility(View.VISIBLE);
			mLl_address_details_home.setVisibility(View.GONE);
			mDel_type_label.setText("Pickup");
			setupAdapter();
		}

		else if (strdelby.equalsIgnoreCase("Fast Lane")) {
			session.storeVal("delivery_type", "Fastlane Pickup");
			pck.setVisibility(View.VISIBLE);
			payment_detail.setVisibility(View.VISIBLE);
			mLl_address_details_home.setVisibility(View.GONE);
			mDel_type_label.setText("Fastlane Pickup");
			setupAdapter();
		}
	}

	/**
	 * Counts cart entries with a positive quantity and shows that count next to the stored cart
	 * amount.
	 */
	private void fillCartCount() {
		cart_count = (TextView) findViewById(R.id.count);
		mOrder_amt = (TextView) findViewById(R.id.cart_value);
		cart_count.setTextColor(getResources().getColor(R.color.white));

		if (session.hasVal("cart_items")) {
			try {
				JSONObject cart = new JSONObject(session.getStrVal("cart_items"));

				// Each entry is a JSON object with at least qty and cost; a missing field throws
				// and the bar is left without new values.
				Iterator<String> item_list = cart.keys();
				int total_items=0, total_cost=0;
				while (item_list.hasNext()) {
					String item_key = item_list.next();
					if (cart.has(item_key)) {
						JSONObject item = cart.getJSONObject(item_key);
						Log.d("calculateTotal", item_key + " - qty:"
								+ item.getInt("qty") + " x " + item.getInt("cost"));
						// An entry counts once whatever its quantity: a with qty 2 and cost 50
						// plus b with qty 0 give 1 item and a cost of 100, and that cost is only
						// logged.
						if (item.getInt("qty") > 0) {

							total_items++;
							total_cost += item.getInt("cost") * item.getInt("qty");
						}
					} else {
						Log.d("CartTotal", "Item not found");
					}

				}

				Log.d("CalculateTotal", "Calling Total ::" + total_cost + ", "
						+ total_items);

				// A cart with no positive quantity is removed together with its venue id.
				if (total_items == 0 && session.hasVal("order_venue_id")) {
					session.removeVal("order_venue_id");
					session.removeVal("cart_items");
				}

				cart_count.setText(String.valueOf(total_items));
				mOrder_amt.setText(session.getStrVal("cart_amount"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			cart_count.setText("0");
			mOrder_amt.setText("0");

		}

	}

	/**
	 * Returns true when the text parses as a JSON object or, failing that, as an array; plain text
	 * such as abc fails both and gives false.
	 */
	public boolean isJSONValid(String test) {
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			try {
				new JSONArray(test);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ordinal suffix for a day of month: 11 to 13 give "th", otherwise the last digit decides, so
	 * 1 and 21 give "st", 22 gives "nd", 3 gives "rd" and 4 gives "th".
	 */
	private String getDayNumberSuffix(int day) {
		if (day >= 11 && day <= 13) {
			return "th";
		}
		switch (day % 10) {
		case 1:
			return "st";
		case 2:
			return "nd";
		case 3:
			return "rd";
		default:
			return "th";
		}
	}

	/**
	 * Last venue-details reply, kept so parsePaymentOptionsBasedonDeliveryType can rebuild the
	 * payment grid from it.
	 */
	JSONObject result=null;

	/**
	 * Builds the venue query from the device id, the cart's venue id and the stored position,
	 * appended as-is, and runs webService; without a network the check dialog is shown instead.
	 */
	private void setupAdapter() {

		Log.d("Checkout", "Calling setupAdapter for orderFoodCheckout");

		if (session.haveNetworkConnection()) {

			String params = "";
			// The device id joins the build id, serial and IMEI with commas.
			params = params + "deviceId=" + Build.ID + "," + Build.SERIAL + "," + session.getImei();
			params = params + "&venueId=" + session.getStrVal("order_venue_id");
			params = params + "&latitude=" + session.getStrVal("latitude");
			params = params + "&longitude=" + session.getStrVal("longitude");

			new webService().execute(params);
		} else {
			Utility.showCustomDialogNetworkCheck(this, session);
		}
	}

	/**
	 * Builds the full order query from the session and screen state and sends it through
	 * orderService.
	 */
	private void placeOrder() {

		Log.d("Checkout", "Calling setupAdapter for placeorder");
		if (session.haveNetworkConnection()) {

			// The item map keys each product id to its quantity and skips zero quantities; an
			// entry with id 7 and qty 2 adds "7": 2.
			JSONObject cartitems = new JSONObject();
			try {
				JSONObject cart = new JSONObject(session.getStrVal("cart_items"));
				Iterator<String> item_list = cart.keys();
				while (item_list.hasNext()) {
					String item_key = item_list.next();
					if (cart.has(item_key)) {
						JSONObject item = cart.getJSONObject(item_key);
						if (item.getInt("qty") > 0) {

							cartitems.put(String.valueOf(item.getInt("id")),
									item.getInt("qty"));
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			String params = "";
			params = params + "deviceId=" + Build.ID + "," + Build.SERIAL + "," + session.getImei();
			params = params + "&venueId=" + session.getStrVal("order_venue_id");
			params = params + "&userName=" + session.getStrVal("username");
			params = params + "&userPhoneNumber=" + session.getStrVal("mobile");
			params = params + "&userEmail=" + session.getStrVal("email");
			params = params + "&saveAddressType=" + session.getStrVal("address_type");
			// Only the address, flat and landmark are URI-encoded; the other values are appended
			// raw.
			params = params + "&address=" + android.net.Uri.encode(mLocation);
			params = params + "&flat=" + android.net.Uri.encode(mApartNoFromMap);
			params = params + "&landmark=" + android.net.Uri.encode(mLandMark);
			params = params + "&deliveryType=" + session.getStrVal("delivery_type");
			params = params + "&paymentType=" + session.getStrVal("payment_mode");
			params = params + "&checkOutLat=" + session.getStrVal("latitude");
			params = params + "&checkOutLong=" + session.getStrVal("longitude");
			params = params + "&userId=" + session.getStrVal("userid");
			params = params + "&currentCityname=" + "city";
			params = params + "&CouponCode=" + mCouponCode;
			params = params + "&CouponCodeAmount=" + discountAmt;
			params = params + "&CouponDiscountType=" + discountType;
			params = params + "&CartVenueId=" + session.getStrVal("order_venue_id");
			params = params + "&item=" + cartitems.toString();
			params = params + "&specialinstruction=" + session.getStrVal("special");
			params = params + "&deviceToken=android:" + Utility.getSharedPrefStringData(this, "gcm_id");

			// Spaces anywhere in the query, including the item JSON, become %20.
			params = params.replaceAll(" ", "%20"); // Replacing space with %20

			if (home_delivery != null && home_delivery.isChecked()) {

				new orderService().execute(params);
			} else {

				new orderService().execute(params);

			}

		} else {
			Utility.showCustomDialogNetworkCheck(this, session);
		}
	}

	/**
	 * Handles the coupon link, the edit-address icon and the saved-address entry.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_coupon_code:

				deliveryType = session.getStrVal("delivery_type");
				// A coupon can be checked only after an order type is chosen, since the type is
				// sent with the coupon request.
				if ((deliveryType != null) && (deliveryType.length() > 0) && !(deliveryType.equalsIgnoreCase("na"))) {
					couponCodeAlert();
				}else{
					Utility.showOKOnlyDialog(CheckOut.this,"Please select order type","Alert");
				}

				break;

			case R.id.img_edit_address:
				Intent intent_map_address = new Intent(CheckOut.this,MapActivityBasedAddress.class);

				// Passes the destination only when both coordinates are non-empty, so the map can
				// start at the saved point.
				if(mDestinationLat !=null && mDestinationLat.length() >0 && mDestinationLong !=null && mDestinationLong.length() > 0){
					intent_map_address.putExtra("DEST_LATITUDE",mDestinationLat);
					intent_map_address.putExtra("DEST_LONGITUDE",mDestinationLong);
				}

				startActivity(intent_map_address);

				break;

			case R.id.saved_address:
				if (session.isLoggedIn()) {
					savedAddressDialog();
				} else {
					// Stores a fixed marker in saved_addresses before sending the user to log in.
					session.storeVal("saved_addresses", "sss");
					Intent i = new Intent(this, UserLogin.class);
					startActivity(i);
				}
				break;
		}

	}

	/**
	 * Same steps as the anonymous listener in onCreate; this one is in use after
	 * setHomeDelveryADdress re-attaches it.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		cancelCouponCode();
		getDeliveryType(group);
	}

	/**
	 * Builds the payment grid from the last venue reply: Home Delivery gets all listed gateway
	 * types plus COD when allowed; other types go by subscription id, 1 giving only COD when
	 * allowed and 2 giving only gateway types; any other id leaves the grid empty.
	 */
	private void parsePaymentOptionsBasedonDeliveryType() {
		try {
			ArrayList<PayType> payTypes = new ArrayList<>();

			if(session.getStrVal("delivery_type").equalsIgnoreCase("Home Delivery")){
				if(result.has("paymentGatewayTypes")){
					org.json.JSONArray jsonArray = result.getJSONArray("paymentGatewayTypes");
					// Each gateway entry needs Type and ImageUrl; a missing field throws and the
					// grid keeps its previous adapter.
					for (int i = 0; i < jsonArray.length(); i++) {
						PayType payType = new PayType();
						JSONObject jsonObject_paytype = jsonArray.getJSONObject(i);
						String paytype = jsonObject_paytype.getString("Type");
						String payImgUrl = jsonObject_paytype.getString("ImageUrl");
						payType.payType = paytype;
						payType.payImgUrl = payImgUrl;
						payTypes.add(payType);
					}

				}

				// COD is appended after the gateway types, so it is the last tile.
				if(cod.equalsIgnoreCase("yes")) {
					PayType payType = new PayType();
					payType.payType = "COD";
					payType.payImgUrl = "";
					payTypes.add(payType);
				}
			}

			else if(mSubscriptionId == 1 )
			{
				// For example, a Pickup order with subscription 1 and cod "no" ends with an empty
				// list.
				if(cod.equalsIgnoreCase("yes")) {
					PayType payType = new PayType();
					payType.payType = "COD";
					payType.payImgUrl = "";
					payTypes.add(payType);
				}
			} else if(mSubscriptionId== 2 ){

				if(result.has("paymentGatewayTypes")){
					org.json.JSONArray jsonArray = result.getJSONArray("paymentGatewayTypes");
					for (int i = 0; i < jsonArray.length(); i++) {
						PayType payType = new PayType();
						JSONObject jsonObject_paytype = jsonArray.getJSONObject(i);
						String paytype = jsonObject_paytype.getString("Type");
						String payImgUrl = jsonObject_paytype.getString("ImageUrl");
						payType.payType = paytype;
						payType.payImgUrl = payImgUrl;
						payTypes.add(payType);
					}

				}
			}

			// A new adapter replaces the old one on each call, dropping the previous selection.
			mPaymentTypeadapter = new PaymentTypeAdapter(this, payTypes);

			payment_grid.setAdapter(mPaymentTypeadapter);
			payment_grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
			payment_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The adapter keeps the selected position and redraws to mark it.
					mPaymentTypeadapter.setSelectedPosition(position);
					mPaymentTypeadapter.notifyDataSetChanged();

				}
			});

		}  catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Non-COD payments open the payment web screen with the order id and finish; COD loads the
	 * payment URL in the hidden web view here and relies on showHTML to spot the thank-you page.
	 * The flag is returned straight away, before any page has loaded.
	 */
	private boolean getPaymentConfirmationDataFromWeb(String webUrl,String paymentType){

		if(!paymentType.equalsIgnoreCase("cod")){

			Intent intent = new Intent(CheckOut.this,WebViewOnlinePayment.class);
			intent.putExtra("PAYMENT_TYPE",paymentType);
			intent.putExtra("WEB_URL",webUrl);
			intent.putExtra("ORDER_ID",mOrderId);
			startActivity(intent);
			finish();

		}else {

			// The web view stays hidden; it only loads the page so its HTML can be read.
			webView.setVisibility(View.GONE);
			mCheckout_parent_layout.setVisibility(View.VISIBLE);

			webView.getSettings().setJavaScriptEnabled(true);
			// Exposes MyJavaScriptInterface to the page as window.HtmlViewer, which the script
			// injected in onPageFinished calls.
			webView.addJavascriptInterface(new MyJavaScriptInterface(this),
					"HtmlViewer");
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
					Utility.printLog("WEB page Loading", "WEB page Loading");
				}

				@Override
				public void onPageFinished(WebView view, String url) {
				// After each page, injects script that passes the page's markup, wrapped back in
				// html tags, to showHTML.
				view.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
					isLoaderShowing = false;
					Utility.hideEatzCustomLoader(CheckOut.this);
					Utility.printLog("WEB page finished", "WEB page finished");
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					Utility.printLog("WEB page started", "WEB page started");
					// Shows the loader once for a run of redirects; onPageFinished clears the
					// flag.
					if(!isLoaderShowing){
						isLoaderShowing = true;
						Utility.showEatzCustomLoader(CheckOut.this);
					}

				}

				@Override
				public void onReceivedError(final WebView view, WebResourceRequest req, WebResourceError rerr) {
					super.onReceivedError(view, req, rerr);
					// Hides the loader when loading fails so the screen is not left blocked.
					Utility.hideEatzCustomLoader(CheckOut.this);

				}

			});

			Utility.printLog("WEB URL",webUrl);
			webView.loadUrl(webUrl);
		}

		return ispaymentSuccess;
	}

	/**
	 * Shows the stored address book in a dialog with add, edit and delete; each change saves the
	 * JSON to the session, closes both dialogs and rebuilds this one to refresh the list.
	 */
	private void savedAddressDialog() {
		final Dialog savedAddressDialog = new Dialog(this);
		savedAddressDialog.setCancelable(true);
		savedAddressDialog.setCanceledOnTouchOutside(true);
		savedAddressDialog.setContentView(R.layout.dialog_saved__addresses);

		LinearLayout address_layout = (LinearLayout) savedAddressDialog.findViewById(R.id.address_holder);

		// Replaces the activity's dialog field with the address form, so the buttons below and the
		// long-press editor all use this form.
		dialog = new MaterialDialog.Builder(this).title("Add Address").customView(R.layout.dialog_address_form, false).build();

		Button save_address = (Button) dialog.findViewById(R.id.save_address);
		save_address.setTextColor(getResources().getColor(R.color.white));

		final EditText eaddress_name = (EditText) dialog.findViewById(R.id.address_name);
		final EditText eaddress = (EditText) dialog.findViewById(R.id.address);
		eaddress.setTextColor(getResources().getColor(R.color.black));
		eaddress_name.setTextColor(getResources().getColor(R.color.black));

		// Seeds the book with empty home and office entries on first use; empty values are not
		// listed later.
		if (!session.hasVal("saved_addresses")) {
			try {
				JSONObject address = new JSONObject();
				address.put("home", "");
				address.put("office", "");
				session.storeVal("saved_addresses", address.toString());
			} catch (JSONException e1) {

				e1.printStackTrace();
			}
		}

		save_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					JSONObject new_address = new JSONObject(session.getStrVal("saved_addresses"));
					// The typed name is the key, so saving under an existing name overwrites that
					// address.
					new_address.put(eaddress_name.getText().toString(), eaddress.getText().toString());
					session.storeVal("saved_addresses", new_address.toString());
					dialog.dismiss();
					savedAddressDialog.dismiss();
					savedAddressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		Button del_address = (Button) dialog.findViewById(R.id.del_address);
		del_address.setTextColor(getResources().getColor(R.color.white));

		del_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					JSONObject new_address = new JSONObject(session.getStrVal("saved_addresses"));
					// Deletes by the name currently in the form; a name not in the book changes
					// nothing.
					new_address.remove(eaddress_name.getText().toString());
					session.storeVal("saved_addresses", new_address.toString());
					dialog.dismiss();
					savedAddressDialog.dismiss();
					savedAddressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		Button new_address = (Button) savedAddressDialog.findViewById(R.id.new_address);
		new_address.setTextColor(getResources().getColor(R.color.white));

		new_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.setTitle("Add Address");
				dialog.show();
			}
		});
		try {
			JSONObject addresses = new JSONObject(session
					.getStrVal("saved_addresses"));

			if (addresses.length() > 0) {
				Iterator<String> iter = (Iterator<String>) addresses.keys();
				int j=1;
				while (iter.hasNext()) {

					String key = iter.next();
					String val = addresses.getString(key);

					View new_view = getLayoutInflater().inflate(R.layout.custom_address_views, null);
					TextView address_name = new TextView(this);
					final TextView address_view = (TextView) new_view;

					address_name.setText(key);
					address_name.setTextColor(getResources().getColor(R.color.black));

					LayoutParams params = new LayoutParams( new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					params.setMargins(0, 20, 0, 0);
					address_name.setLayoutParams(params);

					String address_val = val;
					// Long values are cut for display: a 50-character address shows its first 40
					// characters followed by "...".
					if (address_val.length() > 40) {
						address_val = val.substring(0, 40) + "...";
					}

					address_view.setText(address_val);
					// Rows get ids address_view + 1, + 2 and so on, in key order.
					int i = R.id.address_view + j;
					address_view.setId(i);
					j++;

					final String edit_address_name = key;
					final String edit_address = val;
					// A long press fills the form with this entry and reveals the delete button.
					address_view.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							dialog.setTitle("Edit Address");
							final EditText address_name = (EditText) dialog.findViewById(R.id.address_name);
							final EditText address = (EditText) dialog.findViewById(R.id.address);
							final Button del_address = (Button) dialog.findViewById(R.id.del_address);
							del_address.setVisibility(View.VISIBLE);

							address.setText(edit_address);
							address.setTextColor(getResources().getColor(R.color.black));
							address_name.setText(edit_address_name);
							address_name.setTextColor(getResources().getColor(R.color.black));

							dialog.show();

							return true;
						}
					});

					address_view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							savedAddressDialog.dismiss();
						}
					});

					// Entries with empty values are skipped, so the seeded home and office slots
					// stay hidden until filled; the name label is added below its address.
					if (address_val != null && address_val.length() > 0) {
						address_layout.addView(address_view);
						address_layout.addView(address_name);
					}
				}
			}

		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		savedAddressDialog.show();

	}


	/**
	 * Shows the full-screen OTP form for a guest COD order; submit sends the code with the order
	 * id to VerifyOtpAPI, and resend asks GenerateOrderOTP_API for a new code.
	 */
	private void showOTPVerifyDialog() {
		guestDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		guestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		guestDialog.setCancelable(true);
		guestDialog.setCanceledOnTouchOutside(true);
		guestDialog.setContentView(R.layout.dialog_otp_verify);

		Button btnSubmit = (Button) guestDialog.findViewById(R.id.btn_view_details);
		edtName = (EditText) guestDialog.findViewById(R.id.edt_first_name);

		edtName.setHintTextColor(getResources().getColor(R.color.black));
		TextView textView_back= (TextView) guestDialog.findViewById(R.id.cash_confirm);

		Button button_resend=(Button) guestDialog.findViewById(R.id.resend_otp);
		TextView sitback=(TextView) guestDialog.findViewById(R.id.sitback);
		sitback.setTextColor(getResources().getColor(R.color.black));


		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// A blank code is ignored without any message.
				if (edtName.getText().toString().trim().length() > 0) {
					if (session.haveNetworkConnection()) {

						String params = "";
						params = params + "orderId=" + mOrderId + "&deviceId=" + Build.ID + "," + Build.SERIAL + "," + session.getImei();
						params = params + "&otpValue=" + edtName.getText().toString().trim();

						new VerifyOtpAPI().execute(params);

					} else {
						Utility.showCustomDialogNetworkCheck(CheckOut.this, session);
					}
				}
			}
		});

		button_resend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (session.haveNetworkConnection()) {

					String params = "";
					params = params + "orderId=" + mOrderId + "&deviceId=" + Build.ID + "," + Build.SERIAL + "," + session.getImei();

					// The form is already showing, so a successful resend does not open a second
					// one.
					new GenerateOrderOTP_API().execute(params);
				} else {
					Utility.showCustomDialogNetworkCheck(CheckOut.this, session);
				}

			}
		});

		textView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				guestDialog.dismiss();
			}
		});

		guestDialog.show();

	}

	/**
	 * Opens the coupon form; Check sends the code with the venue, user, city, location, subtotal,
	 * order type and payment mode to CouponCodeApi.
	 */
	private void couponCodeAlert() {
		coupon_dialog = new Dialog(this);
		coupon_dialog.setContentView(R.layout.dialog_coupon_code);

		final EditText editText_code = (EditText) coupon_dialog.findViewById(R.id.edt_code);
		editText_code.setTextColor(Color.BLACK);
		Button btn_check = (Button) coupon_dialog.findViewById(R.id.check);
		Button btn_cancel = (Button) coupon_dialog.findViewById(R.id.cancel);
		btn_check.setTextColor(Color.WHITE);
		btn_cancel.setTextColor(Color.WHITE);
		btn_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The code is kept before the reply arrives; a rejected reply clears it again.
				mCouponCode = editText_code.getText().toString();
				if (session.haveNetworkConnection()) {
					if(!TextUtils.isEmpty(editText_code.getText().toString().trim())) {

						String params = "";
						params = params + "deviceId=" + Build.ID + "," + Build.SERIAL + "," + session.getImei() +
								"&code=" + editText_code.getText().toString() +
								"&venueId=" + session.getStrVal("order_venue_id") +
								"&userId=" + session.getStrVal("userid") +
								"&email=" + session.getStrVal("email") +
								"&cityId=" + session.getStrVal("city_id") +
								"&locationName=" + session.getStrVal("locations") +
								"&totalAmount=" + session.getStrVal("sub_totla_amount") +
								"&orderType=" + session.getStrVal("delivery_type") +
								"&paymentType=" + session.getStrVal("payment_mode");

						// Spaces become %20; other characters in the code go through unencoded.
						params = params.replaceAll(" ", "%20"); // Replacing space with %20

						new CouponCodeApi().execute(params);

					}else{
						Utility.showOKOnlyDialog(CheckOut.this,"Please enter a valid Coupon code.","Alert");
					}

				} else {
					Utility.showCustomDialogNetworkCheck(CheckOut.this, session);
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				coupon_dialog.dismiss();
			}
		});

		coupon_dialog.show();

		// Raises the keyboard so the code can be typed at once.
		Utility.showKeyboard(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Shows the checkout layout again whenever the activity comes back to the front.
		super.onResume();
		mCheckout_parent_layout.setVisibility(View.VISIBLE);
	}
	/**
	 * Cart amount from the launching intent.
	 */
	private String grandTotal;

	/**
	 * Fetches checkout details for the cart's venue and applies them: venue name and address,
	 * subscription id, COD availability, offered order types and gateway keys, then rebuilds the
	 * payment grid.
	 */
	private class webService extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urls) {

			// Do the GET request, don't update UI here
			return this.postData(urls[0]);
		}

		public String postData(String data) {
			// A failed request returns this fallback JSON; it has no details or message, so
			// onPostExecute only rebuilds the grid from it and hides the loader.
			String response = "{\"result\":\"failed\"}";

			try {

				// The base URL is picked from a resource array by the build-type index, then the
				// endpoint path, "?" and the query are appended.
				String[] url = getResources().getStringArray(R.array.url_authentication);

				String url_data = getString(R.string.order_food_checkout) + "?";
				url_data = url_data + data;

				Utility.printLog("Data URL",url[getResources().getInteger(R.integer.config_build_type)]+url_data);

				HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)]+url_data)
						.header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header("APP_TYPE",
								"ANDAPP").header("APP_VERSION", "2.0.8");
				// Allows up to 120000 ms, two minutes, to connect.
				request.connectTimeout(120000);

				response = request.body();

			} catch(final Exception e){
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A timeout alert is posted to the UI thread only when the failure message
						// mentions a socket timeout; other failures are just printed.
						if(e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(CheckOut.this, Constants.ConnectionTimeOut, "Information");
						}
					}
				});

			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(CheckOut.this);

		}

		@Override
		protected void onPostExecute(String response) {

			Log.d("webService", "HTTP Request Result: " + response);

			try {

				// Kept in the field so parsePaymentOptionsBasedonDeliveryType can read it, also on
				// later calls.
				result = new JSONObject(response);

				if (result.has("details")) {
					// The details value is itself a JSON string and is parsed a second time.
					String res = result.getString("details");

					if (!res.isEmpty()) {
						JSONObject search_response = new JSONObject(res);

						session.storeVal("restaurant_name", search_response.getString("venue_name"));
						session.storeVal("restaurant_address", search_response.getString("address1"));
						if(search_response.has("subscription_id")){
							// optInt gives 0 when the value is not a number, which matches neither
							// subscription case.
							mSubscriptionId = search_response.optInt("subscription_id");
						}
						// A missing location only skips storing the location name.
						try {
							JSONObject location = search_response.getJSONObject("location");
							session.storeVal("restaurant_location", location.getString("name"));

						} catch (JSONException e) {
							e.printStackTrace();
						}

                        Log.d("SearchResponse", "Details: " + result.optString("time_slots"));

						if (result.has("time_slots")) {

							List<String> slots_list = new ArrayList<>();
							try {
								JSONObject time_slots = result.getJSONObject("time_slots");
								Iterator<String> var_list = time_slots.keys();

                                int i = 1;
                                // The list starts with a "Slot" header, then each non-empty slot
                                // value in key order.
                                slots_list.add(0, "Slot");
                                while (var_list.hasNext()) {
									String var_key = (String) var_list.next();
									String var_val = null;
									try {
										var_val = time_slots.getString(var_key);
									} catch(Exception e) {
										e.printStackTrace();
									}
									if (!var_val.isEmpty()) {
										 slots_list.add(i, var_val);
                                        Log.d("TimeSlot", "timeslot: " + var_val);
                                        i++;
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							String[] slots = new String[slots_list.size() + 1];
							slots_list.toArray(slots);

							// COD availability is read only when time_slots is present; anything
							// other than exactly "no" becomes "yes", so "No" counts as yes.
							if(result.has("codApplicable")){
								cod = result.getString("codApplicable");

								Log.d("COD", "availability: " + cod);
								if(cod.equals("no")){
									cod = "no";
								}
								else{
									cod = "yes";
								}
							}

						} else {
							Utility.hideEatzCustomLoader(CheckOut.this);
						}


						if (result.has("deliveryTypes")){

							JSONArray deliveryTypesJsonArray = result.getJSONArray("deliveryTypes");
							deliveryTypesArrayList = new ArrayList<>();

							for(int i  =0 ;i<deliveryTypesJsonArray.length();i++){
								deliveryTypesArrayList.add(deliveryTypesJsonArray.get(i).toString());
							}

							// Shows the buttons for the listed types; nothing here hides a button
							// again.
							getActivateDeliveryTypes();
						}

						// Stores each gateway key that is present; keys left out stay cleared from
						// clearPaytmConfigData.
						if(result.has("PAYTM_CONFIG")){

							try {
								JSONObject jsonObject_paytm = result.getJSONObject("PAYTM_CONFIG");
								if(jsonObject_paytm.has("MID")){
									String mid = jsonObject_paytm.getString("MID");
									session.storeVal("MID",mid);
								}
								if(jsonObject_paytm.has("CHANNEL_ID")){
									String channelId = jsonObject_paytm.getString("CHANNEL_ID");
									session.storeVal("CHANNEL_ID",channelId);
								}
								if(jsonObject_paytm.has("INDUSTRY_TYPE_ID")){
									String industryTypeId = jsonObject_paytm.getString("INDUSTRY_TYPE_ID");
									session.storeVal("INDUSTRY_TYPE_ID",industryTypeId);
								}
								if(jsonObject_paytm.has("WEBSITE")){
									String webSite = jsonObject_paytm.getString("WEBSITE");
									session.storeVal("WEBSITE",webSite);
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				} else {
					result = new JSONObject(response);

					if (result.has("message")) {
						Utility.showOKOnlyDialog(CheckOut.this, result.getString("message"), "Alert");
					}
				}
				// Runs after both detail and message replies so the grid follows the current order
				// type.
				parsePaymentOptionsBasedonDeliveryType();

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The main layout is revealed and the loader hidden even when parsing failed.
			mParent_layout.setVisibility(View.VISIBLE);
			Utility.hideEatzCustomLoader(CheckOut.this);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * Maps server type names to buttons case-insensitively: "Takeaway" shows Pick Up, "Home
		 * Delivery" and "Fastlane Pickup" show their own buttons, and other names are ignored.
		 */
		private void getActivateDeliveryTypes() {

			if(deliveryTypesArrayList != null && deliveryTypesArrayList.size() > 0) {

				for (int j = 0; j < deliveryTypesArrayList.size(); j++) {

					if (deliveryTypesArrayList.get(j).equalsIgnoreCase("Takeaway")) {

						pickup.setVisibility(View.VISIBLE);

					}

					if (deliveryTypesArrayList.get(j).equalsIgnoreCase("Home Delivery")) {

						home_delivery.setVisibility(View.VISIBLE);
					}

					if (deliveryTypesArrayList.get(j).equalsIgnoreCase("Fastlane Pickup")) {

						fast_lane.setVisibility(View.VISIBLE);
					}

				}

			}
		}
	}

	/**
	 * Places the order and, on success, routes a guest COD order through OTP generation and other
	 * orders straight to the payment step.
	 */
	private class orderService extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urls) {

			// Do the GET request, don't update UI here
			return this.postData(urls[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(CheckOut.this);

		}

		@Override
		protected void onPostExecute(String response) {
			Utility.hideEatzCustomLoader(CheckOut.this);
			Log.d("webService", "HTTP Request Result: " + response);
			try {
				JSONObject result = new JSONObject(response);

				if (result.has("response")) {
					JSONObject res = result.getJSONObject("response");
					if (res != null) {
						String message = res.getString("message");
						if ((message != null) && (message.equalsIgnoreCase("success"))) {
							// The order fields are stored before branching because the OTP and
							// payment steps read them later.
							mOrderId = res.getInt("orderId");
							mType = res.getString("type");
							mPaymentType = res.getString("payment");

							// A guest paying cash must confirm by OTP first; GenerateOrderOTP_API
							// then opens the OTP form.
							if(session.getStrVal("inGuestSession").equals("yes")  && (mPaymentType!=null && mPaymentType.equalsIgnoreCase("cod"))){
								String params = "";
								params = params + "orderId=" + mOrderId + "&deviceId=" + Build.ID + "," + Build.SERIAL + "," + session.getImei();

								new GenerateOrderOTP_API().execute(params);
							}
							else {
								String params = "";
								// The query starts with "&"; for order 42 with type food and
								// payment COD the URL ends in
								// ?&orderId=42&typeTransaction=food&paymentType=COD&mobile=1.
								params = params + "&orderId=" + mOrderId + "&typeTransaction=" + mType + "&paymentType=" + mPaymentType + "&mobile=1";
								String[] url = getResources().getStringArray(R.array.url_authentication);
								String url_data = getString(R.string.payment_request) + "?";
								url_data = url_data + params;
								String webUrl = url[getResources().
										getInteger(R.integer.config_build_type_payment_req)] + url_data;
								getPaymentConfirmationDataFromWeb(webUrl, mPaymentType);
							}

						} else {
							Utility.showOKOnlyDialog(CheckOut.this,message,"Alert");
						}
					}

				} else if (result.has("message")) {
					// An error reply lists messages; they are joined with trailing spaces, so
					// ["a","b"] shows "a b ".
					JSONArray jsonArray = result.getJSONArray("message");
					String message="";
					for(int i=0;i<jsonArray.length();i++){
						message = message + jsonArray.get(i)+" ";
					}
					Utility.showOKOnlyDialog(CheckOut.this,message,"Alert");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * Same request and fallback pattern as webService, against the place-order endpoint.
		 */
		public String postData(String data) {
			String response = "{\"result\":\"failed\"}";

			try {
				String[] url = getResources().getStringArray(R.array.url_authentication);

				String url_data = getString(R.string.place_order_food) + "?";
				url_data = url_data + data;

				Utility.printLog("Data URL",url[getResources().getInteger(R.integer.config_build_type)]+url_data);
				HttpRequest request = HttpRequest
						.get(url[getResources().getInteger(R.integer.config_build_type)]+url_data)
						.header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
						.header("APP_TYPE","ANDAPP")
						.header("APP_VERSION","2.0.8");
				response = request.body();

			} catch(final Exception e){
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(CheckOut.this, Constants.ConnectionTimeOut, "Information");
						}
					}
				});

			}
			return response;
		}
	}

	/**
	 * JavaScript bridge for the COD web view; showHTML receives each loaded page's markup.
	 */
	class MyJavaScriptInterface {

		private Context ctx;

		MyJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}
		/**
		 * Called from page script off the main thread; when the markup contains the thank-you
		 * phrase it opens the success screen with the order id and finishes this activity.
		 */
		@JavascriptInterface
		public void showHTML(String html) {

			Log.e("web data",html);
			if(html.contains("Thanks For your Order")) {
				Utility.printLog("inside web success data", "Payment Success");
				Intent intent_order_success = new Intent(CheckOut.this, OrderSuccess.class);
				intent_order_success.putExtra("ORDER_ID", mOrderId);
				startActivity(intent_order_success);
				finish();
			}
		}

	}

	/**
	 * Validates the typed coupon and, when accepted, stores its discount and switches the coupon
	 * link to the applied label.
	 */
	private class CouponCodeApi extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urls) {

			// Do the GET request, don't update UI here
			return this.postData(urls[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(CheckOut.this);

		}

		@Override
		protected void onPostExecute(String response) {

			Log.d("webService", "HTTP Request Result: " + response);

			try {


				JSONObject jsonObject_res = new JSONObject(response).getJSONObject("response");

				// An error value of "0" means accepted; the server's message is toasted either
				// way.
				if (jsonObject_res.getString("error").equalsIgnoreCase("0")) {
					discountAmt = jsonObject_res.getString("discountamount");
					mCouponId = jsonObject_res.getString("couponId");
					discountType = jsonObject_res.getString("discount_type");
					finalSubTotal = jsonObject_res.getString("finalsubtotal");
					// couponId is also stored as an integer string; a non-numeric id throws here,
					// skipping the label change and the toast.
					session.storeVal("CART_COUPONID", String.valueOf(jsonObject_res.getInt("couponId")));

					txt_couponCode_applied.setText(Html.fromHtml("Coupon  <font color='#000000'>"+ mCouponCode + "</font>  Applied"));
					txt_couponCode_applied.setVisibility(View.VISIBLE);
					txt_couponCode.setVisibility(View.GONE);

					// The dialog closes only on acceptance, so a rejected code can be retyped.
					coupon_dialog.dismiss();
				} else {

					// A rejection clears the coupon fields and keeps the dialog open.
					mCouponCode = "";
					discountAmt = "";
					discountType = "";
					mCouponId = "";
				}
				message = jsonObject_res.getString("message");
				Toast.makeText(CheckOut.this,message,Toast.LENGTH_LONG).show();

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Utility.hideEatzCustomLoader(CheckOut.this);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * Same request and fallback pattern as webService with the same two-minute connect
		 * timeout, against the coupon endpoint.
		 */
		public String postData(String data) {
			String response = "{\"result\":\"failed\"}";

			try {

				String[] url = getResources().getStringArray(R.array.url_authentication);
				String url_data = getString(R.string.apply_coupon_code) + "?";

				url_data = url_data + data;

				Utility.printLog("Data URL",url[getResources().getInteger(R.integer.config_build_type)]+url_data);

				HttpRequest request = HttpRequest
						.get(url[getResources().getInteger(R.integer.config_build_type)]+url_data)
						.header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY")
						.header("APP_TYPE","ANDAPP")
						.header("APP_VERSION","2.0.8");
				request.connectTimeout(120000);
				response = request.body();

			} catch(final Exception e){
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(CheckOut.this, Constants.ConnectionTimeOut, "Information");
						}
					}
				});

			}
			return response;
		}

		/**
		 * Parses the amount only as a check; the parsed value is not kept, a non-integer prints a
		 * stack trace, and the raw value is logged.
		 */
		private void caliculateCouponDiscounts(String mobileDiscountAmt) {

			try{

				Integer.parseInt(mobileDiscountAmt);

			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}

			Utility.printLog("discount", "" + mobileDiscountAmt);
		}
	}


	/**
	 * Checks the OTP for the current order; on success builds the payment URL as orderService does
	 * and continues to the payment step.
	 */
	private class VerifyOtpAPI extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urls) {

			// Do the GET request, don't update UI here
			return this.postData(urls[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(CheckOut.this);

		}

		@Override
		protected void onPostExecute(String response) {

			Log.d("webService", "HTTP Request Result: " + response);

			try {

				JSONObject result = new JSONObject(response);

				String respMsg = null;
				if (result.has("response")) {

					respMsg = result.getString("response");
				}
				// The response value itself must be "success"; anything else, including the
				// fallback JSON, shows a failure alert and clears the field.
				if ((respMsg != null) && (respMsg.equalsIgnoreCase("success"))) {

						String params = "";
						params = params + "&orderId=" + mOrderId + "&typeTransaction=" + mType + "&paymentType=" + mPaymentType + "&mobile=1";
						String[] url = getResources().getStringArray(R.array.url_authentication);
						String url_data = getString(R.string.payment_request) + "?";
						url_data = url_data + params;
						String webUrl = url[getResources().
								getInteger(R.integer.config_build_type_payment_req)] + url_data;
						// This path follows a guest COD order, so the payment step loads in the
						// hidden web view.
						getPaymentConfirmationDataFromWeb(webUrl,mPaymentType);
				    // The OTP form closes after the payment step starts.
				    guestDialog.dismiss();

				} else{
					Utility.showOKOnlyDialog(CheckOut.this,"Verification Failed","Alert");
					edtName.setText("");
				}

			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			Utility.hideEatzCustomLoader(CheckOut.this);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		public String postData(String data) {
			String response = "{\"result\":\"failed\"}";

			try {

				String[] url = getResources().getStringArray(R.array.url_authentication);
				String url_data = getString(R.string.verify_otp) + "?";
				url_data = url_data + data;


				Utility.printLog("Data URL", url[getResources().getInteger(R.integer.config_build_type)] + url_data);
				HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + url_data).
						header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header("APP_TYPE",
						"ANDAPP").header("APP_VERSION", "2.0.8");
				response = request.body();

			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(CheckOut.this, Constants.ConnectionTimeOut, "Information");
						}
					}
				});
			}

			return response;
		}

	}


	/**
	 * Asks the server to send an OTP for the current order and opens the OTP form on success.
	 */
	private class GenerateOrderOTP_API extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urls) {

			// Do the GET request, don't update UI here
			return this.postData(urls[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utility.showEatzCustomLoader(CheckOut.this);

		}

		@Override
		protected void onPostExecute(String response) {

			Log.d("webService", "HTTP Request Result: " + response);

			try {

				JSONObject result = new JSONObject(response);
				if (result.has("response")) {

					String respMsg = result.getString("response");
					if ((respMsg != null) && (respMsg.equalsIgnoreCase("success"))) {
						// Opens the form only when it is not already showing, so a resend keeps
						// the current form.
						if(guestDialog==null||!guestDialog.isShowing())
							showOTPVerifyDialog();
					}
				}else {
				 // Replies without a response key show their message; a response other than
				 // success shows nothing.
				 if (result.has("message")) {
					String msg = result.getString("message");
					Utility.showOKOnlyDialog(CheckOut.this, msg, "Alert");
					}
				 }
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			Utility.hideEatzCustomLoader(CheckOut.this);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Same request and fallback pattern as webService against the OTP endpoint, with no
		 * connect timeout set.
		 */
		public String postData(String data) {
			String response = "{\"result\":\"failed\"}";

			try {

				String[] url = getResources().getStringArray(R.array.url_authentication);
				String url_data = getString(R.string.generate_order_otp) + "?";
				url_data = url_data + data;


				Utility.printLog("Data URL", url[getResources().getInteger(R.integer.config_build_type)] + url_data);
				HttpRequest request = HttpRequest.get(url[getResources().getInteger(R.integer.config_build_type)] + url_data).
						header("X-EATZ-ACCESS-KEY", "YOUR_ACCESS_KEY").header("APP_TYPE",
						"ANDAPP").header("APP_VERSION", "2.0.8");
				response = request.body();

			} catch(final Exception e){
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(e.getMessage().contains("SocketTimeoutException")) {
							Utility.showOKOnlyDialog(CheckOut.this, Constants.ConnectionTimeOut, "Information");
						}
					}
				});

			}
			return response;
		}
	}
}

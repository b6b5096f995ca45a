/*
 * Confirmation screen shown once an order is paid. It reads the order id from the "ORDER_ID" int
 * extra, moves the cart value aside in the session, and shows the id and the stored subtotal. Its
 * buttons open ViewOrdersSuccess or TrackOrderSuccess with the same id, or go to HomeActivity.
 * Back also goes to HomeActivity instead of the previous screen.
 */
package com.pelralin.eatz.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

public class OrderSuccess extends AppCompatActivity implements View.OnClickListener {
	private Context mContext;
	private SessionManager mSession;
	/**
	 * Stays 0 when the intent carries no "ORDER_ID"; PayTM and WebViewOnlinePayment both send it
	 * as an int.
	 */
	private int mOrderId;
	private TextView mTxtThankYou;
	private TextView mTxtOrderPlaced;
	private TextView mTxtOrderId;
	private TextView mTxtOrderAmount;
	private Button mBtnViewOrder;
	private Button mBtnTrackOrder;
	private Button mBtnBackToHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success);
		mContext = OrderSuccess.this;
		mSession = new SessionManager(mContext);
		Intent intent = getIntent();
		if (intent != null) {
			// getIntExtra returns the default 0 when the extra is missing or was put under this
			// key with another type, such as a String.
			mOrderId = intent.getIntExtra("ORDER_ID", 0);
		}

		// the ordered items are kept for ViewOrdersSuccess, then the cart is emptied
		if (mSession.hasVal("cart_items")) {
			// The copy must come before the removeVal calls below, because it reads the key they
			// remove.
			mSession.storeVal("cart_items_view_order_success", mSession.getStrVal("cart_items"));
		}
		// removeVal runs for all three keys whether or not hasVal found a cart.
		mSession.removeVal("cart_items");
		mSession.removeVal("order_venue_id");
		mSession.removeVal("CART_COUPONID");

		setUi();
		Utility.getGoogleAnalyticsTracker(this);
	}

	private void setUi() {
		mTxtThankYou = (TextView) findViewById(R.id.txt_order_success_thank_you);
		mTxtOrderPlaced = (TextView) findViewById(R.id.txt_order_success_placed);
		mTxtOrderId = (TextView) findViewById(R.id.txt_order_success_order_id);
		mTxtOrderAmount = (TextView) findViewById(R.id.txt_order_success_amount);
		mBtnViewOrder = (Button) findViewById(R.id.btn_order_success_view_order);
		mBtnTrackOrder = (Button) findViewById(R.id.btn_order_success_track_order);
		mBtnBackToHome = (Button) findViewById(R.id.btn_order_success_back_to_home);

		// Reads "Order ID: 0" when the intent brought no id.
		mTxtOrderId.setText("Order ID: " + mOrderId);
		// If no subtotal is stored, the amount line is hidden instead of being shown blank.
		if (mSession.hasVal("SUB_TOTAL_FOR_ORDER_SUCC")) {
			mTxtOrderAmount.setText("Amount: " + Utility.getResourcesString(mContext, R.string.oneRupee) + " "
					+ mSession.getStrVal("SUB_TOTAL_FOR_ORDER_SUCC"));
		} else {
			mTxtOrderAmount.setVisibility(View.GONE);
		}

		mBtnViewOrder.setOnClickListener(this);
		mBtnTrackOrder.setOnClickListener(this);
		mBtnBackToHome.setOnClickListener(this);

		Utility.setTypefaceToTextView(mContext, mTxtThankYou, Constants.FONT_PATRICKHAND_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtOrderPlaced, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mTxtOrderId, Constants.FONT_PROXIMANOVA_BOLD);
		Utility.setTypefaceToTextView(mContext, mTxtOrderAmount, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mBtnViewOrder, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mBtnTrackOrder, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.setTypefaceToTextView(mContext, mBtnBackToHome, Constants.FONT_PROXIMANOVA_REGULAR);
	}

	@Override
	public void onClick(View v) {
		// All three buttons share this listener and are told apart by view id.
		switch (v.getId()) {
			case R.id.btn_order_success_view_order:
				Intent viewOrderIntent = new Intent(mContext, ViewOrdersSuccess.class);
				viewOrderIntent.putExtra("ORDER_ID", mOrderId);
				startActivity(viewOrderIntent);
				break;
			case R.id.btn_order_success_track_order:
				Intent trackOrderIntent = new Intent(mContext, TrackOrderSuccess.class);
				trackOrderIntent.putExtra("ORDER_ID", mOrderId);
				startActivity(trackOrderIntent);
				break;
			case R.id.btn_order_success_back_to_home:
				goToHomeScreen();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		goToHomeScreen();
	}

	private void goToHomeScreen() {
		Intent homeScreenIntent = new Intent(mContext, HomeActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the task, the activities
		// above it close and it comes to the front; finish() closes this screen in either case.
		homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeScreenIntent);
		OrderSuccess.this.finish();
	}
}

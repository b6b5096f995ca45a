/*
 * Starts a Paytm payment for the order as soon as the screen opens. The order id and amount come
 * from the intent as strings; merchant and customer fields are read from the session and passed
 * together with them in one parameter map to the Paytm SDK. A "TXN_SUCCESS" status opens
 * OrderSuccess with the id as an int. Every other outcome the callback reports goes to
 * paymentFailed, which shows a toast and closes the screen.
 */
package com.pelralin.eatz.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.common.SessionManager;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

public class PayTM extends AppCompatActivity {
	private Context mContext;
	private SessionManager mSession;
	private String mOrderId;
	private String mTxnAmount;
	private TextView mTxtPaytmMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paytm);
		mContext = PayTM.this;
		mSession = new SessionManager(mContext);
		Intent intent = getIntent();
		if (intent != null) {
			// Both extras are read as strings; a missing one stays null and is put into the map as
			// null.
			mOrderId = intent.getStringExtra("ORDER_ID");
			mTxnAmount = intent.getStringExtra("TXN_AMOUNT");
		}
		mTxtPaytmMessage = (TextView) findViewById(R.id.txt_paytm_message);
		Utility.setTypefaceToTextView(mContext, mTxtPaytmMessage, Constants.FONT_PROXIMANOVA_REGULAR);
		Utility.getGoogleAnalyticsTracker(this);
		startPaytmTransaction();
	}

	private void startPaytmTransaction() {
		PaytmPGService Service = PaytmPGService.getStagingService();

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("MID", mSession.getStrVal("MID"));
		paramMap.put("ORDER_ID", mOrderId);
		paramMap.put("CUST_ID", mSession.getStrVal("userid"));
		paramMap.put("CHANNEL_ID", mSession.getStrVal("CHANNEL_ID"));
		paramMap.put("INDUSTRY_TYPE_ID", mSession.getStrVal("INDUSTRY_TYPE_ID"));
		paramMap.put("WEBSITE", mSession.getStrVal("WEBSITE"));
		paramMap.put("TXN_AMOUNT", mTxnAmount);
		paramMap.put("EMAIL", mSession.getStrVal("email"));
		paramMap.put("MOBILE_NO", mSession.getStrVal("mobile"));
		Utility.printLog("PayTM params", paramMap.toString());

		PaytmOrder Order = new PaytmOrder(paramMap);
		Service.initialize(Order, null);
		// The callback is the only route back from the SDK, and each of its methods ends by
		// closing this activity.
		Service.startPaymentTransaction(mContext, true, true, new PaytmPaymentTransactionCallback() {

			@Override
			public void onTransactionResponse(Bundle inResponse) {
				Utility.printLog("PayTM response", inResponse.toString());
				// Comparing from the constant side means a missing STATUS, read as null, counts as
				// a failure instead of throwing.
				if ("TXN_SUCCESS".equals(inResponse.getString("STATUS"))) {
					Intent intent_order_success = new Intent(PayTM.this, OrderSuccess.class);
					// "1042" becomes 1042; an id that is not a decimal integer makes parseInt
					// throw NumberFormatException.
					intent_order_success.putExtra("ORDER_ID", Integer.parseInt(mOrderId));
					startActivity(intent_order_success);
					// finish removes the payment screen, so it is not left under OrderSuccess.
					finish();
				} else {
					paymentFailed(inResponse.getString("RESPMSG"));
				}
			}

			@Override
			public void networkNotAvailable() {
				paymentFailed("No Network Service!");
			}

			@Override
			public void clientAuthenticationFailed(String inErrorMessage) {
				paymentFailed(inErrorMessage);
			}

			@Override
			public void someUIErrorOccurred(String inErrorMessage) {
				paymentFailed(inErrorMessage);
			}

			@Override
			public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
				paymentFailed(inErrorMessage);
			}

			@Override
			public void onBackPressedCancelTransaction() {
				paymentFailed("Transaction cancelled");
			}

			@Override
			public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
				paymentFailed(inErrorMessage);
			}
		});
	}

	private void paymentFailed(String message) {
		Utility.printLog("PayTM payment failed", message);
		// The SDK's message is only logged; the user sees the same fixed text whatever the cause.
		Toast.makeText(mContext, "Payment failed, your order is not paid. Please try again.", Toast.LENGTH_LONG).show();
		finish();
	}
}

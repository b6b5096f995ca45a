// Stand-in for the PayTM payment gateway SDK (com.paytm.pgsdk.PaytmPGService), a billing service that is not rebuilt:
// it never takes money and always answers UNPAID (STATUS "TXN_FAILURE"); only a test's own call to
// setAnswerPaidForTest(true) makes it answer paid (STATUS "TXN_SUCCESS").
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class PaytmPGService {

	private static boolean sAnswerPaidForTest = false;

	private PaytmOrder mOrder;

	private PaytmPGService() {
	}

	public static PaytmPGService getStagingService() {
		return new PaytmPGService();
	}

	/** For tests only: makes the stand-in answer paid (true) or unpaid (false, the default). */
	public static void setAnswerPaidForTest(boolean answerPaid) {
		sAnswerPaidForTest = answerPaid;
	}

	public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
		mOrder = order;
	}

	public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
			final PaytmPaymentTransactionCallback callback) {
		final Bundle response = new Bundle();
		if (mOrder != null) {
			Map<String, String> params = mOrder.getRequestParamMap();
			response.putString("MID", params.get("MID"));
			response.putString("ORDERID", params.get("ORDER_ID"));
			response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
		}
		response.putString("CURRENCY", "INR");
		if (sAnswerPaidForTest) {
			response.putString("STATUS", "TXN_SUCCESS");
			response.putString("RESPCODE", "01");
			response.putString("RESPMSG", "Txn Success");
		} else {
			response.putString("STATUS", "TXN_FAILURE");
			response.putString("RESPCODE", "227");
			response.putString("RESPMSG", "Payment not taken: the PayTM gateway is a stand-in");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onTransactionResponse(response);
			}
		});
	}
}

// Stand-in for the PayTM payment gateway SDK's PaytmOrder: the transaction parameters (MID, ORDER_ID, TXN_AMOUNT, ...).
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder {

	private Map<String, String> mRequestParamMap;

	public PaytmOrder(Map<String, String> requestParamMap) {
		mRequestParamMap = requestParamMap;
	}

	public Map<String, String> getRequestParamMap() {
		return mRequestParamMap;
	}
}

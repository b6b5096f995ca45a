package com.pelralin.eatz.android;

/*
 * A payment gateway offered at the checkout
 */
public class PayType {

	// "COD", "paytm", ...
	public String payType;
	// logo path on the server
	public String payImgUrl;

}

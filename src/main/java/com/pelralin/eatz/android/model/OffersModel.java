/*
 * Holds one offer's image URL, written by the setter and read by the getter.
 */
package com.pelralin.eatz.android.model;

public class OffersModel {

	private String offerImageUrl;

	public String getOfferImageUrl() {
		return offerImageUrl;
	}

	public void setOfferImageUrl(String offerImageUrl) {
		this.offerImageUrl = offerImageUrl;
	}
	
}

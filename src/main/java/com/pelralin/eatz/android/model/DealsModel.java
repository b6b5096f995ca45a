/*
 * Holds one deal's image URL, written by the setter and read by the getter.
 */
package com.pelralin.eatz.android.model;

public class DealsModel {

	private String dealsImageUrl;

	public String getDealsImageUrl() {
		return dealsImageUrl;
	}

	public void setDealsImageUrl(String offerImageUrl) {
		this.dealsImageUrl = offerImageUrl;
	}
	
}

package com.pelralin.eatz.android.model;

public class MyDealsModel {

	private String voucherId;
	private String restaurantName;
	private String restaurantArea;
	private String bookingDetails;

	public String getVoucherId() {
		return voucherId;
	}

	public String getRestaurantName() {
		return restaurantName;
	}

	public String getRestaurantArea() {
		return restaurantArea;
	}

	public String getBookingDetails() {
		return bookingDetails;
	}

}

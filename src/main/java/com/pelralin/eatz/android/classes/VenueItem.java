/*
 * Public data for one venue, covering address, position, contact numbers, offer texts, ordering
 * limits, rating and cuisines, filled by direct field assignment.
 */
package com.pelralin.eatz.android.classes;

public class VenueItem {
	
	public int venue_id;
	public String venue_name;
	public String address;
	public String fulladdress;
	/**
	 * The only field reached through a getter and setter; every other field is public and assigned
	 * directly.
	 */
	private String restaurantFullAddress;
	/**
	 * Boxed Double, so latitude and longitude stay null until set, unlike the int fields, which
	 * start at 0.
	 */
	public Double latitude;
	public Double longitude;
	public String mobile;
	public String offer_txt;
	public String cod_txt;
	public String exotic_ext;
	public String alias;
	public int min_order;
	public int delivery_time;
	public String rating;
	public int rewards;
	public String cost_for_two;
	public String phone;
	public String phone1;
	public String cuisines;
	public String location;
	public String dealDescr;

	public String getRestaurantFullAddress() {
		return restaurantFullAddress;
	}

	public void setRestaurantFullAddress(String restaurantFullAddress) {
		this.restaurantFullAddress = restaurantFullAddress;
	}
}

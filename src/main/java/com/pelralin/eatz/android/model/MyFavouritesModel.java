/*
 * Holds one restaurant entry as a mutable bean whose every field is a String that stays null until
 * its setter is called. Values are stored and returned exactly as given. Rating, cost, offer
 * percentage and venue id are text, not numbers, so comparing or sorting them numerically needs
 * parsing by the caller. Getters and setters pair one to one with the fields and share no other
 * state, so they may be called in any order.
 */
package com.pelralin.eatz.android.model;

public class MyFavouritesModel {

	private String  restaurantName;
	private String  restaurantArea;
	private String  restaurantDetails;	
	/**
	 * Rating and cost are text, so when compared as strings "10" sorts before "9".
	 */
	private String  rating;
	private String  cost;
	private String  timings;
	private String happyHours;
	private String sundayLunch;	
	/**
	 * Happy hours, Sunday lunch and fastlane are kept as text, not booleans, so any flag meaning
	 * is left to whoever reads them.
	 */
	private String fastlane;
	private String offerPercentage;
	private String offerCode;
	
	/**
	 * Venue id is text here, whereas MyReservationsModel and PastOrdersModel keep their venue ids
	 * as int, so matching across them needs a conversion.
	 */
	private String venueId;
	private String venueTimingsMore;
	private String reataurantNumber;
	private String venueTodayTime;
	private String venueLinkaliasName;
	
	
	
	public String getVenueLinkaliasName() {
		return venueLinkaliasName;
	}
	public void setVenueLinkaliasName(String venueLinkaliasName) {
		this.venueLinkaliasName = venueLinkaliasName;
	}
	public String getVenueTodayTime() {
		return venueTodayTime;
	}
	public void setVenueTodayTime(String venueTodayTime) {
		this.venueTodayTime = venueTodayTime;
	}
	public String getVenueTimingsMore() {
		return venueTimingsMore;
	}
	public void setVenueTimingsMore(String venueTimingsMore) {
		this.venueTimingsMore = venueTimingsMore;
	}
	public String getReataurantNumber() {
		return reataurantNumber;
	}
	public void setReataurantNumber(String reataurantNumber) {
		this.reataurantNumber = reataurantNumber;
	}
	public String getVenueId() {
		return venueId;
	}
	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}
	public String getRestaurantName() {
		return restaurantName;
	}
	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}
	public String getRestaurantArea() {
		return restaurantArea;
	}
	public void setRestaurantArea(String restaurantArea) {
		this.restaurantArea = restaurantArea;
	}
	public String getRestaurantDetails() {
		return restaurantDetails;
	}
	public void setRestaurantDetails(String restaurantDetails) {
		this.restaurantDetails = restaurantDetails;
	}
	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public String getTimings() {
		return timings;
	}
	public void setTimings(String timings) {
		this.timings = timings;
	}
	public String getHappyHours() {
		return happyHours;
	}
	public void setHappyHours(String happyHours) {
		this.happyHours = happyHours;
	}
	public String getSundayLunch() {
		return sundayLunch;
	}
	public void setSundayLunch(String sundayLunch) {
		this.sundayLunch = sundayLunch;
	}
	public String getFastlane() {
		return fastlane;
	}
	public void setFastlane(String fastlane) {
		this.fastlane = fastlane;
	}
	public String getOfferPercentage() {
		return offerPercentage;
	}
	public void setOfferPercentage(String offerPercentage) {
		this.offerPercentage = offerPercentage;
	}
	public String getOfferCode() {
		return offerCode;
	}
	public void setOfferCode(String offerCode) {
		this.offerCode = offerCode;
	}
	
}

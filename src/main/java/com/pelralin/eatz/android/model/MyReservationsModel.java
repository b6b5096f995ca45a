/*
 * Holds one reservation as a mutable bean filled through setters and read back through getters.
 * Text fields start as null, except the visited marker, which starts as "" and is the only value
 * the class rewrites: setReservationVisited turns the text "null" into "". Party size, points,
 * venue id, both visibility values and both status numbers are int fields that start at 0. The
 * reservation status is also kept as text, beside the int bookking_status, and the class does not
 * link the two.
 */
package com.pelralin.eatz.android.model;

public class MyReservationsModel {
	
	private String restaurantName;
	private String restaurantArea;
	private String bookingId;
	private String reservationDate;
	private String reservationStatus;
	private String restaurantSession;
	private String restaurantAddress;
	/**
	 * The claim and cancel visibility values are plain ints stored as given, with no range
	 * enforced here.
	 */
	private int claimShowVisibility;
	private int cancelShowVisibility;
	/**
	 * Starts as "" so its getter does not return null before the setter runs.
	 */
	private String reservationVisited ="";
	
	
	private String bookingDetails;
	private int partySize;
	private int bookingPoints;
	private int venuId;
	
	
	/**
	 * Points status and bookking_status are separate ints, each set only through its own setter.
	 */
	private int pointsStatus;
	private int bookking_status;
	
	
	
	public int getVenuId() {
		return venuId;
	}
	public void setVenuId(int venuId) {
		this.venuId = venuId;
	}
	public int getClaimShowVisibility() {
		return claimShowVisibility;
	}
	public void setClaimShowVisibility(int claimShowVisibility) {
		this.claimShowVisibility = claimShowVisibility;
	}
	public int getCancelShowVisibility() {
		return cancelShowVisibility;
	}
	public void setCancelShowVisibility(int cancelShowVisibility) {
		this.cancelShowVisibility = cancelShowVisibility;
	}
	public String getReservationVisited() {
		return reservationVisited;
	}
	public void setReservationVisited(String reservationVisited) {
		// The argument must not be null, since equalsIgnoreCase is called on it; "NULL" or "null"
		// becomes "", while a value such as "yes" is stored unchanged.
		this.reservationVisited =  reservationVisited.equalsIgnoreCase("null") ? "" : reservationVisited;
	}
	public int getPointsStatus() {
		return pointsStatus;
	}
	public void setPointsStatus(int pointsStatus) {
		this.pointsStatus = pointsStatus;
	}
	public String getRestaurantAddress() {
		return restaurantAddress;
	}
	public void setRestaurantAddress(String restaurantAddress) {
		this.restaurantAddress = restaurantAddress;
	}
	public String getRestaurantSession() {
		return restaurantSession;
	}
	public void setRestaurantSession(String restaurantSession) {
		this.restaurantSession = restaurantSession;
	}
	public int getPartySize() {
		return partySize;
	}
	public void setPartySize(int partySize) {
		this.partySize = partySize;
	}
	public String getReservationDate() {
		return reservationDate;
	}
	public void setReservationDate(String reservationDate) {
		this.reservationDate = reservationDate;
	}
	public String getReservationStatus() {
		return reservationStatus;
	}
	public void setReservationStatus(String reservationStatus) {
		this.reservationStatus = reservationStatus;
	}
	public String getBookingId() {
		return bookingId;
	}
	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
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
	public String getBookingDetails() {
		return bookingDetails;
	}
	public void setBookingDetails(String bookingDetails) {
		this.bookingDetails = bookingDetails;
	}
	public int getBookingPoints() {
		return bookingPoints;
	}
	public void setBookingPoints(int bookingPoints) {
		this.bookingPoints = bookingPoints;
	}
	public int getBookking_status() {
		return bookking_status;
	}
	public void setBookking_status(int bookking_status) {
		this.bookking_status = bookking_status;
	}
	
	
}

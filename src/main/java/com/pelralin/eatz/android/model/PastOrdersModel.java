/*
 * Holds one order as a mutable bean with the same order and price fields as ActiveOrdersModel,
 * plus cancellation reason, review rating, venue id and restaurant area. Callers fill it through
 * setters and read the values back through getters, and nothing is computed or checked between
 * fields. Unlike ActiveOrdersModel.setOrderStatus, the status setter here stores its argument with
 * no substitution. The delivery type lives in a field named delivery_type with matching accessor
 * names, so code copying between the two classes must map getDeliveryType to getDelivery_type.
 */
package com.pelralin.eatz.android.model;

public class PastOrdersModel {
	
	private String restaurantName;	
	private String orderId;
	private String orderDate;
	private String orderCost;
	/**
	 * Earned points, sub-total, total, status and venue id are ints that start at 0, so an order
	 * never given them reads as 0 rather than as missing.
	 */
	private int earnedPoints;
	private int subTotal;
	private int orderTotal;
	/**
	 * Price figures from the coupon amount to VAT, and the special discount below, are kept as the
	 * text given, so any sum or comparison needs the caller to parse them first.
	 */
	private String couponDiscountAmount;
	private String couponDiscountCode;
	private String serviceCharges;
	private String discountAmount;
	private String discountType;
	private String deliveryCharges;
	private String serviceTax;
	private String vat;
	private int orderStatus;
	private String paymentType;
	private String spclDiscountAmount;
	private String childProductDetails;
	/**
	 * Cancellation reason and review rating are text that stay null until set, so readers should
	 * expect null for an order that has neither.
	 */
	private String cancellationReason;
	
	private String delivery_type;
	
	
	private String reviewRatingValue;
	
	/**
	 * Venue id is an int here, matching MyReservationsModel and unlike the String venue id in
	 * MyFavouritesModel.
	 */
	private int venueId;
	private String restaurantArea;
	
	
	
	public String getRestaurantArea() {
		return restaurantArea;
	}
	public void setRestaurantArea(String restaurantArea) {
		this.restaurantArea = restaurantArea;
	}
	public int getVenueId() {
		return venueId;
	}
	public void setVenueId(int venueId) {
		this.venueId = venueId;
	}
	public String getReviewRatingValue() {
		return reviewRatingValue;
	}
	public void setReviewRatingValue(String reviewRatingValue) {
		this.reviewRatingValue = reviewRatingValue;
	}
	public String getDelivery_type() {
		return delivery_type;
	}
	public void setDelivery_type(String delivery_type) {
		this.delivery_type = delivery_type;
	}
	public String getCancellationReason() {
		return cancellationReason;
	}
	public void setCancellationReason(String cancellationReason) {
		this.cancellationReason = cancellationReason;
	}
	public String getChildProductDetails() {
		return childProductDetails;
	}
	public void setChildProductDetails(String childProductDetails) {
		this.childProductDetails = childProductDetails;
	}
	
	
	public String getSpclDiscountAmount() {
		return spclDiscountAmount;
	}
	public void setSpclDiscountAmount(String spclDiscountAmount) {
		this.spclDiscountAmount = spclDiscountAmount;
	}
	public String getRestaurantName() {
		return restaurantName;
	}
	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	public String getOrderCost() {
		return orderCost;
	}
	public void setOrderCost(String orderCost) {
		this.orderCost = orderCost;
	}
	
	public int getEarnedPoints() {
		return earnedPoints;
	}
	public void setEarnedPoints(int earnedPoints) {
		this.earnedPoints = earnedPoints;
	}
	public int getSubTotal() {
		return subTotal;
	}
	public void setSubTotal(int subTotal) {
		this.subTotal = subTotal;
	}
	public int getOrderTotal() {
		return orderTotal;
	}
	public void setOrderTotal(int orderTotal) {
		this.orderTotal = orderTotal;
	}
	public String getCouponDiscountAmount() {
		return couponDiscountAmount;
	}
	public void setCouponDiscountAmount(String couponDiscountAmount) {
		this.couponDiscountAmount = couponDiscountAmount;
	}
	public String getCouponDiscountCode() {
		return couponDiscountCode;
	}
	public void setCouponDiscountCode(String couponDiscountCode) {
		this.couponDiscountCode = couponDiscountCode;
	}
	public String getDiscountAmount() {
		return discountAmount;
	}
	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}
	public String getDiscountType() {
		return discountType;
	}
	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}
	public String getDeliveryCharges() {
		return deliveryCharges;
	}
	public void setDeliveryCharges(String deliveryCharges) {
		this.deliveryCharges = deliveryCharges;
	}
	public String getServiceTax() {
		return serviceTax;
	}
	public void setServiceTax(String serviceTax) {
		this.serviceTax = serviceTax;
	}
	public String getServiceCharges() {
		return serviceCharges;
	}
	public void setServiceCharges(String serviceCharges) {
		this.serviceCharges = serviceCharges;
	}
	public String getVat() {
		return vat;
	}
	public void setVat(String vat) {
		this.vat = vat;
	}
	public int getOrderStatus() {
		return orderStatus;
	}
	/**
	 * Stored as given, so passing 0 or a negative number keeps that exact value.
	 */
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

}

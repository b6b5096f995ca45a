package com.pelralin.eatz.android.model;

public class MyOrdersModel {

	private String orderId;
	private String restaurantName;
	private String restaurantArea;
	private String deliveryDetails;
	private String orderCost;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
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

	public String getDeliveryDetails() {
		return deliveryDetails;
	}

	public void setDeliveryDetails(String deliveryDetails) {
		this.deliveryDetails = deliveryDetails;
	}

	public String getOrderCost() {
		return orderCost;
	}

	public void setOrderCost(String orderCost) {
		this.orderCost = orderCost;
	}

}

/*
 * Plain holder for one menu dish read from the category JSON. Its fields are public and set
 * directly; only item_id and item_cost also have setters, and only image and item_name have
 * getters.
 */
package com.pelralin.eatz.android.classes;

import java.util.Map;

public class MenuItem {

	public MenuItem() {
		
	}
	
	public int item_id;
	public int item_cost;
	// "variationId|cost" -> portion name
	public Map<String, String> item_size;
	public String item_name;
	public String description;
	public String image;
	public int spicy;
	// 0 veg, 1 non-veg
	public int veg_type;
	public boolean recommended;
	// key of the item in the category JSON
	public String item_key;

	public void setItem_cost(int item_cost) {
		this.item_cost = item_cost;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public String getImage() {
		return image;
	}

	public String getItem_name() {
		return item_name;
	}
}

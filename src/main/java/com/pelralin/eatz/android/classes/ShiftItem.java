/*
 * Public fields for one shift: numeric id, name, restaurant total stored as text, and image link.
 */
package com.pelralin.eatz.android.classes;

public class ShiftItem {

	public int shift_id;
	public String shift_name;
	public String total_restaurants;
	public String image_link;
	
	public ShiftItem() {
		
	}
}

/*
 * Plain holder for one cart line: id, quantity, cost, size, name and veg type.
 */
package com.pelralin.eatz.android.classes;

public class CartItem {

	public CartItem() {
		
	}
	
	public int item_id;
	public int item_qty;
	public int item_cost;
	public String item_size;
	public String item_name;
	public int item_veg_type;
}

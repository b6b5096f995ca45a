/*
 * One ordered line as shown after a successful order, with item and variation names and with cost,
 * subtotal, charges and taxes held as whole-number ints that start at 0.
 */
package com.pelralin.eatz.android.classes;

public class ViewOrderSuccessItem {
	
	public ViewOrderSuccessItem(){}
	
	public int item_id;
	public int item_qty;
	public String item_name;
	public String variation_name;
	public int item_cost;
	public int item_sub_total;
	public int delivery_charges;
	public int vat;
    public int service_tax;
    public int veg_type;
    public String item_size;
}

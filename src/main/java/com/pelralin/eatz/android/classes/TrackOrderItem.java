/*
 * A named location for order tracking, with latitude and longitude kept as strings rather than
 * numbers.
 */
package com.pelralin.eatz.android.classes;

public class TrackOrderItem {

	
	public String name;
	public String latitude;
	public String longitude;
	
	public TrackOrderItem(){}
}

/*
 * Holds five string details for one described item, all set together by the constructor and left
 * public.
 */
package com.pelralin.eatz.android.classes;

public class Desc {
	
	public String name, tim, rating, img, desc;
	
	public Desc(String name, String tim, String rating, String img, String desc) {
		this.name = name;
		this.tim = tim;
		this.rating = rating;
		this.img = img;
		this.desc = desc;
	}
	
}

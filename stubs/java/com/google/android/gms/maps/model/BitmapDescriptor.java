// Stand-in for Google Maps Android API v2's BitmapDescriptor: names the drawable a marker would be drawn with; holds no bitmap.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

// Stand-in for Google Maps Android API v2's BitmapDescriptorFactory: makes the BitmapDescriptor of a drawable resource; loads nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}

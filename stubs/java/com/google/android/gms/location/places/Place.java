// Stand-in for Google Places API for Android's Place: the name, address and position of a place the user picked.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

	CharSequence getName();

	CharSequence getAddress();

	LatLng getLatLng();
}

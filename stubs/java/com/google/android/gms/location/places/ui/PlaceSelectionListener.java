// Stand-in for Google Places API for Android's PlaceSelectionListener: told the place picked in a PlaceAutocompleteFragment, or an error.
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {

	void onPlaceSelected(Place place);

	void onError(Status status);
}

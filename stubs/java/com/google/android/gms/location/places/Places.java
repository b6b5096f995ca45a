// Stand-in for Google Places API for Android's Places: the Api names the app adds to its GoogleApiClient.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

	public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<Api.ApiOptions.NoOptions>("Places.GEO_DATA_API");
	public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API = new Api<Api.ApiOptions.NoOptions>("Places.PLACE_DETECTION_API");

	private Places() {
	}
}

// Stand-in for Google Maps Android API v2's Marker: a marker added to a GoogleMap stand-in, with the values it was added with
// and whether its info window is shown. Compared by identity (so it can key a HashMap); draws nothing.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private boolean infoWindowShown;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** As on the real map: one info window at a time, its view asked of the map's InfoWindowAdapter (window first, else contents). */
	public void showInfoWindow() {
		for (Marker other : map.getMarkers()) {
			other.infoWindowShown = false;
		}
		infoWindowShown = true;
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter != null && adapter.getInfoWindow(this) == null) {
			adapter.getInfoContents(this);
		}
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}

// Stand-in for Google Maps Android API v2's UiSettings: keeps which map controls and gestures the app turned on or off.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean scrollGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return scrollGesturesEnabled;
	}
}

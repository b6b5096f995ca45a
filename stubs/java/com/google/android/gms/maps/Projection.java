// Stand-in for Google Maps Android API v2's Projection: Web Mercator pixels (256 px tiles) at the camera's zoom,
// measured from the camera target at (0, 0). Nothing is drawn, so there is no view size to centre on.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final CameraPosition camera;

	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	public Point toScreenLocation(LatLng location) {
		double scale = 256 * Math.pow(2, camera.zoom);
		return new Point((int) Math.round((x(location) - x(camera.target)) * scale),
				(int) Math.round((y(location) - y(camera.target)) * scale));
	}

	private static double x(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	private static double y(LatLng p) {
		double sin = Math.sin(Math.toRadians(p.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}

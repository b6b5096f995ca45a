// Stand-in for Google Maps Android API v2's GoogleMap: keeps what the app hands it (markers, camera, listeners,
// info-window adapter, settings) and gives it back; draws nothing. As on the real map, a camera change is reported
// to the OnCameraChangeListener afterwards on the main thread (one report for the moves made in one go). The
// click listeners are called only by whoever drives the map (a user on a real one), hence their getters.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private boolean cameraChangePending;
	private boolean buildingsEnabled = true;
	private boolean myLocationEnabled;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/** The markers added since the last clear(), in the order added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		for (Marker marker : markers) {
			marker.hideInfoWindow();
		}
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
		reportCameraChange();
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
		reportCameraChange();
	}

	public Projection getProjection() {
		return new Projection(cameraPosition);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	private void reportCameraChange() {
		if (cameraChangePending) {
			return;
		}
		cameraChangePending = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				cameraChangePending = false;
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(cameraPosition);
				}
			}
		});
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setBuildingsEnabled(boolean enabled) {
		buildingsEnabled = enabled;
	}

	public boolean isBuildingsEnabled() {
		return buildingsEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return onInfoWindowClickListener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public OnCameraChangeListener getOnCameraChangeListener() {
		return onCameraChangeListener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}
}

package com.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.pelralin.eatz.android.utility.Utility;

/*
 * Location of the device from the GPS and network providers: the last known one, refreshed by one fix of each
 * enabled provider. Without the location permission it stays at 0,0.
 */
public class GPSTracker implements LocationListener {

	private final Context mContext;

	// flag for GPS status
	public boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	// a fix of the enabled providers has been asked for
	boolean isFixRequested = false;

	Location location;
	double latitude;
	double longitude;

	protected LocationManager locationManager;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	private Location getLocation() {
		try {
			locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (isNetworkEnabled) {
				setLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
				if (!isFixRequested) {
					locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
				}
			}
			if (isGPSEnabled) {
				setLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
				if (!isFixRequested) {
					locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
				}
			}
			isFixRequested = isNetworkEnabled || isGPSEnabled;
		} catch (SecurityException e) {
			// no location permission (yet)
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}

	private void setLocation(Location newLocation) {
		if (newLocation != null) {
			location = newLocation;
			latitude = newLocation.getLatitude();
			longitude = newLocation.getLongitude();
		}
	}

	public double getLatitude() {
		if (location == null) {
			getLocation();
		}
		return latitude;
	}

	public double getLongitude() {
		if (location == null) {
			getLocation();
		}
		return longitude;
	}

	/**
	 * Name of the place the device is at, "" when unknown
	 */
	public String getLocationName() {
		if (location == null) {
			getLocation();
		}
		if (location == null) {
			return "";
		}
		return Utility.getLocationName(mContext, latitude, longitude);
	}

	/**
	 * Dialog asking to turn on GPS, with a button to the location settings
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivity(intent);
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Dialog asking to turn on location to use the current location
	 */
	public void showSettingsDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("Location services disabled");
		alertDialog.setMessage("Turn on location (GPS) to use your current location.");
		alertDialog.setCancelable(true);
		alertDialog.setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivity(intent);
			}
		});
		alertDialog.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		setLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}

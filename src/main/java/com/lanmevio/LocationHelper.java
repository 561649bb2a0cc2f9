/*
 * Registers itself with LocationManager for every enabled provider in its constructor and seeds
 * location with a provider's last fix. After that it keeps the latest fix the listener receives,
 * and the getters read that one field.
 */
package com.lanmevio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device's location for Startup's location report: the last known fix of the GPS or network
 * provider, replaced by newer fixes as they arrive.
 */
public class LocationHelper implements LocationListener {
	private final Context context;
	/**
	 * True once either provider was found enabled, even if that provider has no fix yet.
	 */
	private boolean canGetLocation = false;
	private Location location;

	public LocationHelper(Context context) {
		this.context = context;
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// GPS comes first, so when both providers have a last fix the GPS one is kept: the
			// null check below lets the network fix in only when GPS had none.
			for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (locationManager.isProviderEnabled(provider)) {
					canGetLocation = true;
					// Asks for updates no more often than every 60000 ms and after a move of at
					// least 10 m.
					locationManager.requestLocationUpdates(provider, 60000, 10, this);
					if (location == null) location = locationManager.getLastKnownLocation(provider);
				}
			}
		} catch (SecurityException e) {
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		// Without any fix both getters give 0.
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/** Offers the location settings when no provider is enabled. */
	public void showSettingsAlert() {
		new AlertDialog.Builder(context)
				.setTitle("GPS settings")
				.setMessage("Location is not enabled. Do you want to go to the settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}

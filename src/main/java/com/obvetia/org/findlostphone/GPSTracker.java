/*
 * Takes a one-time snapshot of the last known position when built, trying the GPS provider first
 * and the network provider second; the getters only read that snapshot and never request fresh
 * updates.
 */
package com.obvetia.org.findlostphone;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSTracker {

	boolean canGetLocation;
	Location location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (canGetLocation) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		// 0 means no cached fix was found, which can happen even when canGetLocation() is true
		// because either provider was merely enabled.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}
}

/*
 * Takes one snapshot of a last known location when constructed, trying GPS before the network
 * provider and skipping disabled ones. The getters read that snapshot and return 0.0 when there is
 * no fix, while canGetLocation checks the providers' current state.
 */
package com.lorlevel.org.findlostphone;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/*
 * last known fix of the GPS or the network provider, whichever is enabled
 */
public class GPSTracker {

	LocationManager locationManager;
	Location location;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			// The null check lets the network provider fill in only when GPS gave no fix.
			if (location == null && locationManager.isProviderEnabled(provider)) {
				location = locationManager.getLastKnownLocation(provider);
			}
		}
	}

	public boolean canGetLocation() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public double getLatitude() {
		return location == null ? 0.0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0.0 : location.getLongitude();
	}
}

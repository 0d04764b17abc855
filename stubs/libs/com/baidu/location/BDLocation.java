/*
 * Stand-in for the location SDK's fix (com.baidu.location): what Android's LocationManager last
 * knew, with no address.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	public String getAddrStr() {
		return null;
	}
}

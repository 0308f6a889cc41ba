// Stand-in for the Baidu location SDK's BDLocation (own code, written from its callers):
// a device location (android.location.Location) and its address (android.location.Geocoder).
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
	private final Location location;
	private final Address address;

	BDLocation(Location location, Address address) {
		this.location = location;
		this.address = address;
	}

	/** 61: GPS, 161: network (the Baidu codes) */
	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
	}

	public String getCoorType() {
		// Fixed "wgs84" here; the Baidu SDK reports the coordinate type it was asked for.
		return "wgs84";
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	public float getSpeed() {
		return location.getSpeed();
	}

	public int getSatelliteNumber() {
		return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
	}

	public String getAddrStr() {
		return address == null ? null : address.getAddressLine(0);
	}

	public String getProvince() {
		return address == null ? null : address.getAdminArea();
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	/**
	 * Always null here; the Baidu SDK returns its own city code.
	 */
	public String getCityCode() {
		return null;
	}

	public String getDistrict() {
		return address == null ? null : address.getSubLocality();
	}

	public String getStreet() {
		return address == null ? null : address.getThoroughfare();
	}

	public String getStreetNumber() {
		return address == null ? null : address.getSubThoroughfare();
	}

	public boolean hasPoi() {
		return false;
	}

	public String getPoi() {
		return null;
	}
}

/*
 * Stand-in for the maps library's LatLng (com.google.android.gms.maps.model), which no registry
 * serves here. The app also uses it as its own coordinate value, so any double passes through
 * unchanged, NaN included.
 */
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude pair in degrees.
 */
public final class LatLng {

	public final double latitude;

	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

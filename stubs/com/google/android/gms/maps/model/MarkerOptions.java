/*
 * Stand-in for the maps library's MarkerOptions (com.google.android.gms.maps.model), which no
 * registry serves here.
 */
package com.google.android.gms.maps.model;

/**
 * What a marker is made from; GoogleMap.addMarker turns it into a Marker.
 */
public final class MarkerOptions {

	LatLng mPosition;
	String mTitle;
	String mSnippet;
	BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}

/*
 * Stand-in for the maps library's Marker (com.google.android.gms.maps.model), which no registry
 * serves here. Nothing is drawn: the marker keeps what it was made with and its info window state.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on a map.
 */
public final class Marker {

	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final BitmapDescriptor mIcon;
	private boolean mVisible = true;
	private boolean mInfoWindowShown;

	public Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mIcon = options.mIcon;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}
}

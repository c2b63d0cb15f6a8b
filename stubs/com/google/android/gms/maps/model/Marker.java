/*
 * Stand-in for the maps library's Marker (com.google.android.gms.maps.model), which no registry
 * serves here. The marker keeps what it was made with and its info window state, and tells its map
 * when that state or its visibility changes, so the map can show it.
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
	/** Run after the info window or the visibility changed; the map shows the marker anew. */
	private final Runnable mOnChange;

	public Marker(MarkerOptions options, Runnable onChange) {
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mIcon = options.mIcon;
		mOnChange = onChange;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
		mOnChange.run();
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
		mOnChange.run();
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
		mOnChange.run();
	}

	public boolean isVisible() {
		return mVisible;
	}
}

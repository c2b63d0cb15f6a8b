/*
 * Stand-in for the maps library's UiSettings (com.google.android.gms.maps), which no registry
 * serves here.
 */
package com.google.android.gms.maps;

/**
 * The map's own controls. Nothing is drawn, so the settings are only kept.
 */
public final class UiSettings {

	private boolean mMyLocationButtonEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}
}

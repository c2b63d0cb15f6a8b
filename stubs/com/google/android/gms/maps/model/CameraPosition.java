/*
 * Stand-in for the maps library's CameraPosition (com.google.android.gms.maps.model), which no
 * registry serves here.
 */
package com.google.android.gms.maps.model;

/**
 * Where the camera of a map points, and at what zoom.
 */
public final class CameraPosition {

	public final LatLng target;

	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}

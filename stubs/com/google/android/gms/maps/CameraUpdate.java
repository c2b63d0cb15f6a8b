/*
 * Stand-in for the maps library's CameraUpdate (com.google.android.gms.maps), which no registry
 * serves here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.
 */
public final class CameraUpdate {

	private final LatLng mTarget;
	/** NaN keeps the current zoom. */
	private final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	CameraPosition apply(CameraPosition current) {
		return new CameraPosition(mTarget, Float.isNaN(mZoom) ? current.zoom : mZoom);
	}
}

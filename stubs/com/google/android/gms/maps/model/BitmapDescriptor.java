/*
 * Stand-in for the maps library's BitmapDescriptor (com.google.android.gms.maps.model), which no
 * registry serves here.
 */
package com.google.android.gms.maps.model;

/**
 * A marker image, given by its drawable resource id.
 */
public final class BitmapDescriptor {

	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}

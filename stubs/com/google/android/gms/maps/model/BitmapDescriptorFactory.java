/*
 * Stand-in for the maps library's BitmapDescriptorFactory (com.google.android.gms.maps.model),
 * which no registry serves here.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}

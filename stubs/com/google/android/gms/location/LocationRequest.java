/*
 * Stand-in for the services library's LocationRequest (com.google.android.gms.location), which no
 * registry serves here in the version the code uses.
 */
package com.google.android.gms.location;

/**
 * What LocationClient.requestLocationUpdates asks for.
 */
public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	int mPriority = PRIORITY_HIGH_ACCURACY;
	/** Number of updates before the request ends by itself. */
	int mNumUpdates = Integer.MAX_VALUE;
	/** Milliseconds between updates. */
	long mInterval;
	long mFastestInterval;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public LocationRequest setNumUpdates(int numUpdates) {
		mNumUpdates = numUpdates;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}
}

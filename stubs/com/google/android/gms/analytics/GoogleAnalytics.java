/*
 * Stand-in for the services library's analytics entry point (com.google.android.gms.analytics),
 * which no registry serves here in the version the code uses. Nothing is sent anywhere: each
 * Tracker keeps its hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Makes trackers.
 */
public final class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	/** Seconds between dispatches of queued hits. */
	private int mLocalDispatchPeriod;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public void setLocalDispatchPeriod(int seconds) {
		mLocalDispatchPeriod = seconds;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/**
	 * Does nothing: hits are not queued, the tracker keeps each one as it is sent.
	 */
	public void dispatchLocalHits() {
	}
}

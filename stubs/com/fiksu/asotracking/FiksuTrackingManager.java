/*
 * Stand-in for the install tracking SDK's FiksuTrackingManager (com.fiksu.asotracking), which no
 * registry serves here. No tracking server is reached: each event is logged.
 */
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Reports the app's install, registration and purchase events.
 */
public final class FiksuTrackingManager {

	private static final String LOG_TAG = "FiksuTrackingManager";

	private static Application sApplication;

	private FiksuTrackingManager() {
	}

	public static void initialize(Application application) {
		sApplication = application;
		Log.i(LOG_TAG, "launch " + application.getPackageName());
	}

	public static void uploadRegistrationEvent(Context context, String username) {
		log("registration username=" + username);
	}

	public static void uploadPurchaseEvent(Context context, String username, double price,
			String currency) {
		log("purchase username=" + username + " price=" + price + " currency=" + currency);
	}

	/**
	 * Events before initialize are dropped.
	 */
	private static void log(String event) {
		if (sApplication == null) {
			Log.w(LOG_TAG, "not initialized, dropped " + event);
		} else {
			Log.i(LOG_TAG, event);
		}
	}
}

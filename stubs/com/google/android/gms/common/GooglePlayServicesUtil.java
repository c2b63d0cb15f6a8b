/*
 * Stand-in for the services library's availability check (com.google.android.gms.common), which no
 * registry serves here in the version the code uses. The stand-ins are always present, so the
 * services count as available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Checks for the services.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * @return {@link ConnectionResult#SUCCESS}: the stand-ins are part of the app
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * @return false: no error has a fix the user can apply here
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/**
	 * @return a dialog naming the error code
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Services unavailable (error " + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}

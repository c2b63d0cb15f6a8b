/*
 * Stand-in for the services library's ConnectionResult (com.google.android.gms.common), which no
 * registry serves here in the version the code uses.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * The outcome of connecting a services library client. The stand-ins offer no resolution for an
 * error.
 */
public final class ConnectionResult {

	public static final int SUCCESS = 0;

	public static final int SERVICE_MISSING = 1;

	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	/**
	 * @throws IntentSender.SendIntentException always, as there is no resolution to start
	 */
	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution for error " + mErrorCode);
	}
}

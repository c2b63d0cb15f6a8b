/*
 * Stand-in for the services library's client callbacks (com.google.android.gms.common), which no
 * registry serves here in the version the code uses.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Holds the callbacks of a services library client such as LocationClient.
 */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}

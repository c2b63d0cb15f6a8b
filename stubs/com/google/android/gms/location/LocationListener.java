/*
 * Stand-in for the services library's fused-location listener (com.google.android.gms.location),
 * which no registry serves here in the version the code uses.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives locations requested through LocationClient.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}

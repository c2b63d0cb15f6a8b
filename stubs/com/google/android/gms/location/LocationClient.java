/*
 * Stand-in for the services library's fused-location client (com.google.android.gms.location),
 * which no registry serves here in the version the code uses. It hands on to Android's
 * LocationManager, so a location the host holds reaches the code.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's location over every enabled provider of LocationManager.
 */
public class LocationClient {

	private final LocationManager mLocationManager;
	private final ConnectionCallbacks mConnectionCallbacks;
	private final List<OnConnectionFailedListener> mConnectionFailedListeners = new ArrayList<OnConnectionFailedListener>();
	private final Map<LocationListener, android.location.LocationListener> mRequests = new HashMap<LocationListener, android.location.LocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnecting;
	private boolean mConnected;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mConnectionCallbacks = connectionCallbacks;
		mConnectionFailedListeners.add(connectionFailedListener);
	}

	/**
	 * Connects on the main looper after the current message, then calls onConnected, or
	 * onConnectionFailed when the host has no location service. A call while connecting or
	 * connected does nothing.
	 */
	public void connect() {
		if (mConnecting || mConnected) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mConnecting) {
					return; // disconnected meanwhile
				}
				mConnecting = false;
				if (mLocationManager == null) {
					for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(
							mConnectionFailedListeners)) {
						listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
					}
					return;
				}
				mConnected = true;
				mConnectionCallbacks.onConnected(null);
			}
		});
	}

	/**
	 * Ends every update request, then calls onDisconnected if the client was connected.
	 */
	public void disconnect() {
		mConnecting = false;
		synchronized (this) {
			for (LocationListener listener : new ArrayList<LocationListener>(mRequests.keySet())) {
				removeLocationUpdates(listener);
			}
		}
		if (mConnected) {
			mConnected = false;
			mConnectionCallbacks.onDisconnected();
		}
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
		if (!mConnectionFailedListeners.contains(listener)) {
			mConnectionFailedListeners.add(listener);
		}
	}

	/**
	 * @return the newest last known location over the enabled providers, or null
	 */
	public Location getLastLocation() {
		Location best = null;
		for (String provider : mLocationManager.getProviders(true)) {
			Location location = mLocationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	/**
	 * Asks every enabled provider but the passive one for updates at the request's interval. They
	 * arrive on the caller's looper (the main looper when the caller has none) until the request's
	 * number of updates is reached or the listener is removed. A listener asked for again replaces
	 * its earlier request. Listeners may be removed from any thread. Like the fused provider, it
	 * answers at once with the current fix when one is known.
	 */
	public synchronized void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(listener);
		final android.location.LocationListener forward = new android.location.LocationListener() {
			private int mCount;

			@Override
			public void onLocationChanged(Location location) {
				synchronized (LocationClient.this) {
					if (mRequests.get(listener) != this) {
						return; // removed, with updates already queued
					}
					if (++mCount >= request.mNumUpdates) {
						removeLocationUpdates(listener);
					}
				}
				listener.onLocationChanged(location);
			}
		};
		mRequests.put(listener, forward);
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		for (String provider : mLocationManager.getProviders(true)) {
			// the passive provider only repeats the others' fixes
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				mLocationManager.requestLocationUpdates(provider, request.mInterval, 0, forward, looper);
			}
		}
		final Location current = getLastLocation();
		if (current != null) {
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					forward.onLocationChanged(current);
				}
			});
		}
	}

	public synchronized void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener forward = mRequests.remove(listener);
		if (forward != null) {
			mLocationManager.removeUpdates(forward);
		}
	}
}

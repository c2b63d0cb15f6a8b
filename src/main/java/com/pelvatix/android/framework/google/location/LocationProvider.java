package com.pelvatix.android.framework.google.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * Wraps a Play services LocationClient. The best location seen so far is kept in the static
 * sLastLocation, which is shared by every instance. The default listener keeps that cache current,
 * and a temporary listener serves one getLocation call at a time.
 */
public class LocationProvider {

    /* Update frequency */
    public static final long INTERVAL = 2000;

    /* Fastest Update frequency */
    private static final long FASTEST_INTERVAL = 1000;

    /* Number of updates requested by refreshLocation */
    private static final int NUM_UPDATES = 3;

    /* Max location request timeout */
    private static final long REQUEST_TIMEOUT = 20000;

    /* Age difference in milliseconds after which a fix counts as significantly newer or older */
    private static final int TWO_MINUTES = 120000;

    /* Location Client */
    private LocationClient mLocationClient = null;

    /* Parent Context */
    private Context mContext;

    /* Default ConnectionCallbacks */
    private ConnectionCallbacks mConnectionCallbacks = null;

    /* Temporary Connection callbacks */
    private ConnectionCallbacks mTempConnectionCallbacks = null;

    /* Default OnConnectionFailedListener */
    private OnConnectionFailedListener mOnConnectionFailedListener = null;

    /* Default LocationListener */
    private LocationListener mLocationListener = null;

    /* Temporary LocationListener */
    private LocationListener mTempLocationListener = null;

    /* Thread to wait */
    private Thread mWaitThread;

    /* Cached LastLocation */
    private static Location sLastLocation = null;

    /* ~ Constructors */

    public LocationProvider(Context context) {
        this.mContext = context;
    }

    /* ~ Public Methods */

    public Location getLastLocation() {
        // Returns the cache at once. refreshLocation only asks for updates, so those arrive later
        // and do not affect this return value. It can be null before any location arrives, or
        // after both GPS and network were found disabled.
        refreshLocation();
        return sLastLocation;
    }

    /**
     * A null listener is ignored. Only one request is pending at a time: a newer call removes the
     * earlier temporary listener, so that caller gets no location from it.
     */
    public void getLocation(final LocationListener locationListener) {
        if (locationListener == null) {
            return;
        }

        if (mTempLocationListener != null) {
            mLocationClient.removeLocationUpdates(mTempLocationListener);
            mTempLocationListener = null;
        }

        // Runs right away when the client is already connected. Otherwise the default onConnected
        // forwards to it once connect() completes. It clears itself after running so a later
        // reconnect does not issue the request again.
        mTempConnectionCallbacks = new ConnectionCallbacks() {

            @Override
            public void onDisconnected() {
                mTempConnectionCallbacks = null;
            }

            @Override
            public void onConnected(Bundle bundle) {
                // Create the LocationRequest object
                LocationRequest locationRequest = LocationRequest.create();
                // Use high accuracy
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Single update only
                locationRequest.setNumUpdates(1);
                /* Fastest update frequency */
                locationRequest.setFastestInterval(FASTEST_INTERVAL);
                /* Update frequency */
                locationRequest.setInterval(INTERVAL);

                mTempLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // Stops the timeout first so the caller does not also get a null after
                        // this location.
                        if (mWaitThread != null) {
                            mWaitThread.interrupt();
                            mWaitThread = null;
                        }
                        if (isBetterLocation(location, sLastLocation)) {
                            sLastLocation = new Location(location);
                        } else {
                            // Keeps the cached location when the new one is worse. It is never
                            // null here, because isBetterLocation accepts anything when the cache
                            // is null.
                            location = sLastLocation;
                        }
                        if (mLocationListener != null) {
                            mLocationListener.onLocationChanged(location);
                        }
                        locationListener.onLocationChanged(location);
                        // The request asks for one update, so the listener is removed and cleared.
                        // This makes the cleanup in getLocation and stopRequestLocationUpdates a
                        // no-op afterwards.
                        if (mTempLocationListener != null) {
                            if (mLocationClient != null) {
                                mLocationClient.removeLocationUpdates(mTempLocationListener);
                            }
                            mTempLocationListener = null;
                        }
                    }
                };

                mLocationClient.requestLocationUpdates(locationRequest, mTempLocationListener);

                // Only one timeout may be pending, so an earlier wait thread is interrupted.
                if (mWaitThread != null) {
                    mWaitThread.interrupt();
                }
                // Reports a null location if no fix arrives before the timeout
                mWaitThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Waits REQUEST_TIMEOUT, 20000 ms. An interrupt means a location
                            // arrived or the request was stopped; then nothing is reported.
                            Thread.sleep(REQUEST_TIMEOUT);
                        } catch (InterruptedException e) {
                            // Whoever interrupted has cleaned up and may have started a newer
                            // request, whose thread and listener are left alone.
                            return;
                        }
                        // On timeout it removes the pending temporary listener so no location is
                        // delivered after the null.
                        stopRequestLocationUpdates();
                        if (mLocationListener != null) {
                            mLocationListener.onLocationChanged(null);
                        }
                        // Delivered on the UI thread only for an Activity context. Otherwise it,
                        // like the default listener call above, runs on this background thread.
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    locationListener.onLocationChanged(null);
                                }
                            });
                        } else {
                            locationListener.onLocationChanged(null);
                        }
                    }
                });
                mWaitThread.start();

                mTempConnectionCallbacks = null;
            }
        };

        // True only if already connected. Otherwise connect() completes later and the callbacks
        // above run from the default onConnected.
        if (ensureLocationClient()) {
            mTempConnectionCallbacks.onConnected(null);
        }
    }

    /**
     * Cancels a pending getLocation without any callback. The default listener's updates are left
     * running.
     */
    public void stopRequestLocationUpdates() {
        if (mWaitThread != null) {
            mWaitThread.interrupt();
            mWaitThread = null;
        }
        if (mTempLocationListener != null) {
            mLocationClient.removeLocationUpdates(mTempLocationListener);
            mTempLocationListener = null;
        }
    }

    /**
     * Needs a connection. When not connected it only starts connecting, and the default
     * onConnected calls back here.
     */
    public void refreshLocation() {
        ensureLocationClient();

        if (mLocationClient.isConnected()) {
            Location location = mLocationClient.getLastLocation();

            if (location != null) {
                if (isBetterLocation(location, sLastLocation)) {
                    sLastLocation = location;
                }
            } else {
                LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // No last location and both GPS and network disabled means the cache is
                    // dropped rather than kept stale.
                    sLastLocation = null;
                }
            }

            // Create the LocationRequest object
            LocationRequest locationRequest = LocationRequest.create();
            // Use high accuracy
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Up to NUM_UPDATES (3) updates go to the default listener, every 2000 ms but never
            // faster than 1000 ms.
            locationRequest.setNumUpdates(NUM_UPDATES);
            /* Fastest update frequency */
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            /* Update frequency */
            locationRequest.setInterval(INTERVAL);

            // Send the request to get updates
            mLocationClient.requestLocationUpdates(locationRequest, mLocationListener);
        }
    }

    /* ~ Private Methods */

    private boolean ensureLocationClient() {
        // Callbacks, listener and client are built once. closeConnection nulls them, so the next
        // call rebuilds them.
        if (mConnectionCallbacks == null) {
            mConnectionCallbacks = new ConnectionCallbacks() {

                @Override
                public void onDisconnected() {
                    if (mTempConnectionCallbacks != null) {
                        mTempConnectionCallbacks.onDisconnected();
                    }
                }

                @Override
                public void onConnected(Bundle bundle) {

                    // The cache is refreshed before a pending getLocation request is issued.
                    refreshLocation();

                    if (mTempConnectionCallbacks != null) {
                        mTempConnectionCallbacks.onConnected(bundle);
                    }

                }
            };
        }

        if (mLocationListener == null) {
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location == null) {
                        LocationManager locationManager = (LocationManager) mContext
                                .getSystemService(Context.LOCATION_SERVICE);
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            sLastLocation = null;
                        }
                    } else if (isBetterLocation(location, sLastLocation)) {
                        sLastLocation = new Location(location);
                    }
                }
            };
        }

        if (mLocationClient == null) {
            // With no failure listener set, an empty one is used and connection failures are
            // dropped.
            mLocationClient = new LocationClient(mContext, mConnectionCallbacks,
                    mOnConnectionFailedListener == null ? new OnConnectionFailedListener() {

                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                        }
                    } : mOnConnectionFailedListener);
        }

        if (!mLocationClient.isConnected()) {
            mLocationClient.connect();
        }

        // Reflects the state at this moment. A connect() just started reports its result later
        // through onConnected.
        return mLocationClient.isConnected();
    }

    /**
     * The static cache is left intact and survives into later instances.
     */
    public void closeConnection() {
        if (mTempLocationListener != null) {
            mLocationClient.removeLocationUpdates(mTempLocationListener);
            mTempLocationListener = null;
        }
        if (mLocationClient != null) {
            if (mLocationClient.isConnected()) {
                if (mLocationListener != null) {
                    mLocationClient.removeLocationUpdates(mLocationListener);
                    mLocationListener = null;
                }
            }
            // Also ends a connection still in progress, so it does not complete later.
            mLocationClient.disconnect();
            mLocationClient = null;
        }
        mOnConnectionFailedListener = null;
        mConnectionCallbacks = null;
        mTempConnectionCallbacks = null;
    }

    /**
     * Also registered on an existing client. Without one, it is picked up when the client is next
     * created.
     */
    public void setOnConnectionFailedListener(OnConnectionFailedListener listener) {
        this.mOnConnectionFailedListener = listener;
        if (mLocationClient != null) {
            mLocationClient.registerConnectionFailedListener(this.mOnConnectionFailedListener);
        }
    }

    /**
     * Result is in meters, from Location.distanceBetween.
     */
    public static final float distanceBetween(double slat, double slon, double elat, double elon) {
        float[] res = new float[1];
        Location.distanceBetween(slat, slon, elat, elon, res);
        return res[0];
    }

    /** Determines whether one Location reading is better than the current Location fix
     * 
     * @param location The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare
     *            the new one */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetter = false;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetter = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Time deltas are in ms. A location 150000 ms newer gives 150000 > 120000, so it wins
            // regardless of accuracy.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location,
            // use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                isBetter = true;
                // If the new location is more than two minutes older, it must
                // be worse
            } else if (isSignificantlyOlder) {
                isBetter = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                // Accuracy is a radius, so larger is worse. The delta is truncated to int, so a
                // 0.6 m difference counts as equal. New 250 vs old 30 gives 220 > 200, which is
                // rejected even when newer. New 100 vs 30 gives 70, which is accepted only when
                // newer and from the same provider.
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness
                // and accuracy
                if (isMoreAccurate) {
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    isBetter = true;
                }
            }
        }
        return isBetter;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null provider names count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}

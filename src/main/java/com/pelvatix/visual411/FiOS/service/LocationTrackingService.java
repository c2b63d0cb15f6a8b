/*
 * Watches the device location and posts a notification when a favorite coupon, deal or spotzot
 * listing lies within 300 meters, limiting repeats through SharedPreferences records. onCreate
 * stores the instance and preference store in static fields, picks a provider and registers a
 * FavoriteLocationListener. On each fix the listener loads the favorites, keeps those with a
 * usable type and coordinates, and measures the distance to each. A nearby listing that passes
 * isValidPoint gets a notification, and then savePoints records its id and time. updatePoint
 * records when a listing was viewed, which decides whether isValidPoint waits one day or two
 * before notifying again.
 */
package com.pelvatix.visual411.FiOS.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.service.FavoriteService;
import com.pelvatix.visual411.FiOS.ui.activity.DetailsActivity;
import com.pelvatix.visual411.FiOS.ui.activity.HomeActivity;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class LocationTrackingService extends Service {
    
    /**
     * Holds one listing's id, notification text (in name) and coordinates for a single distance
     * check; the des argument is accepted but not kept.
     */
    private class POI {
        
        private String id;
        private String name;
        private double lat;
        private double lng;
        
        public POI(String id, String name, String des, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }
    }
    
    /**
     * Both thresholds go to requestLocationUpdates, so fixes are delivered roughly no more often
     * than every 500 ms and after about 20 meters of movement.
     */
    private static final long MINIMUM_DISTANCECHANGE_FOR_UPDATE = 20;   // in meters
    private static final long MINIMUM_TIME_BETWEEN_UPDATE = 500;        // in milliseconds
    /**
     * Compared with Location.distanceTo in meters: a listing 300.0 m away still qualifies, one
     * 300.5 m away does not.
     */
    private static final long RADIUS = 300;    // radius in meters
    
    /**
     * Each prefix is joined with a listing id, so listing "42" is tracked under NOTIFIED_ID_42,
     * NOTIFIED_TIME_42 and NOTIFIED_VIEW_42.
     */
    private static final String NOTIFIED_ID = "NOTIFIED_ID_";
    private static final String NOTIFIED_TIME = "NOTIFIED_TIME_";
    private static final String NOTIFIED_VIEW = "NOTIFIED_VIEW_";
    
    /**
     * Null until onCreate runs; getService hands out this value, so callers must handle null
     * before the service exists.
     */
    private static LocationTrackingService service = null;
    private static FavoriteLocationListener locationListener;
    private LocationManager locationManager;
    
    /**
     * Static and assigned in onCreate, so updatePoint and isValidPoint need onCreate to have run
     * first.
     */
    private static SharedPreferences prefs = null;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
            
        service = this;
        
        // One private store named after the class holds every throttle key for every listing.
        prefs =
                service.getSharedPreferences(
                    getClass().getSimpleName(),
                    Context.MODE_PRIVATE);
        
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        
        String provider;
        boolean network_enabled = false;
        // If the enabled check throws, network_enabled stays false and GPS is used.
        try {
        network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        // The provider is chosen once here; enabling or disabling providers later does not change
        // it.
        if(network_enabled) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        else {
            provider = LocationManager.GPS_PROVIDER;
        }
        
        locationListener = new FavoriteLocationListener();

        // Registered from onCreate without a Looper, so callbacks, including the preference
        // commits they trigger, run on the calling thread's looper.
        locationManager.requestLocationUpdates(
            provider,
            MINIMUM_TIME_BETWEEN_UPDATE,
            MINIMUM_DISTANCECHANGE_FOR_UPDATE,
            locationListener);
        
    }
    
    /**
     * Only unregisters the listener; the guard skips the call when onCreate never set the listener
     * or manager.
     */
    public void stopService() {
        
        if (locationListener != null && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onDestroy() {
        stopService();
    }
    
    @Override
    public void onStart(Intent intent, int startid) {
        Toast.makeText(this, "Location Tracking Service Started", Toast.LENGTH_LONG).show();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null intent on restart is harmless.
        return START_STICKY;
    }

    private void notifyPosition(POI pointOfInterest){
        notifyPosition(pointOfInterest, -1d);
    }

    /**
     * Picks the first offer matching the listing's type by comparing type names. Example: a COUPON
     * listing "Cafe" whose first coupon reads "10% off" gives "Cafe Nearby: 10% off"; with no type
     * or no offer it gives "Cafe Nearby".
     */
    private String getNotifyMessage(ListingItem listing) {
        String desc = null;
        if (listing.getType() != null) {
            if (ListingType.COUPON.getName().equals(listing.getType().getName())
                    && listing.getCoupons() != null
                    && listing.getCoupons().size() > 0) {
                desc = listing.getCoupons().get(0).getTextDescription();
            } else if (ListingType.DEAL.getName().equals(listing.getType().getName())
                    && listing.getDeals() != null
                    && listing.getDeals().size() > 0) {
                desc = listing.getDeals().get(0).getValueProposition();
            } else if (ListingType.SPOTZOT.getName().equals(listing.getType().getName())
                    && listing.getDeals() != null
                    && listing.getDeals().size() > 0) {
                desc = listing.getDeals().get(0).getTitle();
            }
        }
        String msg;
        if (desc != null) {
            msg = String.format("%s Nearby: %s", listing.getName(), desc);
        } else {
            msg = String.format("%s Nearby", listing.getName());
        }
        return msg;
    }

    /**
     * Tablets open HomeActivity on the favorites section for this id; phones open DetailsActivity
     * directly. The distance argument is not used in building the notification.
     */
    private void notifyPosition(POI pointOfInterest, double distance){
        //Trigger a notification of being in the range of the selected item
        String text = pointOfInterest.name;
        Intent showDetailsIntent;
        if (SystemUtils.isTablet(this)) {
            showDetailsIntent = HomeActivity
                    .createIntent(
                        this,
                        "favorites",
                        pointOfInterest.id);
        } else {
            showDetailsIntent = DetailsActivity.createIntent(this, pointOfInterest.id, null);
        }
        
        // The id's hash is the request code, so different listings normally get separate
        // PendingIntents instead of one that is reused.
        PendingIntent contentIntent = PendingIntent.getActivity(this, pointOfInterest.id.hashCode(), showDetailsIntent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(text)
            .setAutoCancel(true)
            .setContentIntent(contentIntent);
        
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        // random ID so each notification is shown separately
        Random rn = new Random();
        mNotifyMgr.notify(rn.nextInt(), mBuilder.build());
    }
    
    /**
     * Every listing in the batch gets the same timestamp; null or empty input writes nothing, and
     * commit writes synchronously.
     */
    private void savePoints(ArrayList<ListingItem> pointArray) {
        //save notified points into SharedPreferences
        if (pointArray != null && pointArray.size() > 0) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            
            Date currDate = new Date();
            for(ListingItem listingItem : pointArray) {
                //save the point id to check whether it was notified before
                prefsEditor.putString(NOTIFIED_ID + listingItem.getId(), listingItem.getId());
                // save the last notified time
                prefsEditor.putLong(NOTIFIED_TIME + listingItem.getId(), currDate.getTime());
            }
            prefsEditor.commit();
        }
    }
    
    /**
     * Ignores null; otherwise stores the current time as the view time, which only selects which
     * wait isValidPoint applies.
     */
    public void updatePoint(ListingItem point) {
        //update points-of-interest after it was viewed
        
        if (point != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            
            Date currDate = new Date();
            //save the last time when the point was viewed
            prefsEditor.putLong(NOTIFIED_VIEW + point.getId(), currDate.getTime()).commit();
        }
    }
    
    /**
     * Returns true when no record exists (id key absent or time not positive). With a record, the
     * wait is measured from the last notification: one day if a view time exists, two days
     * otherwise. Example: notified at T and never viewed, a fix at T+47h is rejected and one at
     * T+49h accepted; if viewed, T+25h is accepted.
     */
    private boolean isValidPoint(ListingItem point) {
        //check if point is still valid to be added, in case it wasn't added or if it was added more than 2 days ago without being viewed.
        //if the point was previously viewed it can be added if more than 24 hours already passed from the last viewing.
        
        boolean valid = false;
        
        //if the point was not found add it
        if (point != null) {
            String pointId =
                prefs.getString(NOTIFIED_ID + point.getId(), null);
            Long latestNotificationTime =
                prefs.getLong(NOTIFIED_TIME + point.getId(), -1);
            // Both the stored id and a positive time must be present; otherwise the listing counts
            // as never notified.
            if (point.getId().equals(pointId) && latestNotificationTime > 0) {
                
                Long millisecondsPerDay = DateUtils.DAY_IN_MILLIS;
                Long currentTime = new Date().getTime();
                
                Long lastViewOfPOI =
                    prefs.getLong(NOTIFIED_VIEW + point.getId(), -1);
                // Any positive view time counts, however old, so a listing viewed once always uses
                // the one-day wait from then on.
                if (lastViewOfPOI > 0) {
                    //if already viewed add only if more than 24 hours has passed
                    if ((currentTime - millisecondsPerDay) > latestNotificationTime) {
                        valid = true;
                    }
                }
                else {
                    //if not yet viewed add only if more than 48 hours has passed
                    if ((currentTime - 2 * millisecondsPerDay) > latestNotificationTime) {
                        valid = true;
                    }
                }
            }
            else {
                valid = true;
            }
        }
        
        return valid;
    }
    
    public static LocationTrackingService getService() {
        return service;
    }
    
    /**
     * Inner class so its callbacks can use the service's context, preferences and notification
     * helpers directly.
     */
    public class FavoriteLocationListener implements LocationListener {
        
        @Override
        public void onLocationChanged(Location location) {
            
            ArrayList<ListingItem> newPointsFoundToAdd = new ArrayList<ListingItem>();
            
            // Favorites are reloaded on every fix, so additions and removals take effect without
            // restarting the service.
            List<ListingItem> favoriteTaggedItems = new FavoriteService(getApplicationContext()).getFavorites();
            
            if (favoriteTaggedItems != null) {
                //find all the deals that match current user's location
                List<ListingItem> calItems = new ArrayList<ListingItem>();
                for (ListingItem listingItem : favoriteTaggedItems) {
                    // Skips listings without a type, with coordinates CommonUtil rejects, or of
                    // any type other than coupon, deal or spotzot.
                    if (listingItem.getType() != null
                            && CommonUtil.isValidLatLng(
                            listingItem.getLatitude(),
                            listingItem.getLongitude())
                            && (ListingType.COUPON.getName().equals(listingItem.getType().getName())
                                    || ListingType.DEAL.getName().equals(listingItem.getType().getName())
                                    || ListingType.SPOTZOT.getName().equals(listingItem.getType().getName()))) {
                        calItems.add(listingItem);
                    }
                }
                
                //check for the points in range
                for (ListingItem listingItem : calItems) {
                    POI item = new POI(
                        listingItem.getId(),
                        getNotifyMessage(listingItem),
                        listingItem.getStreetAddress(),
                        listingItem.getLatitude(),
                        listingItem.getLongitude());
                    
                    // The provider name only labels this synthetic Location, which exists so
                    // distanceTo can be used.
                    Location loc = new Location("POINT_LOCATION");
                    loc.setLatitude(item.lat);
                    loc.setLongitude(item.lng);
                    
                    //distance is in meters
                    float distance = location.distanceTo(loc);
                    // isValidPoint sees only records committed by earlier fixes, since this pass
                    // saves its finds after the loop.
                    if ((distance <= RADIUS) && isValidPoint(listingItem)) {
                        newPointsFoundToAdd.add(listingItem);
                        notifyPosition(item, distance);
                    }
                }
                
                //save the nearest points
                savePoints(newPointsFoundToAdd);
            }
        }
        
        /**
         * Left empty: provider changes are not acted on, because the provider is fixed in
         * onCreate.
         */
        @Override
        public void onProviderDisabled(String provider) {
            
        }
        
        @Override
        public void onProviderEnabled(String provider) {
            
        }
        
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        
        }
    }
}

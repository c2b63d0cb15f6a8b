/*
 * Loader that turns a LatLng into an address string by passing its latitude and longitude to
 * GeocodingService.reverseAddress in the background. The nested Callbacks class creates and starts
 * the loader from the location that a subclass supplies. Subclasses implement onLoadFinished to
 * receive the address.
 */
package com.pelvatix.visual411.FiOS.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.visual411.FiOS.data.service.remote.GeocodingService;

/**
 * Loader that resolves a location into an address.
 */
public class ReverseGeoCodingTask extends AsyncTaskLoader<String> {
    private LatLng mLocation;

    public ReverseGeoCodingTask(Context context, LatLng location) {
        super(context);
        // The location is not checked here; a null value only fails later in loadInBackground,
        // when its fields are read.
        mLocation = location;
    }

    @Override
    public String loadInBackground() {
        GeocodingService service = new GeocodingService(getContext());
        return service.reverseAddress(mLocation.latitude, mLocation.longitude);
    }
    
    public static abstract class Callbacks implements LoaderManager.LoaderCallbacks<String> {
        private Context mContext;
        
        public Callbacks(Context context) {
            mContext = context;
        }
        
        public Loader<String> onCreateLoader(int id, Bundle args) {
            ReverseGeoCodingTask task = new ReverseGeoCodingTask(mContext, getLocation());
            // forceLoad is needed because nothing else starts this loader. The base class's
            // onStartLoading does no work.
            task.forceLoad();
            return task;
        }
        
        public void onLoaderReset(Loader<String> loader) {
            // Do nothing.
        }

        /**
         * Called each time onCreateLoader runs, so a restarted loader picks up the current
         * location.
         */
        public abstract LatLng getLocation();
    }
}

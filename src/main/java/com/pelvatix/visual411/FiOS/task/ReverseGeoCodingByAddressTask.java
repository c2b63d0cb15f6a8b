/*
 * Loader that turns address text into a LatLng by calling GeocodingService.reverseLocation off the
 * main thread. The nested Callbacks class builds and starts this loader from the address that a
 * subclass supplies. The subclass still has to implement onLoadFinished to receive the result.
 */
package com.pelvatix.visual411.FiOS.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.visual411.FiOS.data.service.remote.GeocodingService;

public class ReverseGeoCodingByAddressTask extends AsyncTaskLoader<LatLng> {
    private String mAddress;
    
    public ReverseGeoCodingByAddressTask(Context context, String address) {
        super(context);
        // trim throws on a null address, so callers must pass text.
        mAddress = address.trim();
    }
    
    @Override
    public LatLng loadInBackground() {
        GeocodingService service = new GeocodingService(getContext());
        return service.reverseLocation(mAddress);
    }
    
    public static abstract class Callbacks implements LoaderManager.LoaderCallbacks<LatLng> {
        private Context mContext;
        
        public Callbacks(Context context) {
            mContext = context;
        }
        
        public Loader<LatLng> onCreateLoader(int id, Bundle args) {
            ReverseGeoCodingByAddressTask task = new ReverseGeoCodingByAddressTask(mContext, getAddress());
            // forceLoad starts the work at once. Without it, an AsyncTaskLoader with no
            // onStartLoading override would never begin loading.
            task.forceLoad();
            return task;
        }
        
        public void onLoaderReset(Loader<LatLng> loader) {
            // Do nothing.
        }
        
        public abstract String getAddress();
        
    }
}

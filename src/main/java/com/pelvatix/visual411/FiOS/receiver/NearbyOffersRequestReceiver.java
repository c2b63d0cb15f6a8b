/*
 * Relays refresh requests for nearby offers to a single listener: createIntentToRefreshData packs
 * a listing item under a private key, createFilter matches only that action, and onReceive passes
 * the item on.
 */
package com.pelvatix.visual411.FiOS.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvatix.visual411.FiOS.data.model.ListingItem;

public class NearbyOffersRequestReceiver extends BroadcastReceiver {
    public static final String ACTION_REFRESH_DATA = NearbyOffersRequestReceiver.class.getName() + ".ACTION_REFRESH_DATA";
    /**
     * Private, so intents carrying the item are built only through createIntentToRefreshData.
     */
    private static final String EXTRA_LISTING_ITEM = "listingItem";
    private RequestNearbyOffersListener mRequestNearbyOffersListener;

    public interface RequestNearbyOffersListener {
        void refreshData(ListingItem listingItem);
    }

    public static Intent createIntentToRefreshData(ListingItem listingItem) {
        return new Intent(ACTION_REFRESH_DATA).putExtra(EXTRA_LISTING_ITEM, listingItem);
    }

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_DATA);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REFRESH_DATA.equals(intent.getAction())) {
            // The listener can receive null when the extra is absent; when no listener is set the
            // request is dropped.
            ListingItem listingItem = (ListingItem) intent.getSerializableExtra(EXTRA_LISTING_ITEM);
            if (mRequestNearbyOffersListener != null) {
                mRequestNearbyOffersListener.refreshData(listingItem);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public void setRequestNearbyOffersListener(RequestNearbyOffersListener listener) {
        mRequestNearbyOffersListener = listener;
    }
}

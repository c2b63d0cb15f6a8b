/*
 * Tracks the currently selected listing item from selection broadcasts and reports changes and
 * unselects to one listener. createFilter registers both actions, and the two factories build the
 * matching intents, with the selection intent also carrying whether a marker is requested.
 */
package com.pelvatix.visual411.FiOS.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvatix.visual411.FiOS.data.model.ListingItem;

public class ListingItemSelectionReceiver extends BroadcastReceiver {
    public static final String ACTION_SELECTION_CHANGED = ListingItemSelectionReceiver.class.getName() + ".ACTION_SELECTION_CHANGED";
    public static final String ACTION_UNSELECTED = ListingItemSelectionReceiver.class.getName() + ".ACTION_UNSELECTED";
    public static final String EXTRA_LISTING_ITEM = ListingItemSelectionReceiver.class.getName() + ".EXTRA_LISTING_ITEM";
    public static final String EXTRA_REQUEST_MARKER = ListingItemSelectionReceiver.class.getName() + ".EXTRA_REQUEST_MARKER";
    private OnListingItemChangedListener mOnListingItemChangedListener;
    /**
     * Last item from a selection-changed intent; an unselect broadcast does not clear it, so
     * getSelectedListingItem still returns the earlier item afterward.
     */
    private ListingItem mListingItem;

    public interface OnListingItemChangedListener {
        void onChanged(ListingItem listingItem, boolean requestMarker);

        void onUnselected();
    }

    public static Intent createIntentForSelectedListingItem(ListingItem listingItem, boolean requestMarker) {
        return new Intent(ACTION_SELECTION_CHANGED)
                .putExtra(EXTRA_LISTING_ITEM, listingItem)
                .putExtra(EXTRA_REQUEST_MARKER, requestMarker);
    }

    public static Intent createIntentForUnselected() {
        return new Intent(ACTION_UNSELECTED);
    }

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SELECTION_CHANGED);
        filter.addAction(ACTION_UNSELECTED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_SELECTION_CHANGED.equals(intent.getAction())) {
            // Stored before the listener check so the selection is remembered even when no
            // listener is set; it is null if the extra is missing.
            mListingItem = (ListingItem) intent.getSerializableExtra(EXTRA_LISTING_ITEM);
            if (mOnListingItemChangedListener != null) {
                // Defaults to false when the intent has no marker extra, as with intents not built
                // by createIntentForSelectedListingItem.
                boolean requestMarker = intent.getBooleanExtra(EXTRA_REQUEST_MARKER, false);
                mOnListingItemChangedListener.onChanged(mListingItem, requestMarker);
            }
        } else if (ACTION_UNSELECTED.equals(intent.getAction())) {
            if (mOnListingItemChangedListener != null) {
                // CrossPanelItemSelectionReceiver sends this action after each cross-panel
                // selection.
                mOnListingItemChangedListener.onUnselected();
            }
        }
    }

    public ListingItem getSelectedListingItem() {
        return mListingItem;
    }

    public void setOnListingItemChangedListener(OnListingItemChangedListener onListingItemChangedListener) {
        mOnListingItemChangedListener = onListingItemChangedListener;
    }
}

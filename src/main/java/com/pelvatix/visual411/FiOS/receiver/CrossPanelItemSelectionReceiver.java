/*
 * Receives item-selection broadcasts from another panel and forwards them to one listener. Both
 * intent factories use the same action, so onReceive tells them apart by which extra is present,
 * with the nearby-offer param checked first; after either, it broadcasts a local unselect for
 * ListingItemSelectionReceiver.
 */
package com.pelvatix.visual411.FiOS.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.task.rest.NearbyOfferInfoTask;

public class CrossPanelItemSelectionReceiver extends BroadcastReceiver {
    public static final String ACTION_SELECTED = CrossPanelItemSelectionReceiver.class.getName() + ".ACTION_SELECTED";
    public static final String ACTION_SELECTED_LISTING_ITEM = CrossPanelItemSelectionReceiver.class.getName() + ".ACTION_SELECTED_LISTING_ITEM";
    public static final String EXTRA_PARAM = CrossPanelItemSelectionReceiver.class.getName() + ".EXTRA_PARAM";
    public static final String EXTRA_LISTING_ITEM = CrossPanelItemSelectionReceiver.class.getName() + ".EXTRA_LISTING_ITEM";
    /**
     * Optional; when unset, selections are still recorded in the fields and the unselect broadcast
     * is still sent.
     */
    private OnNearbyOfferSelectedListener mOnNearbyOfferSelectedListener;
    private NearbyOfferInfoTask.Param mParam;
    private ListingItem mListingItem;

    public interface OnNearbyOfferSelectedListener {
        void onSelected(NearbyOfferInfoTask.Param param);

        /**
         * Called with the listing item when the intent carried no nearby-offer param.
         */
        void onSelected(ListingItem listingItem);
    }

    public static Intent createIntentForNearbyItemSelected(NearbyOfferInfoTask.Param param) {
        return new Intent(ACTION_SELECTED).putExtra(EXTRA_PARAM, param);
    }

    public static Intent createIntentForListingItemSelected(ListingItem listingItem) {
        return new Intent(ACTION_SELECTED).putExtra(EXTRA_LISTING_ITEM, listingItem);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_SELECTED.equals(intent.getAction())) {
            // Overwritten on every selection broadcast, so it becomes null after a listing-item
            // selection and getParam then returns null.
            mParam = (NearbyOfferInfoTask.Param) intent.getSerializableExtra(EXTRA_PARAM);
            if (mParam != null) {
                if (mOnNearbyOfferSelectedListener != null) {
                    mOnNearbyOfferSelectedListener.onSelected(mParam);
                }
            } else {
                // Read only when no param extra is present; an intent carrying both extras is
                // handled as a nearby-offer selection.
                mListingItem = (ListingItem) intent.getSerializableExtra(EXTRA_LISTING_ITEM);
                if (mListingItem != null && mOnNearbyOfferSelectedListener != null) {
                    mOnNearbyOfferSelectedListener.onSelected(mListingItem);
                }
            }
            // Sent for every ACTION_SELECTED intent, even one carrying neither extra.
            LocalBroadcastManager.getInstance(context).sendBroadcast(ListingItemSelectionReceiver.createIntentForUnselected());
        }
    }

    public NearbyOfferInfoTask.Param getParam() {
        return mParam;
    }

    public void setOnNearbyOfferSelectedListener(OnNearbyOfferSelectedListener onNearbyOfferSelectedListener) {
        mOnNearbyOfferSelectedListener = onNearbyOfferSelectedListener;
    }
}

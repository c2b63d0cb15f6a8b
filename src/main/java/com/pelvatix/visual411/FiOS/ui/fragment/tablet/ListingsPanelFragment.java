/*
 * Tablet panel that links a list of listings, a map and a details pane. onCreateView puts the
 * subclass's listing fragment and a new MapFragment in child containers and wires them both ways:
 * map selections update the list, and list events feed the map or open and hide the details pane.
 * A locally registered receiver lets selections made in other panels open details here. The
 * listing fragment must also implement IListingFragment, since every callback casts it.
 */
package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvatix.android.framework.util.ArrayUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.receiver.CrossPanelItemSelectionReceiver;
import com.pelvatix.visual411.FiOS.receiver.ListingItemSelectionReceiver;
import com.pelvatix.visual411.FiOS.task.rest.NearbyOfferInfoTask;
import com.pelvatix.visual411.FiOS.ui.fragment.DetailsFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.MapFragment;

import java.util.ArrayList;

public abstract class ListingsPanelFragment extends Fragment {
    private Fragment mListingFragment;
    private MapFragment mMapFragment;

    private CrossPanelItemSelectionReceiver mNearbyOfferSelectionReceiver;
    private IntentFilter mNearbyOfferSelectionReceiverFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_listings_panel, container, false);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Kept in a field because the map listener and the receiver callbacks cast it later; the
        // bound on getListingFragment (Fragment & IListingFragment) is what lets those casts hold.
        mListingFragment = getListingFragment();
        transaction.replace(R.id.listings, mListingFragment);
        transaction.commit();

        transaction = getChildFragmentManager().beginTransaction();
        mMapFragment = MapFragment.createFragment();
        mMapFragment.setOnListingItemChangedListener(new ListingItemSelectionReceiver.OnListingItemChangedListener() {
            // fromMap is ignored, so the list is told of the new item whichever side made the
            // change.
            @Override
            public void onChanged(ListingItem listingItem, boolean fromMap) {
                ((IListingFragment) mListingFragment).updateSelectedItem(listingItem);
            }

            @Override
            public void onUnselected() {
                ((IListingFragment) mListingFragment).unselect();
            }
        });
        transaction.replace(R.id.map, mMapFragment);
        transaction.commit();

        ((IListingFragment) mListingFragment).setOnListingItemSelected(new OnListingItemSelected() {
            // The details container is made visible, then a new DetailsFragment replaces whatever
            // was there, so each selection swaps the details instead of stacking them.
            @Override
            public void onSelected(ListingItem selectedItem) {
                getView().findViewById(R.id.listingDetails).setVisibility(View.VISIBLE);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.listingDetails, DetailsFragment.createFragment(selectedItem));
                transaction.commit();
            }

            @Override
            public void onListAdded(ArrayList<ListingItem> items) {
                // Null or empty batches are skipped, so the map keeps its current markers; markers
                // are removed only through onListCleared.
                if (!ArrayUtils.isNullOrEmpty(items)) {
                    mMapFragment.updateItems(items, null);
                }
            }

            @Override
            public void onListCleared() {
                mMapFragment.clearItems();
            }

            // Hides the details pane and the spacer; the DetailsFragment stays in its container
            // and is only hidden.
            @Override
            public void onSelectionCleared() {
                getView().findViewById(R.id.listingDetails).setVisibility(View.GONE);
                getView().findViewById(R.id.spacer).setVisibility(View.GONE);
            }
        });

        // Created with the view but registered only between onResume and onPause, which must
        // unregister the same instance that onResume registered.
        mNearbyOfferSelectionReceiver = new CrossPanelItemSelectionReceiver();
        mNearbyOfferSelectionReceiverFilter = new IntentFilter(CrossPanelItemSelectionReceiver.ACTION_SELECTED);
        mNearbyOfferSelectionReceiver.setOnNearbyOfferSelectedListener(new CrossPanelItemSelectionReceiver.OnNearbyOfferSelectedListener() {
            // Both overloads show the offer or listing in the details pane and then unselect the
            // list, so a selection from another panel does not leave a highlight in this list.
            @Override
            public void onSelected(NearbyOfferInfoTask.Param param) {
                getView().findViewById(R.id.listingDetails).setVisibility(View.VISIBLE);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.listingDetails, DetailsFragment.createFragment(param));
                transaction.commit();
                ((IListingFragment) mListingFragment).unselect();
            }

            @Override
            public void onSelected(ListingItem listingItem) {
                getView().findViewById(R.id.listingDetails).setVisibility(View.VISIBLE);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.listingDetails, DetailsFragment.createFragment(listingItem));
                transaction.commit();
                ((IListingFragment) mListingFragment).unselect();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so broadcasts only reach a resumed
        // fragment. Registered locally, so only this app's panels can send it selections.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNearbyOfferSelectionReceiver, mNearbyOfferSelectionReceiverFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNearbyOfferSelectionReceiver);
    }

    protected abstract <T extends Fragment & IListingFragment> T getListingFragment();

    /**
     * Contract for the listing fragment: it receives the selection callbacks and accepts
     * map-driven selection or deselection.
     */
    public static interface IListingFragment {
        public void setOnListingItemSelected(OnListingItemSelected onListingItemSelected);

        public void updateSelectedItem(ListingItem item);

        public void unselect();
    }

    /**
     * Events the listing fragment reports: one selection, a new batch of results, a cleared list,
     * a cleared selection.
     */
    public static interface OnListingItemSelected {
        public void onSelected(ListingItem selectedItem);

        public void onListAdded(ArrayList<ListingItem> items);

        public void onListCleared();

        public void onSelectionCleared();
    }
}

/*
 * Lists the user's saved favorite listings. Each onResume restarts a loader whose LoadFavoriteTask
 * reads FavoriteService off the main thread. onLoadFinished fills the FavoriteAdapter and passes
 * the list to an optional ListingsPanelFragment callback that the tablet panel sets. A
 * ContentObserver on Favorite.CONTENT_URI, registered in onResume and removed in onPause, reloads
 * the list while it is visible, and a header linking to settings appears unless both notification
 * preferences are on. Row taps open DetailsActivity on phones, or notify the panel and broadcast
 * the selection on tablets. After a non-empty load, an optional geofence id argument preselects a
 * matching row, and a user check may fetch ids that are handed to the adapter's setUpdateIds.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.pelvatix.android.framework.fragment.ScrollableListFragment;
import com.pelvatix.android.framework.task.TaskCallback;
import com.pelvatix.android.framework.util.ArrayUtils;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.android.framework.widget.ScrollableListView;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.data.model.Favorite;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.service.FavoriteService;
import com.pelvatix.visual411.FiOS.receiver.ListingItemSelectionReceiver;
import com.pelvatix.visual411.FiOS.service.LocationTrackingService;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.notification.GetFavoriteListingsTask;
import com.pelvatix.visual411.FiOS.ui.activity.DetailsActivity;
import com.pelvatix.visual411.FiOS.ui.adapter.FavoriteAdapter;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.ListingsPanelFragment;
import com.pelvatix.visual411.FiOS.util.ActionBarUtil;
import com.pelvatix.visual411.FiOS.util.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeFavoritesFragment extends ScrollableListFragment
    implements LoaderManager.LoaderCallbacks<List<ListingItem>>, ListingsPanelFragment.IListingFragment {

    /**
     * When this argument is present, each non-empty load preselects the favorite whose id equals
     * its value and passes that favorite to LocationTrackingService.
     */
    public static final String EXTRA_GEOFENCE_ID = "geofenceId";

    /**
     * refreshList restarts this one loader id, so a new load replaces the previous loader rather
     * than running beside it.
     */
    private static final int LOADER_FAVORITES = 1;

    private FavoriteAdapter mFavoriteAdapter;
    /**
     * Set in onViewCreated. It decides between selecting a row in place for the panel and starting
     * DetailsActivity.
     */
    private boolean mIsTablet;
    /**
     * Set by the tablet panel through setOnListingItemSelected; every use checks it for null
     * first.
     */
    private ListingsPanelFragment.OnListingItemSelected mOnListingItemSelected;
    private ContentObserver mFavoriteChangedObserver;

    /**
     * mEmptyHeaderView belongs to the fragment layout, while mHeaderView is inflated on first need
     * and reused after that.
     */
    private View mEmptyHeaderView;
    private ViewGroup mHeaderView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites,
                container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        mIsTablet = SystemUtils.isTablet(getActivity());
        setEmptyText(getString(R.string.no_results));

        mEmptyHeaderView = getView().findViewById(R.id.internalEmptyHeader);
        mEmptyHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionBarUtil.startSettingsActivity(getActivity());
			}
        });
        
        ScrollableListView listView = (ScrollableListView) getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, 
                    int position, long arg3) {
                // On tablets, tapping the row that is already selected does nothing, so the panel
                // is not reloaded. On phones every tap opens details. The adapter counts rows
                // without the settings header that may sit above them.
                int index = position - getListView().getHeaderViewsCount();
                if (!mIsTablet ||
                        index != mFavoriteAdapter.getSelectedIndex()) {
                    // The index is stored before navigating. On tablets, notifyDataSetChanged
                    // redraws the rows so the highlight moves to the tapped row.
                    mFavoriteAdapter.setSelectedIndex(index);
                    ListingItem listingItem = (ListingItem) adapter
                            .getItemAtPosition(position);
                    gotoDetailsPage(listingItem);
                    if (mIsTablet) {
                        mFavoriteAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        
        // Called again in onResume, so the header follows any change made in the settings screen
        // it opens.
        updateHeaderViewVisibility();

        // If the footer fails to inflate, the error is only printed and the list shows no
        // clear-all button.
        try {
            View footer = getActivity().getLayoutInflater().inflate(
                    R.layout.favorite_item_footer, listView, false);
            Button favorite_clear_all_button = (Button) footer
                    .findViewById(R.id.favorite_clear_all_button);
            if (favorite_clear_all_button != null) {
                favorite_clear_all_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        FavoriteService service = new FavoriteService(getActivity());
                        service.removeAllFavorites();
                        // Passing true also clears the panel's selection, since every favorite was
                        // just removed.
                        refreshList(true);
                    }
                });
            }

            listView.addFooterView(footer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The adapter starts empty; rows arrive through updateListView once the loader finishes.
        mFavoriteAdapter = new FavoriteAdapter(getActivity(), new ArrayList<ListingItem>(), null);
        setListAdapter(mFavoriteAdapter);

        // new Handler() binds to the main thread's looper here, so onChange runs on that thread
        // and may touch views.
        mFavoriteChangedObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				super.onChange(selfChange, uri);
				// Only an exact match on the favorites URI reloads. refreshList(false) keeps the
				// panel's current selection.
				if (uri.equals(Favorite.CONTENT_URI) && isVisible()) {
					refreshList(false);
				}
			}
        };
    }

    private void updateHeaderViewVisibility() {
        AppSettings appSettings = new AppSettings(getActivity());
        String prefKeyEnableNoti = getString(R.string.pref_key_enable_noti);
        String prefKeyNearbyOffers = getString(R.string.pref_key_nearby_offers);
        boolean enableNoti = appSettings.getBoolean(prefKeyEnableNoti, false);
        boolean nearbyOffers = appSettings.getBoolean(prefKeyNearbyOffers, false);
        
        // Example: notifications on but nearby offers off shows the header; only when both are on
        // is it hidden.
        if (!enableNoti || !nearbyOffers) {
        	setHeaderViewVisibility(true);
        } else {
        	setHeaderViewVisibility(false);
        }
    }
    
    /**
     * Once made, the header row stays in the list; hiding it only sets its first child to GONE. It
     * is added again only when the list has no headers at all.
     */
    private void setHeaderViewVisibility(boolean headerViewVisible) {
    	int emptyHeaderViewVisibility = headerViewVisible ? View.VISIBLE : View.GONE;
    	mEmptyHeaderView.setVisibility(emptyHeaderViewVisibility);
    	
    	if (headerViewVisible) {
    		if (mHeaderView == null) {
    			mHeaderView = (ViewGroup) getActivity().getLayoutInflater().inflate(
    					R.layout.favorite_item_header, getListView(), false);
    			mHeaderView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActionBarUtil.startSettingsActivity(getActivity());
					}
    			});
    			getListView().addHeaderView(mHeaderView);
    		} else {
    			if (getListView().getHeaderViewsCount() == 0) {
    				getListView().addHeaderView(mHeaderView);
    			}
    			mHeaderView.getChildAt(0).setVisibility(View.VISIBLE);
    		}
    	} else {
    		if (mHeaderView != null) {
    			mHeaderView.getChildAt(0).setVisibility(View.GONE);
    		}
    	}
    }

    
    @Override
    public void onResume() {
        super.onResume();

        // Reloads from storage on every resume and clears the tablet selection.
        refreshList(true);

        // Paired with the unregister in onPause, so changes made while paused trigger no reload;
        // the reload above covers them.
        getActivity().getContentResolver().registerContentObserver(Favorite.CONTENT_URI, true, mFavoriteChangedObserver);
        updateHeaderViewVisibility();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        getActivity().getContentResolver().unregisterContentObserver(mFavoriteChangedObserver);
    }

    @Override
    public Loader<List<ListingItem>> onCreateLoader(int id, Bundle args) {
        LoadFavoriteTask task = new LoadFavoriteTask(getActivity());
        // forceLoad is needed here because LoadFavoriteTask does not override onStartLoading, so
        // nothing else would start the load.
        task.forceLoad();
        return task;
    }

    @Override
    public void onLoadFinished(Loader<List<ListingItem>> arg0,
            final List<ListingItem> favorites) {
        updateListView(favorites);
        
        // The panel is told the list was cleared and then gets the new list, so it mirrors the
        // adapter.
        if (mOnListingItemSelected != null) {
            mOnListingItemSelected.onListCleared();
            mOnListingItemSelected.onListAdded((ArrayList<ListingItem>)favorites);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ListingItem>> arg0) {
    }

    public void updateListView(final List<ListingItem> favorites) {

        // A null list, which LoadFavoriteTask returns when loading fails, shows the empty state
        // the same way an empty list does.
        if (ArrayUtils.isNullOrEmpty(favorites)) {
            mFavoriteAdapter.clearData(true);
            setListShown(true);
        } else {
            mFavoriteAdapter.clearData(false);
            mFavoriteAdapter.addAll(favorites);
            setListShown(true);
            
            if (getArguments() != null && getArguments().containsKey(EXTRA_GEOFENCE_ID)) {
                String listingId = getArguments().getString(EXTRA_GEOFENCE_ID);
                FavoriteService service = new FavoriteService(getActivity().getApplicationContext());
                ListingItem listingItem = service.getFavorite(listingId);

                if (LocationTrackingService.getService() != null) {
                    LocationTrackingService.getService().updatePoint(listingItem);
                }
                // Only the first matching id is used. Adapter index i is list position i plus the
                // header count.
                for (int i = 0; i < favorites.size(); i++) {
                    if (favorites.get(i).getId().equals(listingId)) {
                        // Because the index is set before the simulated click, on tablets
                        // onItemClick sees the row as already selected and skips it, so the posted
                        // runnable is what notifies the panel; on phones the click opens
                        // DetailsActivity.
                        mFavoriteAdapter.setSelectedIndex(i);
                        getListView().performItemClick(getListView(), i + getListView().getHeaderViewsCount(), 0);
                        getListView().setSelection(i + getListView().getHeaderViewsCount());
                        // The post defers the panel notification until the main thread has
                        // finished the current list work.
                        getListView().post(new Runnable() {

                            @Override
                            public void run() {
                                if (mOnListingItemSelected != null) {
                                    mOnListingItemSelected.onSelected(favorites.get(mFavoriteAdapter.getSelectedIndex()));
                                }
                            }
                        });

                        break;
                    }
                }
            }

            // First checks the user through NotificationUtil.isValidUser; only a true result
            // starts GetFavoriteListingsTask with the stored UID.
            final AppSettings appSettings = new AppSettings(getActivity());
            TaskCallback<Boolean> isValidUserCallback = new TaskCallback<Boolean>() {

                @Override
                public void onTaskPreLoad() {
                }

                @Override
                public void onTaskError(Exception e) {
                }

                @Override
                public void onTaskComplete(Boolean result) {
                    if (result.booleanValue()) {
                        final String uid = appSettings.getString(AppSettings.Key.UID);
                        GetFavoriteListingsTask task = new GetFavoriteListingsTask(getActivity());
                        task.setDelegate(new TaskCallback<List<String>>() {

                            @Override
                            public void onTaskPreLoad() { }

                            @Override
                            public void onTaskError(Exception e) { }

                            public void onTaskComplete(List<String> result) {
                                // A null or empty id list leaves the adapter unchanged.
                                if (result != null && result.size() > 0) {
                                    mFavoriteAdapter.setUpdateIds(result);
                                    mFavoriteAdapter.notifyDataSetChanged();
                                    HomeFavoritesFragment.this.setListShown(true);
                                }
                            }
                        });

                        task.execute(new String[]{uid});
                    }
                }

            };

            NotificationUtil.isValidUser(getActivity(), isValidUserCallback);
        }
    }

    /**
     * setListShown(false) shows progress until onLoadFinished calls setListShown(true). The
     * content observer passes false, so the panel keeps its item during automatic reloads.
     */
    public void refreshList(boolean clearSelection) {
        setListShown(false);
        getLoaderManager().restartLoader(LOADER_FAVORITES, null, this);
        if (mOnListingItemSelected != null) {
            if (clearSelection) {
                mOnListingItemSelected.onSelectionCleared();
            }
            mOnListingItemSelected.onListCleared();
        }
    }

    @Override
    public void updateSelectedItem(ListingItem listingItem) {
        // Searches the adapter by id. A match is selected through a simulated row click; with no
        // match the highlight is removed and the item opens directly.
        boolean canFind = false;
        int count = mFavoriteAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ListingItem eachItem = mFavoriteAdapter.getItem(i);
            if (eachItem.getId().equals(listingItem.getId())) {
                // The list positions count the settings header, the adapter's do not.
                getListView().performItemClick(getListView(), i + getListView().getHeaderViewsCount(), 0);
                getListView().setSelection(i + getListView().getHeaderViewsCount());
                canFind = true;
                break;
            }
        }
        if (!canFind) {
            unselect();
            gotoDetailsPage(listingItem);
        }
    }

    /**
     * A null item is ignored. A tablet with no panel callback falls back to DetailsActivity, which
     * gets the "FAVORITES" tag.
     */
    private void gotoDetailsPage(ListingItem item) {
        if (item != null) {
            if (mIsTablet && mOnListingItemSelected != null) {
                mOnListingItemSelected.onSelected(item);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                    ListingItemSelectionReceiver.createIntentForSelectedListingItem(
                        item, false));
            } else {
                Intent detailsPageIntent = DetailsActivity.createIntent(getActivity(), item, "FAVORITES");
                startActivity(detailsPageIntent);
            }
        }
    }

    @Override
    public void setOnListingItemSelected(ListingsPanelFragment.OnListingItemSelected onListingItemSelected) {
        mOnListingItemSelected = onListingItemSelected;
    }

    @Override
    public void unselect() {
        // INVALID_POSITION (-1) matches no row index, so no row is highlighted.
        mFavoriteAdapter.setSelectedIndex(AdapterView.INVALID_POSITION);
        mFavoriteAdapter.notifyDataSetChanged();
    }

    /**
     * Because the class is static it holds no reference to the fragment; getContext returns the
     * application context that Loader keeps.
     */
    private static class LoadFavoriteTask extends AsyncTaskLoader<List<ListingItem>> {

        public LoadFavoriteTask(Context context) {
            super(context);
        }

        @Override
        public List<ListingItem> loadInBackground() {

            List<ListingItem> items = null;
            // Any exception is printed and yields null, which updateListView treats as an empty
            // list.
            try {
                FavoriteService service = new FavoriteService(getContext());
                items = service.getFavorites();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return items;
        }
    }
}

/*
 * Shows a paged list of listings from a local search. It loads the first page when the view is
 * created and later pages whenever the adapter asks for more. performSearch runs the search on
 * loader 0 and hands the result to refreshList. refreshList appends the rows to the
 * FavoriteAdapter, manages the footer row, counts consecutive empty pages and stops paging on the
 * tenth. A tap either opens the details activity or, on tablets with a selection listener, reports
 * the item to that listener and broadcasts it locally. An item given in the arguments is
 * highlighted once the first page is in the list.
 */
package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelvatix.android.framework.adapter.BaseArrayAdapter;
import com.pelvatix.android.framework.adapter.IMoreDataRequestListener;
import com.pelvatix.android.framework.fragment.ScrollableListFragment;
import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.android.framework.util.ArrayUtils;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.android.framework.widget.ScrollableListView;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.PageName;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.LocalSearchResponse;
import com.pelvatix.visual411.FiOS.receiver.ListingItemSelectionReceiver;
import com.pelvatix.visual411.FiOS.receiver.NearbyOffersRequestReceiver;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;
import com.pelvatix.visual411.FiOS.ui.activity.DetailsActivity;
import com.pelvatix.visual411.FiOS.ui.adapter.FavoriteAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonListingsFragment extends ScrollableListFragment implements ListingsPanelFragment.IListingFragment {

    // <editor-fold defaultstate="expand" desc="Members">

    public static final String EXTRA_SEARCH_PARAM = "CommonListingsFragment.SearchParam";
    /**
     * Argument key for a listing to preselect; it is only used on tablets when a selection
     * listener is set.
     */
    public static final String EXTRA_SELECTED_ITEM = "CommonListingsFragment.SelectedItem";

    /**
     * Tablet-mode callbacks, set through setOnListingItemSelected; every use checks it for null.
     */
    private ListingsPanelFragment.OnListingItemSelected mOnListingItemSelected;

    private LocalSearchTask.Param mSearchParams;
    private View mFooterView;

    /**
     * Page indexes start at 0. mLatestPage holds the index of the last page requested;
     * onCreateView resets it and requestMoreData raises it.
     */
    private int FIRST_PAGE = 0;
    private int mLatestPage = FIRST_PAGE;

    private boolean mIsTablet;
    /**
     * Counts pages that came back empty in a row; any page with rows resets it to 0.
     */
    private int mNumberOfRetries;
    /**
     * Gates requestMoreData and is cleared for good once ten empty pages arrive in a row.
     */
    private boolean mCanLoadMore;

    /**
     * Makes the nearby-offers request broadcast in refreshList happen only for the first result
     * after the view is created.
     */
    private boolean mShouldNotifyLoadingNearbyOffers;

    private FavoriteAdapter mFavoriteAdapter;

    /**
     * Item from the arguments still waiting to be highlighted. While it is non-null, the first
     * page is appended instead of replacing the list, and the nearby-offers request is skipped.
     * The posted runnable in refreshList clears it.
     */
    private ListingItem mTempSelectedListingItem;

    // </editor-fold>

    // <editor-fold defaultstate="expand" desc="Init">
    public static CommonListingsFragment createFragment(LocalSearchTask.Param params, ListingItem selectedItem) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SEARCH_PARAM, params);
        args.putSerializable(EXTRA_SELECTED_ITEM, selectedItem);

        return createFragment(args);
    }

    public static CommonListingsFragment createFragment(Bundle args) {
        CommonListingsFragment fragment = new CommonListingsFragment();
        fragment.setArguments(args);

        return fragment;
    }
    // </editor-fold>

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paging state is reset each time the view is built, so a recreated view starts again from
        // page 0 with paging enabled.
        mIsTablet = SystemUtils.isTablet(getActivity());
        mNumberOfRetries = 0;
        mCanLoadMore = true;
        mLatestPage = FIRST_PAGE;

        mShouldNotifyLoadingNearbyOffers = true;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScrollableListView listView = (ScrollableListView) getListView();

        // The footer is inflated against the list for layout parameters but not attached; it is
        // added at most once through addFooterView.
        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.search_results_list_item_footer,
                getListView(), false);
        mFooterView.setClickable(false);
        mFooterView.setFocusable(false);
        // The footer is added before setListAdapter below, since some platform releases let
        // ListView accept footers only before an adapter is set.
        addFooterView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // On phones every tap opens details. On tablets, tapping the row already selected
                // does nothing; for example, with index 3 selected, tapping row 3 is ignored.
                if (!mIsTablet || (position != mFavoriteAdapter.getSelectedIndex())) {
                    mFavoriteAdapter.setSelectedIndex(position);
                    ListingItem item = (ListingItem) adapter.getItemAtPosition(position);
                    gotoDetailsPage(item);
                    if (mIsTablet) {
                        // Only tablets redraw to move the highlight; on phones a new activity is
                        // started instead.
                        mFavoriteAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Called when the adapter wants more rows. The page index is raised before the request and
        // only while paging is allowed and no page is still loading.
        mFavoriteAdapter = new FavoriteAdapter(getActivity(), new ArrayList<ListingItem>(),
                new IMoreDataRequestListener<ListingItem>() {

            @Override
            public void requestMoreData(BaseArrayAdapter<ListingItem> adapter) {
                if (mCanLoadMore && !getLoaderManager().hasRunningLoaders()) {
                    // Because of the pre-increment, page 0 is loaded first and the first request
                    // asks for page 1. The shared params object is changed in place, so it always
                    // carries the latest index.
                    mSearchParams.setPageIndex(++mLatestPage);
                    performSearch(mSearchParams, false);
                }
            }
        });
        setListAdapter(mFavoriteAdapter);

        setEmptyText(getString(R.string.no_results));
        // The search parameters come from the arguments and start at mLatestPage, which is 0 here.
        // Only this first search hides the list behind the loading state.
        mSearchParams = (LocalSearchTask.Param) getArguments().getSerializable(EXTRA_SEARCH_PARAM);
        mSearchParams.setPageIndex(mLatestPage);
        performSearch(mSearchParams, true);

        // Preselection needs both tablet mode and a listener that was set before this view was
        // created.
        if (mIsTablet && (mOnListingItemSelected != null)) {
            mTempSelectedListingItem = (ListingItem) getArguments().getSerializable(EXTRA_SELECTED_ITEM);
            if (mTempSelectedListingItem != null) {
                // post runs the callback later on the UI thread, after onViewCreated has returned.
                getListView().post(new Runnable() {

                    @Override
                    public void run() {
                        mOnListingItemSelected.onSelected(mTempSelectedListingItem);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(ListingItemSelectionReceiver
                                .createIntentForSelectedListingItem(mTempSelectedListingItem, false));
                    }
                });
            }
        }
    }

    // <editor-fold defaultstate="expand" desc="Refresh search">

    /**
     * Starts a search with the given parameters.
     */
    protected void performSearch(final LocalSearchTask.Param searchParams, boolean showLoading) {
        // Paging calls pass false, so existing rows stay visible while another page loads.
        if (showLoading) {
            setListShown(false);
        }

        // Every search uses loader id 0, so restartLoader replaces any search still in flight.
        // requestMoreData also refuses to start while one is running.
        getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<LocalSearchResponse>() {

            @Override
            public Loader<LocalSearchResponse> onCreateLoader(int id, Bundle args) {
                LocalSearchTask task = new LocalSearchTask(getActivity(), searchParams);
                task.forceLoad();
                return task;
            }

            @Override
            public void onLoadFinished(Loader<LocalSearchResponse> loader, LocalSearchResponse result) {
                LocalSearchTask taskLoader = (LocalSearchTask) loader;
                // On a failed search the list is left unchanged and an alert shows the exception
                // message. The list is shown again in both cases.
                if (taskLoader.getException() != null) {
                    AlertCreator.createMessageAlert(getString(R.string.app_name),
                            taskLoader.getException().getMessage(), getActivity()).show();
                } else {
                    refreshList(result);
                }
                setListShown(true);
            }

            @Override
            public void onLoaderReset(Loader<LocalSearchResponse> loader) {
            }
        });
    }

    protected void refreshList(LocalSearchResponse searchResult) {
        /* Request the initial set of nearby offers */
        if (mShouldNotifyLoadingNearbyOffers) {
            if (mTempSelectedListingItem == null) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(NearbyOffersRequestReceiver.createIntentToRefreshData(null));
            }
            mShouldNotifyLoadingNearbyOffers = false;
        }

        List<ListingItem> resultList = searchResult.getSortedListings();

        // The footer stays only while pages keep returning rows. An empty page removes it, so the
        // user sees the list has ended.
        if (ArrayUtils.isNullOrEmpty(resultList)) {
            removeFooterView();
        } else {
            addFooterView();
        }

        // A fresh first page, with no item waiting to be highlighted, replaces the old rows and
        // puts the footer back. With a preselected item, the first page is appended instead.
        if (mTempSelectedListingItem == null && (mLatestPage == FIRST_PAGE)) {
            clearData();
            addFooterView();
        }

        // For example, three empty pages in a row give 3, and a following page with rows resets
        // the count to 0.
        if (resultList.size() > 0) {
            mNumberOfRetries = 0;
        } else {
            mNumberOfRetries++;
        }

        // The tenth empty page in a row gives 10, which fails this check, so nothing is added and
        // mCanLoadMore turns off. Pages one to nine still pass.
        if (mNumberOfRetries < 10) {
            mFavoriteAdapter.addAll(resultList);
            mFavoriteAdapter.notifyDataSetChanged();
            setListShown(true);

            if (mOnListingItemSelected != null) {
                // The cast requires getSortedListings to return an ArrayList.
                mOnListingItemSelected.onListAdded((ArrayList<ListingItem>) resultList);
            }

            if (mTempSelectedListingItem != null) {
                // Posted so that the search runs once the adapter change is in place. The item is
                // matched by id, then the row is highlighted and scrolled to. The pending item is
                // cleared whether or not it was found, so only this page is searched.
                getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        final int count = mFavoriteAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            ListingItem eachItem = mFavoriteAdapter.getItem(i);
                            if (eachItem.getId().equals(mTempSelectedListingItem.getId())) {
                                mFavoriteAdapter.setSelectedIndex(i);
                                mFavoriteAdapter.notifyDataSetChanged();
                                getListView().setSelection(i);
                                break;
                            }
                        }

                        mTempSelectedListingItem = null;
                    }
                });
            }
        } else {
            mCanLoadMore = false;
        }
    }

    /**
     * Drops the highlight and all rows, then tells the tablet listener that both the selection and
     * the list were cleared.
     */
    private void clearData() {
        mFavoriteAdapter.setSelectedIndex(-1);
        mFavoriteAdapter.clearData(true);

        if (mOnListingItemSelected != null) {
            mOnListingItemSelected.onSelectionCleared();
            mOnListingItemSelected.onListCleared();
        }
    }

    private void addFooterView() {
        // The footer count check stops the same footer from being added twice across pages.
        if (getListView().getFooterViewsCount() == 0) {
            getListView().addFooterView(mFooterView, null, false);
        }
    }

    protected void removeFooterView() {
        // mFooterView is null until onViewCreated, so a call made before then does nothing.
        if (mFooterView != null) {
            try {
                getListView().removeFooterView(mFooterView);
            } catch (Exception e) {
                // ignore exception
            }
        }
    }
    // </editor-fold>

    @Override
    public void updateSelectedItem(ListingItem listingItem) {
        // Matches by id. A match goes through performItemClick, which runs the normal tap
        // handling, including the tablet rule that skips the row already selected. With no match,
        // the highlight is cleared and the details open directly.
        int count = mFavoriteAdapter.getCount();
        boolean canFind = false;
        for (int i = 0; i < count; i++) {
            ListingItem eachItem = mFavoriteAdapter.getItem(i);
            if (eachItem.getId().equals(listingItem.getId())) {
                getListView().performItemClick(getListView(), i, 0);
                getListView().setSelection(i);
                canFind = true;
                break;
            }
        }

        if (!canFind) {
            unselect();
            gotoDetailsPage(listingItem);
        }
    }

    private void gotoDetailsPage(ListingItem item) {
        // A null item is ignored. Tablets with a listener report the item and broadcast it;
        // everything else starts DetailsActivity tagged with the favorites page name.
        if (item != null) {
            if (mIsTablet && (mOnListingItemSelected != null)) {
                mOnListingItemSelected.onSelected(item);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        ListingItemSelectionReceiver.createIntentForSelectedListingItem(item, false));
            } else {
                Intent detailsPageIntent =  DetailsActivity.createIntent(getActivity(),
                        item, PageName.FAVORITES);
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
        // An index of -1 marks no row as selected; the notify redraws the list without the
        // highlight.
        mFavoriteAdapter.setSelectedIndex(-1);
        mFavoriteAdapter.notifyDataSetChanged();
    }

}

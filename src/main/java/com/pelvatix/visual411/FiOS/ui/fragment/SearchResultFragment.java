/*
 * Shows paged local search results in a list, with sort, category and coupon filters above it.
 * Each filter change resets paging, clears the adapter and restarts one loader with parameters
 * rebuilt from the fragment's state. Each response reaches refreshList, which merges its listings
 * into a buffer, sorts them by the current sort type and moves at most 25 of them per call into
 * the adapter. Binding the adapter's last row asks for more: either a delayed replay of the buffer
 * or a fetch of the next page. On tablets a tapped row stays highlighted and is announced to a
 * listener and by local broadcast; on phones a tap opens the details activity.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.android.framework.adapter.BasicTextAdapter;
import com.pelvatix.android.framework.fragment.ScrollableListFragment;
import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.android.framework.widget.CustomTextView;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingCategory;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.constant.SortType;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.LocalSearchResponse;
import com.pelvatix.visual411.FiOS.receiver.ListingItemSelectionReceiver;
import com.pelvatix.visual411.FiOS.receiver.NearbyOffersRequestReceiver;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;
import com.pelvatix.visual411.FiOS.ui.activity.DetailsActivity;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.ListingsPanelFragment;
import com.pelvatix.visual411.FiOS.util.CommonUtil;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;
import com.pelvatix.visual411.FiOS.util.ListingComparator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultFragment extends ScrollableListFragment implements ListingsPanelFragment.IListingFragment {

    /**
     * Page index of the first request; mLatestPage is compared with it to decide when to clear the
     * list and store the ads keyword.
     */
    private int FIRST_PAGE = 0;
    /**
     * performSearch always restarts this same loader id, so a new search replaces any earlier load
     * instead of running beside it.
     */
    private static final int LOADER_LOCAL_SEARCH = 1;

    /**
     * Argument keys read in onViewCreated; the coupon-only flag is also rewritten in the arguments
     * when a category is picked.
     */
    public static final String SEARCH_RESULT_PARAM = "SEARCH_RESULT_PARAM";
    public static final String SEARCH_RESULT_LOCATION = "SEARCH_RESULT_LOCATION";
    public static final String SEARCH_RESULT_COUPON_ONLY = "SEARCH_RESULT_COUPON_ONLY";
    private static final String EMPTY = "";
    private SearchListAdapter mAdapter;
    /**
     * List position of the highlighted row on tablets, or INVALID_POSITION when none; both the
     * click listener and getView compare against it.
     */
    private int mSelectedIndex;
    private ListingsPanelFragment.OnListingItemSelected mOnListingItemSelected;

    private View mCouponsContainer;
    private CustomTextView mCouponsText;
    private TextView mCategoryText;
    private TextView mSortTypeText;
    private View mSortTypeContainer;
    private View mCategoryContainer;
    /**
     * Coupon-only mode from the arguments: while true the coupon filter is forced on and tapping
     * it does nothing.
     */
    private boolean mIsCouponMode = false;
    /**
     * Keyword of the latest response; when non-null the sort choices become Relevance and Distance
     * and the category dialog gains a keyword row.
     */
    private String mCurrentKeyword;

    private ListingCategory mCurrentCategory;
    private SortType mCurrentSortType;
    private Dialog mDialog;
    private String mLocationText = EMPTY;
    private View mFooterView;
    /**
     * Turned off once a response brings no listings and the buffer is empty, which stops getView
     * from asking for more pages.
     */
    private boolean mShouldLoadMore;
    /**
     * Page of the last request; it is pre-incremented before each next-page fetch and reset to
     * FIRST_PAGE by resetDefaultValue.
     */
    private int mLatestPage = FIRST_PAGE;
    private ArrayList<ListingCategory> mAvailableCategories;
    private ArrayList<SortType> mAvailableSortTypes;
    private View mAnnotationView;

    private boolean mIsTablet;
    /**
     * Lets only the first delivered result send the nearby-offers refresh broadcast.
     */
    private boolean mShouldNotifyLoadingNearbyOffers;
    /**
     * Set when the server reports no further pages or sends an empty page; from then on more rows
     * come from mListingBuffer instead of the network.
     */
    private boolean mUseFromCacheOnly;
    private View mSearchResultListHolder;
    /**
     * Category text from a response that matches none of the fixed categories; loadItemToList
     * sends it when no fixed category is chosen.
     */
    private String mCustomCategoryString;
    /**
     * Whether requests currently ask for coupons only; unlike mIsCouponMode it can be toggled by
     * the user.
     */
    private boolean mIsForCoupons = false;
    /**
     * Set once any shown item is PAID and kept until resetDefaultValue, so the sponsor annotation
     * stays for later pages.
     */
    private boolean mHasSponsor;
    /**
     * Sorted listings already received but not yet shown; refreshList drains at most 25 of them
     * per call.
     */
    private ArrayList<ListingItem> mListingBuffer;

    /**
     * Packs the search parameters, location text and coupon-only flag into the argument bundle
     * that onViewCreated unpacks.
     */
    public static SearchResultFragment createFragment(LocalSearchTask.Param param, String locationText, boolean isCouponMode) {
        Bundle args = new Bundle();
        args.putSerializable(SEARCH_RESULT_PARAM, param);
        args.putString(SEARCH_RESULT_LOCATION, locationText);
        args.putBoolean(SEARCH_RESULT_COUPON_ONLY, isCouponMode);

        return SearchResultFragment.createFragment(args);
    }

    /**
     * Arguments are set before the fragment is attached; onViewCreated requires the search param
     * to be present in them.
     */
    public static SearchResultFragment createFragment(Bundle args) {
        SearchResultFragment searchResultFragment = new SearchResultFragment();
        searchResultFragment.setArguments(args);

        return searchResultFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_results, container, false);
        GoogleTracker.trackScreen(getActivity(),R.string.ga_searchResults);

        mSortTypeText = (TextView) root.findViewById(R.id.filter_sort_by);
        mCategoryText = (TextView) root.findViewById(R.id.filter_category);
        mCouponsText = (CustomTextView) root.findViewById(R.id.filter_coupon);

        mSortTypeContainer = root.findViewById(R.id.filter_sort_by_container);
        mSortTypeContainer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                 createDialogForSortType();

            }
        });

        mCategoryContainer = root.findViewById(R.id.filter_category_container);
        mCategoryContainer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                 createDialogForCategory();
            }
        });

        mCouponsContainer = root.findViewById(R.id.filter_coupon_container);
        View.OnClickListener couponClickedListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // In coupon-only mode the toggle is ignored; otherwise refreshCoupons runs first
                // so the reload below already sends the new coupon flag.
                if(!mIsCouponMode){
                    refreshCoupons(!mIsForCoupons);
                    resetDefaultValue();
                    clearData();
                    loadItemToList(FIRST_PAGE, true);
                }
            }
        };
        mCouponsContainer.setOnClickListener(couponClickedListener );
        
        mCouponsText.setOnClickListener(couponClickedListener);

        mAnnotationView = root.findViewById(R.id.search_results_annotation);
        this.mSearchResultListHolder = root.findViewById(R.id.search_results_list_holder);

        mSelectedIndex = AdapterView.INVALID_POSITION;
        mListingBuffer = new ArrayList<ListingItem>();
        mIsTablet = SystemUtils.isTablet(getActivity());
        // The first result delivered after the view is built triggers the nearby-offers refresh.
        mShouldNotifyLoadingNearbyOffers = true;

        AppSettings appSettings = new AppSettings(getActivity());
        // Each time the view is created counts as one search in the stored settings.
        appSettings.increaseSearchCount();

        // After the first layout the three filter cells are given a common height. For example,
        // with sort 48px, category 60px and coupon 40px, the category and coupon cells get a 48px
        // minimum and the coupon text becomes 60px high. Its width grows by 4dp, 8px at density 2.
        // The listener removes itself so its own size changes do not rerun it.
        mSortTypeContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                int minimumHeightAtLeft = mSortTypeContainer.getHeight();
                mCategoryContainer.setMinimumHeight(minimumHeightAtLeft);
                mCouponsContainer.setMinimumHeight(minimumHeightAtLeft);

                int maxHeightUsed = Math.max(minimumHeightAtLeft, mCategoryContainer.getHeight());
                maxHeightUsed = Math.max(maxHeightUsed, mCouponsContainer.getHeight());

                mCouponsText.getLayoutParams().height = maxHeightUsed;
                mCouponsText.getLayoutParams().width = mCouponsText.getWidth() + Math.round(4 * getResources().getDisplayMetrics().density);
                mSortTypeContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets filters to their defaults before the arguments are read, so the coupon flag read
        // below is not overwritten afterwards.
        initializeVariables();

        Bundle args = getArguments();
        LocalSearchTask.Param searchParam = (LocalSearchTask.Param) args.getSerializable(SEARCH_RESULT_PARAM);
        mLocationText = args.getString(SEARCH_RESULT_LOCATION);
        mIsCouponMode = args.getBoolean(SEARCH_RESULT_COUPON_ONLY, false);
        // The search param must be present in the arguments; isCoupon is called on it directly.
        mIsForCoupons = searchParam.isCoupon();

        setEmptyText(getString(R.string.no_results));

        final ListView listView = getListView();
        // The footer is inflated against the list for its layout params but not attached;
        // addFooterView attaches it at most once.
        mFooterView = getActivity().getLayoutInflater().inflate(
                R.layout.search_results_list_item_footer, getListView(), false);
        mFooterView.setClickable(false);
        mFooterView.setFocusable(false);
        // The footer is added before setListAdapter below, because on older platform versions
        // ListView takes footers only before an adapter is set.
        addFooterView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // On tablets a tap on the row that is already selected does nothing, while on
                // phones every tap opens the details.
                if (!mIsTablet || position != mSelectedIndex) {
                    mSelectedIndex = position;
                    ListingItem selectedItem = (ListingItem) adapter.getItemAtPosition(position);
                    gotoDetailsPage(selectedItem);
                    if (mIsTablet) {
                        ((SearchListAdapter) getListAdapter()).notifyDataSetChanged();
                    }
                }
            }
        });

        mAdapter = new SearchListAdapter(getActivity(), new ArrayList<ListingItem>());
        setListAdapter(mAdapter);

        // mCurrentCategory is still null here, so refreshCategory below returns at once; the
        // category label is filled in when the first response arrives.
        mCurrentSortType = searchParam.getSortType();
        // The first request uses the passed param as it is, with the progress view shown; later
        // requests are rebuilt by loadItemToList.
        performSearch(searchParam, mCurrentSortType, true);
        // The sort type equals mCurrentSortType at this point, so only the label is updated and no
        // tracking event is sent.
        refreshSortBy(mCurrentSortType);
        refreshCategory(mCurrentCategory);
        refreshCoupons(mIsForCoupons);
    }

    @Override
    public void onDestroyView() {
        // The open dialog is dismissed before the view goes away, so it does not outlive the
        // fragment's views.
        clearDialog();
        super.onDestroyView();
    }

    /**
     * Builds a fresh request from the current filters. The category is the fixed category's value
     * if one is chosen, else the custom category text, else null, and is sent with the keyword,
     * location and page.
     */
    protected void loadItemToList(int page, boolean showProgressView) {
        String keyword = mCurrentKeyword;
        String category = null;
        if(mCurrentCategory != null){
            category = mCurrentCategory.getValue();
        } else {
            if(!TextUtils.isEmpty(mCustomCategoryString)){
                category = mCustomCategoryString;
            }
        }

        AppSettings setting = new AppSettings(getActivity());

        LocalSearchTask.Param searchParams = new LocalSearchTask.Param(setting.getUserID(), category, keyword, mLocationText, page);
        searchParams.setIsCoupon(mIsForCoupons);

        // Name sort is not offered for keyword searches, whose options are Relevance and Distance,
        // so a leftover Name sort becomes Relevance.
        if(!TextUtils.isEmpty(mCurrentKeyword) && mCurrentSortType.equals(SortType.Name)){
            mCurrentSortType = SortType.Relevance;
        }

        performSearch(searchParams, mCurrentSortType, showProgressView);
    }

    /**
     * Restores default filters: no category, Distance sort, category-style sort options, and
     * paging allowed to continue.
     */
    private void initializeVariables(){
        mIsForCoupons = false;
        mHasSponsor = false;
        mCurrentCategory = null;
        mCustomCategoryString = null;
        mCurrentSortType = SortType.Distance;

        mAvailableCategories = new ArrayList<ListingCategory>();
        // The order of this list fixes the row order in the category dialog: row n maps to index
        // n, and the keyword row follows at index 7.
        mAvailableCategories.add(ListingCategory.FoodAndDrink);
        mAvailableCategories.add(ListingCategory.ShopAndFun);
        mAvailableCategories.add(ListingCategory.HomeAndBusiness);
        mAvailableCategories.add(ListingCategory.Florist);
        mAvailableCategories.add(ListingCategory.HealthAndBeauty);
        mAvailableCategories.add(ListingCategory.TravelAndTaxis);
        mAvailableCategories.add(ListingCategory.AutoAndGas);

        mAvailableSortTypes = new ArrayList<SortType>();
        mAvailableSortTypes.add(SortType.Distance);
        mAvailableSortTypes.add(SortType.Name);

        mShouldLoadMore = true;
        mUseFromCacheOnly = false;
    }

    /**
     * Clears only the paging state and the buffer, not the filters; every caller then calls
     * clearData and loads FIRST_PAGE.
     */
    protected void resetDefaultValue(){
        mLatestPage = FIRST_PAGE;
        mHasSponsor = false;
        mListingBuffer.clear();
        mShouldLoadMore = true;
        mUseFromCacheOnly = false;
    }

    /**
     * Tracks a refinement only when the sort actually changes and only for Distance or Name, then
     * stores the new type and shows its label.
     */
    private void refreshSortBy(SortType sortType) {
        if(mCurrentSortType != sortType){
            String sortTypeText = "";
            if(sortType == SortType.Distance){
                sortTypeText = "Distance";
            } else if(sortType == SortType.Name){
                sortTypeText = "Name";
            }
            if(!TextUtils.isEmpty(sortTypeText)){
                GoogleTracker.trackCategory(getActivity(), "Search Refinement", sortTypeText, sortTypeText);
            }
        }

        mCurrentSortType = sortType;

        // A null sort type throws in this block and falls back to the label with an empty value.
        try {
            String displayText = getString(sortType.getResId());
            mSortTypeText.setText(Html.fromHtml(getString(R.string.search_results_sort_by, displayText)));
        } catch (Exception e) {
            e.printStackTrace();
            mSortTypeText.setText(Html.fromHtml(getString(R.string.search_results_sort_by, EMPTY)));
        }
    }

    /**
     * Only sets the label text; no category state changes.
     */
    private void refreshCategory(String customCategoryByKeyword){
        mCategoryText.setText(Html.fromHtml(getString(R.string.search_results_category, customCategoryByKeyword)));
    }

    /**
     * Null is ignored. A fixed category is tracked if it changed, stored and shown, and clears the
     * custom text; any other value shows the custom text, if there is one.
     */
    private void refreshCategory(ListingCategory category) {
        if(category == null) return;

        if(this.hasCategory(category)){
            if(mCurrentCategory != category){
                GoogleTracker.trackCategory(getActivity(), "Search Refinement", "Change Criteria", "Change Criteria");
            }

            mCurrentCategory = category;
            mCategoryText.setText(Html.fromHtml(getString(R.string.search_results_category, getString(category.getResId()))));

            mCustomCategoryString = null;
        } else if(!TextUtils.isEmpty(mCustomCategoryString)){
            mCategoryText.setText(Html.fromHtml(getString(R.string.search_results_category, mCustomCategoryString)));
        }
    }
    
    private void refreshCoupons(boolean isForCoupons) {

        // Coupon-only mode forces the filter on whatever the caller passes; the tracking event
        // fires only for a user-enabled coupon filter.
        mIsForCoupons = isForCoupons || mIsCouponMode;
        if (mIsForCoupons) {
            mCouponsText.setTextColor(getResources().getColor(R.color.verizon_red));
            mCouponsText.setTypefaceStyle(Typeface.BOLD);
        } else {
            mCouponsText.setTextColor(getResources().getColor(R.color.verizon_black));
            mCouponsText.setTypefaceStyle(Typeface.NORMAL);
        }

        if(mIsForCoupons && !mIsCouponMode){
            GoogleTracker.trackCategory(getActivity(), "Search Refinement", "Coupon", "Coupon");
        }
    }

    /**
     * Lists mAvailableSortTypes by enum name and checks the current sort; indexOf gives -1, so no
     * row is checked, when the current sort is not among the choices.
     */
    protected void createDialogForSortType() {
        clearDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(R.string.title_dialog_sort_by)
                .setSingleChoiceItems(new BasicTextAdapter<SortType>(getActivity(), android.R.layout.simple_list_item_single_choice, mAvailableSortTypes){
                    @Override
                    public String getText(SortType item) {
                        return item.name();
                    }
                }, mAvailableSortTypes.indexOf(mCurrentSortType), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any choice, even the current one, applies the sort, closes the dialog
                        // and reloads from the first page.
                        refreshSortBy(mAvailableSortTypes.get(which));

                        clearDialog();
                        resetDefaultValue();
                        clearData();
                        loadItemToList(FIRST_PAGE, true);
                    }
                });
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Builds one JSON row per fixed category plus at most one trailing free-text row, and only
     * each row's "value" is displayed.
     */
    protected void createDialogForCategory() {
        clearDialog();

        List<JSONObject> categoryListJson = new ArrayList<JSONObject>();
        for(ListingCategory category : mAvailableCategories){
            JSONObject categoryItem = new JSONObject();
            try {
                categoryItem.put("value", category.getValue());
                categoryItem.put("resId", category.getResId());
                categoryItem.put("enum", ListingCategory.getEnum(category.getValue()));
                categoryListJson.add(categoryItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try{
            // The trailing row is the keyword if there is one, else the custom category text while
            // no fixed category is chosen; hasCategory(null) is false, so a null category passes.
            if(!TextUtils.isEmpty(mCurrentKeyword)){
                JSONObject keywordSelector = new JSONObject();
                keywordSelector.put("value", mCurrentKeyword);
                // JSONObject.put with a null value removes the key, so this row carries only
                // "value".
                keywordSelector.put("resId", null);
                keywordSelector.put("enum", null);
                categoryListJson.add(keywordSelector);
            } else if(!TextUtils.isEmpty(mCustomCategoryString) && !hasCategory(mCurrentCategory)){
                JSONObject keywordSelector = new JSONObject();
                keywordSelector.put("value", mCustomCategoryString);
                keywordSelector.put("resId", null);
                keywordSelector.put("enum", null);
                categoryListJson.add(keywordSelector);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        BasicTextAdapter<JSONObject> categoryAdapter = new BasicTextAdapter<JSONObject>(getActivity(), android.R.layout.simple_list_item_single_choice, categoryListJson) {
            @Override
            public String getText(JSONObject item) {
                return item.optString("value");
            }
        };

        // The keyword row sits at index mAvailableCategories.size(), 7 with seven categories, and
        // the custom-text row is last; -1 leaves nothing checked.
        int selectedPosition = -1;
        if(!TextUtils.isEmpty(mCurrentKeyword)){
            selectedPosition = mAvailableCategories.size();
        } else if (mCurrentCategory != null) {
            selectedPosition = mAvailableCategories.indexOf(mCurrentCategory);
        } else if(!TextUtils.isEmpty(mCustomCategoryString)){
            if(categoryListJson.size() > 0){
                selectedPosition = categoryListJson.size() - 1;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(R.string.title_dialog_view)
                .setSingleChoiceItems(categoryAdapter, selectedPosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            // The trailing keyword entry has no matching fixed category, so this
                            // get throws for it before anything changes, and the choice is ignored.
                            ListingCategory category = mAvailableCategories.get(which);
                            // Picking a fixed category leaves coupon-only mode and writes that
                            // back into the arguments, so a recreated fragment reads the cleared
                            // flag.
                            mIsCouponMode = false;
                            getArguments().putBoolean(SEARCH_RESULT_COUPON_ONLY, mIsCouponMode);

                            // Keyword and custom text are cleared so loadItemToList sends only the
                            // fixed category's value.
                            mCurrentKeyword = null;
                            mCustomCategoryString = null;
                            refreshCategory(category);
                            clearDialog();
                            resetDefaultValue();
                            clearData();
                            loadItemToList(FIRST_PAGE, true);
                        }catch (IndexOutOfBoundsException ex){

                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Does nothing when no dialog exists; otherwise dismisses it if it is showing and drops the
     * reference.
     */
    private void clearDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    /**
     * Selects the given listing in the list, or opens its details if it is not in the list.
     *
     * @param: listingItem - ListingItem on which highlight changes need to be applied.
     */
    @Override
    public void updateSelectedItem(ListingItem listingItem) {
        boolean canFind = false;
        int count = mAdapter.getCount();
        // Listings are matched by id, so a different object for the same listing still matches;
        // the first match wins.
        for (int i = 0; i < count; i++) {
            ListingItem eachItem = mAdapter.getItem(i);
            if (eachItem.getId().equals(listingItem.getId())) {
                // performItemClick goes through the click listener set in onViewCreated, so on a
                // tablet a row already selected is not announced again.
                getListView().performItemClick(getListView(), i, 0);
                getListView().setSelection(i);
                canFind = true;
                break;
            }
        }

        if (!canFind) {
            // A listing missing from the list clears the highlight and opens its details directly.
            unselect();
            gotoDetailsPage(listingItem);
        }
    }

    protected void performSearch(final LocalSearchTask.Param searchParams, SortType sortOn, boolean doLoadIntial) {
        // The param is stamped with the given sort and the current coupon flag, overriding
        // whatever it carried.
        searchParams.setSortType(sortOn);
        searchParams.setIsCoupon(mIsForCoupons);

        if (doLoadIntial) {
            setListShown(false);
        }

        // restartLoader replaces any earlier loader with this id, so a stale search does not also
        // deliver into the list.
        getLoaderManager().restartLoader(LOADER_LOCAL_SEARCH, null,
                new LoaderManager.LoaderCallbacks<LocalSearchResponse>() {
                    @Override
                    public Loader<LocalSearchResponse> onCreateLoader(int id,
                                                                      Bundle args) {
                        LocalSearchTask task = new LocalSearchTask(getActivity(), searchParams);
                        task.forceLoad();
                        return task;
                    }

                    @Override
                    public void onLoadFinished(
                            Loader<LocalSearchResponse> loader,
                            LocalSearchResponse result) {
                        LocalSearchTask taskLoader = (LocalSearchTask) loader;
                        // On failure an alert shows the exception message and the list is
                        // revealed; refreshList is skipped, so the paging flags stay as they were.
                        if (taskLoader.getException() != null) {
                            AlertCreator
                                    .createMessageAlert(
                                            getString(R.string.app_name),
                                            taskLoader.getException()
                                                    .getMessage(),
                                            getActivity()).show();
                            setListShown(true);
                        } else
                            refreshList(result);
                    }

                    @Override
                    public void onLoaderReset(
                            Loader<LocalSearchResponse> loader) {
                    }
                });
    }

    protected void refreshList(LocalSearchResponse searchResult) {
        // The nearby-offers broadcast is sent at most once per view, on the first result that
        // reaches this method.
        if (mShouldNotifyLoadingNearbyOffers) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                    NearbyOffersRequestReceiver.createIntentToRefreshData(null));
            mShouldNotifyLoadingNearbyOffers = false;
        }

        // A null result is a buffer replay posted by getView; then only the buffer-draining part
        // below runs and the filter state is left as it is.
        List<ListingItem> resultItems = new ArrayList<ListingItem>();
        if(searchResult != null){
            resultItems = searchResult.getSortedListings();
            // A server that reports no further pages switches later paging to the buffer.
            if(!searchResult.isRequireAdditionalLoad()){
                mUseFromCacheOnly = true;
            }

            String categoryString = searchResult.getCategory();
            String keywordString = searchResult.getKeyword();
            SortType sortTypeFromResult = searchResult.getSorting();
            String viewBy = EMPTY;

            // The keyword decides the mode: with one, the sort choices become Relevance and
            // Distance and the category is cleared; without one, the sort choices are Distance and
            // Name and the response's category becomes the custom text.
            mCurrentKeyword = searchResult.getKeyword();
            if(mCurrentKeyword != null){
                mAvailableSortTypes = new ArrayList<SortType>();
                mAvailableSortTypes.add(SortType.Relevance);
                mAvailableSortTypes.add(SortType.Distance);

                viewBy = keywordString;
                mCurrentCategory = null;
                mCustomCategoryString = null;
            } else{
                mAvailableSortTypes = new ArrayList<SortType>();
                mAvailableSortTypes.add(SortType.Distance);
                mAvailableSortTypes.add(SortType.Name);

                viewBy = categoryString;
                mCustomCategoryString = categoryString;
            }

            // finalCategory is stored as the ads keyword on the first page; it stays empty in
            // coupon-only mode or when nothing is shown.
            String finalCategory = EMPTY;
            if(!TextUtils.isEmpty(viewBy)){
                boolean foundMatchingCategory = false;
                // The label is cleared first, so it shows an empty value if no branch below sets
                // it.
                refreshCategory(EMPTY);

                // Match is case-insensitive on the category value. mCurrentSortType is set before
                // refreshSortBy, so no sort tracking fires, and refreshCategory clears the custom
                // text.
                for(ListingCategory category : mAvailableCategories){
                    if(category.getValue().equalsIgnoreCase(viewBy)){
                        mCurrentCategory = category;
                        mCurrentSortType = sortTypeFromResult;
                        refreshSortBy(sortTypeFromResult);
                        refreshCategory(category);
                        finalCategory = viewBy;
                        foundMatchingCategory = true;
                        break;
                    }
                }
                // Fallback order for the label: empty in coupon-only mode, then the response's
                // category, then its keyword, then mCurrentKeyword.
                if(!foundMatchingCategory){
                    mCurrentCategory = null;
                    if(mIsCouponMode){
                        refreshCategory(EMPTY);
                    } else if(!TextUtils.isEmpty(categoryString)){
                        mCustomCategoryString = categoryString;
                        finalCategory = mCustomCategoryString;
                        refreshCategory(categoryString);
                    } else if(!TextUtils.isEmpty(keywordString)){
                        refreshCategory(keywordString);
                        finalCategory = keywordString;
                    } else if (!TextUtils.isEmpty(mCurrentKeyword)){
                        refreshCategory(mCurrentKeyword);
                        finalCategory = mCurrentKeyword;
                    }
                }
            } else{
                refreshCategory(EMPTY);
            }
            // The response's sort always wins and is used by the comparator below.
            mCurrentSortType = sortTypeFromResult;
            // mLatestPage returns to FIRST_PAGE only through resetDefaultValue, so later pages
            // leave the stored ads keyword alone.
            if(mLatestPage == FIRST_PAGE){
                AppSettings appSettings = new AppSettings(getActivity());
                appSettings.setAdsKeyword(finalCategory);
            }
        }

        ArrayList<ListingItem> displayItems = new ArrayList<ListingItem>();
        if(resultItems.size() > 0){
            // New listings join the leftovers and the whole buffer is re-sorted, so leftovers from
            // a previous page interleave with new items by the current sort.
            mListingBuffer.addAll(resultItems);
            Collections.sort(mListingBuffer, new ListingComparator(mCurrentSortType));
        } else{
            mUseFromCacheOnly = true;
        }

        // At most 25 rows are shown per call. For example a buffer of 40 shows 25 and keeps 15,
        // and the next replay shows those 15 and empties it. Exactly 25 takes the else branch.
        // Removing index 0 each time keeps the sorted order.
        if(mListingBuffer.size() > 25){
            for(int i = 0; i < 25; i++){
                displayItems.add(mListingBuffer.get(0));
                mListingBuffer.remove(0);
            }
        } else{
            displayItems.addAll(mListingBuffer);
            mListingBuffer.clear();
        }

        // A real first-page response replaces the list and re-adds the footer, in case an earlier
        // search removed it.
        if(mLatestPage == FIRST_PAGE && searchResult != null){
            clearData();
            addFooterView();
        }

        if (displayItems.size() > 0) {
            // Only batches seen before the first sponsored item are scanned; after that the flag
            // stays set.
            if(!mHasSponsor){
                for(ListingItem item : displayItems){
                    if(item.getType() == ListingType.PAID){
                        mHasSponsor = true;
                        break;
                    }
                }
            }

            if(mHasSponsor){
                mAnnotationView.setVisibility(View.VISIBLE);
                // The list gets bottom padding equal to the annotation's height, so the annotation
                // does not cover the last rows; it is set only while the padding is still 0.
                if(mSearchResultListHolder.getPaddingBottom() == 0){
                    mSearchResultListHolder.setPadding(0, 0, 0, mAnnotationView.getHeight());
                }
            } else{
                mAnnotationView.setVisibility(View.INVISIBLE);
                mSearchResultListHolder.setPadding(0, 0, 0, 0);
            }
            mAdapter.addAll(displayItems);
            mAdapter.notifyDataSetChanged();
            setListShown(true);

            // The listener receives only the newly added batch, not the whole list.
            if (mOnListingItemSelected != null)
                mOnListingItemSelected.onListAdded(displayItems);
        } else{
            if(resultItems.size() > 0){
                if(mAdapter.getCount() == 0){
                    setListShown(false);
                    this.loadItemToList(++mLatestPage, true);
                } else{
                    mAdapter.notifyDataSetChanged();
                    setListShown(true);
                }
            } else{
                // No new listings and an empty buffer means the end: the footer goes and getView
                // stops asking for pages.
                removeFooterView();
                mShouldLoadMore = false;
                setListShown(true);
            }
        }
    }

    /**
     * Empties the adapter and the selection and tells the listener both were cleared; the footer
     * stays attached.
     */
    private void clearData(){
        mAdapter.clear();
        mSelectedIndex = AdapterView.INVALID_POSITION;

        if (mOnListingItemSelected != null){
            mOnListingItemSelected.onSelectionCleared();
            mOnListingItemSelected.onListCleared();
        }
    }

    private void addFooterView(){
        // The count check keeps the list to a single footer.
        if (getListView().getFooterViewsCount() == 0) {
            getListView().addFooterView(mFooterView, null, false);
        }
    }

    protected void removeFooterView() {
        if (mFooterView != null) {
            try{
                // Any exception from removing the footer is swallowed.
                getListView().removeFooterView(mFooterView);
            }catch (Exception ex){

            }
        }
    }

    private void gotoDetailsPage(ListingItem data) {
        startDetailsActivity(data);
    }

    /**
     * Equality scan over the fixed categories; null is never found.
     */
    protected boolean hasCategory(ListingCategory cate) {
        for(ListingCategory c :mAvailableCategories){
            if(c.equals(cate)){
                return true;
            }
        }
        return false;
    }

    private void startDetailsActivity(ListingItem data) {
        // On a tablet with a listener the selection is announced to it and by local broadcast;
        // otherwise, tablets included, the details activity is started.
        if (SystemUtils.isTablet(getActivity()) && mOnListingItemSelected != null) {
            // Set selected item and announce the selection via broadcast
            mOnListingItemSelected.onSelected(data);

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(ListingItemSelectionReceiver.createIntentForSelectedListingItem(data, false));
        } else {
            startActivity(DetailsActivity.createIntent(getActivity(), data,
                    "SEARCH_RESULT"));
        }
    }

    @Override
    public void setOnListingItemSelected(
            ListingsPanelFragment.OnListingItemSelected onListingItemSelected) {
        // The listener may be null; each use of it checks first.
        this.mOnListingItemSelected = onListingItemSelected;
    }

    @Override
    public void unselect() {
        // Clearing the index and repainting removes the tablet highlight.
        mSelectedIndex = AdapterView.INVALID_POSITION;
        ((SearchListAdapter)getListAdapter()).notifyDataSetChanged();
    }

    /**
     * Row adapter using the holder pattern; it reads the fragment's selection, tablet and paging
     * state directly.
     */
    private class SearchListAdapter extends ArrayAdapter<ListingItem> {

        private static final int LAYOUT_ID = R.layout.search_results_list_item;

        private LayoutInflater mInflater;
		private Context mContext;

        public SearchListAdapter(Context context, List<ListingItem> data) {
            super(context, LAYOUT_ID, data);
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A holder is built once per inflated row and kept in its tag, so recycled rows skip
            // the view lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(LAYOUT_ID, parent, false);

                holder = new ViewHolder();
                holder.name = (TextView) convertView
                        .findViewById(R.id.search_results_name);
                holder.description = (TextView) convertView
                        .findViewById(R.id.search_results_description);
                holder.distance = (TextView) convertView
                        .findViewById(R.id.search_results_distance);
				holder.currentRow =  convertView
						.findViewById(R.id.search_results_item_row);
                holder.rate_count =  (TextView) convertView
                        .findViewById(R.id.search_results_rating_count);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListingItem item = getItem(position);
            if (item != null) {
                try {
                    
                    boolean isSponsor = ListingType.PAID.equals(item.getType());
                    boolean showDistance = false;

                    holder.name.setText(item.getName());
                    String caption = item.getCaption();
                    String address = item.getStreetAddress();
                    String description;
                    // Hidden locations show the location text; SPOTZOT listings prefer the address
                    // over the caption, others the caption over the address; markup is stripped
                    // and null shows as empty.
                    if (item.isHideLocation()) {
                        description = item.getLocationText();
                    } else {
                        if(ListingType.SPOTZOT.equals(item.getType())) {
                            if(!TextUtils.isEmpty(address)) {
                                description = address;
                            } else {
                                description = caption;
                            }
                        } else {
                            if(!TextUtils.isEmpty(caption)) {
                                description = caption;
                            } else {
                                description = address;
                            }
                        }
                    }
                    holder.description.setText(description == null ? EMPTY : Html.fromHtml(description).toString());

                    
                    {
                        // distance logic
                        String distance = EMPTY;
                        // Negative distances clamp to 0 and hide the label. Positive ones below
                        // 0.1 are raised to 0.1, so 0.04 shows "0.1 mi", while 2.36 shows "2.4
                        // mi". The English symbols keep a dot separator, so parseDouble reads the
                        // text back.
                        double distanceRaw = Math.max(0D, item.getDistance());
                        if (distanceRaw > 0) {
                            distanceRaw = Math.max(0.1, distanceRaw);
                            DecimalFormat df = new DecimalFormat("0.0",
                                    DecimalFormatSymbols
                                            .getInstance(Locale.ENGLISH));
                            String format = df.format(distanceRaw);
                            distanceRaw = Double.parseDouble(format);
                            distance = format + " mi";
                            
                            showDistance = (distanceRaw > 0);
                        }
                        holder.distance.setText(distance);

                        holder.distance
                                .setVisibility(showDistance ? View.VISIBLE
                                        : View.INVISIBLE);
                    }

                    // Sponsored names get a superscript asterisk, and sponsored rows use the light
                    // grey backgrounds; on tablets the selected row uses the pressed variant.
                    if (isSponsor) {
                        holder.name
                                .setText(Html.fromHtml(item.getName()
                                        + "<sup>*</sup>"));
                        if (mIsTablet && position == mSelectedIndex) {
                            holder.currentRow.setBackgroundResource(R.drawable.list_item_bg_light_grey_pressed);
                        } else {
							holder.currentRow.setBackgroundResource(R.drawable.list_item_bg_light_grey_selector);
						}
                    } else {
						if (mIsTablet && position == mSelectedIndex) {
                            holder.currentRow.setBackgroundResource(R.drawable.list_item_bg_pressed);
						} else {
							holder.currentRow.setBackgroundResource(R.drawable.list_item_bg_selector);
						}
					}
                    
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, CommonUtil.getDrawableFromListingType(item.getType()), 0);

                    // Rating icon and count show only for ORGANIC listings with a positive rating
                    // and review count; otherwise both are removed.
                    if (ListingType.ORGANIC.equals(item.getType())
                            && (item.getRating() > 0)
                            && (item.getReviewCount() > 0)) {

                        holder.rate_count.setText(String.format("(%s)",
                                item.getReviewCount()));
                        // Ratings are truncated to a whole number and mapped 1 to 5 onto indexes 0
                        // to 4, so 3.7 picks the third icon; a rating below 1 gets one star. A value
                        // above 5 throws, and the catch below ends the binding of this row.
                        int icon = STAR_RATING_RESOURCES[Math.max(0, (int) item.getRating() - 1)];

                        // setup the rating icon and count.

                        holder.rate_count.setVisibility(View.VISIBLE);
                        holder.description
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                        icon, 0);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.description
                                .getLayoutParams();
                        // The description is placed left of the count so the two do not overlap.
                        params.addRule(RelativeLayout.LEFT_OF,
                                R.id.search_results_rating_count);

                    } else {

                        holder.rate_count.setVisibility(View.INVISIBLE);
                        holder.description
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                        0, 0);
                    }
                } catch (Exception e) {
                    // A failure while binding leaves the row partly filled, but the paging check
                    // below still runs.
                    e.printStackTrace();
                }
            }

            // Binding the last row starts the next page. This runs on every bind of that row until
            // mShouldLoadMore is false, except while a page is still loading.
            if(position == getCount() - 1 && mShouldLoadMore && !getLoaderManager().hasRunningLoaders()){
                // Once paging is cache-only, the buffer is replayed after one second through
                // refreshList(null) instead of a network fetch; otherwise the next page is fetched
                // without hiding the list.
                if(mUseFromCacheOnly){
                    getListView().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            refreshList(null);
                        }
                    }, 1000);
                } else{
                    loadItemToList(++mLatestPage, false);
                }
            }

            return convertView;
        }

    }
    /**
     * Five star icons: index 0 to 4 stand for ratings 1 to 5.
     */
    private final int[] STAR_RATING_RESOURCES = new int[] {
            R.drawable.icon_star_rating_1, R.drawable.icon_star_rating_2,
            R.drawable.icon_star_rating_3, R.drawable.icon_star_rating_4,
            R.drawable.icon_star_rating_5 };

    /**
     * Holds the row subviews that getView looks up once per inflated row.
     */
    private class ViewHolder {
        ImageView iconType;
        TextView name;
        TextView description;
        TextView distance;
		View currentRow;

        ImageView rateStar;
        TextView rate_count;

    }
}

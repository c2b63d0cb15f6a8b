package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.LocalSearchResponse;
import com.pelvatix.visual411.FiOS.receiver.CrossPanelItemSelectionReceiver;
import com.pelvatix.visual411.FiOS.receiver.NearbyOffersRequestReceiver;
import com.pelvatix.visual411.FiOS.task.rest.FindSimilarListingsTask;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This is the fragment that displays the YouMayAlsoLike information when
 * user taps on an item listing.
 *
 */
public class YouMayAlsoLikeFragment extends Fragment {

    /**
     * Arguments key for the selected listing. The item is stored with putSerializable, so
     * ListingItem must be Serializable.
     */
    public static final String YOU_MAY_ALSO_LIKE_EXTRA_LISTING_ITEM = "you_may_also_like_extra_listing_item";

    private SearchListAdapter mAdapter;
    /**
     * Five star icons, indexed by rating minus one.
     */
    private final int[] STAR_RATING_RESOURCES = {R.drawable.icon_star_rating_1,
            R.drawable.icon_star_rating_2,
            R.drawable.icon_star_rating_3,
            R.drawable.icon_star_rating_4,
            R.drawable.icon_star_rating_5};
    private List<ListingItem> mListItems;
    private ListingItem mListingItem;
    private ListView mListview;
    private LinearLayout mLoading;

    public YouMayAlsoLikeFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_you_may_also_like, container, false);
    }

    /**
     * This function will setup the UI
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListview = (ListView) view.findViewById(R.id.you_may_also_like_list);
        mLoading = (LinearLayout)view.findViewById(R.id.progressContainer);
        // getArguments() is read without a null check, so build this fragment through
        // createFragment. If the item is absent, no loader starts and the list keeps its inflated
        // state.
        mListingItem = (ListingItem) getArguments().getSerializable(YOU_MAY_ALSO_LIKE_EXTRA_LISTING_ITEM);
        if (mListingItem != null ) {
            mListItems = new ArrayList<ListingItem>();
            // restartLoader discards any earlier loader with this id, so every view creation runs
            // a fresh search instead of reusing old results.
            getLoaderManager().restartLoader(1212, null, new LoaderManager.LoaderCallbacks<LocalSearchResponse>() {

                @Override
                public Loader<LocalSearchResponse> onCreateLoader(int id, Bundle args) {
                    setContentshow(false);
                    FindSimilarListingsTask task = new FindSimilarListingsTask(getActivity(), new FindSimilarListingsTask.Param(mListingItem));
                    // forceLoad starts the fetch at once. The loading indicator stays up until
                    // onLoadFinished.
                    task.forceLoad();
                    return task;
                }

                @Override
                public void onLoadFinished(Loader<LocalSearchResponse> loader,
                        LocalSearchResponse searchResults) {
                    // A null response is handled the same way as an empty result.
                    mListItems = searchResults == null ? null : searchResults.getSortedListings();
                    if (mListItems != null && mListItems.size() > 0) {
                        List<ListingItem> bindingList = new ArrayList<ListingItem>();
                        for(int i=0;i<mListItems.size();i++) {
                            ListingItem item = mListItems.get(i);
                            // A result is kept only if both its name and its address differ from
                            // the selected listing. A result that matches on either one is
                            // dropped.
                            if (!item.getName().equals(mListingItem.getName()) && !item.getAddress().equals(mListingItem.getAddress())) {
                                bindingList.add(item);
                            }
                            // The check runs after each add, so the loop stops as soon as the
                            // fifth row is kept.
                            if (bindingList.size() >= 5) {
                                break;
                            }
                        }
                        mAdapter = new SearchListAdapter(getActivity(), bindingList);
                        setContentshow(true);
                        mListview.setAdapter(mAdapter);
                        mListview.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                        // This must run after setAdapter because it measures each row through the
                        // adapter. The list then gets the full height of all its rows.
                        setListViewHeightBasedOnChildren(mListview);
                    } else {
                        setContentshow(false);
                        // When there are no results, the whole fragment view is hidden rather than
                        // left on the loading indicator.
                        getView().setVisibility(View.GONE);
                    }
                    // Sent whether or not suggestions were found, so nearby offers refresh for the
                    // selected listing either way.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(NearbyOffersRequestReceiver.createIntentToRefreshData(mListingItem));
                }

                @Override public void onLoaderReset(Loader<LocalSearchResponse> loader) {
                    setContentshow(false);
                }

            });
        }

        // Rows exist only after onLoadFinished sets mAdapter, so mAdapter is set whenever a click
        // arrives.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position,
                    long id) {
                final ListingItem item = mAdapter.getItem(position);

                if (item != null) {
                    // Track the selected listing item
                    CommonUtil.trackListingClickEvent(item, getActivity());
                    // Notify the other panels of the selection
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(CrossPanelItemSelectionReceiver
                            .createIntentForListingItemSelected(item));
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * This function will create the fragment for the given listing item
     * @param listingItem
     */
    public static YouMayAlsoLikeFragment createFragment(ListingItem listingItem) {
        Bundle args = new Bundle();
        YouMayAlsoLikeFragment fragment = new YouMayAlsoLikeFragment();
        args.putSerializable(YOU_MAY_ALSO_LIKE_EXTRA_LISTING_ITEM, listingItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The loading indicator and the list are never visible together.
     */
    private void setContentshow(boolean show) {
        if (show) {
            mLoading.setVisibility(View.GONE);
            mListview.setVisibility(View.VISIBLE);
        } else {
            mLoading.setVisibility(View.VISIBLE);
            mListview.setVisibility(View.GONE);
        }
    }

    /**
     * ****** Calculate Actual Height of ListView Based on Items in ListView ******
     * @param listView
     */
    protected void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;

            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                // measure(0, 0) uses UNSPECIFIED for both dimensions, so each row reports its
                // unconstrained height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            // Change Height of ListView
            ViewGroup.LayoutParams params = listView.getLayoutParams();

            final int PADDING_HEIGHT = 2;

            // Example: three rows of 100 px with a 1 px divider give 300 + 2 + 2 = 304 px.
            params.height = totalHeight + PADDING_HEIGHT + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }


    /**
     * Custom array adapter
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
            // This method gets called when a row in the listview is displayed... A good
            // place to perform changes at a per row basis.

            // If we don't have an existing view, create one.
            if (convertView == null) {
                convertView = mInflater.inflate(LAYOUT_ID, parent, false);
                holder = new ViewHolder();
                // this part is important - we'll create references to views in the row so we
                // can manipulate them for each list item.
                holder.name = (TextView)convertView.findViewById(R.id.search_results_name);
                holder.description = (TextView)convertView.findViewById(R.id.search_results_description);
                holder.distance = (TextView)convertView.findViewById(R.id.search_results_distance);
                holder.currentRow = convertView.findViewById(R.id.search_results_item_row);
                holder.rate_count = (TextView) convertView.findViewById(R.id.search_results_rating_count);

                // Keeping the holder as the tag lets recycled rows skip findViewById.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Bind the data, this function will set all the correct data in each of our layout
            // objects in the holder class. This method then returns a view that contains best
            // what we would like to display based on what is selected
            final ListingItem item = getItem(position);
            if (item != null) {
                boolean isNearby = false;
                try {
                    holder.name.setText(item.getName());
                    String caption = item.getCaption();
                    String address = item.getStreetAddress();

                    String description=null;
                    if (item.isHideLocation()){
                        description=item.getLocationText();
                    }else{
                        // Rows with a hidden location show the location text. SPOTZOT rows prefer
                        // the street address and fall back to the caption. All other rows prefer
                        // the caption and fall back to the address.
                        description = ListingType.SPOTZOT.equals(item.getType()) ?
                                (!TextUtils.isEmpty(address) ?
                                        address : caption) : !TextUtils.isEmpty(caption) ? caption : address;
                    }

                    // toString drops the spans Html.fromHtml produces, leaving plain text without
                    // markup. A missing description shows empty.
                    holder.description.setText(description == null ? "" : Html.fromHtml(description).toString());

                    String distMi = "";
                    // Negative distances are clamped to 0, which leaves the distance hidden.
                    double distance = Math.max(0d, item.getDistance());
                    if (distance > 0) {
                        // Make sure distance is not shown as 0
                        distance = Math.max(.1, distance);
                        // English symbols keep the separator a '.', which parseDouble below needs.
                        DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

                        distMi = df.format(distance);

                        //reset distance to be the version being displayed to the user
                        distance = Double.parseDouble(distMi);
                        distMi += " mi";

                        isNearby = distance>0;
                    }

                    holder.distance.setText(distMi);
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not a
                    // distance is shown.
                    holder.distance.setVisibility(isNearby ? View.VISIBLE : View.INVISIBLE);

                    holder.name.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            CommonUtil.getDrawableFromListingType(item.getType()),
                            0);
                    if (ListingType.ORGANIC.equals(item.getType())) {
                        // check the rating score
                        if (item.getRating() > 0 && item.getReviewCount() > 0) {
                            holder.rate_count.setText(String.format("(%s)", item.getReviewCount()));
                            // The fraction is truncated before indexing. Example: a rating of 3.7
                            // gives index 2, which is icon_star_rating_3. A rating below 1 gets one star.
                            final int start_ranking = Math.max(0, (int) item.getRating() - 1);
                            final int icon_star_rating = STAR_RATING_RESOURCES[start_ranking];
                            holder.rate_count.setVisibility(View.VISIBLE);
                            holder.description.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon_star_rating, 0);
                            RelativeLayout.LayoutParams lparams=(RelativeLayout.LayoutParams) holder.description.getLayoutParams();
                            // Places the description to the left of the review count so the two do
                            // not overlap.
                            lparams.addRule(RelativeLayout.LEFT_OF, R.id.search_results_rating_count);
                        } else {
                            // Recycled rows may still carry the stars of an earlier row, so
                            // unrated rows clear the drawable and hide the count.
                            holder.rate_count.setVisibility(View.INVISIBLE);
                            holder.description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    } else {
                        holder.rate_count.setVisibility(View.INVISIBLE);
                        holder.description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                } catch (Exception e) {
                    // If any step fails, the row keeps whatever was bound before the failure.
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

    /**
     * This class caches the views defined in the custom cell. There is a constant call that searches for the views in the
     * list item, which is a signifcant waste of resources... these are cached to give the illusion that the list view isn't
     * extremely complex
     */
    private class ViewHolder {
        TextView name;
        TextView description;
        TextView distance;
        ImageView iconType;
        ImageView rateStar;
        TextView rate_count;
        View currentRow;
    }
}

/*
 * Shows the reviews of one listing in a list. A caller builds the launch intent with createIntent,
 * and onCreate fills the header from its extras. Each onResume hides the list and restarts a
 * loader whose background thread fetches the reviews through MoreReviewTask. onLoadFinished binds
 * the result to a fresh ReviewAdapter and shows the list again. The intent extras are the only
 * state shared between the header, the loader factory and the background load.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.Review;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.rest.MoreReviewTask;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;

import java.util.ArrayList;
import java.util.List;

public class ReviewsActivity extends BaseListActivity implements LoaderManager.LoaderCallbacks<ArrayList<Review>> {

    private static final String EXTRA_LISTING_ID = "listingId";
    private static final String EXTRA_LISTING_TYPE = "listingType";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_NUM_OF_REVIEWS = "numOfReviews";

    /**
     * Packs the listing ID, display name and review count under the private keys read back in
     * onCreate and onCreateLoader; the listing type travels as a Serializable extra and is cast
     * back to ListingType.
     */
    public static Intent createIntent(final Context context, final String listingId, final ListingType listingType,
            final String name, final int numOfReviews) {
        final Intent intent = new Intent(context, ReviewsActivity.class);
        intent.putExtra(EXTRA_LISTING_ID, listingId);
        intent.putExtra(EXTRA_LISTING_TYPE, listingType);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_NUM_OF_REVIEWS, numOfReviews);
        return intent;
    }

    /**
     * Binds each Review to a reviews_list_item row, filling its title, description and star
     * rating.
     */
    private class ReviewAdapter extends ArrayAdapter<Review> {
        private class ViewHolder {
            TextView title;
            TextView description;
            RatingBar rating;
        }

        private LayoutInflater mInflater;

        public ReviewAdapter(final Context context, final int textViewResourceId, final List<Review> objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;

            // A null convertView means no recycled row is available, so a row is inflated and its
            // three child views are looked up once and cached in the tag; recycled rows reuse the
            // cached holder and skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.reviews_list_item, null);

                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.reviews_title);
                viewHolder.description = (TextView) convertView.findViewById(R.id.reviews_description);
                viewHolder.rating = (RatingBar) convertView.findViewById(R.id.reviews_rating);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Review item = getItem(position);
            viewHolder.title.setText(item.getTitle());
            viewHolder.description.setText(item.getDescription());
            viewHolder.rating.setRating(item.getRating());

            return convertView;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);

        GoogleTracker.trackScreen(this, R.string.ga_listing_reviews);

        TextView adName = (TextView) findViewById(R.id.reviews_ad_name);
        adName.setText(getIntent().getStringExtra(EXTRA_NAME));

        TextView numOfReviews = (TextView) findViewById(R.id.reviews_num_of_reviews);
        // A missing extra falls back to 0, so the header reads "(0) " followed by the reviews
        // string; with 12 reviews it reads "(12) " and the same string.
        int numOfReview = getIntent().getIntExtra(EXTRA_NUM_OF_REVIEWS, 0);
        numOfReviews.setText("(" + numOfReview + ") " + getString(R.string.reviews_reviews));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than initialising the loader discards any earlier result, so the
        // reviews are fetched again each time the screen returns to the foreground, with the list
        // hidden meanwhile.
        setListShown(false);
        getLoaderManager().restartLoader(10000, null, this);
    }

    @Override
    public Loader<ArrayList<Review>> onCreateLoader(final int id, final Bundle args) {
        final String listingId = getIntent().getStringExtra(EXTRA_LISTING_ID);
        final ListingType listingType = (ListingType) getIntent().getSerializableExtra(EXTRA_LISTING_TYPE);
        final MoreReviewAsyncTaskLoader loader = new MoreReviewAsyncTaskLoader(this, listingId, listingType);
        // An AsyncTaskLoader does not begin loading by itself, so the load is started here as soon
        // as the loader is built.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<ArrayList<Review>> loader, final ArrayList<Review> reviewList) {
        ArrayList<Review> list = reviewList;

        // A null result from the background fetch becomes an empty list, so the adapter always has
        // a backing list and the list is still shown rather than left in its loading state.
        if (list == null) {
            list = new ArrayList<Review>();
        }

        final ListView listView = getListView();
        final ReviewAdapter adapter = new ReviewAdapter(this, R.layout.reviews_list_item, list);
        listView.setAdapter(adapter);

        setListShown(true);
    }

    @Override
    public void onLoaderReset(final Loader<ArrayList<Review>> loader) {
    }

    /**
     * Static so that the background work keeps no implicit reference to the activity; it gets the
     * listing ID and type only through its constructor.
     */
    private static class MoreReviewAsyncTaskLoader extends AsyncTaskLoader<ArrayList<Review>> {
        String mListingId;
        ListingType mListingType;

        public MoreReviewAsyncTaskLoader(final Context context, final String listingId, final ListingType listingType) {
            super(context);
            mListingId = listingId;
            mListingType = listingType;
        }

        @Override
        public ArrayList<Review> loadInBackground() {
            // The user ID is read from AppSettings on the background thread at load time, not when
            // the loader is created.
            MoreReviewTask.Param param = new MoreReviewTask.Param(mListingId, new AppSettings(getContext()).getUserID(),
                    mListingType, 0, 100);
            return MoreReviewTask.MoreReviewCore.doInBackground(getContext(), param);
        }
    }
}

package com.pelvatix.visual411.FiOS.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.PageName;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;
import com.pelvatix.visual411.FiOS.ui.fragment.NearbyOffersFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.SearchResultFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.SearchResultTabletFragment;

/**
 * Shows the results of a local search. DetailsActivity brings it back with an intent without
 * extras; getIntent() keeps the first intent, so the results shown stay as they were.
 */
public class SearchResultActivity extends BaseHomeActivity implements NearbyOffersFragment.INearbyOffersActivity {

    /**
     * The extras use the argument keys of SearchResultFragment, and the whole extras bundle is
     * handed unchanged to the fragment.
     */
    public static Intent createIntent(final Context context, final LocalSearchTask.Param param, final String location, final boolean isCoupon) {
        return new Intent(context, SearchResultActivity.class).putExtra(SearchResultFragment.SEARCH_RESULT_PARAM, param)
                .putExtra(SearchResultFragment.SEARCH_RESULT_LOCATION, location).putExtra(SearchResultFragment.SEARCH_RESULT_COUPON_ONLY, isCoupon);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);
        setTitle(R.string.title_results);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Tablets get the tablet fragment, whose listing panel hands the same bundle on to its
        // SearchResultFragment.
        transaction.replace(R.id.fragment_content,
                SystemUtils.isTablet(this) ? SearchResultTabletFragment.createFragment(getIntent().getExtras())
                        : SearchResultFragment.createFragment(getIntent().getExtras()));
        transaction.commit();
    }

    @Override
    public String getPageName() {
        return PageName.SEARCH_RESULT;
    }
}

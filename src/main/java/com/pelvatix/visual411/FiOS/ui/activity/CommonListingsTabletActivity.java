/*
 * Opens a tablet screen for a local search's results. createIntent packs a title, the search param
 * and the selected listing into the extras. onCreate sets the title and fills the fragment
 * container with a CommonListingsTabletFragment built from the whole extras bundle.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.PageName;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;
import com.pelvatix.visual411.FiOS.ui.fragment.NearbyOffersFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.CommonListingsFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.CommonListingsTabletFragment;

/**
 * Tablet screen listing the results of a search param, with one listing selected.
 */
public class CommonListingsTabletActivity extends BaseHomeActivity implements NearbyOffersFragment.INearbyOffersActivity {

    /**
     * Prefixed with the class name, which keeps it apart from the fragment's argument keys in the
     * same bundle.
     */
    private static final String EXTRA_TITLE = "CommonListingsTabletActivity.Title";

    /**
     * The param and the selected item go under the argument keys of CommonListingsFragment, and
     * the whole extras bundle is handed unchanged to the fragment.
     */
    public static Intent createIntent(final Context context, final String title, final LocalSearchTask.Param param, final ListingItem selectedItem) {
        return new Intent(context, CommonListingsTabletActivity.class).putExtra(EXTRA_TITLE, title)
                .putExtra(CommonListingsFragment.EXTRA_SEARCH_PARAM, param).putExtra(CommonListingsFragment.EXTRA_SELECTED_ITEM, selectedItem);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This runs on every onCreate, including recreation. A restored fragment is then replaced
        // by a fresh one built from the intent extras, not stacked on top of it.
        transaction.replace(R.id.fragment_content, CommonListingsTabletFragment.createFragment(getIntent().getExtras()));
        transaction.commit();
    }

    @Override
    public String getPageName() {
        return PageName.COMMON_LISTINGS;
    }
}

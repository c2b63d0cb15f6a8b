/*
 * Supplies a listings panel whose inner listing fragment is a SearchResultFragment, built from the
 * Bundle given to createFragment.
 */
package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvatix.visual411.FiOS.ui.fragment.SearchResultFragment;

public class SearchResultListingPanelFragment extends ListingsPanelFragment {

    public SearchResultListingPanelFragment() {
        super();
    }

    /**
     * Arguments are set before the fragment is attached, so getListingFragment can read them later
     * through getArguments.
     */
    public static SearchResultListingPanelFragment createFragment(Bundle args) {
        SearchResultListingPanelFragment fragment = new SearchResultListingPanelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected Fragment getListingFragment() {
        return SearchResultFragment.createFragment(getArguments());
    }
}

package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class SearchResultTabletFragment extends LeftRightPanelFragment {


    /**
     * Creates and returns a new instance of the SearchResultTabletFragment.
     *
     * @param args to be set in the fragment.
     * @return the new SearchResultTabletFragment.
     */
    public static SearchResultTabletFragment createFragment(Bundle args) {
        SearchResultTabletFragment fragment = new SearchResultTabletFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the content to be displayed in the
     * LeftRightPanelFragment.
     *
     * @return the SearchResultListingPanelFragment.
     */
    protected Fragment getContentFragment() {
       // Forwarding the same arguments lets the listing panel and its SearchResultFragment read
       // one Bundle.
       return SearchResultListingPanelFragment.createFragment(getArguments());
    }

    /**
     * Search results opt into both behaviours. WeatherAndTrafficTabletFragment returns false for
     * each.
     */
    protected boolean requireNearbyOffersWaitForNotiToLoad() {
        return true;
    }

    protected boolean receiveAdmarvelKeywordChangeBroadcast() {
        return true;
    }
}

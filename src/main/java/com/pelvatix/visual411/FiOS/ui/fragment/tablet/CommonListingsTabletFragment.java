/*
 * A two-panel screen whose content is a CommonListingsPanelFragment given the same arguments, so
 * the search parameters reach the listing list unchanged.
 */
package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class CommonListingsTabletFragment extends LeftRightPanelFragment {

    public static CommonListingsTabletFragment createFragment(Bundle args) {
        CommonListingsTabletFragment fragment = new CommonListingsTabletFragment();
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    protected Fragment getContentFragment() {
        return CommonListingsPanelFragment.createFragment(getArguments());
    }

    @Override
    protected boolean requireNearbyOffersWaitForNotiToLoad() {
        return true;
    }

    @Override
    protected boolean receiveAdmarvelKeywordChangeBroadcast() {
        return false;
    }
}

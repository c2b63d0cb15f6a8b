/*
 * A two-panel favorites screen whose content is a FavoritesListingsPanelFragment holding this
 * fragment's arguments. The panel is kept in a field so refreshList can pass a refresh down to the
 * favorites list. refreshList therefore must not be called before getContentFragment. Nearby
 * offers load without waiting, and keyword broadcasts are declined.
 */
package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.support.v4.app.Fragment;

public class HomeFavoritesTabletFragment extends LeftRightPanelFragment {

    private FavoritesListingsPanelFragment mFavoritesListingsPanelFragment;

    @Override
    protected Fragment getContentFragment() {
        mFavoritesListingsPanelFragment = new FavoritesListingsPanelFragment();
        mFavoritesListingsPanelFragment.setArguments(getArguments());
        return mFavoritesListingsPanelFragment;
    }

    public void refreshList() {
        mFavoritesListingsPanelFragment.refreshList();
    }

    @Override
    protected boolean requireNearbyOffersWaitForNotiToLoad() {
        return false;
    }

    @Override
    protected boolean receiveAdmarvelKeywordChangeBroadcast() {
        return false;
    }
}

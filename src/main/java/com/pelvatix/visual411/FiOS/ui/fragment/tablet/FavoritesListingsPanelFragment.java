/*
 * A panel that uses a HomeFavoritesFragment as its list and keeps a reference to it. refreshList
 * forwards a refresh to it, but it works only after getListingFragment has run.
 */
package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.support.v4.app.Fragment;

import com.pelvatix.visual411.FiOS.ui.fragment.HomeFavoritesFragment;

public class FavoritesListingsPanelFragment extends ListingsPanelFragment {
	
	private HomeFavoritesFragment mHomeFavoritesFragment;

	@Override
	protected Fragment getListingFragment() {
		mHomeFavoritesFragment = new HomeFavoritesFragment();
		mHomeFavoritesFragment.setArguments(getArguments());
		return mHomeFavoritesFragment;
	}
	
	public void refreshList() {
		mHomeFavoritesFragment.refreshList(true);
	}
}

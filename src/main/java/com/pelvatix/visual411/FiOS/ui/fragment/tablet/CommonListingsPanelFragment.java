/*
 * A panel whose list is a CommonListingsFragment built from this panel's own arguments, so the
 * search parameters and any preselected item pass straight through unchanged.
 */
package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class CommonListingsPanelFragment extends ListingsPanelFragment {

    public static CommonListingsPanelFragment createFragment(Bundle args) {
        CommonListingsPanelFragment fragment = new CommonListingsPanelFragment();
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    protected Fragment getListingFragment() {
        return CommonListingsFragment.createFragment(getArguments());
    }
}

/*
 * Base for tablet screens that show a subclass's content fragment beside a right panel.
 * onCreateView inflates the two-pane layout, commits the content fragment and a RightPanelFragment
 * into child containers, then hides the right panel in portrait. onConfigurationChanged later
 * shows or hides that panel, so it relies on mRightPanel having been set by onCreateView.
 */
package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvatix.android.framework.util.DisplayUtil;
import com.pelvatix.visual411.FiOS.R;

public abstract class LeftRightPanelFragment extends Fragment {
    private View mRightPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_panel_left_right, container, false);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, getContentFragment());
        transaction.commit();

        mRightPanel = root.findViewById(R.id.fragment_right_panel);

        transaction = getChildFragmentManager().beginTransaction();
        // Both abstract flags are read once per view creation and stored as the panel's fragment
        // arguments, so changing their return values has no effect until the view is rebuilt.
        transaction.replace(R.id.fragment_right_panel, RightPanelFragment.createFragment(receiveAdmarvelKeywordChangeBroadcast(), requireNearbyOffersWaitForNotiToLoad()));
        transaction.commit();

        if (DisplayUtil.isInPortrait(getActivity())) {
            mRightPanel.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape and portrait leave the panel's visibility as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRightPanel.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRightPanel.setVisibility(View.GONE);
        }
    }

    protected abstract Fragment getContentFragment();

    protected View getRightPanel() {
        return mRightPanel;
    }

    protected abstract boolean receiveAdmarvelKeywordChangeBroadcast();

    protected abstract boolean requireNearbyOffersWaitForNotiToLoad();
}

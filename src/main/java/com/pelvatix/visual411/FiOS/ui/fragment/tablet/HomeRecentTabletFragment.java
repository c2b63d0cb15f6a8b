/*
 * A two-panel screen that shows a HomeRecentFragment in the left panel and keeps the right panel
 * hidden. It neither waits for a notification before loading nearby offers nor takes
 * keyword-change broadcasts.
 */
package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvatix.visual411.FiOS.ui.fragment.HomeRecentFragment;

public class HomeRecentTabletFragment extends LeftRightPanelFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The panel is hidden only after the base class has built the view, since getRightPanel
        // relies on super.onCreateView having run.
        getRightPanel().setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Hidden again after the base class handles the configuration change, so the right panel
        // stays gone whatever that handling does to it.
        getRightPanel().setVisibility(View.GONE);
    }

    @Override
    protected Fragment getContentFragment() {
        // A new HomeRecentFragment is created on each call, with no arguments passed to it.
        return new HomeRecentFragment();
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

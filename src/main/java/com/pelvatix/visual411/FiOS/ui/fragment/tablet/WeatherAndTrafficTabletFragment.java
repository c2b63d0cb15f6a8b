package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvatix.visual411.FiOS.ui.fragment.WeatherAndTrafficFragment;

public class WeatherAndTrafficTabletFragment extends LeftRightPanelFragment {

    /**
     * Creates and returns a new instance of the WeatherAndTrafficTabletFragment.
     *
     * @param args to be set in the fragment.
     * @return the new WeatherAndTrafficTabletFragment.
     */
    public static WeatherAndTrafficTabletFragment createFragment(Bundle args) {
        WeatherAndTrafficTabletFragment fragment = new WeatherAndTrafficTabletFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass must build the panels before the right one can be hidden.
        View container_view=super.onCreateView(inflater, container, savedInstanceState);
        // Hide the right panel completely.
        getRightPanel().setVisibility(View.GONE);
        return container_view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Hiding runs after super so the right panel stays gone once the superclass has handled
        // the new configuration.
        super.onConfigurationChanged(newConfig);
        // Hide the right panel completely.
        getRightPanel().setVisibility(View.GONE);
    }

    /**
     * Returns the content to be displayed in the
     * LeftRightPanelFragment.
     *
     * @return the WeatherAndTrafficFragment.
     */
    protected Fragment getContentFragment() {
        return WeatherAndTrafficFragment.createFragment(getArguments());
    }

    /**
     * This screen neither waits for nearby offers nor listens for keyword broadcasts, unlike
     * search results.
     */
    protected boolean requireNearbyOffersWaitForNotiToLoad() {
        return false;
    }

    protected boolean receiveAdmarvelKeywordChangeBroadcast() {
        return false;
    }
}

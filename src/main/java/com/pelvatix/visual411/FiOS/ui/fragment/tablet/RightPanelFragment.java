/*
 * Right-hand tablet panel holding a collapsed nearby-offers list above an ad slot. createFragment
 * stores two flags in the arguments; onCreateView reads them to configure both child fragments and
 * commits them together. onCreateView reads the arguments without a null check, so they must be
 * set through createFragment before the view is created.
 */
package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.ui.fragment.AdMarvelFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.NearbyOffersFragment;

public class RightPanelFragment extends Fragment {
    private static String EXTRA_NEARBY_OFFERS_WAIT_FOR_NOTI_TO_LOAD = "nearby_offers_wait_for_noti_to_load";
    private static String EXTRA_RECEIVE_KEYWORD_CHANGED_BROADCAST = "receive_Keyword_Changed_Broadcast";

    /**
     * Arguments survive fragment re-creation, unlike constructor fields, which is why the flags
     * travel in the Bundle.
     */
    public static RightPanelFragment createFragment(boolean receiveKeywordChangedBroadcast, boolean nearbyOffersWaitForNotiToLoad) {
        RightPanelFragment fragment = new RightPanelFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_RECEIVE_KEYWORD_CHANGED_BROADCAST, receiveKeywordChangedBroadcast);
        args.putBoolean(EXTRA_NEARBY_OFFERS_WAIT_FOR_NOTI_TO_LOAD, nearbyOffersWaitForNotiToLoad);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor and restores the
     * Bundle set in createFragment.
     */
    public RightPanelFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_right_panel, container, false);

        boolean waitForNotiToLoad = getArguments().getBoolean(EXTRA_NEARBY_OFFERS_WAIT_FOR_NOTI_TO_LOAD, false);

        // Both children are committed in the same transaction. replace, not add, so a re-created
        // view swaps out the children already restored instead of stacking more.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // waitForNotiToLoad is passed on unchanged, and the list is collapsed before it is
        // committed.
        NearbyOffersFragment fragment = NearbyOffersFragment.createFragment(null, false, true, waitForNotiToLoad);
        fragment.setListExpanded(false);
        transaction.replace(R.id.nearby_offers, fragment);

        AdMarvelFragment adsFragment = new AdMarvelFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable(AdMarvelFragment.SITE_INFO, AdMarvelFragment.SiteInfo.TabletSquare);

        //listen for admarvel keyword changed broadcast
        if(getArguments().getBoolean(EXTRA_RECEIVE_KEYWORD_CHANGED_BROADCAST, false)){
            // The key is only ever set to true; when the flag is false it is left out, so the ad
            // fragment uses its own default.
            fragmentArgs.putBoolean(AdMarvelFragment.RECEIVE_KEYWORD_CHANGED_BROADCAST, true);
        }

        AppSettings appSettings = new AppSettings(getActivity());
        // Coordinates reach the ad fragment only when a recent geocoding exists, as
        // "latitude,longitude" text; for example 40.7 and -74.0 become "40.7,-74.0".
        if(appSettings.getRecentGeoCoding() != null){
            LatLng geoCoding = appSettings.getRecentGeoCoding();
            fragmentArgs.putString(AdMarvelFragment.GEOLOCATION, geoCoding.latitude +"," +geoCoding.longitude);
        }

        adsFragment.setArguments(fragmentArgs);

        transaction.replace(R.id.ads_place_holder_right_panel, adsFragment);
        transaction.commit();

        return root;
    }
}

/*
 * Shows up to five nearby coupons and up to five nearby deals as tappable tiles, based on the
 * user's most recent location. Each onResume restarts a loader whose background task runs two
 * promotion searches; onLoadFinished clears and refills the two grids, hiding a grid and its label
 * when its list is empty. Tapping a tile records a tracking event and opens either a tablet
 * listings screen seeded with a matching search or, on phones, a details screen. The host activity
 * must implement INearbyCouponsActivity, which onCreateView enforces.
 */
package com.pelvatix.visual411.FiOS.ui.fragment.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelvatix.android.framework.util.ArrayUtils;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.Visual411Application;
import com.pelvatix.visual411.FiOS.constant.BusinessListingType;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.Deal;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.LocalSearchResponse;
import com.pelvatix.visual411.FiOS.data.service.remote.MobileService;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;
import com.pelvatix.visual411.FiOS.ui.activity.CommonListingsTabletActivity;
import com.pelvatix.visual411.FiOS.ui.activity.DetailsActivity;
import com.pelvatix.visual411.FiOS.util.CommonUtil;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;

import java.util.ArrayList;
import java.util.List;

public class NearbyCouponsFragment extends Fragment implements LoaderManager.LoaderCallbacks<NearbyCouponsFragment.NearbyCouponsAndDeals> {
    /**
     * Hold the latest load result; cleared and refilled on each onLoadFinished, so two loads never
     * mix.
     */
    private final ArrayList<ListingItem> allCoupons = new ArrayList<ListingItem>();
    private final ArrayList<ListingItem> allDeals = new ArrayList<ListingItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checked up front because gotoDetailsPage casts the activity to INearbyCouponsActivity on
        // phones; a wrong host fails at creation instead of on the first tap.
        if (!(getActivity() instanceof INearbyCouponsActivity)) {
            throw new RuntimeException(getActivity().getClass().getName() + " must implements " + INearbyCouponsActivity.class.getName());
        }

        return inflater.inflate(R.layout.fragment_nearby_coupons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All four views start hidden so nothing empty shows before the first load finishes.
        GridLayout couponsGrid = (GridLayout) getActivity().findViewById(R.id.nearby_coupons_grid);
        TextView couponsLabel = (TextView) getActivity().findViewById(R.id.nearby_coupons_label);
        couponsLabel.setVisibility(View.GONE);
        GridLayout dealsGrid = (GridLayout) getActivity().findViewById(R.id.nearby_deals_grid);
        TextView dealsLabel = (TextView) getActivity().findViewById(R.id.nearby_deals_label);
        dealsLabel.setVisibility(View.GONE);

        couponsGrid.setVisibility(View.GONE);
        dealsGrid.setVisibility(View.GONE);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader discards any earlier result, so each return to the fragment queries again
        // with the current recent location; the id only names this loader within the fragment's
        // LoaderManager.
        getLoaderManager().restartLoader(10007, null, this);
    }

    @Override
    public NearbyCouponsAsyncTaskLoader onCreateLoader(int id, Bundle args) {
        // AsyncTaskLoader's default onStartLoading does nothing and this subclass does not
        // override it, so forceLoad is what starts loadInBackground.
        NearbyCouponsAsyncTaskLoader task = new NearbyCouponsAsyncTaskLoader(getActivity());
        task.forceLoad();
        return task;
    }

    @Override
    public void onLoadFinished(Loader<NearbyCouponsAndDeals> loader, NearbyCouponsAndDeals nearbyItems) {

        GridLayout coupons_layout = (GridLayout) getActivity().findViewById(R.id.nearby_coupons_grid);
        TextView coupons_layout_label = (TextView) getActivity().findViewById(R.id.nearby_coupons_label);
        GridLayout deals_layout = (GridLayout) getActivity().findViewById(R.id.nearby_deals_grid);
        TextView deals_layout_label = (TextView) getActivity().findViewById(R.id.nearby_deals_label);

        // Old tiles and lists are cleared first so a reload replaces the previous result rather
        // than appending to it.
        coupons_layout.removeAllViews();
        deals_layout.removeAllViews();
        allDeals.clear();
        allCoupons.clear();

        // Either list is null when its search did not complete in loadInBackground; these checks
        // turn that into an empty section.
        if (!ArrayUtils.isNullOrEmpty(nearbyItems.coupons)) {
            allCoupons.addAll(nearbyItems.coupons);
        }
        if (!ArrayUtils.isNullOrEmpty(nearbyItems.deals)) {
            allDeals.addAll(nearbyItems.deals);
        }

        if (allCoupons.size() > 0) {
            coupons_layout.setVisibility(View.VISIBLE);
            coupons_layout_label.setVisibility(View.VISIBLE);

            // At most five tiles are built: with eight coupons i stops at 5, with three it stops
            // at 3.
            for (int i = 0; allCoupons != null && i < allCoupons.size() && i < 5; i++) {
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.nearby_horizontal_item, coupons_layout, false);
                AQuery aq = new AQuery(getActivity(), item);
                ListingItem listing = allCoupons.get(i);

                aq.id(R.id.item_title).text(listing.getName());

                // A listing with no deals gets only a title; otherwise the first deal's photo
                // fills item_icon, the listing caption is the description and the deal icon is
                // hidden.
                if (listing.getDeals() != null && listing.getDeals().size() > 0) {
                    Deal deal = listing.getDeals().get(0);

                    aq.id(R.id.item_description).text(listing.getCaption());
                    aq.id(R.id.item_deal_icon).gone();

                    aq.id(R.id.item_icon).visible()
                            .image(deal.getPhotoUrl(), Visual411Application.ENABLE_IMAGE_MEMORY_CACHE, Visual411Application.ENABLE_IMAGE_FILE_CACHE, 90, AQuery.GONE);
                }
                // The listing is stored on the view tag and the click handler reads it back from
                // the clicked view.
                item.setTag(listing);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListingItem listingItem = ((ListingItem) v.getTag());
                        AppSettings appSettings = new AppSettings(getActivity());

                        // Tracking runs before navigation; the label joins name and id, so a
                        // listing named Cafe with id 42 gives "Cafe - 42".
                        GoogleTracker.trackListing(getActivity(), "Listing Info", "Click - Nearby", String.format("%s - %s", listingItem.getName(), listingItem.getId()),
                                appSettings.getUserID(), listingItem.getType(), listingItem.getId(), listingItem.getProviderName());

                        // Coupon taps pass the coupon-type search so the opened screen shows
                        // coupons around the same location.
                        NearbyCouponsFragment.this.gotoDetailsPage(getString(R.string.title_coupons), getCouponsParam(getActivity()), listingItem);

                    }
                });
                coupons_layout.addView(item);
            }
        } else {
            coupons_layout.setVisibility(View.GONE);
            coupons_layout_label.setVisibility(View.GONE);
        }

        if (allDeals.size() > 0) {
            deals_layout_label.setVisibility(View.VISIBLE);
            deals_layout.setVisibility(View.VISIBLE);

            for (int i = 0; allDeals != null && i < allDeals.size() && i < 5; i++) {
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.nearby_horizontal_item, deals_layout, false);
                AQuery aq = new AQuery(getActivity(), item);
                ListingItem listing = allDeals.get(i);
                aq.id(R.id.item_title).text(listing.getName());

                // Deal tiles mirror coupon tiles but use the first deal's value proposition and
                // show the photo in item_deal_icon, hiding item_icon.
                if (listing.getDeals() != null && listing.getDeals().size() > 0) {
                    Deal deal = listing.getDeals().get(0);
                    aq.id(R.id.item_description).text(deal.getValueProposition());
                    aq.id(R.id.item_icon).gone();

                    aq.id(R.id.item_deal_icon).visible()
                            .image(deal.getPhotoUrl(), Visual411Application.ENABLE_IMAGE_MEMORY_CACHE, Visual411Application.ENABLE_IMAGE_FILE_CACHE, 60, AQuery.GONE);
                }
                item.setTag(listing);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListingItem listingItem = (ListingItem) v.getTag();
                        AppSettings appSettings = new AppSettings(getActivity());

                        GoogleTracker.trackListing(getActivity(), "Listing Info", "Click - Nearby", String.format("%s - %s", listingItem.getName(), listingItem.getId()),
                                appSettings.getUserID(), listingItem.getType(), listingItem.getId(), listingItem.getProviderName());

                        // Deal taps use the deals search, which also excludes the
                        // ListingType.SPOTZOT provider that the coupons section is loaded from.
                        NearbyCouponsFragment.this.gotoDetailsPage(getString(R.string.title_deals), getDealsParam(getActivity()), listingItem);
                    }
                });
                deals_layout.addView(item);
            }
        } else {
            deals_layout_label.setVisibility(View.GONE);
            deals_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<NearbyCouponsAndDeals> loader) {
    }

    /**
     * Static, so it holds no reference to the fragment and uses only the context passed in and the
     * outer class's static helpers.
     */
    private static class NearbyCouponsAsyncTaskLoader extends AsyncTaskLoader<NearbyCouponsAndDeals> {

        public NearbyCouponsAsyncTaskLoader(Context context) {
            super(context);
        }

        @Override
        public NearbyCouponsAndDeals loadInBackground() {
            NearbyCouponsAndDeals result = new NearbyCouponsAndDeals();
            try {
                MobileService mobileService = new MobileService(getContext());
                NearbyCouponsLocation defaultLocation = NearbyCouponsFragment.getDefaultLocationByRecent(getContext());
                LocalSearchResponse listingItems = mobileService.promotionSearch(ListingType.SPOTZOT, defaultLocation.location, defaultLocation.latitude, defaultLocation.longitude);
                result.coupons = listingItems.getSortedListings();

                result.deals = mobileService.promotionSearch(ListingType.DEAL, defaultLocation.location, defaultLocation.latitude, defaultLocation.longitude).getSortedListings();

            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.toString());
            }
            return result;
        }
    }

    private void gotoDetailsPage(String title, LocalSearchTask.Param param, ListingItem selectedItem) {

        // Tablets get a listings screen built from the title, search param and tapped item; phones
        // get a details screen for the item, labelled with the host's page name.
        if (SystemUtils.isTablet(getActivity())) {
            Intent intent = CommonListingsTabletActivity.createIntent(getActivity(), title, param, selectedItem);
            startActivity(intent);
        } else {
            Intent detailsPageIntent = DetailsActivity.createIntent(getActivity(), selectedItem, ((INearbyCouponsActivity) getActivity()).getPageName());
            startActivity(detailsPageIntent);
        }
    }

    private static LocalSearchTask.Param getCouponsParam(Context context) {
        AppSettings appSettings = new AppSettings(context);
        NearbyCouponsLocation location = getDefaultLocationByRecent(context);
        LocalSearchTask.Param searchParams = new LocalSearchTask.Param(appSettings.getUserID(), null, null, location.location, 0);

        // Coordinates are set only when both exist and pass isValidLatLng; otherwise the param
        // keeps only the location text given to the constructor.
        if (location.latitude != null && location.longitude != null) {
            if (CommonUtil.isValidLatLng(location.latitude, location.longitude)) {
                searchParams.setLatitude(location.latitude);
                searchParams.setLongitude(location.longitude);
            }
        }
        List<Integer> businessListingTypes = new ArrayList<Integer>();
        businessListingTypes.add(BusinessListingType.Coupon.getValue());
        searchParams.setBusinessListingTypes(businessListingTypes);
        return searchParams;
    }

    private static LocalSearchTask.Param getDealsParam(Context context) {
        AppSettings appSettings = new AppSettings(context);
        NearbyCouponsLocation location = getDefaultLocationByRecent(context);
        LocalSearchTask.Param searchParams = new LocalSearchTask.Param(appSettings.getUserID(), null, null, location.location, 0);

        if (location.latitude != null && location.longitude != null) {
            if (CommonUtil.isValidLatLng(location.latitude, location.longitude)) {
                searchParams.setLatitude(location.latitude);
                searchParams.setLongitude(location.longitude);
            }
        }

        // Differs from getCouponsParam by excluding this provider and asking for deal-type
        // listings; location handling is identical.
        List<String> excludeProvider = new ArrayList<String>();
        excludeProvider.add(ListingType.SPOTZOT.getName());
        searchParams.setExcludeListingProvider(excludeProvider);

        List<Integer> businessListingTypes = new ArrayList<Integer>();
        businessListingTypes.add(BusinessListingType.Deal.getValue());
        searchParams.setBusinessListingTypes(businessListingTypes);

        return searchParams;
    }

    /**
     * Reads AppSettings on every call. Latitude and longitude stay null when no recent geocoding
     * is stored, which callers check before using them.
     */
    private static NearbyCouponsLocation getDefaultLocationByRecent(Context context) {
        NearbyCouponsLocation loc = new NearbyCouponsLocation();
        AppSettings appSettings = new AppSettings(context);
        loc.location = appSettings.getRecentLocation();
        if (appSettings.getRecentGeoCoding() != null) {
            loc.latitude = appSettings.getRecentGeoCoding().latitude;
            loc.longitude = appSettings.getRecentGeoCoding().longitude;
        }

        return loc;
    }

    public static interface INearbyCouponsActivity {
        public String getPageName();
    }

    /**
     * Result of one load; a field is null when its search did not complete.
     */
    public static class NearbyCouponsAndDeals {
        public List<ListingItem> coupons;
        public List<ListingItem> deals;
    }

    /**
     * Location text plus optional coordinates; null means not known.
     */
    public static class NearbyCouponsLocation {
        public String location = null;
        public Double latitude = null;
        public Double longitude = null;
    }
}

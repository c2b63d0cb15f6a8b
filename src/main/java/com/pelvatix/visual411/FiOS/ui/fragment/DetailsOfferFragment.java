/*
 * Shows one deal belonging to a listing. createFragment stores a ListingItem and a Deal in the
 * fragment arguments, and onCreateView reads them back, fills in the title, the optional
 * description and the logo, and wires three click handlers. Tapping the logo or "more info" opens
 * the deal's website through launchWebsite, which logs a listing event before starting a browser
 * intent. The "more info" path can also record revenue first, and the share button starts
 * ShareActivity. mListingItem and mDeal are assigned in onCreateView and read by every handler, so
 * the handlers rely on the view having been created.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.pelvatix.android.framework.network.URLUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.Visual411Application;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.Deal;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.ui.activity.ShareActivity;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;

public class DetailsOfferFragment extends Fragment {
    private static final String EXTRA_LISTING_ITEM = "listingItem";
    private static final String EXTRA_DEAL = "deal";

    private ListingItem mListingItem;
    private Deal mDeal;

    /**
     * Build the fragment through this factory, because onCreateView reads both objects from the
     * arguments bundle, and Android keeps that bundle when it re-creates the fragment.
     */
    public static DetailsOfferFragment createFragment(ListingItem listingItem,
            Deal deal) {
        DetailsOfferFragment fragment = new DetailsOfferFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_LISTING_ITEM, listingItem);
        args.putSerializable(EXTRA_DEAL, deal);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_listing_offers,
                container, false);

        AQuery aq = new AQuery(getActivity(), root);

        // Requires arguments set by createFragment; the fields are reloaded from the bundle each
        // time the view is created.
        Bundle data = getArguments();
        mListingItem = (ListingItem) data
                .getSerializable(EXTRA_LISTING_ITEM);
        mDeal = (Deal) data.getSerializable(EXTRA_DEAL);

        aq.id(R.id.listing_offers_title).text(mDeal.getTitle());

        // TextUtils.isEmpty treats null and "" alike, and gone() removes the view from layout
        // rather than leaving a blank gap.
        if (TextUtils.isEmpty(mDeal.getShortDescription())) {
            aq.id(R.id.listing_offers_description).gone();
        } else {
            aq.id(R.id.listing_offers_description).text(
                    mDeal.getShortDescription());
        }

        String logoURL = mDeal.getPhotoUrl();
        // image() fetches the photo URL with memory and file caching switched by the two
        // application flags; getView() then returns the logo view so the click listener can be
        // attached in the same chain.
        aq.id(R.id.listing_offers_logo).progress(android.R.drawable.progress_horizontal)
            .image(logoURL,
                    Visual411Application.ENABLE_IMAGE_MEMORY_CACHE,
                    Visual411Application.ENABLE_IMAGE_FILE_CACHE)
                    .getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no website the tap does nothing, and nothing is logged either, because
                // launchWebsite does the logging.
                if (!TextUtils.isEmpty(mDeal.getWebsite())) {
                    launchWebsite(mDeal.getWebsite());
                }
            }
        });

        aq.id(R.id.listing_offers_more_info).getView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppSettings appSettings = new AppSettings(
                                getActivity());
                        String listingName = mListingItem.getName();
                        String offerID = mDeal.getId();
                        String website = mDeal.getWebsite();

                        String providerName = mListingItem.getProviderName();

                        // bidRate stays 0 when the ecommerce map has no "Redirect" entry.
                        double bidRate = 0;
                        if (mDeal.getEcommerce()
                                .containsKey("Redirect")) {
                            bidRate = mDeal.getEcommerce().get("Redirect");
                        }
                        // Revenue is recorded only for a positive bid. The website, if the deal
                        // has one, still opens either way.
                        if (bidRate > 0) {
                            // Example: listing "Cafe" and deal title "Lunch Deal" give the item
                            // name "Cafe - Lunch Deal"; the offer id serves as the SKU.
                            String itemName = String.format("%s - %s",
                                    listingName, mDeal.getTitle());
                            String sku = offerID;
                            GoogleTracker.trackRevenue(getActivity(),
                                    appSettings.getUserID(), bidRate,
                                    sku, bidRate, itemName,
                                    "Redirect",
                                    providerName);
                            // This upload sends a fixed 1.00 USD whatever the bid rate, and only
                            // when the ENABLE_FIKSU flag is on.
                            if (AppSettings.ENABLE_FIKSU) {
                                FiksuTrackingManager.uploadPurchaseEvent(
                                        getActivity(), "", 1.00,
                                        "USD");
                            }
                        }
                        // The website opens after tracking, so the revenue event is sent before
                        // the browser activity starts.
                        if (!TextUtils.isEmpty(website)) {
                            launchWebsite(website);
                        }
                    }
                });

        aq.id(R.id.listing_offers_share).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure while building or starting the share intent is only printed, so the
                // tap then does nothing visible.
                try {
                    Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
                    shareIntent.putExtra(ShareActivity.SHARE_TYPE, "SHARE_SPOTZOT_");
                    shareIntent.putExtra(ShareActivity.SHARE_DATA, mListingItem);
                    shareIntent.putExtra(ShareActivity.SHARE_OFFER_ID, mDeal.getId());
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return root;
    }

    /**
     * Shared by the logo and "more info" taps. It logs a "Listing Info" / "Spotzot Redirect" event
     * labelled "name - website", with the listing type, listing id, provider and offer id, then
     * opens the URL.
     */
    protected void launchWebsite(String website) {
        // Log events
     // GA - Events
        String listingId = mListingItem.getId();
        String listingName = mListingItem.getName();


        String offerID = mDeal.getId();

        String providerName = mListingItem.getProviderName();
     // Add listing type
        ListingType listingType = mListingItem.getType();
        AppSettings appSettings = new AppSettings(getActivity());
        GoogleTracker.trackListing(
                getActivity(),
                "Listing Info",
                "Spotzot Redirect",
                String.format("%s - %s", listingName, website),
                appSettings.getUserID(), listingType, listingId, providerName, offerID);


        // The address goes through URLUtils.refineProtocol before Uri.parse; startActivity throws
        // ActivityNotFoundException if no app handles ACTION_VIEW for the result.
        final Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(URLUtils.refineProtocol(website)));
        startActivity(launchBrowser);
    }

}

/*
 * Shows one deal for a listing: its logo, its value proposition, and buttons to open or share it.
 * createFragment packs the listing and the deal into the arguments. onCreateView unpacks them into
 * fields that the click handlers read later. Tapping the logo or the more-info control calls
 * launchWebsite, which records tracking events and then starts an ACTION_VIEW intent. The share
 * control starts ShareActivity with the listing and the deal id.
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

public class DetailsDealFragment extends Fragment {

	private static final String EXTRA_LISTING_ITEM = "listingItem";
	private static final String EXTRA_DEAL = "deal";

	private ListingItem mListingItem;
	private Deal mDeal;

	/**
	 * Create instances through this method: onCreateView reads both arguments, and a missing deal
	 * throws at getPhotoUrl.
	 */
	public static DetailsDealFragment createFragment(ListingItem listingItem, Deal deal) {
		DetailsDealFragment fragment = new DetailsDealFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_LISTING_ITEM, listingItem);
		args.putSerializable(EXTRA_DEAL, deal);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_deal_offers, container, false);
		final AQuery aq = new AQuery(getActivity(), root);

		Bundle data = getArguments();
		// Read back from the arguments each time the view is created, so the fields are ready
		// before any click handler runs.
		mListingItem = (ListingItem) data.getSerializable(EXTRA_LISTING_ITEM);
		mDeal = (Deal) data.getSerializable(EXTRA_DEAL);

		String logoURL = mDeal.getPhotoUrl();

		// A horizontal progress drawable shows while the logo loads; memory and file caching
		// follow the application flags.
		aq.id(R.id.listing_offers_logo).progress(android.R.drawable.progress_horizontal)
				.image(logoURL, Visual411Application.ENABLE_IMAGE_MEMORY_CACHE, Visual411Application.ENABLE_IMAGE_FILE_CACHE).getView()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A deal with no website makes this tap do nothing; the more-info handler
						// applies the same check.
						if (!TextUtils.isEmpty(mDeal.getWebsite())) {
							launchWebsite(mDeal.getWebsite());
						}
					}
				});

		aq.id(R.id.listing_offers_title).text(mDeal.getValueProposition());

		// The description view is always hidden for deals.
		aq.id(R.id.listing_offers_description).gone();

		aq.id(R.id.listing_offers_more_info).getView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(mDeal.getWebsite())) {
					launchWebsite(mDeal.getWebsite());
				}
			}
		});

		aq.id(R.id.listing_offers_share).getView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any exception while starting the share screen is printed and swallowed, so a
				// failed share leaves the fragment as it was.
				try {
					Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
					// ShareActivity receives the type "SHARE_DEAL_", the whole listing and the
					// deal's id.
					shareIntent.putExtra(ShareActivity.SHARE_TYPE, "SHARE_DEAL_");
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

	protected void launchWebsite(String website) {

		String listingId = mListingItem.getId();
		String listingName = mListingItem.getName();
		String offerID = mDeal.getId();
		String providerName = mListingItem.getProviderName();
		ListingType listingType = mListingItem.getType();

		//get the user id
		AppSettings appSettings = new AppSettings(getActivity());
		// The tracking event is recorded before the browser opens. Its label joins the name and
		// the website; for example, name "A" and website "W" give "A - W".
		GoogleTracker.trackListing(getActivity(), "Listing Info", "Deal Redirect", String.format("%s - %s", listingName, website),
				appSettings.getUserID(), listingType, listingId, providerName, offerID);

    	//Fiksu tracking
		if (AppSettings.ENABLE_FIKSU)
			FiksuTrackingManager.uploadPurchaseEvent(getActivity(), "", 1.00, "USD");

		// The website passes through URLUtils.refineProtocol before it is parsed, and the system
		// picks the app that handles the view intent.
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(URLUtils.refineProtocol(website)));
		startActivity(launchBrowser);
	}
}

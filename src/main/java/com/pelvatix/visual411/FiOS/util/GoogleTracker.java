package com.pelvatix.visual411.FiOS.util;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.service.intent.EventNotificationIntentService;
import com.pelvatix.visual411.FiOS.setting.AppSettings;

/**
 * This class provides methods for interacting with Google Analytics.
 */
public class GoogleTracker {

	/** The Constant LOG_TAG. */
	private static final String LOG_TAG = GoogleTracker.class.getSimpleName();
	
	/** The shared tracker. */
	private static Tracker sTracker;
	
	/** Use the production environment switch. */
	private static final boolean IS_PRODUCTION = true;
	
	/**
	 * Tracks analytics by using the event category and action.
	 * @param pContext
	 * @param pCategory
	 * @param pEvent
	 * @param pLabel
	 */
	public static void trackCategory(Context pContext, String pCategory, String pEvent, String pLabel) {
		// Events are handed to EventNotificationIntentService rather than sent through the
		// tracker. The count is always 1 and the provider, listing type and reward fields are
		// null.
		AppSettings appSettings = new AppSettings(pContext);
		EventNotificationIntentService.Param param = new EventNotificationIntentService.Param(pCategory, pLabel, 1, 
				null, 
				null, 
				null, 
				pEvent,
				null,
				appSettings.getUserID());
		Intent intent = EventNotificationIntentService.createIntent(pContext, param);
		pContext.startService(intent);
	}
	
	public static void trackListing(Context pContext, String pCategory, String pEvent, String pName, String pAddress, ListingType pListingType, String pProviderId, String pProviderName) {
		// Same as the full overload with no reward ID.
		trackListing(pContext, pCategory, pEvent, pName, pAddress, pListingType, pProviderId, pProviderName, null);
	}
	
	/**
	 * Tracks analytics by using the event category, action, listing name, and listing address.
	 * @param pContext
	 * @param pCategory
	 * @param pEvent
	 * @param pName
	 * @param pAddress
	 * @param pListingType
	 * @param pProviderId
	 * @param pProviderName
	 * @param pRewardId
	 */
	public static void trackListing(Context pContext, String pCategory, String pEvent, String pName, String pAddress, ListingType pListingType, String pProviderId, String pProviderName, String pRewardId) {
		AppSettings appSettings = new AppSettings(pContext);
		// "CategoryClick" events use only the name; all others use "name - address", e.g. "Cafe -
		// Main St". A null name or address appears as "null" in the label.
		String label = "CategoryClick".equals(pEvent) ? pName : String.format("%s - %s", pName, pAddress);
		// A null or empty provider name is reported as "xAd".
		if (pProviderName == null || pProviderName.length() == 0) {
			pProviderName = "xAd";
		}
		EventNotificationIntentService.Param param = new EventNotificationIntentService.Param(pCategory, label, 1, 
				pProviderId, 
				pProviderName, 
				pListingType, 
				pEvent,
				pRewardId,
				appSettings.getUserID());
		Intent intent = EventNotificationIntentService.createIntent(pContext, param);
		pContext.startService(intent);
	}
	
	public static void trackSharing (Context pContext, String pCategory, String pEvent, String pName, String pAddress, ListingType pListingType, String pProviderId, String pProviderName) {
		AppSettings appSettings = new AppSettings(pContext);
		// Unlike trackListing, the label always includes the address, whatever the event.
		String label = String.format("%s - %s", pName, pAddress);
		if (pProviderName == null || pProviderName.length() == 0) {
			pProviderName = "xAd";
		}
		EventNotificationIntentService.Param param = new EventNotificationIntentService.Param(pCategory, label, 1,
				pProviderId,
				pProviderName,
				pListingType,
				pEvent,
				null,
				appSettings.getUserID());
		Intent intent = EventNotificationIntentService.createIntent(pContext, param);
		pContext.startService(intent);
	}
	/**
	 * Tracks revenues by using the transaction ID, total price, item SKU, item price, item name, event, and data provider name.
	 * @param pContext
	 * @param pTransactionId
	 * @param pTotalPrice
	 * @param pItemSKU
	 * @param pItemPrice
	 * @param pName
	 * @param pEvent
	 * @param pPartnerProviderName
	 */
	public static void trackRevenue(Context pContext, String pTransactionId, Double pTotalPrice, String pItemSKU, Double pItemPrice, String pName, String pEvent, String pPartnerProviderName) {
    	Tracker tracker = getTracker(pContext);
    	
    	// The transaction hit goes first and the item hit shares its transaction ID, which links
    	// the two. Tax and shipping are fixed at 0 and the currency is USD.
    	tracker.send(new HitBuilders.TransactionBuilder()
    		.setTransactionId(pTransactionId)
    		.setAffiliation(pPartnerProviderName)
    		.setRevenue(pTotalPrice)
    		.setTax(0.0)
            .setShipping(0.0)
            .setCurrencyCode("USD")
            .build()); 
    	
    	tracker.send(new HitBuilders.ItemBuilder()
		    .setTransactionId(pTransactionId)
		    .setName(pName)
            .setSku(pItemSKU)
            .setCategory(pContext.getResources().getString(R.string.revenue_category_format, pPartnerProviderName, pEvent))
            .setPrice(pItemPrice)
            .setQuantity(1L)
            .setCurrencyCode("USD")
            .build());
	}
	
	/**
	 * Tracks Spotzot promotions by using the name, listing ID, and data provider name.
	 * @param pContext
	 * @param pName
	 * @param pSpotzotListingId
	 * @param pPartnerProviderName
	 */
	public static void trackSpotzot(Context pContext, String pName, String pSpotzotListingId, String pPartnerProviderName) {
		AppSettings appSettings = new AppSettings(pContext);
		// Category, listing type, event and reward ID are null; the listing ID fills the provider
		// ID slot.
		EventNotificationIntentService.Param param = new EventNotificationIntentService.Param(
				null, pName, 1, pSpotzotListingId, pPartnerProviderName
				, null, null, null, appSettings.getUserID()
				);
		Intent intent = EventNotificationIntentService.createIntent(pContext, param);
		pContext.startService(intent);
	}
	
	/**
	 * Tracks a screen view.
	 * @param pContext
	 * @param pScreenNameResourceId
	 */
	public static void trackScreen(final Context pContext, int pScreenNameResourceId) {
		final String screenName = pContext.getString(pScreenNameResourceId);
		Tracker tracker = getTracker(pContext);
		// The screen name is set only for this hit. It is cleared afterwards so later hits from
		// the shared tracker do not carry it.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.setScreenName(null);
	}
	
	/**
	 * Tracks location prompts for all activities.
	 * @param pContext
	 * @param pLocation
	 */
	public static void trackLocationPrompt(Context pContext, String pLocation) {
		AppSettings appSettings = new AppSettings(pContext);
		EventNotificationIntentService.Param param = new EventNotificationIntentService.Param("Search", pLocation, 1, 
				null, 
				null,
				null, 
				"Location Prompt",
				null,
				appSettings.getUserID());
		Intent intent = EventNotificationIntentService.createIntent(pContext, param);
		pContext.startService(intent);
	}
	
	/**
	 * Tracks non-fatal exceptions.
	 * @param pContext
	 * @param pException
	 */
	public static void trackException(Context pContext, Exception pException) {
		// A null exception is ignored and nothing is sent.
		if (pException != null) {
			// The description includes the current thread's name.
			String exceptionDescription = new StandardExceptionParser(pContext, null).getDescription(Thread.currentThread().getName(), pException);
			Tracker tracker = getTracker(pContext);
			tracker.send(new HitBuilders.ExceptionBuilder()
				.setDescription(exceptionDescription)
	            .setFatal(false)
	            .build());

            // Dispatches queued hits immediately instead of waiting for the periodic dispatch.
            GoogleAnalytics.getInstance(pContext).dispatchLocalHits();
		}
	}
	
	/**
	 * Gets the tracker.
	 * @param pContext
	 * @return the shared tracker with the current user's client ID
	 */
	public static synchronized Tracker getTracker(Context pContext){
		if (sTracker == null) {
			GoogleAnalytics googleAnalyticsInstance = GoogleAnalytics.getInstance(pContext);
            // Queued hits are dispatched every 10 seconds.
            googleAnalyticsInstance.setLocalDispatchPeriod(10);
            sTracker = googleAnalyticsInstance.newTracker(pContext.getString(R.string.GoogleAnalyticsUANumber));
			sTracker.setAppName(pContext.getString(R.string.app_name));
			sTracker.setAppVersion(SystemUtils.getVersionName(pContext));
			// A 100 percent sample rate means every hit is sent.
			sTracker.setSampleRate(100.0);
		}
		AppSettings appSettings = new AppSettings(pContext);
		// Runs on every call, not only at creation, so a changed user ID applies to all later
		// hits.
		sTracker.setClientId(appSettings.getUserID());
		return sTracker;
	}

}

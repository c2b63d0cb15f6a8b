/*
 * Shows an AdMarvel banner whose slot, keywords and geolocation come from the fragment arguments,
 * and sends a tracking event when the ad is clicked. onViewCreated finds and sizes the ad view and
 * attaches its listener. Every onResume then requests a fresh ad through reloadAd, which hides the
 * view instead if the ad preference is off. When the arguments ask for it and the device is a
 * tablet, a local broadcast receiver is registered on resume and unregistered on pause or stop.
 * Each keyword broadcast stores the keyword in the arguments and reloads the ad after a 500 ms
 * debounce.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.pelvatix.android.framework.task.TaskCallback;
import com.pelvatix.android.framework.util.DisplayUtil;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.rest.CustomNotificationTask;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelFragment extends Fragment {

	private static final String LOG_TAG = AdMarvelFragment.class.getSimpleName();

	private AdMarvelView admarvelView;
	/**
	 * Rebuilt on every reloadAd, so keys from an earlier request never carry over.
	 */
	private Map<String, Object> targetParams = new HashMap<String, Object>();
	private String partnerId;
	private boolean isTablet = false;


	/**
	 * Each slot pairs the site id sent with the ad request and the label sent with the click
	 * tracking event.
	 */
	public enum SiteInfo {

		Square("83709", "AdMarvel - 300x250 - 83709"),
		TabletSquare("94335", "AdMarvel - 300x250 - 94335"),
		PhoneLandscape("83706", "AdMarvel - 300x50 - 83706"), 
		TabletLandscape("83708", "AdMarvel - 728x90 - 83708"); 

		private String id;
		private String tracking;

		SiteInfo(String id, String tracking) {

			this.id = id;
			this.tracking = tracking;
		}

		public String getId() {
			return id;
		}

		public String getTracking() {
			return tracking;
		}
	};

	public static String SITE_INFO = "ad_marvel_site_info";
	public static String KEYWORDS = "ad_marvel_keywords";
	public static String GEOLOCATION = "ad_marvel_geolocation";

	public static String RECEIVE_KEYWORD_CHANGED_BROADCAST = "receive_keyword_changed_broadcast";
	/**
	 * Read from the arguments in onActivityCreated; keyword broadcasts are registered only when
	 * this is true and the device is a tablet.
	 */
	private boolean receiveKeywordChangeBroadcast = false;


	/**
	 * getAdDelay holds the last posted reload, so a newer keyword or onPause can cancel it before
	 * it runs.
	 */
	private Handler getAdDelayHandler;
	private Runnable getAdDelay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ad_marvel, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// loadAd reads isTablet, and onViewCreated runs before onActivityCreated.
		isTablet = SystemUtils.isTablet(getActivity());
		// loadAd also assigns admarvelView itself; the returned value is the same reference.
		admarvelView = loadAd(view);

		if(admarvelView != null) {

			admarvelView.setListener(new AdMarvelView.AdMarvelViewListener() {

				@Override
				public void onRequestAd(AdMarvelView arg0) {

				}

				@Override
				public void onReceiveAd(final AdMarvelView adView) {

					// siteInfo is the field reloadAd sets just before requestNewAd, so it
					// describes the request that produced this ad.
					if (SiteInfo.Square.equals(siteInfo) && isTablet) {
						FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(adView.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
						admarvelView.setLayoutParams(flp);
					}
				}

				@Override
				public void onFailedToReceiveAd(final AdMarvelView adView , final int status, final AdMarvelUtils.ErrorReason errorReason) {

					// A failed request is only logged; the view keeps its visibility and size.
					Log.e(LOG_TAG, "Failed to Receive AD "+ errorReason.toString() );

				}

				@Override
				public void onExpand() {
				}

				@Override
				public void onClose() {

				}

				@Override
				public void onClickAd(AdMarvelView arg0, String arg1) {

					Bundle bundle = getArguments();
					// The arguments must hold SITE_INFO here, because the tracking label is read
					// from the slot.
					SiteInfo siteInfo = (SiteInfo) bundle.getSerializable(AdMarvelFragment.SITE_INFO);  

					String eventLabel = siteInfo.getTracking();  

					// custom tracking hit for the ad click
					CustomNotificationTask admarvelNotificationTask = new CustomNotificationTask(getActivity());
					// Every callback is empty, so the result and any error from the click tracking
					// are ignored.
					admarvelNotificationTask.setDelegate(new TaskCallback<Void>() {

						@Override
						public void onTaskPreLoad() {}

						@Override
						public void onTaskComplete(Void result) {}

						@Override
						public void onTaskError(Exception exception) {}
					});

					AppSettings appSettings = new AppSettings(getActivity());
					// The click is reported with the slot's tracking label and the stored user id.
					CustomNotificationTask.Param params = new CustomNotificationTask.Param(
							"Ads - AdMarvel", 
							"Ad Click", 
							eventLabel, 
							appSettings.getUserID());

					admarvelNotificationTask.execute(params);
				}
			});
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isTablet = SystemUtils.isTablet(getActivity());
		Bundle bundle = getArguments();
		// The arguments must be non-null here; a missing key reads as false.
		receiveKeywordChangeBroadcast = bundle.getBoolean(RECEIVE_KEYWORD_CHANGED_BROADCAST, false);
	}


	/**
	 * Set from the arguments in reloadAd and read in onReceiveAd.
	 */
	private SiteInfo siteInfo;
	@Override
	public void onResume() {
		super.onResume();

		// Unregistering first keeps repeated resumes from registering the same receiver twice.
		unregisterReceiver();
		if (receiveKeywordChangeBroadcast && isTablet) {

			//registering broadcast listener for keyword changes
			IntentFilter intentFilter = new IntentFilter(AdsMarvelReceiver.ACTION_KEYWORD_CHANGED);
			// The receiver and its listener are created once and reused on later resumes.
			if (admarvelReceiver == null) {
				admarvelReceiver = new AdsMarvelReceiver();
				admarvelReceiver.setAdsMarvelReceiverListener(new AdsMarvelReceiverListener() {

					@Override
					public void onKeywordChanged( final String newKeyword) {
						if (getArguments() != null) {
							// Stored so that a later onResume reloads with it. A broadcast without
							// the extra stores null, and the reload then sends no KEYWORDS.
							getArguments().putString(KEYWORDS,  newKeyword);
						}

						//debounce repeated broadcasts before reloading the ad
						if (getAdDelayHandler == null) getAdDelayHandler = new Handler();
						// Cancels any reload still waiting. For example, two broadcasts 200 ms
						// apart cause one reload, 500 ms after the second, using the second
						// keyword.
						getAdDelayHandler.removeCallbacks(getAdDelay);
						getAdDelay = new Runnable() {
							public void run() {
								reloadAd(newKeyword);
							}
						};
						getAdDelayHandler.postDelayed(getAdDelay, 500);
					}
				});
			}
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(admarvelReceiver, intentFilter);
		}

		// Every resume requests a new ad with the stored keyword. If that keyword is null,
		// reloadAd falls back to the same argument anyway.
		if(admarvelView != null) { //Refresh ads on the screen
			String keywords = null;
			if (getArguments() != null) {
				keywords = getArguments().getString(KEYWORDS);
			}
			reloadAd(keywords);
		} 
	}


	@Override
	public void onStop() {
		super.onStop();
		// onPause has already unregistered; any exception from this second call is caught and
		// ignored.
		unregisterReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver();
		// A pending keyword reload is dropped; onResume reloads with the stored keyword.
		if (getAdDelayHandler != null) getAdDelayHandler.removeCallbacks(getAdDelay);
	}
	
	/**
	 * On phones the width is set to the screen's short side: widthPixels in portrait, heightPixels
	 * in landscape. For example, a 1920x1080 landscape screen gives 1080. Tablets keep the
	 * layout's size. The view's layout params must be FrameLayout.LayoutParams, or the cast fails.
	 */
	protected AdMarvelView loadAd(View view) {

		admarvelView = (AdMarvelView) view.findViewById(R.id.ad);

		if (!isTablet) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) admarvelView
					.getLayoutParams();
			flp.width = DisplayUtil.isInPortrait(getActivity()) ? dm.widthPixels : dm.heightPixels;
			flp.gravity = Gravity.CENTER_HORIZONTAL;

			admarvelView.setLayoutParams(flp);
		}

		return admarvelView;
	} 


	private void reloadAd(String keywordsParam) {

		if (admarvelView != null) {
			//Check if ads is enable from the settings
			AppSettings appSettings = new AppSettings(getActivity());
			// The preference defaults to true, so ads show until the setting is turned off.
			boolean isAdMarvelEnable = appSettings.getBoolean(getString(R.string.pref_key_admarvel), true);


			if (isAdMarvelEnable) {

				admarvelView.setVisibility(View.VISIBLE);
				String versionName = SystemUtils.getVersionName(getActivity());
				Bundle bundle = getArguments();
				
				siteInfo = (SiteInfo) bundle.getSerializable(SITE_INFO);  
				// An empty or null parameter falls back to the stored KEYWORDS. For example,
				// reloadAd("") with "pizza" stored requests "pizza".
				String keywords = TextUtils.isEmpty(keywordsParam) ? bundle.getString(KEYWORDS) : keywordsParam; 
				String geolocation = bundle.getString(GEOLOCATION);

				targetParams = new HashMap<String, Object>();

				// Empty keywords and geolocation are left out of the request rather than sent
				// blank.
				if (!TextUtils.isEmpty(keywords)) {
					targetParams.put("KEYWORDS", keywords);
				}

				if (!TextUtils.isEmpty(geolocation)) {
					targetParams.put("GEOLOCATION", geolocation);
				}

				targetParams.put("APP_VERSION", versionName);

				if (admarvelView != null) {
					partnerId =getString(R.string.AdMarvelpartnerId);
					// SITE_INFO is required; without it siteInfo is null and getId throws.
					admarvelView.requestNewAd(targetParams, partnerId, siteInfo.getId());
				}

			} else {
				admarvelView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (admarvelView != null) {
			// Releases the ad view when the fragment is destroyed.
			admarvelView.destroy();
		}
	}


	private AdsMarvelReceiver admarvelReceiver;
	private void unregisterReceiver() {
		if (admarvelReceiver != null) { 
			try {
				// Any exception here is ignored, so unregistering an unregistered receiver does
				// not crash.
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(admarvelReceiver);
			} catch (Exception ex) {}
		}
	}


	//Broadcast receiver 
	public static class AdsMarvelReceiver extends BroadcastReceiver {
		/**
		 * The action is built from the class name, so senders must use this constant to be heard.
		 */
		public static final String ACTION_KEYWORD_CHANGED = AdsMarvelReceiver.class.getName() + ".KEYWORD_CHANGED";
		public static final String EXTRA_KEYWORD  = "keyword";

		private AdsMarvelReceiverListener mAdsMarvelReceiverListener;


		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_KEYWORD_CHANGED.equals(intent.getAction())) {

				// May be null if the broadcast carries no keyword extra; it is passed on
				// unchanged.
				String newKeyword = intent.getStringExtra(EXTRA_KEYWORD);

				if (null != mAdsMarvelReceiverListener) {
					mAdsMarvelReceiverListener.onKeywordChanged(newKeyword);
				}
			}
		}


		public void setAdsMarvelReceiverListener(AdsMarvelReceiverListener adsMarvelReceiverListener) {
			mAdsMarvelReceiverListener = adsMarvelReceiverListener;
		}
	}

	//broadcast receive listener interface
	private interface AdsMarvelReceiverListener {
		void onKeywordChanged(String newKeyword);
	}

}

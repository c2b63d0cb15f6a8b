/*
 * Shows a short list of nearby offers, loads them off the main thread with an AsyncTaskLoader, and
 * opens a tapped offer. On a tablet the offer goes out as a local broadcast; on a phone it opens
 * the details activity. createFragment stores the reference listing item and three flags in the
 * fragment arguments. refreshData writes any new reference item into that same bundle and restarts
 * loader 0, which reads its settings from the bundle. A local broadcast receiver, registered only
 * between onResume and onPause, lets other components request a reload with a different listing
 * item.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelvatix.android.framework.adapter.BaseArrayAdapter;
import com.pelvatix.android.framework.fragment.ScrollableListFragment;
import com.pelvatix.android.framework.util.ArrayUtils;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.android.framework.widget.ScrollableListView;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.Visual411Application;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.Offer;
import com.pelvatix.visual411.FiOS.receiver.CrossPanelItemSelectionReceiver;
import com.pelvatix.visual411.FiOS.receiver.NearbyOffersRequestReceiver;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.rest.NearbyOfferInfoTask;
import com.pelvatix.visual411.FiOS.task.rest.NearbyOffersTask;
import com.pelvatix.visual411.FiOS.ui.activity.DetailsActivity;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NearbyOffersFragment extends ScrollableListFragment
		implements LoaderManager.LoaderCallbacks<ArrayList<Offer>> {

	/**
	 * Created empty in onViewCreated and filled only by onLoadFinished, so it must exist before
	 * the first load finishes.
	 */
	private NearbyOffersAdapter mAdapter;

	private static final String EXTRA_REFERENCE_LISTING_ITEM = "referenceListingItem";
	private static final String EXTRA_ENABLE_CACHE = "enableCache";
	private static final String EXTRA_DISPLAY_EMPTY_TEXT = "displayEmptyText";
	private static final String EXTRA_WAIT_FOR_NOTI_TO_LOAD = "waitForNotiToLoad";

	/**
	 * Looked up in the activity's view hierarchy, not in this fragment's layout, so the activity
	 * must contain gray_shadow_bg.
	 */
	private View mGreyShadowBgView;

	private NearbyOffersRequestReceiver mNearbyOffersRequestReceiver;
	private IntentFilter mNearbyOffersRequestReceiverFilter;

	/**
	 * Applied to the list only in onViewCreated, so XML attributes or setListExpanded must set it
	 * before the view is created.
	 */
	private boolean mExpanded = true;
	private boolean mWaitForNotiToLoad = false;

	/**
	 * The host activity must implement this; the page name is passed to the details activity on
	 * phones.
	 */
	public interface INearbyOffersActivity {
		public String getPageName();
	}

	/**
	 * A null item leaves the key absent, so the loader receives null and searches around the
	 * recent location saved in AppSettings.
	 */
	public static NearbyOffersFragment createFragment(ListingItem referenceListingItem, 
			boolean enableCache,
			boolean displayEmptyText,
			boolean waitForNotiToLoad) {
		NearbyOffersFragment fragment = new NearbyOffersFragment();
		Bundle args = new Bundle();
		if(referenceListingItem != null) {
			args.putSerializable(EXTRA_REFERENCE_LISTING_ITEM, referenceListingItem);
		}
		args.putBoolean(EXTRA_ENABLE_CACHE, enableCache);
		args.putBoolean(EXTRA_DISPLAY_EMPTY_TEXT, displayEmptyText);
		args.putBoolean(EXTRA_WAIT_FOR_NOTI_TO_LOAD, waitForNotiToLoad);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fails fast so that the cast in gotoDetailsPage cannot fail later.
		if(!(getActivity() instanceof INearbyOffersActivity)) {
			throw new RuntimeException(
					getActivity().getClass().getName() + " must implements " +
							INearbyOffersActivity.class.getName());
		}
		
		mNearbyOffersRequestReceiver = new NearbyOffersRequestReceiver();
		mNearbyOffersRequestReceiverFilter = NearbyOffersRequestReceiver.createFilter();
		// Broadcast requests always show the loading state and store the new item for later
		// reloads.
		mNearbyOffersRequestReceiver.setRequestNearbyOffersListener(
				new NearbyOffersRequestReceiver.RequestNearbyOffersListener() {
					@Override
					public void refreshData(ListingItem listingItem) {
						NearbyOffersFragment.this.refreshData(listingItem, true);
					}
				}
		);
		
		// The first loaded data clears this flag. Until then every resume shows the loading state
		// and data arrives only through a receiver broadcast; later resumes reload like any other.
		mWaitForNotiToLoad = getArguments().getBoolean(EXTRA_WAIT_FOR_NOTI_TO_LOAD, false);
		
		return inflater.inflate(R.layout.fragment_nearby_offers, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((ScrollableListView)getListView()).setExpanded(mExpanded);

		// Tablets hide the shadow here, and onLoadFinished hides it again after each load.
		mGreyShadowBgView = getActivity().findViewById(R.id.gray_shadow_bg);
		if (SystemUtils.isTablet(getActivity())) {
			mGreyShadowBgView.setVisibility(View.GONE);
		}

		boolean displayEmptyText = getArguments().getBoolean(EXTRA_DISPLAY_EMPTY_TEXT, false);
		if(displayEmptyText) {
			TextView emptyView = (TextView) view.findViewById(R.id.internalEmpty);
			emptyView.setTextColor(getResources().getColor(R.color.text_color_grey));
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_very_small));
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emptyView.getLayoutParams();
			// Converts 5 dp to pixels, e.g. density 2.0 gives 10 px and density 1.5 gives 7.5,
			// rounded to 8.
			layoutParams.topMargin = Math.round((5 * getResources().getDisplayMetrics().density));
			
			setEmptyText(getString(R.string.no_nearby_offers));
		}

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Offer offer = (Offer)parent.getItemAtPosition(position);
				if(offer != null) {
					INearbyOffersActivity nearbyOfferActivity = (INearbyOffersActivity)getActivity();
					if(nearbyOfferActivity != null) {
						AppSettings appSettings = new AppSettings(getActivity());
						// The user ID comes from AppSettings, not from the offer.
						NearbyOfferInfoTask.Param param = new NearbyOfferInfoTask.Param(offer.getId(),
								offer.getProviderName(),
								offer.getSignature(),
								appSettings.getUserID(),
								"");
						gotoDetailsPage(param);
					}
				}
			}

		});

		mAdapter = new NearbyOffersAdapter(getActivity(), new ArrayList<Offer>());

		setListAdapter(mAdapter);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		TypedArray typedArray = activity.obtainStyledAttributes(attrs, R.styleable.NearbyOffersFragment);

		// The default of true stays unless the XML sets expanded. This runs before onViewCreated
		// applies mExpanded.
		if(typedArray.hasValue(R.styleable.NearbyOffersFragment_expanded)) {
			mExpanded = typedArray.getBoolean(R.styleable.NearbyOffersFragment_expanded, true);
		}

		typedArray.recycle();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// While waiting for a broadcast, only the loading state is shown; otherwise every resume
		// starts a new load.
		if (mWaitForNotiToLoad) {
			setListShown(false);	
		} else {
			refreshData(null, true);
			mWaitForNotiToLoad = false;
		}
		
		// Registered on resume and removed in onPause, so broadcasts sent while paused are missed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNearbyOffersRequestReceiver, mNearbyOffersRequestReceiverFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNearbyOffersRequestReceiver);
	}

	/**
	 * The arguments bundle is shared, so a later call with null reuses the last stored item
	 * instead of dropping it.
	 */
	private void refreshData(ListingItem listingItem, boolean showLoading) {
		if(showLoading) {
			setListShown(false);
		}

		Bundle args = getArguments();
		if(listingItem != null) {
			args.putSerializable(EXTRA_REFERENCE_LISTING_ITEM, listingItem);
		}

		// Discards any running loader with id 0 and builds a new one in onCreateLoader with the
		// updated arguments.
		getLoaderManager().restartLoader(0, args, this);
	}

	@Override
	public Loader<ArrayList<Offer>> onCreateLoader(int id, Bundle args) {
		NearbyOffersAsyncTaskLoader nearbyOffersAsyncTaskLoader =
				new NearbyOffersAsyncTaskLoader(getActivity(),
												(ListingItem)args.getSerializable(EXTRA_REFERENCE_LISTING_ITEM),
												args.getBoolean(EXTRA_ENABLE_CACHE));
		// The loader does not override onStartLoading, so this call is what starts
		// loadInBackground.
		nearbyOffersAsyncTaskLoader.forceLoad();
		return nearbyOffersAsyncTaskLoader;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<Offer>> loader,
			ArrayList<Offer> nearbyOffers) {
		// A null or empty result keeps the rows already shown; the shadow is hidden only when the
		// list has nothing to show.
		boolean hasNearbyOffers = !(ArrayUtils.isNullOrEmpty(nearbyOffers));
		mWaitForNotiToLoad = false;
		if(hasNearbyOffers) {
			mAdapter.clearData(false);
			mAdapter.addAll(nearbyOffers);
			mGreyShadowBgView.setVisibility(View.VISIBLE);
		} else if (mAdapter.getCount() == 0) {
			mGreyShadowBgView.setVisibility(View.GONE);
		}

		// This overrides both branches above, so the shadow never shows on tablets.
		if (SystemUtils.isTablet(getActivity())) {
			mGreyShadowBgView.setVisibility(View.GONE);
		}

		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Offer>> loader) {
	}

	private void gotoDetailsPage(NearbyOfferInfoTask.Param param) {
		Intent intent = null;
		if (SystemUtils.isTablet(getActivity())) {
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
					CrossPanelItemSelectionReceiver
					.createIntentForNearbyItemSelected(param));
		} else {
			intent = DetailsActivity.createIntent(getActivity(), param,
					((INearbyOffersActivity) getActivity()).getPageName());
			startActivity(intent);
		}
	}

	/**
	 * Latitude and longitude stay null when no recent geocoding is stored, leaving only the
	 * location string.
	 */
	public static class NearbyOffersLocation implements Serializable{

		private static final long serialVersionUID = 3162336669369137615L;
		public String location = null;
		public Double latitude = null;
		public Double longitude = null;
	}

	/**
	 * Loads offers from the network, or from the application-wide static cache when caching is
	 * enabled and the cached result has not expired.
	 */
	private static class NearbyOffersAsyncTaskLoader extends AsyncTaskLoader<ArrayList<Offer>> {
		private ListingItem mReferenceListingItem;
		private boolean mEnableCache;

		public NearbyOffersAsyncTaskLoader(Context context, ListingItem referenceListingItem, boolean enableCache) {
			super(context);
			mReferenceListingItem = referenceListingItem;
			mEnableCache = enableCache;
		}

		@Override
		public ArrayList<Offer> loadInBackground() {
			ArrayList<Offer> nearbyOffers = new ArrayList<Offer>();

			// A fetch happens when caching is off or the expiry time has passed; SearchHelper sets
			// the expiry to now when the location changes, which forces a fetch.
			if(mEnableCache == false
			|| CommonUtil.isExpired(Visual411Application.NEARBY_OFFERS_EXPIRE) == true) {
				AppSettings appSettings = new AppSettings(getContext());
				String userID = appSettings.getUserID();
				int size;

				// Tablets request 12 offers and phones 4.
				if (SystemUtils.isTablet(getContext())) {
					size = 12;
				} else {
					size = 4;
				}

				NearbyOffersTask.Param param;

				if(mReferenceListingItem != null) {
					param = new NearbyOffersTask.Param(mReferenceListingItem, userID, size);
				} else {
					NearbyOffersLocation nearbyOffersLocation = getDefaultLocationByRecent();

					param = new NearbyOffersTask.Param(nearbyOffersLocation, userID, size);
				}

				try {
					// On any exception the empty list created above is returned, so onLoadFinished
					// treats it as no offers.
					nearbyOffers = NearbyOffersTask.NearbyOffersCore.doInBackground(getContext(), param);
					if(mEnableCache) {
						// Only fetches with caching enabled refresh the cache, which stays valid
						// for one minute from now.
						Visual411Application.NEARBY_OFFERS = nearbyOffers; // keep a cache
						Visual411Application.NEARBY_OFFERS_EXPIRE = // keep a cache
								CommonUtil.getExpireFromCurrent(Calendar.MINUTE, 1);
					}
				} catch (Exception e) {
				}
			} else {
				// The cached value may be null; onLoadFinished handles null the same as an empty
				// list.
				nearbyOffers = Visual411Application.NEARBY_OFFERS;
			}

			return nearbyOffers;
		}

		/**
		 * Builds the search location from the recent location string and, when stored, its
		 * coordinates.
		 */
		private NearbyOffersLocation getDefaultLocationByRecent() {
			AppSettings appSettings;
			NearbyOffersLocation nearbyOffersLocation =
					new NearbyOffersLocation();
			appSettings = new AppSettings(getContext());
			nearbyOffersLocation.location = appSettings.getRecentLocation();

			//Use geo coordinates to request nearby offers by default
			if(appSettings.getRecentGeoCoding() != null) {
				nearbyOffersLocation.latitude = appSettings.getRecentGeoCoding().latitude;
				nearbyOffersLocation.longitude = appSettings.getRecentGeoCoding().longitude;
			}

			return nearbyOffersLocation;
		}
	}

	private class NearbyOffersAdapter extends BaseArrayAdapter<Offer> {
		
		public NearbyOffersAdapter(Context context, List<Offer> objects) {
			super(context, objects);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected View newView(LayoutInflater inflater, ViewGroup parent) {
			// Caches the three child views in a holder so bindView avoids repeated lookups.
			View view = inflater.inflate(R.layout.nearby_offer_item, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.logo = (ImageView) view.findViewById(R.id.nearby_offers_logo);
			viewHolder.title = (TextView) view.findViewById(R.id.nearby_offers_title);
			viewHolder.description = (TextView) view.findViewById(R.id.nearby_offers_description);
			view.setTag(viewHolder);
			return view;
		}

		@Override
		protected void bindView(int position, View view) {
			ViewHolder viewHolder = (ViewHolder)view.getTag();
			Offer offer = getItem(position);

			AQuery aq = new AQuery(getActivity(), view);
			aq.id(viewHolder.title).text(offer.getTitle());
			aq.id(viewHolder.description).text(offer.getDescription());
			
			// Shows a placeholder drawable while the logo loads; the application-wide flags decide
			// memory and file caching.
			aq.id(viewHolder.logo).progress(android.R.drawable.ic_secure).image(offer.getLogo(), Visual411Application.ENABLE_IMAGE_MEMORY_CACHE, Visual411Application.ENABLE_IMAGE_FILE_CACHE);
		}

		private class ViewHolder {
			ImageView logo;
			TextView title;
			TextView description;
		}
	}
	
	/**
	 * Has an effect only before onViewCreated, which is the only place the value is applied to the
	 * list.
	 */
	public void setListExpanded(boolean expanded) {
		mExpanded = expanded;
	}
}

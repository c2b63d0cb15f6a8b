/*
 * Shows the user's saved recent searches as a list and reruns one when it is tapped. On each
 * resume a background loader reads the stored recents, and the finished list replaces the list
 * adapter. Tapping a row builds search parameters from it, resolves its location text to
 * coordinates through a second loader while a loading dialog is shown, and then hands the
 * parameters, location text and coordinates to the search helper. A footer button deletes all
 * stored recents and detaches the adapter. The loading dialog is the only state shared across
 * callbacks: each new lookup dismisses the previous one, and destroying the view dismisses it too.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.android.framework.fragment.ScrollableListFragment;
import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.SortType;
import com.pelvatix.visual411.FiOS.data.model.Recent;
import com.pelvatix.visual411.FiOS.data.service.RecentService;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.ReverseGeoCodingByAddressTask;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;
import com.pelvatix.visual411.FiOS.ui.activity.HomeActivity;
import com.pelvatix.visual411.FiOS.ui.common.OnLoadCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class HomeRecentFragment extends ScrollableListFragment implements
		LoaderManager.LoaderCallbacks<List<Recent>> {
	
	/**
	 * Loader id for the address lookup; it differs from the list loader's id 10002, so restarting
	 * one loader never replaces the other.
	 */
	private static final int LOADER_REVERSE_GEOCODING_BY_ADDRESS = 1;
	
	/**
	 * Indicator for the address lookup in progress; it is null whenever no lookup dialog is
	 * showing.
	 */
	private Dialog mLoadingDialog;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer added below carries no data item, so tapping it gives null and the
				// check below skips it.
				final Recent recent = (Recent) parent.getItemAtPosition(position);

				if (recent != null) {
					HomeActivity homeActivity = (HomeActivity) getActivity();
					if (homeActivity != null) {
						AppSettings appSettings = new AppSettings(
								getActivity());

						// A "Coupons" recent is rerun as a coupon search with no category, sorted
						// by distance; any other recent keeps its category and the task's default
						// sort.
						String category = recent.getCategory();
						SortType sort = null;
						boolean isCoupon = false;
						if ("Coupons".equals(category)) {
							category = "";
							sort = SortType.Distance;
							isCoupon = true;
						}

						final LocalSearchTask.Param searchParameters = new LocalSearchTask.Param(
								appSettings.getUserID(), category,
								recent.getKeyword(),
								recent.getLocation(), 0);

						if (sort != null) {
							searchParameters.setSortType(sort);
						}
						
						searchParameters.setIsCoupon(isCoupon);

						// Resolve the recent location to coordinates before searching
						checkLocation(recent.getLocation(),
								new OnLoadCompleteListener<LatLng>() {

									@Override
									public void onLoadComplete(LatLng location) {
										// NaN marks an unresolved location, so the search still
										// runs with only the location text when geocoding returns
										// null.
										double lat = Double.NaN;
										double lon = Double.NaN;
										
										if (location != null) {
											lat = location.latitude;
											lon = location.longitude;
										}
										
										SearchHelper.performSearch(getActivity(), searchParameters, 
												recent.getLocation(), lat, lon);
									}
								});
					}
				}
			}
		});

		// The footer is attached once per view, here, before onLoadFinished installs any adapter.
		View footer = getActivity().getLayoutInflater().inflate(
				R.layout.recent_item_footer, getListView(), false);
		getListView().addFooterView(footer);

		Button clearAllButton = (Button) footer
				.findViewById(R.id.recent_clear_all_button);
		if (clearAllButton != null) {
			clearAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RecentService service = new RecentService(getActivity());
					service.removeAllRecents();
					// Removing the adapter empties the list at once without a reload; the next
					// onResume reads the now empty store.
					getListView().setAdapter(null);
				}
			});
		}
		setEmptyText(getString(R.string.no_results));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list stays hidden behind the progress indicator until onLoadFinished. restartLoader
		// discards any earlier loader with this id, so the recents are read again each time the
		// fragment resumes.
		setListShown(false);
		// Our List Loader
		getLoaderManager().restartLoader(10002, null, this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Dismissed here so the dialog does not stay on screen after the view that opened it is
		// gone.
		dismissLoadingDialog();
	}
	
	@Override
	public Loader<List<Recent>> onCreateLoader(int id, Bundle args) {
		// LoadRecentsTask does not override onStartLoading, so without forceLoad the loader would
		// never start its background work.
		LoadRecentsTask loader = new LoadRecentsTask(getActivity());
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<Recent>> loader, List<Recent> data) {
		updateListView(data);
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<List<Recent>> loader) {
	}

	/**
	 * Null data becomes an empty list, so a fresh adapter is always installed and replaces the
	 * previous one.
	 */
	public void updateListView(List<Recent> data) {
		if (data == null) {
			data = new ArrayList<Recent>();
		}
		RecentAdapter adapter = new RecentAdapter(getActivity(), data);
		setListAdapter(adapter);
	}

	/**
	 * Only one lookup runs at a time: the old dialog is dismissed, and restarting the same loader
	 * id drops the pending lookup and its callbacks. After quick taps on two rows, only the second
	 * row's listener is called.
	 */
	private void checkLocation(final String location, 
			final OnLoadCompleteListener<LatLng> listener) {
		dismissLoadingDialog();
		mLoadingDialog = AlertCreator.createLoadingIndicator(getString(R.string.loading),
				false, getActivity(), null);
		mLoadingDialog.show();
		getLoaderManager().restartLoader(LOADER_REVERSE_GEOCODING_BY_ADDRESS, null,
				new LoaderManager.LoaderCallbacks<LatLng>() {

					@Override
					public Loader<LatLng> onCreateLoader(int id, Bundle args) {
						ReverseGeoCodingByAddressTask loader = new ReverseGeoCodingByAddressTask(
								getActivity(), location);
						loader.forceLoad();
						return loader;
					}

					@Override
					public void onLoadFinished(Loader<LatLng> loader, LatLng location) {
						// The dialog is closed before the listener runs; the listener gets null
						// when the address could not be resolved.
						dismissLoadingDialog();
						if (listener != null) {
							listener.onLoadComplete(location);
						}
					}

					@Override
					public void onLoaderReset(Loader<LatLng> loader) {
					}
				});
	}
	
	/**
	 * Can be called repeatedly; the field is always reset to null.
	 */
	private void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		mLoadingDialog = null;
	}
	
	/**
	 * Helper class to load a list of {@linkplain Recent} objects in the
	 * background
	 */
	private static class LoadRecentsTask extends AsyncTaskLoader<List<Recent>> {

		public LoadRecentsTask(Context context) {
			super(context);
		}

		@Override
		public List<Recent> loadInBackground() {
			// Runs on the loader's worker thread, so the storage read never blocks the UI.
			RecentService recentService = new RecentService(getContext());
			return recentService.getRecents();
		}
	}

	/**
	 * Adapter class that is used for the list of recents
	 */
	private class RecentAdapter extends ArrayAdapter<Recent> {
		private static final int LAYOUT = R.layout.recent_item;

		public RecentAdapter(Context context, List<Recent> recentItems) {
			super(context, LAYOUT, recentItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row view is inflated once and its text views cached in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(LAYOUT, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.recent_title);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.recent_address);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Recent recent = getItem(position);
			String contentTitle;
			// The title is the keyword when one exists, otherwise the category; a recent with an
			// empty keyword and category "Coupons" shows "Coupons".
			if (!TextUtils.isEmpty(recent.getKeyword())) {
				contentTitle = recent.getKeyword();
			} else {
				contentTitle = recent.getCategory();
			}

			// The stored location text is inserted into the recent_location_format string
			// resource.
			String contentAddress = getActivity().getResources().getString(
					R.string.recent_location_format, recent.getLocation());

			// Populate all the data based on the created Views and the position
			AQuery aQuery = new AQuery(getActivity(), convertView);
			aQuery.id(viewHolder.title).text(contentTitle);
			aQuery.id(viewHolder.address).text(contentAddress);

			return convertView;
		}

		/**
		 * A convenience class to hold views so that it is not needed to use
		 * findViewById() so much.
		 */
		private class ViewHolder {
			TextView title;
			TextView address;
		}
	}
}

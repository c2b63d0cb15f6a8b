/*
 * Displays current conditions and up to five daily forecasts for one coordinate, in a wide or
 * compact layout chosen by argument. Arguments carry an optional name, latitude, longitude and
 * style. onCreateView reads them and shows a progress view. onViewCreated starts the weather
 * loader with the same bundle and, for a compact view without a name, a reverse-geocoding loader
 * whose result fills the name label. When observations arrive, the views are filled through
 * AQuery, and an optional LoadWeatherListener learns whether loading succeeded; a null result
 * hides the whole fragment.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.android.framework.util.ArrayUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.Visual411Application;
import com.pelvatix.visual411.FiOS.data.model.weather.Attributes;
import com.pelvatix.visual411.FiOS.data.model.weather.Observations;
import com.pelvatix.visual411.FiOS.task.GetWeatherObservationTask;
import com.pelvatix.visual411.FiOS.task.ReverseGeoCodingTask;

import java.util.ArrayList;

public class WeatherFragment extends Fragment implements LoaderManager.LoaderCallbacks<Observations> {

	/**
	 * One of the styles for displaying the layout.
	 * 
	 */
	public static enum LayoutStyle {
		Wide, Compact;
	}

	private static final String EXTRA_LISTING_NAME = "listingName";
	private static final String EXTRA_LATITUDE = "latitude";
	private static final String EXTRA_LONGITUDE = "longitude";
	private static final String EXTRA_LAYOUT_STYLE = "layoutStyle";

	/**
	 * Loader ids in this fragment's own loader manager, kept separate from any parent fragment's
	 * ids.
	 */
	private static final int LOADER_GET_WEATHER_OBSERVATIONS = 1;
	private static final int LOADER_REVERSE_GEOCODING_BY_LOCATION = 2;
	
	private AQuery mAQ;
	private String mListingName;
	private LatLng mLocation;
	private LayoutStyle mLayoutStyle;
	// View references
	private ViewGroup mWeatherForecastsView;
	private View mProgress;
	private View mContent;

	/**
	 * Listener for loading completed.
	 *
	 */
	public static interface LoadWeatherListener {
		/**
		 * Callback when weather loading has been completed.
		 * 
		 * @param success
		 *            true if successful.
		 */
		public void onLoadFinished(boolean success);
	}

	/**
	 * Optional; while null, load results are not reported to anyone.
	 */
	private LoadWeatherListener mLoadWeatherListener;
	
	/**
	 * Create a fragment for displaying weather information.
	 * 
	 * @param listingName
	 *            The name of the place for which to display weather. (Used as a display label, and optional.)
	 * @param latitude
	 *            The latitude for which to lookup weather.
	 * @param longitude
	 *            The longitude for which to lookup weather.
	 * @param layoutStyle
	 *            The style of the layout. Cannot be null.
	 * @return The fragment that was created.
	 */
	public static WeatherFragment createFragment(String listingName, double latitude, double longitude, LayoutStyle layoutStyle) {
		// The layout style is stored as a Serializable and onCreateView switches on it, so it must
		// not be null.
		WeatherFragment fragment = new WeatherFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_LISTING_NAME, listingName);
		args.putDouble(EXTRA_LATITUDE, latitude);
		args.putDouble(EXTRA_LONGITUDE, longitude);
		args.putSerializable(EXTRA_LAYOUT_STYLE, layoutStyle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutStyle = (LayoutStyle) getArguments().getSerializable(EXTRA_LAYOUT_STYLE);

		int layoutResId = 0;
		switch (mLayoutStyle) {
		case Wide:
			layoutResId = R.layout.fragment_weather_wide;
			break;
		case Compact:
			layoutResId = R.layout.fragment_weather_compact;
			break;
		default:
			break;
		}

		View root = inflater.inflate(layoutResId, container, false);

		mWeatherForecastsView = (ViewGroup) root.findViewById(R.id.weatherForecastsContainer);
		mProgress = root.findViewById(R.id.progress);
		mContent = root.findViewById(R.id.content);

		// Returns null when no name was given, which later hides the name label.
		mListingName = getArguments().getString(EXTRA_LISTING_NAME, null);
		mLocation = new LatLng(getArguments().getDouble(EXTRA_LATITUDE), getArguments().getDouble(EXTRA_LONGITUDE));

		// Progress is shown and content hidden until observations arrive.
		showContent(false);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		showContent(false);
		// mAQ must exist before either loader can deliver, since both callbacks write through it.
		mAQ = new AQuery(getActivity(), view);

		// initialize loaders
		getLoaderManager().initLoader(LOADER_GET_WEATHER_OBSERVATIONS, getArguments(), this);

		// listing name is optional.
		if (TextUtils.isEmpty(mListingName) && mLayoutStyle != LayoutStyle.Wide) {
			// A name is looked up only for compact layouts, because updateListingName always hides
			// it in the wide one. This result may arrive before or after the weather, and both
			// paths call updateListingName.
			getLoaderManager().initLoader(LOADER_REVERSE_GEOCODING_BY_LOCATION, null,
					new ReverseGeoCodingTask.Callbacks(getActivity()) {
						@Override
						public void onLoadFinished(Loader<String> loader, String result) {
							mListingName = result;
							updateListingName();
						}

						@Override
						public LatLng getLocation() {
							return mLocation;
						}
					});
		}
	}

	@Override
	public Loader<Observations> onCreateLoader(int id, Bundle args) {
		GetWeatherObservationTask task = new GetWeatherObservationTask(getActivity(),
				args.getDouble(EXTRA_LATITUDE), args.getDouble(EXTRA_LONGITUDE));
		// forceLoad starts the fetch at once instead of waiting for a content-change trigger.
		task.forceLoad();
		return task;
	}

	@Override
	public void onLoaderReset(Loader<Observations> loader) {
		// do nothing here
	}

	@Override
	public void onLoadFinished(Loader<Observations> loader, Observations observations) {

		// A null result counts as failure: the whole fragment view is hidden and the listener
		// receives false.
		if (observations == null) {
			getView().setVisibility(View.GONE);
			if (mLoadWeatherListener != null) {
				mLoadWeatherListener.onLoadFinished(false);
			}
			return;
		}

		updateListingName();

		// current weather
		String iconUrl = observations.getAttributeValue("icon");
		mAQ.id(R.id.icon).progress(android.R.drawable.progress_horizontal)
				.image(iconUrl, Visual411Application.ENABLE_IMAGE_MEMORY_CACHE, Visual411Application.ENABLE_IMAGE_FILE_CACHE);
		mAQ.id(R.id.temperature).text(
				observations.getAttributeValue("temp") + " "
						+ observations.getAttributeValue("temp-unit"));
		mAQ.id(R.id.title).text(observations.getAttributeValue("short-title"));
		mAQ.id(R.id.wind).text(
				getString(R.string.weather_wind_details, observations.getAttributeValue("wind-direction"),
						observations.getAttributeValue("wind-speed"), observations
								.getAttributeValue("wind-speed-unit")));

		// 5-day forecast
		ArrayList<Attributes> forecastAttributes = observations.getForecasts();
		if (!ArrayUtils.isNullOrEmpty(forecastAttributes)) {
			// At most five rows are added: seven forecasts yield five rows, and three yield three.
			int max = Math.min(forecastAttributes.size(), 5);
			for (int i = 0; i < max; i++) {
				addDailyForecast(forecastAttributes.get(i));
			}
		}

		// Content replaces the progress view only after all rows are added.
		showContent(true);

		if (mLoadWeatherListener != null) {
			mLoadWeatherListener.onLoadFinished(true);
		}
	}
	
	private void updateListingName() {
		// Hidden for the wide style or an empty name; otherwise shown with the text.
		if (mLayoutStyle == LayoutStyle.Wide || TextUtils.isEmpty(mListingName)) {
			mAQ.id(R.id.listingName).gone();
		} else {
			mAQ.id(R.id.listingName).text(mListingName).visible();
		}
	}

	private void addDailyForecast(Attributes forecastAttributes) {
		// The fragment root is passed only to resolve layout parameters; the row is attached to
		// the forecasts container instead.
		View rowView = getActivity().getLayoutInflater().inflate(R.layout.weather_daily_item,
				(ViewGroup) getView(), false);
		AQuery aq = new AQuery(getActivity(), rowView);

		String iconUrl = forecastAttributes.getAttributeValue("icon");
		
		aq.id(R.id.icon).progress(android.R.drawable.progress_horizontal)
		.image(iconUrl, Visual411Application.ENABLE_IMAGE_MEMORY_CACHE, Visual411Application.ENABLE_IMAGE_FILE_CACHE);
		
		aq.id(R.id.day).text(getDayText(forecastAttributes.getAttributeValue("title")));
		aq.id(R.id.hi_temp).text(
				getShortTemp(forecastAttributes.getAttributeValue("hi"),
						forecastAttributes.getAttributeValue("unit-hi")));
		aq.id(R.id.lo_temp).text(
				getShortTemp(forecastAttributes.getAttributeValue("lo"),
						forecastAttributes.getAttributeValue("unit-lo")));

		mWeatherForecastsView.addView(rowView);
	}

	private String getDayText(String title) {
		// Today and Tonight keep their full title; any other title shrinks to its first character,
		// for example Monday gives M.
		return "Today".equals(title) || "Tonight".equals(title) ? title : String.valueOf(title.charAt(0));
	}

	private String getShortTemp(String value, String unit) {
		String degreeSymbol = "\u00C2\u00B0";

		// When the unit contains degreeSymbol, the unit is shortened to that sequence alone;
		// otherwise the full unit follows the value after a space.
		if (unit.contains(degreeSymbol)) {
			return value + " " + degreeSymbol;
		}

		return value + " " + unit;
	}

	private void showContent(boolean show) {
		// Content and progress always hold opposite visibility states.
		mContent.setVisibility(show ? View.VISIBLE : View.GONE);
		mProgress.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Set the listener for the event when loading has been completed.
	 * 
	 * @param loadWeatherListener
	 */
	public void setLoadWeatherListener(LoadWeatherListener loadWeatherListener) {
		mLoadWeatherListener = loadWeatherListener;
	}
}

/*
 * Shows listing items as markers on a Google map nested inside an inflated layout, with weather,
 * traffic and hybrid toggles and directions to the selected item. Items arrive through the factory
 * arguments or updateItems, wait in a buffer, and are appended to an indexed item list by
 * renderMap, which gives each marker a snippet holding its kind and index for the click listener
 * and the info window adapter. The map counts as ready after its first camera change, which places
 * the camera and renders; updateItems or clearItems calls made before that wait on a polling
 * thread and then run on the UI thread. Selection broadcasts received between onResume and onPause
 * select markers or hide their info windows, and weather is shown in a child fragment for the
 * selected item or the map center, geocoding a stored address when no coordinates are known.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvatix.android.framework.task.TaskCallback;
import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.android.framework.util.ArrayUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.google.Place;
import com.pelvatix.visual411.FiOS.receiver.ListingItemSelectionReceiver;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.ReverseGeoCodingByAddressTask;
import com.pelvatix.visual411.FiOS.task.google.NearbyPlaceSearchTask;
import com.pelvatix.visual411.FiOS.ui.common.OnLoadCompleteListener;
import com.pelvatix.visual411.FiOS.ui.fragment.dialog.LocationInputDialogFragment;
import com.pelvatix.visual411.FiOS.util.CommonUtil;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * Represent map screen. There are 2 modes for display map:<br/>
 * 1. Display one location <br/>
 * 2. List location<br/>
 */
public class MapFragment extends SupportMapFragment {
	/**
	 * Prefix of a listing marker's snippet, which reads "0,<index into mItems>" and is parsed by
	 * the marker click listener and PopupAdapter.
	 */
	private final String MARKER_LISTING = "0";
	/**
	 * Prefix of a place marker's snippet, whose second part is a key into mPlaceIdMap.
	 */
	private final String MARKER_PLACE = "1";

	/**
	 * Argument keys read by onCreateView; performUpdateItems and performClearItems rewrite the
	 * item and index keys so the arguments follow what is shown.
	 */
	private static final String EXTRA_ITEMS = "items";
	private static final String EXTRA_SELECTED_INDEX = "selectedIndex";
	private static final String EXTRA_INCLUDE_CURRENT_LOCATION_IN_BOUND = "includeCurrentLocationInBound";
	private static final String EXTRA_WEATHER_TITLE_NAME = "weatherTitleName";

	/**
	 * One fixed loader id, so restartLoader replaces any earlier geocoding request with the latest
	 * one.
	 */
	private static final int LOADER_REVERSE_GEOCODING_BY_ADDRESS = 1;

	private ToggleButton mWeatherBtn;
	private View mWeatherView;
	/**
	 * Items already rendered; a listing marker's snippet index points into this list, so items are
	 * only appended or cleared all at once, never removed or reordered one by one.
	 */
	private ArrayList<ListingItem> mItems;
	private ArrayList<ListingItem> mItemsBuffer;// new listing items waiting
												// to be rendered

	private HashMap<String, Marker> mItemMarkerMap;
	/**
	 * Places fetched so far, keyed by place id; a place returned again by a later search is not
	 * counted or added a second time.
	 */
	private HashMap<String, Place> mPlaceIdMap;
	private ArrayList<Marker> mPlaceMarkers;
	private View mMapProgressView;

	private NearbyPlaceSearchTask mNearbyPlaceSearchTask;
	/**
	 * Centers where nearby searches were started, capped at 100 entries by checkNewPlaceLocation.
	 */
	private ArrayList<LatLng> mVisitedPlaceLocations = new ArrayList<LatLng>();
	private float mAveragePlaceRadius;// average radius of places
	/**
	 * Set on the first camera change: false when the camera was placed on the selected item, true
	 * when placed on the stored geocode; renderMap then animates instead of jumping.
	 */
	private boolean mNeedAnimateMove;
	private int mNumberOfGetPlace;// number of times that app get place data
									// from
									// google.
	// with it, we can get exactly average radius of places

	private volatile boolean mIsMapReady;

	/**
	 * Only the thread stored here may apply its work; a waiting thread whose reference was
	 * replaced or cleared does nothing when it wakes.
	 */
	private Thread mReadyCheckThread; // used when updateItems and
										// clearItems method is called before
										// map is ready

	// selected listing item
	private ListingItem mSelectedItem;
	/**
	 * Item chosen by a selection broadcast whose marker may not exist yet; createMarker opens its
	 * info window once the marker is made.
	 */
	private ListingItem mTempSelectedItem;

	private ListingItemSelectionReceiver mListingItemSelectionReceiver;
	private IntentFilter mListingItemSelectionReceiverFilter;
	/**
	 * External listener told about listing marker clicks; while it is null, marker clicks are not
	 * forwarded.
	 */
	private ListingItemSelectionReceiver.OnListingItemChangedListener mOnListingItemChangedListener;

	private boolean mIncludeCurrentLocationInBound;
	private String mWeatherTitleName;
	/**
	 * Set whenever the camera moves after its initial placement or when renderMap moves it, so the
	 * next weather toggle builds a panel for the new position.
	 */
	private boolean mRequestWeatherRefreshed;
	private AppSettings mAppSettings;

	/**
	 * Map with no items, no selection and the user's location left out of the bounds.
	 */
	public static MapFragment createFragment() {
		return createFragment(null, null, false, null);
	}

	public static MapFragment createFragment(ArrayList<ListingItem> items) {
		return createFragment(items, null, false, null);
	}

	/**
	 * Single-item mode: the item is preselected at index 0, the user's location joins the bounds,
	 * and the item's name becomes the weather title, which makes displayWeather use the item's
	 * coordinates.
	 */
	public static MapFragment createFragment(ListingItem item) {
		ArrayList<ListingItem> items = new ArrayList<ListingItem>();
		items.add(item);
		return createFragment(items, 0, true, item.getName());
	}

	/**
	 * Items and the selected index are stored only for a non-empty list, so an empty list leaves
	 * onCreateView with no selection.
	 */
	private static MapFragment createFragment(ArrayList<ListingItem> items,
			Integer selectedIndex, boolean includeCurrentLocationInBound,
			String weatherTitleName) {
		MapFragment fragment = new MapFragment();
		Bundle args = new Bundle();
		args.putBoolean(EXTRA_INCLUDE_CURRENT_LOCATION_IN_BOUND,
				includeCurrentLocationInBound);
		args.putString(EXTRA_WEATHER_TITLE_NAME, weatherTitleName);
		if (!ArrayUtils.isNullOrEmpty(items)) {
			args.putSerializable(EXTRA_ITEMS, items);
			if (selectedIndex != null) {
				args.putInt(EXTRA_SELECTED_INDEX, selectedIndex);
			}
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_map, container, false);
		ViewGroup mapContainer = (ViewGroup) root.findViewById(R.id.map);
		// The map view made by SupportMapFragment is nested into this fragment's own layout
		// container.
		View map = super.onCreateView(inflater, container, savedInstanceState);
		mapContainer.addView(map);

		// init members
		mIsMapReady = false;
		// Per-view state is reset because each view gets a new map, which is not ready until its
		// first camera change.
		mAveragePlaceRadius = 0;
		mNumberOfGetPlace = 0;
		mTempSelectedItem = null;
		mAppSettings = new AppSettings(getActivity());

		mIncludeCurrentLocationInBound = getArguments().getBoolean(
				EXTRA_INCLUDE_CURRENT_LOCATION_IN_BOUND);
		// The two-argument getString returns null when no weather title was passed.
		mWeatherTitleName = getArguments().getString(EXTRA_WEATHER_TITLE_NAME,
				null);

		GoogleTracker.trackScreen(getActivity(), R.string.ga_listing_map);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// populate data from pass in argument
			mItemsBuffer = (ArrayList<ListingItem>) bundle
					.getSerializable(EXTRA_ITEMS);
			// -1 means no selection; otherwise the index refers to the argument list now held in
			// the buffer.
			int selectedIndex = bundle.getInt(EXTRA_SELECTED_INDEX, -1);
			if (selectedIndex >= 0) {
				mSelectedItem = mItemsBuffer.get(selectedIndex);
			}
		}

		// mItems lives as long as the fragment instance and is only created when missing.
		if (mItems == null) {
			mItems = new ArrayList<ListingItem>();
		}

		if (mItemsBuffer == null) {
			mItemsBuffer = new ArrayList<ListingItem>();
		}

		// Marker and place tables start empty because the new map holds no markers.
		mItemMarkerMap = new HashMap<String, Marker>();
		mPlaceIdMap = new HashMap<String, Place>();
		mPlaceMarkers = new ArrayList<Marker>();
		mRequestWeatherRefreshed = false;

		// create views
		mMapProgressView = root.findViewById(R.id.progressContainer);

		// listen to listing item selection broadcasts
		mListingItemSelectionReceiver = new ListingItemSelectionReceiver();
		mListingItemSelectionReceiverFilter = ListingItemSelectionReceiver
				.createFilter();
		// A broadcast selection is first recorded as pending, so if the item's marker is created
		// later by renderMap it still opens its info window.
		mListingItemSelectionReceiver
				.setOnListingItemChangedListener(new ListingItemSelectionReceiver.OnListingItemChangedListener() {

					@Override
					public void onChanged(final ListingItem listingItem,
							boolean forceCreateMarker) {
						mTempSelectedItem = listingItem;
						selectMarker(listingItem, forceCreateMarker);
					}

					@Override
					public void onUnselected() {
						hideCurrentInfoWindow();
					}
				});
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getMap().setMyLocationEnabled(true);
		getMap().setInfoWindowAdapter(new PopupAdapter());
		// The first camera change marks the map ready: this listener replaces itself with one that
		// only flags a weather refresh, so the initial placement and render run once.
		getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				getMap().setOnCameraChangeListener(
						new GoogleMap.OnCameraChangeListener() {
							@Override
							public void onCameraChange(
									CameraPosition cameraPosition) {
								mRequestWeatherRefreshed = true;
							}
						});
				LatLng location = null;
				// Camera target priority: the selected item when its coordinates are valid, else
				// the last stored geocode, else a fixed bounds box.
				if (mSelectedItem != null
						&& CommonUtil.isValidLatLng(mSelectedItem.getLatitude(),
								mSelectedItem.getLongitude())) {
					location = new LatLng(mSelectedItem.getLatitude(),
							mSelectedItem.getLongitude());
					mNeedAnimateMove = false;
				} else if (mAppSettings.getRecentGeoCoding() != null) {
					location = mAppSettings.getRecentGeoCoding();
					mNeedAnimateMove = true;
				}

				if (location != null) {
					getMap().moveCamera(
							CameraUpdateFactory.newLatLngZoom(location, 11));
				} else {
					// Fixed bounds used when nothing can be centered on, applied with zero
					// padding.
					LatLngBounds US = new LatLngBounds(
							new LatLng(40.707508, -125.216712), new LatLng(
									40.840625, -66.945232));
					getMap().moveCamera(
							CameraUpdateFactory.newLatLngBounds(US, 0));

				}
				// Renders before mIsMapReady turns true; a waiting ready-check thread posts its
				// work to the UI thread, so it runs after this first render.
				renderMap(true);
				// Volatile because ready-check threads poll this flag from the background.
				mIsMapReady = true;
			}
		});

		prepareMapActions(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Selection broadcasts are received only while the fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mListingItemSelectionReceiver,
				mListingItemSelectionReceiverFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mListingItemSelectionReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a running place search and interrupts a waiting ready-check thread so neither
		// goes on working after destruction.
		cancelNearbyPlaceTask();
		cancelReadyCheck();
	}

	/**
	 * Add listeners for action elements
	 */
	private void prepareMapActions(View view) {
		// setup listeners
		getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Clicks are forwarded only when an external listener is set and only for listing
				// markers; e.g. snippet "0,3" passes mItems.get(3).
				if (mOnListingItemChangedListener != null) {
					String[] splitted = marker.getSnippet().split(",");
					if (MARKER_LISTING.equals(splitted[0])) { // marker's listing
						ListingItem item = mItems.get(Integer
								.valueOf(splitted[1]));
						mOnListingItemChangedListener.onChanged(item, false);
					}
				}
				// Returning false keeps the map's default marker click behavior, which centers the
				// marker and shows its info window.
				return false;
			}
		});

		mWeatherBtn = (ToggleButton) view.findViewById(R.id.action_weather);
		mWeatherBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						displayWeather(isChecked);
						updateParentActionBackground(buttonView, isChecked);
					}
				});
		// The wrapper forwards clicks to the toggle, whose performClick flips its checked state
		// and fires the listener above; traffic and earth use the same pattern.
		view.findViewById(R.id.action_weather_wrapper).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mWeatherBtn.performClick();
					}
				});

		final ToggleButton trafficAction = (ToggleButton) view
				.findViewById(R.id.action_traffic);
		trafficAction
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						getMap().setTrafficEnabled(isChecked);
						updateParentActionBackground(buttonView, isChecked);
					}
				});
		view.findViewById(R.id.action_traffic_wrapper).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trafficAction.performClick();
					}
				});

		final ToggleButton earthAction = (ToggleButton) view
				.findViewById(R.id.action_earth);
		earthAction
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows hybrid imagery, unchecked returns to the normal map type.
						if (isChecked) {
							getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
						} else {
							getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}

						updateParentActionBackground(buttonView, isChecked);
					}
				});
		view.findViewById(R.id.action_earth_wrapper).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						earthAction.performClick();
					}
				});
	}

	/**
	 * Load places near the map center if it is far enough from previously
	 * searched locations
	 */
	protected void reloadNearbyPlace() {
		// The center is captured so the completion callback measures distances from the point that
		// was searched, not from wherever the camera is later.
		final LatLng centerMap = getMap().getCameraPosition().target;
		if (checkNewPlaceLocation(centerMap)) {
			// A newer search replaces any older one still running.
			cancelNearbyPlaceTask();
			mNearbyPlaceSearchTask = new NearbyPlaceSearchTask(getActivity(),
					centerMap.latitude, centerMap.longitude);
			mNearbyPlaceSearchTask
					.setDelegate(new TaskCallback<ArrayList<Place>>() {

						@Override
						public void onTaskPreLoad() {
							getActivity().setProgressBarIndeterminateVisibility(
									true);
						}

						@Override
						public void onTaskError(Exception e) {
							// do nothing
						}

						@Override
						public void onTaskComplete(ArrayList<Place> result) {
							getActivity()
									.setProgressBarIndeterminateVisibility(
											false);
							if (!ArrayUtils.isNullOrEmpty(result)) {
								// find average place's distance to camera
								// position
								double sumOfDistance = 0;
								float[] distances = new float[1];
								// Only places not already in mPlaceIdMap add to the distance sum
								// and are passed to addPlaceMarker.
								for (Place place : result) {
									if (!mPlaceIdMap.containsKey(place.getId())) {
										Location.distanceBetween(
												centerMap.latitude,
												centerMap.longitude,
												place.getLatitude(),
												place.getLongitude(), distances);
										sumOfDistance += distances[0];
										addPlaceMarker(place);
										mPlaceIdMap.put(place.getId(), place);
									}
								}
								// Mean distance in meters, as Location.distanceBetween reports
								// meters.
								float averageDistance = (float) (sumOfDistance / result
										.size());

								// check overflow
								if (mNumberOfGetPlace >= Integer.MAX_VALUE) {
									mNumberOfGetPlace = 1;
								}

								// put data to average radius
								mNumberOfGetPlace++;
								if (mNumberOfGetPlace == 1) {
									mAveragePlaceRadius = averageDistance;
								} else {
									mAveragePlaceRadius = (mAveragePlaceRadius
											* (mNumberOfGetPlace - 1) + averageDistance)
											/ mNumberOfGetPlace;
								}
							}
						}
					});
			mNearbyPlaceSearchTask.execute();
		}
	}

	/**
	 * check if new location is valid
	 * 
	 * @param newLocation
	 * @return if true, place info of this location will be get from google.
	 *         Else, do nothing
	 */
	private boolean checkNewPlaceLocation(LatLng newLocation) {
		boolean isNewLocation = false;
		boolean isInRange = false;
		float[] distances = new float[1];

		// check if this location near to previous location search
		if (mAveragePlaceRadius != 0 || mVisitedPlaceLocations.size() != 1) {
			// A center counts as already searched when within half the average radius of any
			// visited center, e.g. radius 600 m means within 300 m.
			float halfRadius = mAveragePlaceRadius / 2;
			for (LatLng existLocation : mVisitedPlaceLocations) {
				Location.distanceBetween(existLocation.latitude,
						existLocation.longitude, newLocation.latitude,
						newLocation.longitude, distances);
				if (distances[0] <= halfRadius) {
					isInRange = true;
					break;
				}
			}
		} else {
			isInRange = true;
		}

		if (!isInRange) {
			isNewLocation = true;
			mVisitedPlaceLocations.add(newLocation);

			// remove first element in series if necessary
			if (mVisitedPlaceLocations.size() > 100) {
				mVisitedPlaceLocations.remove(0);
			}
		}
		return isNewLocation;
	}

	/**
	 * Change visibility of place marker
	 * 
	 * @param visible
	 */
	protected void updatePlaceMarkersVisibility(boolean visible) {
		for (Marker marker : mPlaceMarkers) {
			marker.setVisible(visible);
		}
	}

	/**
	 * Update background color when user select or deselected
	 * 
	 * @param buttonView
	 * @param isChecked
	 */
	protected void updateParentActionBackground(CompoundButton buttonView,
			boolean isChecked) {
		((View) buttonView.getParent())
				.setBackgroundColor(isChecked ? 0x33FFFFFF : getResources()
						.getColor(android.R.color.transparent));
	}

	/**
	 * Render additional items to map
	 */
	protected synchronized void renderMap(boolean move) {
		// Synchronized; the builder collects positions of newly rendered markers and, if asked
		// for, the user's location.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean canBound = false;
		if (!ArrayUtils.isNullOrEmpty(mItemsBuffer)) {
			for (int i = 0; i < mItemsBuffer.size(); i++) {
				// Index taken before the add equals the item's position in mItems; with 2 items
				// rendered and 3 buffered, the new markers get indices 2, 3 and 4.
				int index = mItems.size();
				mItems.add(mItemsBuffer.get(i));

				if (createMarker(mItemsBuffer.get(i), index, builder)) {
					canBound = true;
				}
			}
		}

		// Emptying the buffer keeps a later render from adding the same items again.
		mItemsBuffer.clear();

		// render place
		if (mPlaceIdMap.size() > 0) {
			// Every known place is passed to addPlaceMarker again on each render.
			Collection<Place> places = mPlaceIdMap.values();
			for (Place place : places) {
				addPlaceMarker(place);
			}
		}
		// render current location
		if (mIncludeCurrentLocationInBound) {
			Location myLocation = getMap().getMyLocation();
			if (myLocation != null) {
				builder.include(new LatLng(myLocation.getLatitude(), myLocation
						.getLongitude()));
				canBound = true;
			}
		}
		// LatLngBounds.Builder.build throws when no point was included, so bounds are built only
		// when at least one marker or the location was added.
		if (canBound) {
			LatLngBounds bounds = builder.build();
			if (move) {
				CameraUpdate cameraUpdate; // zoom to found item
				// One item is centered at zoom 15 rather than fitted; several items are fitted to
				// the bounds with 100 pixels of padding.
				if (mItems.size() == 1) { // If single item, center to item
					ListingItem item = mItems.get(0);
					cameraUpdate = CameraUpdateFactory.newLatLngZoom(
							new LatLng(item.getLatitude(), item.getLongitude()),
							15);
				} else {
					// zoom to point of interest
					cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,
							100);
				}
				if (mNeedAnimateMove) {
					getMap().animateCamera(cameraUpdate);
				} else {
					getMap().moveCamera(cameraUpdate);
				}
				// A moved camera makes the weather panel's location stale.
				mRequestWeatherRefreshed = true;
			}
		}
	}

	/**
	 * Create listing marker
	 * 
	 * @param item
	 * @param index
	 *            position of item in listing items
	 * @param builder
	 *            bound, may be null
	 * @return true if marker was created
	 */
	private boolean createMarker(final ListingItem item, int index,
			LatLngBounds.Builder builder) {
		boolean canBound = false;
		// add marker
		final int iconResId = item.getType().getMapMarkerResId();
		{
			// Items without valid coordinates get no marker and do not count toward the bounds.
			if (CommonUtil.isValidLatLng(item.getLatitude(),
					item.getLongitude())) {
				MarkerOptions markerOptions = new MarkerOptions()
						.position(
								new LatLng(item.getLatitude(), item
										.getLongitude()))
						.title(item.getName())
						.snippet(MARKER_LISTING + "," + String.valueOf(index));
				// A type whose marker resource id is not positive keeps the default marker icon.
				if (iconResId > 0) {
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(iconResId));
				}
				if (builder != null) {
					builder.include(markerOptions.getPosition());
				}
				final Marker marker = getMap().addMarker(markerOptions);
				// Keyed by item id, so hideCurrentInfoWindow and selectMarker can find an item's
				// marker.
				mItemMarkerMap.put(item.getId(), marker);
				// Opens the pending broadcast selection once its marker exists, then clears it so
				// it opens only once.
				if (mTempSelectedItem != null
						&& item.getId().equals(mTempSelectedItem.getId())) {
					marker.showInfoWindow();
					mTempSelectedItem = null;
				}
				canBound = true;
			}
		}
		return canBound;
	}

	/**
	 * add marker of place to map view
	 * 
	 * @param place
	 */
	protected void addPlaceMarker(Place place) {
		// place markers are currently not shown
	}

	/**
	 * Display listing items on to the map view. If map view is ready, items
	 * will be updated immediately. Else, a separate thread will be run and it
	 * will check map's status every 100 ms. If it is ready, this thread will
	 * update item to map at UI thread. A previously waiting thread is
	 * interrupted, so only the latest call is applied
	 * 
	 * @param items
	 * @param selectedIndex
	 */
	public void updateItems(final ArrayList<ListingItem> items,
			final Integer selectedIndex) {
		// Null or empty lists are ignored; clearItems removes items.
		if (!ArrayUtils.isNullOrEmpty(items)) {
			if (mIsMapReady) {
				cancelReadyCheck();
				performUpdateItems(items, selectedIndex);
			} else {
				// Interrupting wakes an older waiting thread from its sleep so it returns without
				// applying its update.
				if (mReadyCheckThread != null
						&& !mReadyCheckThread.isInterrupted())
					mReadyCheckThread.interrupt();
				mReadyCheckThread = new Thread(new Runnable() {

					@Override
					public void run() {
						while (!mIsMapReady) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								return;
							}
						}
						// The UI-thread check compares the field with this thread, so work
						// superseded by a newer call or by cancelReadyCheck is dropped even after
						// being posted.
						final Thread waiting = Thread.currentThread();
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mReadyCheckThread == waiting)
									performUpdateItems(items, selectedIndex);
							}
						});
					}
				});
				mReadyCheckThread.start();
			}
		}
	}

	/**
	 * Drops a call still waiting for the map, as a later call applies at once
	 */
	private void cancelReadyCheck() {
		// With the field cleared, a runnable already posted by the old thread also skips its work.
		if (mReadyCheckThread != null)
			mReadyCheckThread.interrupt();
		mReadyCheckThread = null;
	}

	/**
	 * Update items to map
	 */
	private void performUpdateItems(final ArrayList<ListingItem> items,
			Integer selectedIndex) {
		if (!ArrayUtils.isNullOrEmpty(items)) {
			// The camera moves only for the first batch; later batches are appended in place.
			final boolean needMove = mItems.size() == 0;
			mItemsBuffer.addAll(items);
			// update selected item
			if (selectedIndex != null) {
				// selectedIndex refers to the passed list, not to mItems.
				mSelectedItem = items.get(selectedIndex);
			}

			// update bundle
			Bundle bundle = getArguments();
			if (bundle == null) {
				bundle = new Bundle();
			}

			// Arguments now hold the latest list and selection, which onCreateView reads when the
			// view is created again.
			bundle.putSerializable(EXTRA_ITEMS, items);
			if (selectedIndex != null) {
				bundle.putInt(EXTRA_SELECTED_INDEX, selectedIndex);
			} else {
				bundle.remove(EXTRA_SELECTED_INDEX);
			}

			renderMap(needMove);
		}
	}

	/**
	 * Remove existing items from map view. If map view is not ready yet, a
	 * separate thread waits for it like {@link #updateItems(ArrayList, Integer)}
	 */
	public void clearItems() {
		if (mIsMapReady) {
			cancelReadyCheck();
			performClearItems();
		} else {
			// Same waiting scheme as updateItems; both share one thread field, so a newer clear
			// supersedes a pending update and the reverse.
			if (mReadyCheckThread != null && !mReadyCheckThread.isInterrupted())
				mReadyCheckThread.interrupt();
			mReadyCheckThread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (!mIsMapReady) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							return;
						}
					}
					final Thread waiting = Thread.currentThread();
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mReadyCheckThread == waiting)
								performClearItems();
						}
					});
				}
			});
			mReadyCheckThread.start();
		}
	}

	/**
	 * Clear items in map
	 */
	private void performClearItems() {
		// clear data in model
		// update bundle
		Bundle bundle = getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}

		// Without these keys a recreated view starts with no items or selection.
		bundle.remove(EXTRA_ITEMS);
		bundle.remove(EXTRA_SELECTED_INDEX);

		if (mItems != null) {
			mItems.clear();
		} else {
			mItems = new ArrayList<ListingItem>();
		}

		if (mItemsBuffer != null) {
			mItemsBuffer.clear();
		} else {
			mItemsBuffer = new ArrayList<ListingItem>();
		}

		mSelectedItem = null;
		// clear view
		getMap().clear();
		// Markers are gone after the map clear, so the id table is emptied; mPlaceIdMap keeps its
		// places and renderMap passes them on again.
		mItemMarkerMap.clear();
	}

	/**
	 * Request direction using google map
	 */
	public void requestGetDirections() {
		// With no selected item the request does nothing.
		if (mSelectedItem != null) {
			GoogleTracker.trackListing(
					getActivity(),
					"Listing Info",
					"Directions",
					mSelectedItem.getName() == null ? "" : mSelectedItem
							.getName(), mAppSettings.getUserID(),
					mSelectedItem.getType(), mSelectedItem.getId(),
					mSelectedItem.getProviderName());

			// When the device location is unknown, the user confirms a message and then enters a
			// start location in a dialog whose result becomes the source.
			Location myLocation = getMap().getMyLocation();
			if (myLocation != null) {
				openDirections(myLocation.getLatitude(),
						myLocation.getLongitude(), mSelectedItem.getLatitude(),
						mSelectedItem.getLongitude());
			} else {
				// show location disabled dialog, then open input text dialog
				AlertCreator
						.createConfirmationMessage(
								null,
								R.string.geolocation_unable_determine,
								getActivity(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										LocationInputDialogFragment
												.openDialog(
														getChildFragmentManager(),
														"locationInput",
														getString(R.string.directions),
														new OnLoadCompleteListener<LatLng>() {

															@Override
															public void onLoadComplete(
																	LatLng result) {
																openDirections(
																		result.latitude,
																		result.longitude,
																		mSelectedItem
																				.getLatitude(),
																		mSelectedItem
																				.getLongitude());
															}
														});
									}
								}, null, null).show();
			}
		}
	}

	/**
	 * Request open direction application
	 * 
	 * @param sourceLatitude
	 * @param sourceLongitude
	 * @param targetLatitude
	 * @param targetLongitude
	 */
	protected void openDirections(double sourceLatitude, double sourceLongitude,
			double targetLatitude, double targetLongitude) {
		// Locale.US keeps a dot as the decimal separator in the formatted coordinates.
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse(String.format(Locale.US,
						"http://maps.google.com/maps?saddr=%f,%f&daddr=%s,%s",
						sourceLatitude, sourceLongitude,
						targetLatitude, targetLongitude)));
		startActivity(intent);
		GoogleTracker.trackScreen(getActivity(), R.string.ga_directions);

	}

	/**
	 * Hide current selected info window
	 */
	private void hideCurrentInfoWindow() {
		if (mSelectedItem != null) {
			Marker marker = mItemMarkerMap.get(mSelectedItem.getId());
			if (marker != null) {
				marker.hideInfoWindow();
			}
		}
	}

	/**
	 * Select marker to display
	 * 
	 * @param listingItem
	 * @param forceCreateMarker
	 *            if true, force add new marker if selected listing item is not
	 *            exist in current item list
	 */
	private void selectMarker(ListingItem listingItem, boolean forceCreateMarker) {
		// Items are matched by id, not by object identity.
		boolean isExistingItem = false;
		// if selected listing item exist in item list
		if (!ArrayUtils.isNullOrEmpty(mItems)) {
			for (ListingItem item : mItems) {
				if (item.getId().equals(listingItem.getId())) {
					isExistingItem = true;
					Marker marker = mItemMarkerMap.get(item.getId());
					// The previous info window is hidden unless this item's marker is already
					// showing one.
					if (marker == null || !marker.isInfoWindowShown()) {
						hideCurrentInfoWindow();
					}
					mSelectedItem = item;
					mTempSelectedItem = null;
					if (marker != null) {
						marker.showInfoWindow();
						getMap().moveCamera(
								CameraUpdateFactory
										.newLatLng(marker.getPosition()));
					}
					break;
				}
			}
		}

		if (!isExistingItem) {
			hideCurrentInfoWindow();
			// A forced item is appended to mItems and given a marker without a bounds builder, so
			// the camera is not refitted.
			if (forceCreateMarker) {
				int currentIndex = mItems.size();
				mItems.add(listingItem);
				createMarker(listingItem, currentIndex, null);
				mTempSelectedItem = null;
				// The recursive call now finds the item in mItems, shows its info window and moves
				// the camera to it.
				selectMarker(listingItem, false);
			}
		}
	}

	/**
	 * Cancel the running nearby place search task
	 */
	private void cancelNearbyPlaceTask() {
		if (mNearbyPlaceSearchTask != null) {
			// cancel(true) may interrupt a task still running; a finished task is simply dropped.
			if (mNearbyPlaceSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
				mNearbyPlaceSearchTask.cancel(true);
			}
			mNearbyPlaceSearchTask = null;
		}
	}

	/**
	 * Display weather at center map view
	 * 
	 * @param isChecked
	 */
	protected void displayWeather(boolean isChecked) {
		// A new weather panel is built only when none exists or the camera moved since the last
		// one; otherwise the existing panel is only shown or hidden.
		if (mWeatherView == null || mRequestWeatherRefreshed) {

			double latitude = Double.NaN;
			double longitude = Double.NaN;
			// In single-item mode, where a weather title is set, the selected item's coordinates
			// win over the camera center.
			if (!TextUtils.isEmpty(mWeatherTitleName) && mSelectedItem != null) {
				latitude = mSelectedItem.getLatitude();
				longitude = mSelectedItem.getLongitude();
			} else if (getMap().getCameraPosition() != null) {
				LatLng location = getMap().getCameraPosition().target;
				latitude = location.latitude;
				longitude = location.longitude;
			} else if (mAppSettings.getRecentGeoCoding() != null) {
				LatLng geoCoding = mAppSettings.getRecentGeoCoding();
				latitude = geoCoding.latitude;
				longitude = geoCoding.longitude;
			}

			// Coordinates left as NaN, when no source was found, fail this check.
			if (CommonUtil.isValidLatLng(latitude, longitude)) {
				WeatherFragment fragment = WeatherFragment.createFragment(
						mWeatherTitleName, latitude, longitude,
						WeatherFragment.LayoutStyle.Compact);
				fragment.setLoadWeatherListener(new WeatherFragment.LoadWeatherListener() {

					@Override
					public void onLoadFinished(boolean success) {
						// A failed load unchecks the toggle and drops the panel reference, so the
						// next toggle builds a new panel.
						if (!success) {
							mWeatherBtn.setChecked(false);
							mWeatherView = null;
						}
					}
				});
				FragmentTransaction transation = getChildFragmentManager()
						.beginTransaction();
				transation.replace(R.id.weatherContainer, fragment);
				transation.commit();
				mWeatherView = getView().findViewById(R.id.weatherContainer);
				mRequestWeatherRefreshed = false;
			} else if (!TextUtils.isEmpty(mAppSettings.getRecentLocation())) {
				reverseGeoCodingByAddress(mAppSettings.getRecentLocation(),
						new ReverseGeoCodingByAddressListener() {

							@Override
							public void onFinish(LatLng latLng) {
								mAppSettings.setRecentGeoCoding(latLng);
								displayWeather(mWeatherBtn.isChecked());
							}
						});
			} else {
				Toast.makeText(getActivity(),
						R.string.geolocation_unable_determine,
						Toast.LENGTH_LONG).show();
				mWeatherBtn.setChecked(false);
			}
		}
		// Runs for both a new and an existing panel, so the toggle state alone decides visibility.
		if (mWeatherView != null) {
			mWeatherView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * obtain LatLng of address
	 * 
	 * @param address
	 * @param listener
	 */
	protected void reverseGeoCodingByAddress(final String address,
			final ReverseGeoCodingByAddressListener listener) {
		// The progress view stays visible until the loader reports back.
		showMapProgress(true);
		getLoaderManager().restartLoader(LOADER_REVERSE_GEOCODING_BY_ADDRESS,
				null, new ReverseGeoCodingByAddressTask.Callbacks(getActivity()) {

					@Override
					public void onLoadFinished(Loader<LatLng> loader,
							LatLng latLngResult) {
						// An invalid position shows a message and unchecks the weather toggle; the
						// progress view is hidden in either case.
						if (CommonUtil.isValidLatLng(latLngResult.latitude,
								latLngResult.longitude)) {
							listener.onFinish(latLngResult);
						} else {
							Toast.makeText(getActivity(),
									R.string.geolocation_unable_determine,
									Toast.LENGTH_LONG).show();
							mWeatherBtn.setChecked(false);
						}
						showMapProgress(false);
					};

					@Override
					public String getAddress() {
						return address;
					}
				});
	}

	/**
	 * show loading in map
	 * 
	 * @param show
	 */
	public void showMapProgress(boolean show) {
		mMapProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set listener notified when user clicks a listing marker
	 * 
	 * @param listener
	 */
	public void setOnListingItemChangedListener(
			ListingItemSelectionReceiver.OnListingItemChangedListener listener) {
		this.mOnListingItemChangedListener = listener;
	}

	private class PopupAdapter implements GoogleMap.InfoWindowAdapter {

		@SuppressLint("InflateParams")
		@Override
		public View getInfoContents(Marker marker) {
			// The snippet reads "kind,key": a listing marker "0,5" shows the name and address of
			// mItems.get(5), using the street address when the address is empty; a place marker
			// shows the place's name and vicinity.
			String[] splitted = marker.getSnippet().split(",");

			View view = getActivity().getLayoutInflater().inflate(
					R.layout.map_title, null);
			if (MARKER_LISTING.equals(splitted[0])) { // display listing marker
				ListingItem item = mItems.get(Integer.valueOf(splitted[1]));
				String addr = item.getAddress();
				if (TextUtils.isEmpty(addr)) {
					addr = item.getStreetAddress();
				}
				((TextView) view.findViewById(R.id.title)).setText(item
						.getName());
				((TextView) view.findViewById(R.id.address)).setText(addr);
			} else if (MARKER_PLACE.equals(splitted[0])) { // display place
															// marker
				Place place = mPlaceIdMap.get(splitted[1]);
				((TextView) view.findViewById(R.id.title)).setText(place
						.getName());
				((TextView) view.findViewById(R.id.address)).setText(place
						.getVicinity());
			}
			return view;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null makes the map draw its default window frame around getInfoContents.
			return null;
		}

	}

	/**
	 * Called only with a position that passed the validity check.
	 */
	private interface ReverseGeoCodingByAddressListener {
		public void onFinish(LatLng latLng);
	}
}

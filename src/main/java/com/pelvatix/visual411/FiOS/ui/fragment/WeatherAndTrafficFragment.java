/*
 * Shows a traffic-enabled map with a search field and a weather panel for one place, built on the
 * support map fragment. The address, and optional coordinates, arrive through the argument bundle.
 * On view creation the camera moves straight to valid coordinates; otherwise the address is first
 * geocoded through a loader. Pressing Enter in the field or tapping the locate button updates the
 * shared mAddress, mLatitude and mLongitude fields and leads to updateCameraPostion, which also
 * swaps in a fresh wide WeatherFragment. The search field gets a clear icon whose visibility
 * follows its text and focus.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.ReverseGeoCodingByAddressTask;
import com.pelvatix.visual411.FiOS.task.ReverseGeoCodingTask;
import com.pelvatix.visual411.FiOS.util.CommonUtil;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;

public class WeatherAndTrafficFragment extends SupportMapFragment {

	/**
	 * Bundle keys read back in onViewCreated; only the address is required, and the coordinates
	 * are optional.
	 */
	public static final String EXTRA_ADDRESS = "WEATHER_AND_TRAFFIC_ACTIVITY_ADDR_KEY";
	public static final String EXTRA_LATITUDE = "WEATHER_AND_TRAFFIC_ACTIVITY_LAT_KEY";
	public static final String EXTRA_LONGITUDE = "WEATHER_AND_TRAFFIC_ACTIVITY_LNG_KEY";

	/**
	 * Loader ids within this fragment's loader manager; restartLoader on the same id drops any
	 * earlier request, so only the latest search reports back.
	 */
	private static final int LOADER_REVERSE_GEOCODING_BY_LOCATION = 1;
	private static final int LOADER_REVERSE_GEOCODING_BY_ADDRESS = 2;
	private EditText mFindLocationText;

	// location
	private String mAddress;
	private double mLatitude;
	private double mLongitude;

	// id of the text field currently showing the clear icon
	private int mClerableFieldId;
	/**
	 * Overlay shown while an address is being geocoded and hidden again when the result arrives.
	 */
	private View mMapProgressView;
	
	/**
	 * Boxed coordinates let callers omit them, but both must be non-null to be stored, so passing
	 * only one behaves like passing none. A null or empty address throws before any bundle is
	 * built.
	 */
	public static WeatherAndTrafficFragment createFragment(String address, Double latitude, Double longitude) {

		if (TextUtils.isEmpty(address)) {
			throw new RuntimeException("'address' is required for " + WeatherAndTrafficFragment.class.getSimpleName()
					+ ".");
		}

		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_ADDRESS, address);

		if (latitude != null && longitude != null) {
			bundle.putDouble(EXTRA_LATITUDE, latitude);
			bundle.putDouble(EXTRA_LONGITUDE, longitude);
		}

		return createFragment(bundle);
	}

	public static WeatherAndTrafficFragment createFragment(Bundle bundle) {

		// Checked again here because callers may pass a prepared bundle directly, skipping the
		// address check in the other factory.
		if (!bundle.containsKey(EXTRA_ADDRESS) || TextUtils.isEmpty(bundle.getString(EXTRA_ADDRESS))) {
			throw new RuntimeException("'address' is required for " + WeatherAndTrafficFragment.class.getSimpleName()
					+ ".");
		}

		WeatherAndTrafficFragment fragment = new WeatherAndTrafficFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_weather_traffic, container, false);

		// The map view from the superclass is nested inside this layout's map container, so the
		// search bar, weather panel and progress overlay can sit alongside it.
		ViewGroup mapContainer = (ViewGroup) view.findViewById(R.id.map);
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		mapContainer.addView(mapView);

		// Google Analytics
		GoogleTracker.trackScreen(getActivity(), R.string.ga_weatherAndTrafficMap);

		// find location text field
		mFindLocationText = (EditText) view.findViewById(R.id.find_location_text);
		// Sets the focus and touch handlers; the text watcher below keeps the icon in step as the
		// user types.
		attachClearableButton(mFindLocationText);

		mFindLocationText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				syncDeletableField(mFindLocationText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		mFindLocationText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one Enter press runs one search. Returning true
				// consumes the key so the field does not insert a newline. The keyboard is hidden
				// before the query runs.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

					mAddress = mFindLocationText.getText().toString();
					reverseGeoCodingByAddress();

					return true;
				}
				return false;
			}
		});

		// find location button
		view.findViewById(R.id.find_location_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				discoveryLocation();
			}
		});

		// progress view
		mMapProgressView = view.findViewById(R.id.progressContainer);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// map ui
		getMap().setMyLocationEnabled(true);
		getMap().setTrafficEnabled(true);
		// The built-in my-location button is hidden because the layout's own find-location button
		// drives discoveryLocation, which relies on my-location being enabled just above.
		getMap().getUiSettings().setMyLocationButtonEnabled(false);

		// get arguments
		Bundle bundle = getArguments();
		mAddress = bundle.getString(EXTRA_ADDRESS);
		// getDouble returns 0.0 for absent keys, so without coordinates both fields read 0.0, and
		// CommonUtil.isValidLatLng then chooses between moving the camera and geocoding mAddress.
		mLatitude = bundle.getDouble(EXTRA_LATITUDE);
		mLongitude = bundle.getDouble(EXTRA_LONGITUDE);

		// update map camera
		if (CommonUtil.isValidLatLng(mLatitude, mLongitude)) {
			updateCameraPostion();
		} else {
			reverseGeoCodingByAddress();
		}
		
		// Setting the text fires the text watcher, which shows the clear icon when the address is
		// non-empty.
		mFindLocationText.setText(mAddress);

		// show ad
		if (!SystemUtils.isTablet(getActivity())) {
			// Ad shown on phones only. The most recent stored geocoding, when present, is passed
			// as a "lat,lng" string; for example, latitude 40.5 and longitude -74.25 become
			// "40.5,-74.25".
			AdMarvelFragment adFragment = new AdMarvelFragment();

			Bundle adFragmentArgs = new Bundle();
			adFragmentArgs.putSerializable(AdMarvelFragment.SITE_INFO, AdMarvelFragment.SiteInfo.PhoneLandscape);
			AppSettings settings = new AppSettings(getActivity().getApplicationContext());
			if (settings.getRecentGeoCoding() != null) {
				LatLng latLng = settings.getRecentGeoCoding();
				adFragmentArgs.putString(AdMarvelFragment.GEOLOCATION, latLng.latitude + "," + latLng.longitude);
			}
			adFragment.setArguments(adFragmentArgs);

			getFragmentManager().beginTransaction().add(R.id.ad_fragment, adFragment).commit();
		}
	}
	
	/**
	 * Update map camera
	 */
	private void updateCameraPostion() {

		// Zoom level 11 is fixed, and the camera moves without animation.
		getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 11));

		// update weather view
		if (CommonUtil.isValidLatLng(mLatitude, mLongitude)) {
			// The weather panel is replaced rather than added, so each new position leaves exactly
			// one WeatherFragment in the container. It uses the wide style, which hides the
			// listing name, so no name is passed.
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.weatherContainer, WeatherFragment.createFragment(null, mLatitude, mLongitude,
					WeatherFragment.LayoutStyle.Wide));
			transaction.commit();
		}
	}
	
	/**
	 * Discovery my location
	 */
	private void discoveryLocation() {

		// getMyLocation returns null until the map has a fix; in that case only a toast is shown.
		Location loc = getMap().getMyLocation();

		// get the current location successfully.
		if (loc != null) {
			// Coordinates are stored before the lookup, but the camera only moves once the reverse
			// geocode returns a non-empty address.
			mLatitude = loc.getLatitude();
			mLongitude = loc.getLongitude();

			// Final copy captured by the callback's getLocation.
			final LatLng location = new LatLng(loc.getLatitude(), loc.getLongitude());
			getLoaderManager().restartLoader(LOADER_REVERSE_GEOCODING_BY_LOCATION, null,
					new ReverseGeoCodingTask.Callbacks(getActivity()) {

						@Override
						public void onLoadFinished(Loader<String> loader, String result) {

							if (!TextUtils.isEmpty(result)) {
								mFindLocationText.setText(result);
								updateCameraPostion();
							} else {
								Toast.makeText(getActivity(), R.string.geolocation_unable_determine, Toast.LENGTH_LONG)
										.show();
							}
						}

						@Override
						public LatLng getLocation() {
							return location;
						}
					});

		} else {
			Toast.makeText(getActivity(), R.string.geolocation_unable_determine, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * In order to add X icon to clearable TextField, need set right drawable if
	 * needed and attached listener
	 * 
	 * @param tx
	 */
	private void attachClearableButton(final TextView tx) {

		// add onFocusChanged listener to toggle
		tx.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					syncDeletableField(tx);
				else
					toggleDeletableField(tx, false);
			}
		});

		// onTouchListener to clear the content when the button was clicked.
		tx.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float clearWidth = tx.getWidth();
					float cX = event.getX();
					// Touches within 60 pixels of the right edge count as hitting the clear icon;
					// for example, width 500 and x 450 give 50, which clears. mClerableFieldId
					// must match this field, so a tap there does nothing while the icon is hidden.
					boolean shouldBeReset = clearWidth - cX <= 60;

					if (shouldBeReset) {
						if (mClerableFieldId == tx.getId()) {
							tx.setText("");
							toggleDeletableField(tx, false);
						}
					}
				}
				// Returning false lets the text field still handle the touch for focus and cursor
				// placement.
				return false;
			}
		});
	}

	/**
	 * Toggle the drawable of editable text field
	 * 
	 * @param tx
	 * @param enabled
	 */
	private void toggleDeletableField(TextView tx, boolean enabled) {
		if (enabled) {
			Drawable drawableRight = getResources().getDrawable(R.drawable.icon_close);
			// setCompoundDrawables needs explicit bounds, so the icon is sized to its intrinsic
			// dimensions.
			drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
			tx.setCompoundDrawables(null, null, drawableRight, null);
			// Records which field shows the icon; the touch handler checks this before clearing.
			mClerableFieldId = tx.getId();
		} else {
			tx.setCompoundDrawables(null, null, null, null);
			// NO_ID marks that no field currently shows the clear icon.
			mClerableFieldId = View.NO_ID;
		}
	}

	/**
	 * Sync the drawable when need to toggle
	 * 
	 * @param tx
	 */
	private void syncDeletableField(TextView tx) {
		String val = tx.getText().toString();
		// The icon is shown exactly when the field has text, for example after typing one
		// character or after setText in onViewCreated.
		toggleDeletableField(tx, !TextUtils.isEmpty(val));
	}
	
	/**
	 * Resolve the entered address to coordinates
	 */
	protected void reverseGeoCodingByAddress() {

		// Invalid input shows an alert and starts no loader, so the progress overlay is shown only
		// when a callback will later hide it.
		if (CommonUtil.validateLocationFormat(mAddress)) {
			showMapProgress(true);
			getLoaderManager().restartLoader(LOADER_REVERSE_GEOCODING_BY_ADDRESS, null,
					new ReverseGeoCodingByAddressTask.Callbacks(getActivity()) {

						@Override
						public void onLoadFinished(Loader<LatLng> loader, LatLng result) {

							mLatitude = result.latitude;
							mLongitude = result.longitude;
							// update camera position
							if (CommonUtil.isValidLatLng(mLatitude, mLongitude)) {
								updateCameraPostion();
							} else {
								Toast.makeText(getActivity(), R.string.geolocation_unable_determine, Toast.LENGTH_LONG)
										.show();
							}

							// Runs after either branch, so the overlay clears on success and on
							// failure alike.
							showMapProgress(false);
						}

						@Override
						public String getAddress() {
							return mAddress;
						}
					});
		} else {
			AlertCreator.createMessageAlert(getString(R.string.app_name), R.string.invalid_location, getActivity())
					.show();
		}
	}
	
	// show/hide progress view for map
	private void showMapProgress(boolean show) {
		if(show) {
			mMapProgressView.setVisibility(View.VISIBLE);
		} else {
			mMapProgressView.setVisibility(View.GONE);
		}
	}
}

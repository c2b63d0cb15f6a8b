/*
 * Stand-in for the maps library's GoogleMap (com.google.android.gms.maps), which no registry
 * serves here. No map is drawn: the map keeps its markers, camera, map type, traffic and
 * my-location flags and the listeners set on it, and calls the camera-change listener after each
 * camera move. Its view shows one pin per visible marker (a plain view described by the marker's
 * title, which a tap selects as on a map) and the one open info window, from the info window
 * adapter, and a line "Traffic" while the traffic layer is on. The device location comes from
 * Android's LocationManager.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public static final int MAP_TYPE_HYBRID = 4;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mTrafficEnabled;
	private boolean mMyLocationEnabled;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private FrameLayout mView;
	/** The marker whose info window is open; a map opens one at a time. */
	private Marker mInfoWindowMarker;

	GoogleMap(Context context) {
		mContext = context;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/**
	 * @return the newest last known location over the enabled providers, or null when the
	 *         my-location layer is off or no provider knows one
	 */
	public Location getMyLocation() {
		if (!mMyLocationEnabled) {
			return null;
		}
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public void setTrafficEnabled(boolean enabled) {
		mTrafficEnabled = enabled;
		show();
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.apply(mCameraPosition);
		postCameraChange();
	}

	/**
	 * Moves at once, as nothing is drawn to animate.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker[] marker = new Marker[1];
		marker[0] = new Marker(options, new Runnable() {
			@Override
			public void run() {
				onMarkerChanged(marker[0]);
			}
		});
		mMarkers.add(marker[0]);
		show();
		return marker[0];
	}

	/**
	 * Removes every marker.
	 */
	public void clear() {
		mMarkers.clear();
		mInfoWindowMarker = null;
		show();
	}

	/**
	 * The view the map shows itself in (the SupportMapFragment's, made anew with each view).
	 */
	void setView(FrameLayout view) {
		mView = view;
		show();
	}

	/**
	 * A tap on the marker: the marker-click listener, then, unless it consumed the tap, the
	 * marker's info window opens and the camera centers on it.
	 */
	private void tap(Marker marker) {
		if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
			moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		}
	}

	private void onMarkerChanged(Marker marker) {
		if (marker.isInfoWindowShown() && marker != mInfoWindowMarker) {
			Marker previous = mInfoWindowMarker;
			mInfoWindowMarker = marker;
			if (previous != null) {
				previous.hideInfoWindow();
			}
		} else if (!marker.isInfoWindowShown() && marker == mInfoWindowMarker) {
			mInfoWindowMarker = null;
		}
		show();
	}

	/**
	 * Shows the pins and the open info window in the map's view.
	 */
	private void show() {
		if (mView == null) {
			return;
		}
		mView.removeAllViews();
		LinearLayout pins = new LinearLayout(mView.getContext());
		pins.setOrientation(LinearLayout.VERTICAL);
		for (final Marker marker : mMarkers) {
			if (marker.isVisible()) {
				View pin = new View(mView.getContext());
				pin.setContentDescription(marker.getTitle());
				pin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tap(marker);
					}
				});
				pins.addView(pin, new LinearLayout.LayoutParams(4, 4));
			}
		}
		if (mTrafficEnabled) {
			TextView traffic = new TextView(mView.getContext());
			traffic.setText("Traffic");
			pins.addView(traffic);
		}
		mView.addView(pins, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (mInfoWindowMarker != null && mInfoWindowAdapter != null) {
			View window = mInfoWindowAdapter.getInfoWindow(mInfoWindowMarker);
			if (window == null) {
				window = mInfoWindowAdapter.getInfoContents(mInfoWindowMarker);
			}
			if (window != null) {
				mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
		}
	}

	/**
	 * Calls the camera-change listener set at that time with the camera position at that time,
	 * on the main looper after the current message.
	 */
	void postCameraChange() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCameraChangeListener != null) {
					mOnCameraChangeListener.onCameraChange(mCameraPosition);
				}
			}
		});
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}

/*
 * Stand-in for the maps library's SupportMapFragment (com.google.android.gms.maps), which no
 * registry serves here. Its view is a plain FrameLayout, in which the map shows its pins and info
 * window; no map is drawn on it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A support Fragment holding a GoogleMap.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	/**
	 * Returns the map view. The map reports its first camera position once the view is up, on
	 * the main looper after the current message, as a map does once it is laid out.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		if (mMap == null) {
			mMap = new GoogleMap(view.getContext());
		}
		mMap.setView(view);
		mMap.postCameraChange();
		return view;
	}

	/**
	 * @return the map, or null before the view is created
	 */
	public final GoogleMap getMap() {
		return mMap;
	}
}

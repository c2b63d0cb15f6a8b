/*
 * Stand-in for the services library's analytics Tracker (com.google.android.gms.analytics), which
 * no registry serves here in the version the code uses. It keeps and logs what it is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the hits sent through it, each with the tracker's own fields added.
 */
public class Tracker {

	private static final String LOG_TAG = "Tracker";

	private final Map<String, String> mFields = new HashMap<String, String>();
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		set("tid", trackingId);
	}

	public void setAppName(String appName) {
		set("an", appName);
	}

	public void setAppVersion(String appVersion) {
		set("av", appVersion);
	}

	public void setSampleRate(double sampleRate) {
		set("sf", String.valueOf(sampleRate));
	}

	public void setClientId(String clientId) {
		set("cid", clientId);
	}

	/**
	 * @param screenName null clears it
	 */
	public void setScreenName(String screenName) {
		set("cd", screenName);
	}

	/**
	 * Keeps the hit, with the tracker's fields under the hit's own, and logs it.
	 */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mFields);
		hit.putAll(params);
		mHits.add(hit);
		Log.i(LOG_TAG, "hit " + hit);
	}

	private synchronized void set(String key, String value) {
		if (value == null) {
			mFields.remove(key);
		} else {
			mFields.put(key, value);
		}
	}
}

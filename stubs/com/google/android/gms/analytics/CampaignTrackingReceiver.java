/*
 * Stand-in for the services library's analytics CampaignTrackingReceiver
 * (com.google.android.gms.analytics), which no registry serves here in the version the code uses.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Takes the install referrer broadcast and logs its campaign ("referrer" extra).
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "CampaignTrackingReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			Log.i(LOG_TAG, "campaign " + referrer);
		}
	}
}

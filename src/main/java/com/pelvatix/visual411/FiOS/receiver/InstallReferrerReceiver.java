/*
 * Passes each received broadcast unchanged to a newly created Google Analytics
 * CampaignTrackingReceiver, letting that library record campaign data from it.
 */
package com.pelvatix.visual411.FiOS.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CampaignTrackingReceiver campaignReceiver = new CampaignTrackingReceiver();
        campaignReceiver.onReceive(context, intent);
    }
}

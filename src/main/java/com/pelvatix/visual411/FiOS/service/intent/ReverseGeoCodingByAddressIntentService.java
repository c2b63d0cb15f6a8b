/*
 * An IntentService whose handler does nothing, so each start runs an empty job on its worker
 * thread.
 */
package com.pelvatix.visual411.FiOS.service.intent;

import android.app.IntentService;
import android.content.Intent;

public class ReverseGeoCodingByAddressIntentService extends IntentService {

    /**
     * The class name labels the IntentService worker thread.
     */
    public ReverseGeoCodingByAddressIntentService() {
        super(ReverseGeoCodingByAddressIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent arg0) {
    
    }
}

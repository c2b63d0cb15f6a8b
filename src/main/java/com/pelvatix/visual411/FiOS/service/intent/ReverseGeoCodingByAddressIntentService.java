package com.pelvatix.visual411.FiOS.service.intent;

import android.app.IntentService;
import android.content.Intent;

public class ReverseGeoCodingByAddressIntentService extends IntentService {

    /**
     * The name labels the IntentService worker thread.
     */
    public ReverseGeoCodingByAddressIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent arg0) {
    
    }
}

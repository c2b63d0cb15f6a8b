/*
 * Loads the app version published on the server through MobileService. If that call throws, the
 * loader records the exception and returns a Version(0, 0) placeholder instead of null.
 */
package com.pelvatix.visual411.FiOS.task.rest;

import android.content.Context;
import android.util.Log;

import com.pelvatix.visual411.FiOS.data.common.Version;
import com.pelvatix.visual411.FiOS.data.service.remote.MobileService;

public class GetAppVersionTask extends AsyncTaskLoader<Version> {
    private static final String LOG_TAG = GetAppVersionTask.class.getSimpleName();

    public GetAppVersionTask(Context context) {
        super(context);
    }

    @Override
    public Version loadInBackground() {
        Version result = null;

        try {
            MobileService mobileService = new MobileService(getContext());

            result = mobileService.getAppVersion();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Could not get app version from server.", ex);
            setException(ex);
            // The placeholder lets callers compare versions without a null check. getException
            // tells it apart from a real answer.
            result = new Version(0, 0);
        }

        return result;
    }

}

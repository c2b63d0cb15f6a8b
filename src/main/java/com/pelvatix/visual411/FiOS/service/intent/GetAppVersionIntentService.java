/*
 * Checks in the background whether a newer app version exists and, if so, requests the update-app
 * interactive alert. The latest Version comes from MobileService and the installed version name is
 * wrapped in a Version. Only a negative compare result raises the alert. Any exception, such as a
 * failed fetch, is logged and no alert is raised.
 */
package com.pelvatix.visual411.FiOS.service.intent;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.data.common.Version;
import com.pelvatix.visual411.FiOS.data.service.remote.MobileService;
import com.pelvatix.visual411.FiOS.ui.interactivealert.InteractiveAlertHelper;

public class GetAppVersionIntentService extends IntentService {

    private static final String LOG_TAG = GetAppVersionIntentService.class.getSimpleName();

    public GetAppVersionIntentService() {
        super(GetAppVersionIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            MobileService mobileService = new MobileService(this);
            Version latest = mobileService.getAppVersion();

            String currentVersion = SystemUtils.getVersionName(this);
            Version current = new Version(currentVersion);
            int compareResult = current.compare(latest);
            if (compareResult < 0) {
                InteractiveAlertHelper.requestAlert(InteractiveAlertHelper.AlertType.UpdateApp);
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }
}

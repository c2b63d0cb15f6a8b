/*
 * Loads a user's notification settings with one GET to the user web service and wraps the "data"
 * object in a NotificationSetting. The result is null both when the service reports failure and
 * when an exception occurs. Only in the exception case is the error logged and stored with
 * setException, so callers must check both.
 */
package com.pelvatix.visual411.FiOS.task.notification;

import android.content.Context;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.visual411.FiOS.data.model.notification.NotificationSetting;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;

import org.json.JSONObject;

public class GetNotificationSettingsTask extends AbstractBaseTask<String, Void, NotificationSetting> {
    private static final String PATH = "notificationSetting?uid=%s&format=%s";
    private static final String LOG_TAG = GetNotificationSettingsTask.class.getSimpleName();

    private final Context context;

    public GetNotificationSettingsTask(Context context) {
        this.context = context;
    }

    @Override
    protected NotificationSetting doInBackground(String... params) {
        // Stays null unless the service reports success and the data object parses.
        NotificationSetting result = null;

        try {
            String path = String.format(PATH, params[0], "json");
            JSONObject rootObj = new RestClient(context, WebServiceUrl.BASE_USER_WS_URL(context)).makeHttpGet(path, null);
            boolean isSuccessful = rootObj.getBoolean("isSuccessful");

            if (isSuccessful) {
                JSONObject dataObj = rootObj.getJSONObject("data");

                // A missing or non-object "data" makes getJSONObject throw, so the result stays
                // null and the exception is recorded.
                result = new NotificationSetting(dataObj);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            setException(e);
        }

        return result;
    }

}

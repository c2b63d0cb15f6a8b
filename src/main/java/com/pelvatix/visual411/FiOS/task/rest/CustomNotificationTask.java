/*
 * Sends an event-logging notification to the common web service as a single POST. It fills the
 * caller's Param with the app name and version, appends the API key to the path and serializes
 * Param into an "EventLoggingModel" body. No result is returned. Only a thrown error shows that
 * the call failed, and it is logged and stored with setException.
 */
package com.pelvatix.visual411.FiOS.task.rest;

import android.content.Context;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.task.AsyncTaskHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomNotificationTask extends AbstractBaseTask<CustomNotificationTask.Param, Void, Void> {
    private static final String PATH = "eventNotification";
    private static final String LOG_TAG = CustomNotificationTask.class.getSimpleName();

    private final Context context;

    public CustomNotificationTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Param... params) {
        try {
            Param param = params[0];

            // These two setters are chained because each returns the Param. They overwrite any app
            // name or version the caller set, so values from resources and package info always
            // win.
            param.setAppName(context.getString(R.string.app_name))
            .setAppVersion(SystemUtils.getVersionName(context));

            // The API key goes into the request path here. toJSONObject also puts a key into the
            // body, read from a different resource.
            String requestPath = AsyncTaskHelper.appendAPIKeyToRequestPath(context, PATH);
            JSONObject rootObj = new RestClient(context, WebServiceUrl.BASE_COMMON_WS_URL(context)).
                                 makeHttpPost(requestPath, param.toJSONObject(context));

            // The value is discarded. This call only makes a missing or non-boolean "isSuccessful"
            // throw, so that the failure gets recorded. An explicit false is not treated as an
            // error.
            rootObj.getBoolean("isSuccessful");
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            setException(e);
        }

        // Always null. Callers learn about failure only through the stored exception.
        return null;
    }

    /**
     * Event description. Category, type, label and user id are set by the constructor; app name
     * and version are filled in by the task.
     */
    public static class Param {
        private String appName;
        private String appVersion;
        private String category;
        private String notificationType;
        private String eventLabel;
        private String userID;

        public String getAppVersion() {
            return appVersion;
        }

        public Param setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public String getAppName() {
            return appName;
        }

        public Param setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public String getUserID() {
            return userID;
        }

        public Param setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        /**
         * The user id can also be changed later with setUserID.
         */
        public Param(String category, String notificationType, String eventLabel, String userId) {
            this.category = category;
            this.notificationType = notificationType;
            this.eventLabel = eventLabel;
            this.userID = userId;
        }

        /**
         * Nests the event fields under "EventLoggingModel" and adds "Format", "Version" and
         * "apiKey" at the top level. putOpt skips a null app name or version, so those keys appear
         * only once the task has set them.
         */
        public JSONObject toJSONObject(Context context) throws JSONException {
            JSONObject rootObj = new JSONObject();

            JSONObject eventLoggingModel = new JSONObject();
            eventLoggingModel.put("CategoryName", category);
            eventLoggingModel.put("NotificationType", notificationType);
            eventLoggingModel.put("EventLabel", eventLabel);
            eventLoggingModel.put("UserID", userID);
            eventLoggingModel.putOpt("AppName", appName);
            eventLoggingModel.putOpt("AppVersion", appVersion);
            rootObj.put("EventLoggingModel", eventLoggingModel);
            rootObj.put("Format", "json");
            rootObj.put("Version", context.getString(R.string.MobileServicesAPIVersion));
            rootObj.put("apiKey", context.getString(R.string.MobileServicesAPIKey));

            return rootObj;
        }
    }

}

/*
 * Sends one analytics event to a remote web service from an IntentService worker thread. A caller
 * builds a Param, wraps it with createIntent as a Serializable extra and starts the service.
 * onHandleIntent adds the app name and version and turns the Param into JSON, including the API
 * version and key from string resources. It then POSTs that JSON to the eventNotification path
 * with the API key appended. Failures, including a reply whose isSuccessful is false, are only
 * logged, and nothing is reported back to the caller.
 */
package com.pelvatix.visual411.FiOS.service.intent;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.task.AsyncTaskHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventNotificationIntentService extends IntentService {

    /**
     * Serializable so it can travel as an Intent extra; setters return this for chaining, and
     * appName and appVersion are normally left for onHandleIntent to fill.
     */
    public static class Param implements Serializable {

        private static final long serialVersionUID = -7849609686476779618L;

        public String getAppVersion() {
            return appVersion;
        }
        
        public Param setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }
        
        public String getCategoryName() {
            return categoryName;
        }
        
        public Param setCategoryName(String categoryName) {
            this.categoryName = categoryName;
            return this;
        }

        public String getEventLabel() {
            return eventLabel;
        }
        
        public Param setEventLabel(String eventLabel) {
            this.eventLabel = eventLabel;
            return this;
        }

        public Integer getEventValue() {
            return eventValue;
        }
        
        public Param setEventValue(Integer eventValue) {
            this.eventValue = eventValue;
            return this;
        }

        public String getListingID() {
            return listingID;
        }
        
        public Param setListingID(String listingID) {
            this.listingID = listingID;
            return this;
        }

        public String getListingProvider() {
            return listingProvider;
        }
        
        public Param setListingProvider(String listingProvider) {
            this.listingProvider = listingProvider;
            return this;
        }

        public ListingType getListingType() {
            return listingType;
        }
        
        public Param setListingType(ListingType listingType) {
            this.listingType = listingType;
            return this;
        }

        public String getNotificationType() {
            return notificationType;
        }
        
        public Param setNotificationType(String notificationType) {
            this.notificationType = notificationType;
            return this;
        }

        public String getOfferID() {
            return offerID;
        }
        
        public Param setOfferID(String offerID) {
            this.offerID = offerID;
            return this;
        }

        public String getUserID() {
            return userID;
        }
        
        public Param setUserID(String userID) {
            this.userID = userID;
            return this;
        }
        
        public String getAppName() {
            return appName;
        }

        public Param setAppName(String appName) {
            this.appName = appName;
            return this;
        }
        
        /**
         * Sets nine of the eleven fields; appName and appVersion stay null until their setters
         * run.
         */
        public Param(
                String categoryName,
                String eventLabel,
                Integer eventValue,
                String listingID,
                String listingProvider,
                ListingType listingType,
                String notificationType,
                String offerID,
                String userID) {
            this.categoryName = categoryName;
            this.eventLabel = eventLabel;
            this.eventValue = eventValue;
            this.listingID = listingID;
            this.listingProvider = listingProvider;
            this.listingType = listingType;
            this.notificationType = notificationType;
            this.offerID = offerID;
            this.userID = userID;
        }

        private String categoryName;
        private String eventLabel;
        private Integer eventValue;
        private String listingID;
        private String listingProvider;
        private ListingType listingType;
        private String notificationType;
        private String offerID;
        private String userID;
        private String appName;
        private String appVersion;

        /**
         * Produces {"EventLoggingModel":{...},"Format":"json","Version":...,"apiKey":...}. With
         * org.json, put and putOpt with a null value leave the key out, so unset fields are absent
         * rather than null.
         */
        public JSONObject toJSONObject(Context context) throws JSONException {
            JSONObject rootObj = new JSONObject();
            JSONObject eventLoggingModel = new JSONObject();

            eventLoggingModel.put("CategoryName", categoryName);
            eventLoggingModel.put("EventLabel", eventLabel);
            eventLoggingModel.put("EventValue", eventValue);
            eventLoggingModel.put("ListingID", listingID);
            eventLoggingModel.put("ListingProvider", listingProvider);
            // The listing type is sent as its getValue result, and the key is omitted when there
            // is no type.
            if (listingType != null) {
                eventLoggingModel.put("ListingType", listingType.getValue());
            }
            eventLoggingModel.put("NotificationType", notificationType);
            eventLoggingModel.put("OfferID", offerID);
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

    private static final String LOG_TAG = EventNotificationIntentService.class.getSimpleName();
    /**
     * The same key is written by createIntent and read by onHandleIntent.
     */
    private static final String EXTRA_PARAM = "param";
    private static final String PATH = "eventNotification";

    public static Intent createIntent(Context context, Param param) {
        return new Intent(context, EventNotificationIntentService.class).putExtra(EXTRA_PARAM, param);
    }

    public EventNotificationIntentService() {
        // The log tag doubles as the worker thread name.
        super(LOG_TAG);
    }

    /**
     * Runs on the worker thread, one intent at a time, which is why the blocking HTTP call can be
     * made here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing extra gives null, and the following call then throws into the catch below
            // and is only logged.
            Param param = (Param)intent.getSerializableExtra(EXTRA_PARAM);
            param.setAppName(getString(R.string.app_name)).setAppVersion(SystemUtils.getVersionName(this));
            String path = AsyncTaskHelper.appendAPIKeyToRequestPath(this, PATH);
            JSONObject response = new RestClient(this, WebServiceUrl.BASE_COMMON_WS_URL(this)).makeHttpPost(path, param.toJSONObject(this));
            // getBoolean throws when the key is missing or not a boolean; that also lands in the
            // catch and is logged.
            boolean isSuccessful = response.getBoolean("isSuccessful");
            if (!isSuccessful) {
                Log.e(LOG_TAG, "Failed to submit event notification.");
            }
        } catch (Exception ex) {
            // Any failure is logged with its stack trace and not retried.
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }

}

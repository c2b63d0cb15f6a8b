package com.pelvatix.visual411.FiOS.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelvatix.android.framework.util.StringUtils;

import java.io.IOException;

/**
 * Abstract GCM service: registers for an ID, caches it in default SharedPreferences tagged with
 * the app versionCode, and hands incoming messages to subclass hooks.
 */
public abstract class GcmBaseIntentService extends IntentService {

    private static final String PROPERTY_REG_ID = "gcm_regId";
    private static final String PROPERTY_APP_VERSION = "gcm_appVersion";

    private final String mName;
    private final String mSenderId;

    public GcmBaseIntentService(String name, String senderId) {
        super(name);
        mName = name;
        mSenderId = senderId;
    }

    /**
     * Calling the method to register to GCM
     *
     * @param context
     */
    public void registerGCM(final Context context) {
        // gcm.register blocks on the network, so it runs in an AsyncTask; onRegistered and onError
        // are therefore called on that background thread, not the main thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                try {
                    String regid = gcm.register(mSenderId);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);

                    // Called only after the ID has been committed, so a subclass calling
                    // getRegistrationId here already sees the new value.
                    onRegistered(context, regid);
                } catch (IOException ex) {
                    // Report the error instead of retrying.
                    onError(context, ex.getMessage());
                }
                return null;
            }

        };
        task.execute();
    }

    /**
     * Get the persisted registration ID
     *
     * @param context application's context.
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // A missing, null or empty stored ID all come back as "".
        if (StringUtils.isNullOrEmpty(registrationId)) {
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A missing version reads as Integer.MIN_VALUE and a cleared one as -1, so neither matches
        // a real versionCode and the ID reads as "".
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        // commit() writes synchronously; this is only reached from the background task, so it
        // never blocks the main thread.
        editor.putString(PROPERTY_REG_ID, regId).putInt(PROPERTY_APP_VERSION, appVersion).commit();
    }

    /**
     * Remove the persisted registration ID
     *
     * @param context application's context.
     */
    public void clearRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Putting a null string removes the key, so getRegistrationId falls back to "".
        editor.putString(PROPERTY_REG_ID, null).putInt(PROPERTY_APP_VERSION, -1).commit();
    }

    /**
     * Returns the preferences in which the GCM registration is stored.
     *
     * @param context
     * @return the default shared preferences.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    public static int getAppVersion(Context context) {
        try {
            // The versionCode read here is what ties a stored ID to one build; an app update
            // changes it and invalidates the cached ID.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Invoked from the registration AsyncTask's background thread.
     */
    abstract protected void onRegistered(Context context, String registrationId);

    abstract protected void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents with no extras dispatch nothing, but the wake lock is still released below.
        // Unknown message types fall through the same way.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; unknown message types
             * are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                onError(getApplicationContext(), extras.toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Receives the extras text, not a registration ID, despite the parameter name.
                onUnregistered(getApplicationContext(), extras.toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                onMessage(getApplicationContext(), intent);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

}

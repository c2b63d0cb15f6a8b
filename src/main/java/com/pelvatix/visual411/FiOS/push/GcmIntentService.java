/*
 * Handles push messages and registration results for the shared GCM base service. onMessage reads
 * the payload through OPayload and posts a notification only when the custom URL's host is
 * favorites, opening the home screen on that section. onRegistered, once the saved notification
 * type is push, sends the uid, type and registration ID to the server through
 * UpdateNotificationSettingsTask, then stores the returned uid and refreshes favorite items.
 */
package com.pelvatix.visual411.FiOS.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.pelvatix.android.framework.task.TaskCallback;
import com.pelvatix.android.framework.util.StringUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.MobileNotificationType;
import com.pelvatix.visual411.FiOS.data.model.notification.NotificationSetting;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.notification.UpdateNotificationSettingsTask;
import com.pelvatix.visual411.FiOS.ui.activity.HomeActivity;
import com.pelvatix.visual411.FiOS.util.NotificationUtil;

public class GcmIntentService extends GcmBaseIntentService {
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String LOG_TAG = GcmIntentService.class.getSimpleName();
    /**
     * Used both as the notification ID and as the PendingIntent request code, so a new favorites
     * push replaces the earlier notification instead of stacking beside it.
     */
    private static final int FAVORITES_ID = 1;

    public GcmIntentService() {
        super(LOG_TAG, SENDER_ID);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        OPayload payload = new OPayload(intent);
        Uri zurl = payload.getCustomUrl();
        String host = zurl != null ? zurl.getHost() : null;
        String msg = payload.getMessage();
        Intent notificationIntent = null;
        int notificationId = 0;
        // Compared ignoring case, so a host of Favorites or FAVORITES also matches; any other
        // host, or a payload with no parsed URL, leaves the intent null and nothing is shown.
        if (host != null && host.compareToIgnoreCase("favorites") == 0) {
            notificationIntent = HomeActivity.createIntent(context, "favorites");
            // SINGLE_TOP lets a HomeActivity already at the top receive the intent instead of a
            // second copy being started.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationId = FAVORITES_ID;
        }
        if (notificationIntent != null) {
            displayNotification(context, notificationIntent, msg, notificationId);
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
        // Stub
    }

    @Override
    protected void onRegistered(final Context context, final String registrationId) {
        final AppSettings appSettings = new AppSettings(context);
        // Registration is reported to the server only when the user's chosen notification type is
        // push and the registration ID is not empty.
        boolean hasPushRegistered = MobileNotificationType.PUSH.toString().equals(appSettings.getString(AppSettings.Key.NOTI_TYPE));
        if (hasPushRegistered && !StringUtils.isNullOrEmpty(registrationId)) {
            // Call fiksu for push registration
            if (AppSettings.ENABLE_FIKSU) {
                FiksuTrackingManager.uploadRegistrationEvent(context, "");
            }

            UpdateNotificationSettingsTask updateNotiTask = new UpdateNotificationSettingsTask(context);
            updateNotiTask.setDelegate(new TaskCallback<String>() {
                @Override
                public void onTaskPreLoad() {
                }

                @Override
                public void onTaskComplete(final String result) {
                    // Stores the server's returned string as the uid before refreshing favorite
                    // items.
                    appSettings.put(AppSettings.Key.UID, result);
                    NotificationUtil.updateFavoriteItems(context);
                }

                @Override
                public void onTaskError(Exception e) {
                }
            });

            // The uid sent is whatever is stored before this call; the server's reply may replace
            // it in onTaskComplete.
            String uid = appSettings.getString(AppSettings.Key.UID);
            NotificationSetting param = new NotificationSetting(uid, MobileNotificationType.PUSH, registrationId);
            // SERIAL_EXECUTOR runs this task one at a time, after any tasks already queued on it.
            updateNotiTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, param);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // Stub
    }

    @SuppressLint("NewApi")
    private void displayNotification(Context context, Intent intent, String message, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent, 0));
        builder.setTicker(message);
        builder.setWhen(System.currentTimeMillis());
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        Notification noti = builder.build();
        notificationManager.notify(notificationId, noti);
    }
}

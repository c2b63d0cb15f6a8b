/*
 * Sets up process-wide state when the application starts. It installs chained crash handlers,
 * registers fonts and a JSON date format, and makes sure a user ID exists. It also starts tracking
 * and cache cleanup, launches the version-check service and seeds a default preference. The public
 * static offer and expiry fields are shared globals that nothing here assigns.
 */
package com.pelvatix.visual411.FiOS;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.androidquery.util.AQUtility;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.google.android.gms.analytics.ExceptionReporter;
import com.pelvatix.android.framework.util.CustomTextViewProvider;
import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.visual411.FiOS.data.model.Offer;
import com.pelvatix.visual411.FiOS.service.intent.GetAppVersionIntentService;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.util.CommonUtil;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;
import com.pelvatix.visual411.FiOS.util.UncaughtExceptionHandlerByEmail;

import java.util.ArrayList;
import java.util.Date;

public class Visual411Application extends Application {
    /**
     * Global image-cache switches: file caching starts on and memory caching starts off.
     */
    public static boolean ENABLE_IMAGE_FILE_CACHE = true;
    public static boolean ENABLE_IMAGE_MEMORY_CACHE = false;
    /**
     * Shared offer cache and its expiry times; they stay null until other code sets them.
     */
    public static ArrayList<Offer> NEARBY_OFFERS;
    public static Date NEARBY_OFFERS_EXPIRE;
    public static Date SUGGESTION_EXPIRE;

    @Override
    public void onCreate() {
        super.onCreate();

        UncaughtExceptionHandlerByEmail uncaughtExceptionHandlerByEmail = new UncaughtExceptionHandlerByEmail(this);
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandlerByEmail);
        // Order matters here. The email handler is installed first so that ExceptionReporter
        // receives it as the previous default handler and passes crashes on to it after reporting
        // them through the Google Analytics tracker.
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                GoogleTracker.getTracker(this), // Currently used Tracker.
                Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                this); // Context of the application.
        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        CustomTextViewProvider provider = CustomTextViewProvider.getInstance();
        provider.setAssetFontsAutomatic(this, getString(R.string.font_apex), "fonts/VerizonApex");

        AppSettings appSettings = new AppSettings(getApplicationContext());

        // A new ID is generated only when none is stored or the stored one is empty, so it stays
        // the same across later launches.
        if (TextUtils.isEmpty(appSettings.getUserID())) {
            appSettings.setUserID(CommonUtil.generateUniqueID());
        }

        JSONUtils.registerDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        // Initialize Fiksu Tracking.
        if (AppSettings.ENABLE_FIKSU)    FiksuTrackingManager.initialize(this);

        // Setup android-query caching
        AQUtility.cleanCacheAsync(this);//Start to cleanup the cache data.

        // The version-check service is started on every launch, before the default preferences are
        // seeded.
        startService(new Intent(this, GetAppVersionIntentService.class));
        UpdateDefaultPreferences();
    }

    private void UpdateDefaultPreferences(){
        AppSettings appSettings = new AppSettings(this);
        String key_pref_nearby_offers = getResources().getString(R.string.pref_key_nearby_offers);

        // The nearby-offers preference is set to true only while it has no stored value. Any
        // stored value is left unchanged.
        boolean isNearbyOffersNull = !appSettings.contains(AppSettings.Key.NEARBY_OFFERS);
        if(isNearbyOffersNull){
            appSettings.put(key_pref_nearby_offers, true);
        }
    }
}

/*
 * Shows the splash screen, then runs a one-off user migration until it is recorded as done, before
 * sending the user to the home screen. onCreate redirects to the agreement screen until it has
 * been accepted. onResume, after optional debug crash reporting and a Play services check,
 * schedules migrateUser after a one-second delay that onPause cancels. migrateUser loads a
 * migration page in a WebView that calls back into migrateUID through a JavaScript bridge, and
 * migrateUID removes the reported user with RemoveUserTask. Each path ends in exitSplash, and the
 * migrate-checked flag in AppSettings is set only on the paths that finish the migration.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvatix.android.framework.google.location.LocationProvider;
import com.pelvatix.android.framework.task.TaskCallback;
import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.notification.RemoveUserTask;
import com.pelvatix.visual411.FiOS.util.CommonUtil;
import com.pelvatix.visual411.FiOS.util.GooglePlayUtil;
import com.pelvatix.visual411.FiOS.util.UncaughtExceptionHandlerByEmail;

public class SplashActivity extends Activity {
    private static final String LOG_TAG = SplashActivity.class.getSimpleName();
    private static final int SPLASH_DELAY_MS = 1000;
    private static final int REQUEST_CODE_GOOGLE_PLAY_SERVICE = 1;
    private LocationProvider mLocationProvider;

    /**
     * Posted from onResume and removed in onPause, so migration starts only after the activity has
     * stayed in the foreground for SPLASH_DELAY_MS.
     */
    private final Runnable mProceedRunnable = new Runnable() {
        @Override
        public void run() {
            migrateUser();
        }
    };
    
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    
    
    @SuppressLint("SetJavaScriptEnabled")
    private void migrateUser() {        
        AppSettings appSettings = new AppSettings(this);        
        
        // When offline the flag stays unset, so the migration is tried again on the next launch.
        if(!appSettings.getIsMigrateChecked()) {
            if(CommonUtil.isConnectivityAvailable(this)) {
                WebView splashWebView = (WebView) findViewById(R.id.splashWebView);
                splashWebView.getSettings().setJavaScriptEnabled(true);          
                splashWebView.getSettings().setDomStorageEnabled(true);
    
                String databasePath = getApplicationContext().getDir("database", MODE_PRIVATE).getPath();          
                splashWebView.getSettings().setDatabasePath(databasePath);
            
                // Exposes this activity's @JavascriptInterface methods, here migrateUID, to the
                // page as the object "android".
                splashWebView.addJavascriptInterface(SplashActivity.this, "android");
                
                final String migrateUrl = new StringBuilder().append(getResources().getString(R.string.MobileSiteURL)).append("/migrateshellapp").toString();
                
                splashWebView.setWebViewClient(new WebViewClient() {
    
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                        
                        // Navigation to any URL other than the exact migration URL ends the
                        // splash; returning true in both branches keeps the WebView from handling
                        // the navigation itself.
                        if( !migrateUrl.equals(url) ) {
                            Log.e(LOG_TAG, "Invalid Migrate URL " + url);
                            exitSplash();                            
                        } else {
                            webview.loadUrl(url);    
                        }                  
                        return true;
                    }
                    
                    @Override
                    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {                
                        Log.e(LOG_TAG, description);                                                                
                        exitSplash();
                    }
                    
                });
                
                splashWebView.loadUrl(migrateUrl );
            } else {
                exitSplash();                
            }
        } else {
            
            // already migrate was checked, so checking flag and launching home screen
            exitSplash();
        }
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocationProvider = new LocationProvider(this);

        AppSettings appSettings = new AppSettings(this);
        // Finishing inside onCreate tears the activity down without it being resumed, so no
        // content view is set and no migration is scheduled on this path.
        if (!appSettings.getBoolean(AppSettings.Key.ACCECPT_AGREEMENT)) {
            Intent intent = new Intent(this, AgreementActivity.class);
            startActivity(intent);
            SplashActivity.this.finish();
        } else {
            setContentView(R.layout.activity_splash);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean canContinue = true;
        boolean enableDebugPreference = getResources().getBoolean(R.bool.EnableDebugPreference);
        if (enableDebugPreference) {
            AppSettings appSettings = new AppSettings(this);
            // The debug preference defaults to true while the resource flag enables it; if a
            // stored stack trace is sent by email, the splash stops here and migration is not
            // scheduled.
            boolean isInDebugMode = appSettings.getBoolean(getString(R.string.pref_key_debug_mode), enableDebugPreference);
            if (isInDebugMode && UncaughtExceptionHandlerByEmail.sendStackTraceEmail(this)) {
                canContinue = false;
            }
        } else {
            AppSettings appSettings = new AppSettings(this);
            // With the debug preference disabled by the resource flag, the stored debug flag is
            // always forced off.
            appSettings.put(getString(R.string.pref_key_debug_mode), false);
        }

        // Each resume reposts the runnable, so returning to the screen restarts the full
        // one-second wait.
        if (canContinue && GooglePlayUtil.checkPlayServices(this, true, REQUEST_CODE_GOOGLE_PLAY_SERVICE)) {
            mMainHandler.postDelayed(mProceedRunnable, SPLASH_DELAY_MS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mMainHandler.removeCallbacks(mProceedRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();

        mLocationProvider.refreshLocation();
    }

    @Override
    public void onStop() {
        // The location connection is closed before the superclass stop, pairing with
        // refreshLocation in onStart.
        mLocationProvider.closeConnection();
        super.onStop();
    }
    
    /**
     * Every exit from the splash goes through this dialog; HomeActivity is started and the splash
     * finished only when the user dismisses it.
     */
    private void exitSplash() {
        AlertCreator.createMessageAlert(getString(R.string.app_name), R.string.visual_411_will_be_removed, this, new DialogInterface.OnDismissListener() {
                
            @Override
            public void onDismiss(DialogInterface dialog) {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));                      
                SplashActivity.this.finish();                
            }
            
        }).show();
        
    }
    
    @JavascriptInterface
    public void migrateUID(String uid) {       
        final AppSettings appSettings = new AppSettings(SplashActivity.this);
        
        // An empty or null UID means there is no user to remove, so migration is recorded as done
        // straight away.
        if(TextUtils.isEmpty(uid)) {
            appSettings.setIsMigrateChecked(true);
            exitSplash();
        } else {
            final String DOUBLE_QUOTE = "\"";
            // Double quotes are stripped from the value, so "\"abc\"" becomes abc before it is
            // sent to RemoveUserTask.
            if( uid.contains(DOUBLE_QUOTE) ) {
                uid = uid.replace(DOUBLE_QUOTE, "");
            }
            
            // delete this UID
            Log.i(LOG_TAG, "Unregister " + uid);        
            RemoveUserTask removeUserTask = new RemoveUserTask(SplashActivity.this);
            removeUserTask.setDelegate(new TaskCallback<Boolean>() {
                
                @Override
                public void onTaskPreLoad() {
                    
                }
                
                @Override
                public void onTaskComplete(Boolean result) {
                    // set is check migrate is done
                    appSettings.setIsMigrateChecked(true);   
                    exitSplash();
                }

                @Override
                public void onTaskError(Exception e) {
                    // On error the migrate-checked flag is left unset, so the next launch runs the
                    // migration again.
                    exitSplash();                    
                }
            });
            
            removeUserTask.execute(uid);        
        }
    }

}

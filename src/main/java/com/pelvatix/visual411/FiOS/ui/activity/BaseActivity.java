/*
 * Common base for the app's FragmentActivity screens. On creation it requests the indeterminate
 * progress window feature, restyles the platform action-bar title, and runs a pending favorite
 * upload once. Each time the options menu is created it hides the home icon, adds the shared main
 * menu and checks connectivity. On every resume it builds a new interactive alert helper and opens
 * the next alert. Subclasses can call checkLocationProviders to prompt for location settings.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.pelvatix.android.framework.google.location.LocationProviderHelper;
import com.pelvatix.android.framework.util.CustomTextViewProvider;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.ui.interactivealert.InteractiveAlertHelper;
import com.pelvatix.visual411.FiOS.util.ActionBarUtil;
import com.pelvatix.visual411.FiOS.util.CommonUtil;
import com.pelvatix.visual411.FiOS.util.NotificationUtil;

import java.util.EnumSet;

public class BaseActivity extends FragmentActivity {

    /**
     * Replaced on each onResume, so it always belongs to the most recent resume.
     */
    private InteractiveAlertHelper mInteractiveAlertHelper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and before any setContentView in a subclass.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // reset the action bar typeface style
        final int titleId = getResources().getIdentifier("action_bar_title", "id", "android");

        TextView titleTextView = null;
        // getIdentifier returns 0 when the platform has no such id, and the title is then left
        // untouched.
        if (titleId > 0) {
            titleTextView = (TextView) findViewById(titleId);
        }

        if (titleTextView != null) {
            // correct the vertical alignment
            final int moreSpace = Math.round(getResources().getDisplayMetrics().density * 3);
            // moreSpace is 3dp in pixels: 6 px at density 2.0, and 5 px at density 1.5, where
            // Math.round rounds 4.5 up. Only the bottom padding grows.
            titleTextView.setPadding(
                    titleTextView.getPaddingLeft(),
                    // no change
                    titleTextView.getPaddingTop(),
                    titleTextView.getPaddingRight(),
                    // add more space
                    titleTextView.getPaddingBottom() + moreSpace);

            // set the apperance to normal
            CustomTextViewProvider.setTypefaceStyle(titleTextView, Typeface.NORMAL);
        }

        final AppSettings appSettings = new AppSettings(this);
        // The flag is cleared right after the upload starts, so later base activities skip the
        // upload until the flag is set again.
        if (appSettings.shouldUploadFavorite()) {
            NotificationUtil.updateFavoriteItems(this);
            appSettings.requestUploadFavorite(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // We don't display manual home button
        getActionBar().setDisplayShowHomeEnabled(false);
        
        // The shared menu and the connectivity check run each time the options menu is created,
        // not just once per activity.
        ActionBarUtil.prepareMainMenu(this, menu);

        // Verify that we have connectivity
        CommonUtil.verifyConnectivity(this);
        
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // verifyAlerts runs before openNextDialog on a fresh helper, so alerts are checked again
        // whenever the screen comes back to the foreground.
        this.mInteractiveAlertHelper = new InteractiveAlertHelper(this);
        this.mInteractiveAlertHelper.verifyAlerts();
        this.mInteractiveAlertHelper.openNextDialog();
    }

    public void checkLocationProviders() {
        // isAcceptable returns false only when both GPS_NOT_AVAILABLE and NETWORK_NOT_AVAILABLE
        // are present. A set holding only GPS_NOT_AVAILABLE gives true; a set holding both gives
        // false.
        final LocationProviderHelper.LocationProviderVerifyResponse lpvr = LocationProviderHelper.checkLocationProviders(this, new LocationProviderHelper.OnCheckProviderListener() {

            // ignore if only GPS or Network not available
            @Override
            public boolean isAcceptable(final EnumSet<LocationProviderHelper.ErrorType> errorTypes) {
                // allow search without either one
                return !errorTypes.contains(LocationProviderHelper.ErrorType.GPS_NOT_AVAILABLE)
                        || !errorTypes.contains(LocationProviderHelper.ErrorType.NETWORK_NOT_AVAILABLE);
            }

        });
        // On failure, resolveLocationProviders is left to prompt the user. Cancelling that prompt
        // does nothing, and the caller is not told the outcome.
        if (!lpvr.isSuccess()) {
            LocationProviderHelper.resolveLocationProviders(BaseActivity.this, lpvr,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            // User has no choice.
                            // Don't force him to mess with these settings.
                            // Just do nothing, just leave him alone.
                        }

                    });
        }
    }

}

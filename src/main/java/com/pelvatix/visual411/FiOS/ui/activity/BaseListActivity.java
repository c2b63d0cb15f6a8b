/*
 * Common base for list screens built on CommonListActivity, with the same setup as BaseActivity:
 * restyling the platform action-bar title, a one-time pending favorite upload, the shared main
 * menu with a connectivity check, and an optional location-provider prompt. Unlike BaseActivity it
 * requests no progress window feature and keeps no interactive alert helper. It also shows the
 * action bar's up arrow and treats it as Back.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelvatix.android.framework.activity.CommonListActivity;
import com.pelvatix.android.framework.google.location.LocationProviderHelper;
import com.pelvatix.android.framework.util.CustomTextViewProvider;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.util.ActionBarUtil;
import com.pelvatix.visual411.FiOS.util.CommonUtil;
import com.pelvatix.visual411.FiOS.util.NotificationUtil;

import java.util.EnumSet;

public class BaseListActivity extends CommonListActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // reset the action bar typeface style
        final int titleId = getResources().getIdentifier("action_bar_title", "id", "android");

        TextView titleTextView = null;
        // A zero id means the platform has no such title view; nothing is restyled in that case.
        if (titleId > 0) {
            titleTextView = (TextView) findViewById(titleId);
        }

        if (titleTextView != null) {
            // correct the vertical alignment
            final int moreSpace = Math.round(getResources().getDisplayMetrics().density * 3);
            // The bottom padding grows by 3dp rounded to pixels, for example 3 px at density 1.0
            // or 9 px at density 3.0.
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
        // Reads and clears the same flag as BaseActivity, so whichever base screen is created
        // first does the upload.
        if (appSettings.shouldUploadFavorite()) {
            NotificationUtil.updateFavoriteItems(this);
            appSettings.requestUploadFavorite(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // home button
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // We don't display manual home button
        getActionBar().setDisplayShowHomeEnabled(false);

        ActionBarUtil.prepareMainMenu(this, menu);

        // Verify that we have connectivity
        CommonUtil.verifyConnectivity(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean retvalue;

        // The up arrow enabled in onCreateOptionsMenu arrives as android.R.id.home and behaves
        // exactly like the Back key, not like navigation to a fixed parent screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                // go back
                onBackPressed();
                retvalue = true;
                break;

            // Every other item goes to the superclass, and its result is returned unchanged.
            default:
                // Nothing important to do
                retvalue = super.onOptionsItemSelected(item);
                break;
        }

        return retvalue;
    }

    public void checkLocationProviders() {
        // Same rule as in BaseActivity: the check fails only when neither GPS nor network location
        // is available.
        final LocationProviderHelper.LocationProviderVerifyResponse lpvr = LocationProviderHelper.checkLocationProviders(this, new LocationProviderHelper.OnCheckProviderListener() {

            // ignore if only GPS or Network not available
            @Override
            public boolean isAcceptable(final EnumSet<LocationProviderHelper.ErrorType> errorTypes) {
                // allow search without either one
                return !errorTypes.contains(LocationProviderHelper.ErrorType.GPS_NOT_AVAILABLE)
                        || !errorTypes.contains(LocationProviderHelper.ErrorType.NETWORK_NOT_AVAILABLE);
            }

        });
        // On failure the helper is asked to resolve the providers. A cancelled dialog leaves the
        // settings as they are, and nothing is reported back.
        if (!lpvr.isSuccess()) {
            LocationProviderHelper.resolveLocationProviders(BaseListActivity.this, lpvr,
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

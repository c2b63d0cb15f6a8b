/*
 * Turns a link in the app's custom scheme into an Intent and then closes itself, showing no screen
 * of its own. The host picks the target. The favorites host opens the home screen's favorites tab,
 * the debug host is rewritten into a mobile-site web URL, and any other host opens the search tab.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelvatix.android.framework.util.StringUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.CustomSchemaConstant;
import com.pelvatix.visual411.FiOS.setting.AppSettings;

/**
 * Handles custom web scheme.
 */
public class CustomSchemeActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Uri uri = getIntent().getData();
        // Scheme and host are compared ignoring case. A missing URI or a different scheme starts
        // nothing, though the activity still finishes below.
        if (uri != null && uri.getScheme().compareToIgnoreCase(CustomSchemaConstant.SCHEME_V411) == 0) {
            final String host = uri.getHost();
            Intent i = null;
            if (host.compareToIgnoreCase(CustomSchemaConstant.HOST_FAVORITES) == 0) {
                i = HomeActivity.createIntent(this, HomeActivity.TAB_TAG_FAVORITES);
                // SINGLE_TOP reuses a home screen already at the top of the stack instead of
                // stacking a new copy.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            else if (host.compareToIgnoreCase(CustomSchemaConstant.HOST_DEBUG) == 0) {
                // e.g. vz-visual411://debug/notification/desc?nid=...
                final String URL = uri.toString();
                String newURL = getString(R.string.MobileSiteURL) + "/"
                        + URL.substring(CustomSchemaConstant.SCHEME_V411.length() + "://".length(), URL.length());

                if (URL.toLowerCase().contains(CustomSchemaConstant.PATH_DEBUG_NOTI)) {
                    final AppSettings appSettings = new AppSettings(this);
                    final String uid = appSettings.getString(AppSettings.Key.UID);

                    if (!StringUtils.isNullOrEmpty(uid)) {
                        // The uid is joined with & when the URL already has a query and with ?
                        // otherwise. For example, .../desc?nid=7 becomes .../desc?nid=7&uid=
                        // followed by the stored id.
                        newURL = String.format(newURL.contains("?") ? "%s&uid=%s" : "%s?uid=%s", newURL, uid);
                    }
                }

                i = new Intent(Intent.ACTION_VIEW, Uri.parse(newURL));
            }
            else {
                // any other host opens the search
                i = HomeActivity.createIntent(this, HomeActivity.TAB_TAG_SEARCH);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            if (i != null) {
                startActivity(i);
            }
        }

        // finish runs on every path, so this pass-through screen never stays in the back stack.
        finish();
    }

}

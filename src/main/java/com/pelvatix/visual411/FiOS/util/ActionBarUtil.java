package com.pelvatix.visual411.FiOS.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.ui.activity.HomeActivity;
import com.pelvatix.visual411.FiOS.ui.activity.PreferencesActivity;

/**
 * The main menu shared by the app's screens: search goes back to the search tab of the home
 * screen, settings opens the preferences.
 */
public class ActionBarUtil {

    /**
     * Inflates R.menu.main into the given menu and wires its items. Callers may hide or move the
     * items afterwards, as HomeActivity does.
     */
    public static void prepareMainMenu(final Activity activity, final Menu menu) {
        activity.getMenuInflater().inflate(R.menu.main, menu);

        menu.findItem(R.id.action_search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // HomeActivity reads its tab only when created, so CLEAR_TOP without SINGLE_TOP
                // recreates it on the search tab and drops the screens above it.
                final Intent intent = HomeActivity.createIntent(activity, HomeActivity.TAB_TAG_SEARCH);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                return true;
            }

        });

        menu.findItem(R.id.action_settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                startSettingsActivity(activity);
                return true;
            }

        });
    }

    public static void startSettingsActivity(final Activity activity) {
        activity.startActivity(PreferencesActivity.createIntent(activity));
    }

    /**
     * With forceSetNewOffers, PreferencesActivity turns on push notifications for a user who has
     * no UID yet.
     */
    public static void startSettingsActivity(final Activity activity, final boolean forceSetNewOffers) {
        activity.startActivity(PreferencesActivity.createIntent(activity, forceSetNewOffers));
    }
}

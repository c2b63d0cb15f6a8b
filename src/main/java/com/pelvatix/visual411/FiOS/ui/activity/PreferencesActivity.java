/*
 * Shows PreferencesFragment as the whole content, with an Up arrow that behaves like Back. For a
 * user with no stored UID whose caller passed forceSetNewOffers as true, notifications are
 * switched on and set to push before the fragment is created, on first creation only. Each
 * onCreate also tracks the screen in Google Analytics.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.MobileNotificationType;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.ui.fragment.PreferencesFragment;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;

public class PreferencesActivity extends Activity {

	/**
	 * Absent or false leaves stored notification settings untouched.
	 */
	private static String EXTRA_FORCE_SET_NEW_OFFERS = "forceSetNewOffers";

	/**
	 * Same as createIntent(ctx, false).
	 */
	public static Intent createIntent(Context ctx) {
		return new Intent(ctx, PreferencesActivity.class).putExtra(EXTRA_FORCE_SET_NEW_OFFERS, false);
	}

	public static Intent createIntent(Context ctx, boolean forceSetNewOffers) {
		return new Intent(ctx, PreferencesActivity.class).putExtra(EXTRA_FORCE_SET_NEW_OFFERS, forceSetNewOffers);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		GoogleTracker.trackScreen(this, R.string.ga_preferences);
		
		final AppSettings appSettings = new AppSettings(this);
		// For a new user, enable "push" notifications when requested.
		String uid = appSettings.getString(AppSettings.Key.UID);
		// A null or empty UID is treated as a new user.
		if(uid == null || uid.isEmpty()) {
			final String key_pref_noti_type = getResources().getString(R.string.pref_key_noti_type);
			final String key_pref_enable_noti = getResources().getString(R.string.pref_key_enable_noti);
			boolean forceSetNewOffers = getIntent().getBooleanExtra(EXTRA_FORCE_SET_NEW_OFFERS, false);
			if (forceSetNewOffers && savedInstanceState == null) {
				// Written before the fragment is attached, so the preference screen shows push
				// enabled on first display. A recreation keeps what the user chose since.
				appSettings.put(key_pref_enable_noti, Boolean.valueOf(true));
				appSettings.put(key_pref_noti_type, MobileNotificationType.PUSH.toString());
			}			
		}

		// The fragment becomes the activity's whole root content, with no layout set. replace
		// clears any fragment already in that container.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up acts like Back and returns to whichever screen opened preferences.
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}

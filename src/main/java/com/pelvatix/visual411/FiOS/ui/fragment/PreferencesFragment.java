package com.pelvatix.visual411.FiOS.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.TwoStatePreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.pelvatix.android.framework.task.TaskCallback;
import com.pelvatix.android.framework.util.StringUtils;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.MobileNotificationType;
import com.pelvatix.visual411.FiOS.data.model.notification.NotificationSetting;
import com.pelvatix.visual411.FiOS.push.GcmIntentService;
import com.pelvatix.visual411.FiOS.service.LocationTrackingService;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.notification.GetNotificationSettingsTask;
import com.pelvatix.visual411.FiOS.task.notification.RemoveUserTask;
import com.pelvatix.visual411.FiOS.task.notification.UpdateNotificationSettingsTask;
import com.pelvatix.visual411.FiOS.util.NotificationUtil;

/**
 * The settings screen. It works on the "AppSettings" file, so every value it stores is read back
 * through AppSettings. Notification changes are sent to the server, and the nearby offers switch
 * starts or stops LocationTrackingService.
 */
public class PreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Key of the version row, which only shows the version name.
	 */
	private static final String KEY_VERSION = "pref_version";

	private Context mContext;
	private String mKeyEnableNoti;
	private String mKeyNotiType;
	private String mKeyEmail;
	private String mKeySms;
	private String mKeyNearbyOffers;

	/**
	 * Set while values loaded from the server are written, so they are not posted back.
	 */
	private boolean mIsApplyingServerSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();

		// Must be set before the preferences are added, so they are read from and written to the
		// same file as AppSettings.
		getPreferenceManager().setSharedPreferencesName(AppSettings.APP_SETTINGS_PREF);
		addPreferencesFromResource(R.xml.preferences);

		mKeyEnableNoti = getString(R.string.pref_key_enable_noti);
		mKeyNotiType = getString(R.string.pref_key_noti_type);
		mKeyEmail = getString(R.string.pref_key_email);
		mKeySms = getString(R.string.pref_key_sms);
		mKeyNearbyOffers = getString(R.string.pref_key_nearby_offers);

		if (!getResources().getBoolean(R.bool.EnableDebugPreference)) {
			getPreferenceScreen().removePreference(findPreference(getString(R.string.pref_key_debug_mode)));
		}
		if (!getResources().getBoolean(R.bool.EnableAdMarvelPreference)) {
			getPreferenceScreen().removePreference(findPreference(getString(R.string.pref_key_admarvel)));
		}
		findPreference(KEY_VERSION).setSummary(SystemUtils.getVersionName(mContext));

		// The three type rows act as one choice stored under pref_key_noti_type.
		for (final MobileNotificationType type : MobileNotificationType.values()) {
			getTypePreference(type).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// A checked row can't be unchecked by itself; choosing another row does it.
					if (Boolean.TRUE.equals(newValue)) {
						getPreferenceManager().getSharedPreferences().edit().putString(mKeyNotiType, type.toString()).commit();
						showNotificationType();
					}
					return false;
				}
			});
		}
		showNotificationType();

		AppSettings appSettings = new AppSettings(mContext);
		String uid = appSettings.getString(AppSettings.Key.UID);
		if (!StringUtils.isNullOrEmpty(uid)) {
			loadNotificationSetting(uid);
		} else if (appSettings.getBoolean(mKeyEnableNoti, false)) {
			// Notifications were turned on for a user the server doesn't know yet, as
			// PreferencesActivity does when asked to.
			updateNotificationSetting();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (mKeyNearbyOffers.equals(key)) {
			Intent intent = new Intent(mContext, LocationTrackingService.class);
			if (sharedPreferences.getBoolean(key, false)) {
				mContext.startService(intent);
			} else {
				if (LocationTrackingService.getService() != null) {
					LocationTrackingService.getService().stopService();
				}
				mContext.stopService(intent);
			}
		} else if (!mIsApplyingServerSetting && (mKeyEnableNoti.equals(key) || mKeyNotiType.equals(key)
				|| mKeyEmail.equals(key) || mKeySms.equals(key))) {
			updateNotificationSetting();
		}
	}

	private TwoStatePreference getTypePreference(MobileNotificationType type) {
		int keyId = (type == MobileNotificationType.PUSH) ? R.string.pref_key_push_check
				: (type == MobileNotificationType.EMAIL) ? R.string.pref_key_email_check : R.string.pref_key_sms_check;
		return (TwoStatePreference) findPreference(getString(keyId));
	}

	/**
	 * Checks the row of the stored notification type and unchecks the others.
	 */
	private void showNotificationType() {
		String notiType = getPreferenceManager().getSharedPreferences().getString(mKeyNotiType, null);
		for (MobileNotificationType type : MobileNotificationType.values()) {
			getTypePreference(type).setChecked(type.toString().equals(notiType));
		}
	}

	/**
	 * Shows the notification setting the server holds for the uid.
	 */
	private void loadNotificationSetting(String uid) {
		GetNotificationSettingsTask task = new GetNotificationSettingsTask(mContext);
		task.setDelegate(new TaskCallback<NotificationSetting>() {
			@Override
			public void onTaskPreLoad() {
			}

			@Override
			public void onTaskComplete(NotificationSetting result) {
				// Null when the server reports failure; the stored values then stay.
				if (result == null || !isAdded()) {
					return;
				}
				mIsApplyingServerSetting = true;
				MobileNotificationType type = result.getType();
				((TwoStatePreference) findPreference(mKeyEnableNoti)).setChecked(type != null);
				if (type != null) {
					getPreferenceManager().getSharedPreferences().edit().putString(mKeyNotiType, type.toString()).commit();
					showNotificationType();
				}
				if (result.getEmail() != null) {
					((EditTextPreference) findPreference(mKeyEmail)).setText(result.getEmail());
				}
				if (result.getPhone() != null) {
					((EditTextPreference) findPreference(mKeySms)).setText(result.getPhone());
				}
				mIsApplyingServerSetting = false;
			}

			@Override
			public void onTaskError(Exception e) {
			}
		});
		task.execute(uid);
	}

	/**
	 * Sends the notification setting now on the screen to the server. Turning notifications off
	 * unsubscribes the user. Push needs the GCM registration id; without one, GCM registration is
	 * started and GcmIntentService sends it once registered.
	 */
	private void updateNotificationSetting() {
		final AppSettings appSettings = new AppSettings(mContext);
		String uid = appSettings.getString(AppSettings.Key.UID);

		if (!appSettings.getBoolean(mKeyEnableNoti, false)) {
			if (!StringUtils.isNullOrEmpty(uid)) {
				RemoveUserTask removeUserTask = new RemoveUserTask(mContext);
				removeUserTask.setDelegate(new TaskCallback<Boolean>() {
					@Override
					public void onTaskPreLoad() {
					}

					@Override
					public void onTaskComplete(Boolean result) {
						if (result) {
							appSettings.remove(AppSettings.Key.UID);
						}
					}

					@Override
					public void onTaskError(Exception e) {
					}
				});
				removeUserTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, uid);
			}
			return;
		}

		String notiType = appSettings.getString(mKeyNotiType, null);
		if (notiType == null) {
			return;
		}
		MobileNotificationType type = MobileNotificationType.valueOf(notiType);
		String input;
		if (type == MobileNotificationType.PUSH) {
			GcmIntentService gcmIntentService = new GcmIntentService();
			input = gcmIntentService.getRegistrationId(mContext);
			if (StringUtils.isNullOrEmpty(input)) {
				gcmIntentService.registerGCM(mContext);
				return;
			}
		} else {
			input = appSettings.getString(type == MobileNotificationType.EMAIL ? mKeyEmail : mKeySms, null);
			// Nothing is sent until the address or number is entered.
			if (StringUtils.isNullOrEmpty(input)) {
				return;
			}
		}

		UpdateNotificationSettingsTask updateNotiTask = new UpdateNotificationSettingsTask(mContext);
		updateNotiTask.setDelegate(new TaskCallback<String>() {
			@Override
			public void onTaskPreLoad() {
			}

			@Override
			public void onTaskComplete(final String result) {
				// As in GcmIntentService: the server's result becomes the stored UID before
				// favorites are refreshed.
				appSettings.put(AppSettings.Key.UID, result);
				NotificationUtil.updateFavoriteItems(mContext);
			}

			@Override
			public void onTaskError(Exception e) {
			}
		});
		// SERIAL_EXECUTOR keeps settings updates in the order they were made.
		updateNotiTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new NotificationSetting(uid, type, input));
	}
}

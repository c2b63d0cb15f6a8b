/*
 * Robolectric tests of PreferencesActivity and the PreferencesFragment it hosts at
 * android.R.id.content, driven as a user would drive them. open builds the activity and drains the
 * main looper, and tap clicks the list row holding a given preference. The tests cover the OK
 * buttons of the email and SMS dialogs, the push setting the server holds after a forced open, a
 * notifications choice kept across recreation, a server-held setting shown for a stored uid, the
 * nearby offers switch, and the debug and version rows. Some tests talk HTTP to localhost:8411
 * directly through serverSetting and read, and they check local state through AppSettings.
 */
package com.pelvatix.visual411.FiOS.ui;

import com.pelvatix.visual411.FiOS.TestSupport;

import static com.pelvatix.visual411.FiOS.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.widget.Button;
import android.widget.ListView;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.MobileNotificationType;
import com.pelvatix.visual411.FiOS.data.model.notification.NotificationSetting;
import com.pelvatix.visual411.FiOS.push.GcmIntentService;
import com.pelvatix.visual411.FiOS.service.LocationTrackingService;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.ui.activity.PreferencesActivity;
import com.pelvatix.visual411.FiOS.ui.fragment.PreferencesFragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localbackend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {

    /**
     * This runs before each test, while stopBackend below runs only once after the whole class.
     */
    @Before
    public void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    private PreferenceFragment open() {
        return open(false);
    }

    /**
     * The looper is idled before the fragment is looked up. The lookup fails the test unless the
     * content fragment is a PreferencesFragment.
     */
    private PreferenceFragment open(boolean forceSetNewOffers) {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class,
                PreferencesActivity.createIntent(RuntimeEnvironment.getApplication(), forceSetNewOffers)).setup().get();
        // This runs the messages posted to the main looper during setup before the fragment
        // manager is queried.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof PreferencesFragment);
        return fragment;
    }

    /** A tap on a row of the settings list, as the user makes it. */
    private static Preference tap(PreferenceFragment fragment, int keyId) {
        // Preference keys are string resources, so the key is read through getString before the
        // lookup.
        Preference preference = fragment.findPreference(fragment.getString(keyId));
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The row is found by identity in the list adapter and clicked at that position, so the
        // click goes through the list's own item handling. If the preference is not in the list,
        // nothing is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        // Idling lets any dialog or setting change posted by the click take effect before the
        // caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    private static Button okButton(Preference preference) {
        // The casts assume an EditTextPreference whose dialog is already open, which tapping its
        // row brings about.
        return ((AlertDialog) ((EditTextPreference) preference).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** OK takes an email address only when it is one, and a mobile number only when it has text. */
    @Test
    public void addressesAreCheckedBeforeOk() {
        PreferenceFragment fragment = open();
        // Notifications and then the email check are turned on before the email row is opened, in
        // the order a user would tap them.
        tap(fragment, R.string.pref_key_enable_noti);
        tap(fragment, R.string.pref_key_email_check);
        EditTextPreference email = (EditTextPreference) tap(fragment, R.string.pref_key_email);
        // With an empty field, OK starts disabled.
        assertFalse(okButton(email).isEnabled());
        email.getEditText().setText("not an address");
        assertFalse(okButton(email).isEnabled());
        email.getEditText().setText("pat@example.com");
        assertTrue(okButton(email).isEnabled());
        // The email dialog is dismissed so that the SMS row's dialog is the next one open.
        email.getDialog().dismiss();

        tap(fragment, R.string.pref_key_sms_check);
        EditTextPreference sms = (EditTextPreference) tap(fragment, R.string.pref_key_sms);
        // A field of only spaces counts as having no text.
        sms.getEditText().setText("  ");
        assertFalse(okButton(sms).isEnabled());
        sms.getEditText().setText("2175550100");
        assertTrue(okButton(sms).isEnabled());
    }

    /** The details screen's "notify me" leads here with push forced on for a new user. */
    @Test
    public void forcedNewOffersRegistersPushWithTheServer() throws Exception {
        PreferenceFragment fragment = open(true);
        // The push check is already on without any tap, because the screen was opened with
        // forceSetNewOffers set to true.
        assertTrue(((TwoStatePreference) fragment.findPreference(fragment.getString(R.string.pref_key_push_check))).isChecked());
        final AppSettings appSettings = new AppSettings(RuntimeEnvironment.getApplication());
        // A stored uid marks the end of registration, and that uid keys the lookup on the server.
        waitFor(() -> appSettings.getString(AppSettings.Key.UID) != null);
        String setting = serverSetting(appSettings.getString(AppSettings.Key.UID));
        // The server's reply is searched as plain text for the Push type and
        // GcmIntentService.SENDER_ID. It is also the assertion message, so a failing run prints
        // what the server held.
        assertTrue(setting, setting.contains("\"NotificationType\":\"Push\"") && setting.contains(GcmIntentService.SENDER_ID));
    }

    /** Notifications turned off on the forced screen stay off when the device is turned. */
    @Test
    public void forcedNewOffersKeepTheUsersChoiceOnRotation() throws Exception {
        // This test builds its own controller instead of calling open(), because it needs
        // recreate() later.
        org.robolectric.android.controller.ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class,
                PreferencesActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup();
        final AppSettings appSettings = new AppSettings(RuntimeEnvironment.getApplication());
        // The test waits for the uid first, so that the later wait for it to clear can only be
        // satisfied by the tap.
        waitFor(() -> appSettings.getString(AppSettings.Key.UID) != null);
        tap((PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content), R.string.pref_key_enable_noti);
        // Turning notifications off is expected to clear the stored uid. Waiting for that shows
        // the tap was handled before the activity is rebuilt.
        waitFor(() -> appSettings.getString(AppSettings.Key.UID) == null);
        controller.recreate();
        // The default is true, so a missing value fails too. Recreating from the same forcing
        // intent must not switch notifications back on.
        assertFalse(appSettings.getBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_enable_noti), true));
    }

    /** With a uid stored, the screen shows what the server holds for it. */
    @Test
    public void showsTheSettingTheServerHolds() throws Exception {
        // The setting is created on the server directly, without going through the app, so the
        // screen has something to load.
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8411/user/notificationSetting/update").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            // The first argument is null; the uid used from here on is the one the reply carries
            // under "data".
            out.write(new NotificationSetting(null, MobileNotificationType.SMS, "2175550100").toJSONObject().toString().getBytes("UTF-8"));
        }
        String uid = new JSONObject(read(post.getInputStream())).getString("data");
        // The uid is stored before open(), so the screen starts with it in place.
        new AppSettings(RuntimeEnvironment.getApplication()).put(AppSettings.Key.UID, uid);

        final PreferenceFragment fragment = open();
        final EditTextPreference sms = (EditTextPreference) fragment.findPreference(fragment.getString(R.string.pref_key_sms));
        // The server's values arrive after open returns, so the SMS text is waited for before the
        // switches are checked.
        waitFor(() -> "2175550100".equals(sms.getText()));
        assertTrue(((TwoStatePreference) fragment.findPreference(fragment.getString(R.string.pref_key_enable_noti))).isChecked());
        assertTrue(((TwoStatePreference) fragment.findPreference(fragment.getString(R.string.pref_key_sms_check))).isChecked());
    }

    private static String serverSetting(String uid) throws Exception {
        // This returns the server's setting for uid as raw text, which the caller searches rather
        // than parses.
        return read(new URL("http://localhost:8411/user/notificationSetting?uid=" + uid + "&format=json").openStream());
    }

    private static String read(InputStream in) throws Exception {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. On an empty stream it throws NoSuchElementException.
            // Try-with-resources closes the scanner and, with it, the stream.
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void nearbyOffersSwitchStopsAndStartsTracking() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceFragment fragment = open();
        TwoStatePreference nearby = (TwoStatePreference) fragment.findPreference(fragment.getString(R.string.pref_key_nearby_offers));
        // The switch starts on, so the first tap turns it off and the second turns it back on.
        assertTrue(nearby.isChecked());
        // Starts recorded during setup are cleared, so getNextStartedService below returns the
        // start caused by the second tap.
        shadowOf(app).clearStartedServices();

        tap(fragment, R.string.pref_key_nearby_offers);
        assertFalse(new AppSettings(app).getBoolean(AppSettings.Key.NEARBY_OFFERS));
        // The shadow application records stop requests, and the first one recorded must name
        // LocationTrackingService.
        assertEquals(LocationTrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        tap(fragment, R.string.pref_key_nearby_offers);
        assertTrue(new AppSettings(app).getBoolean(AppSettings.Key.NEARBY_OFFERS));
        assertEquals(LocationTrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void debugAdsAndVersionAreShown() {
        PreferenceFragment fragment = open();
        assertNotNull(fragment.findPreference(fragment.getString(R.string.pref_key_debug_mode)));
        assertNotNull(fragment.findPreference(fragment.getString(R.string.pref_key_admarvel)));
        // pref_version is a literal key, unlike the keys read from resources, and its summary is
        // expected to read 1.0.
        assertEquals("1.0", fragment.findPreference("pref_version").getSummary());
    }
}

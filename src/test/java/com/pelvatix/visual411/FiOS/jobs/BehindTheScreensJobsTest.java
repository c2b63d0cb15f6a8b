/*
 * Exercises the app's background work end to end under Robolectric. Each test drives the app
 * through AppHost.run with text commands, then checks the printed transcript, the settings, the
 * content provider, the log or the backend at localhost:8411. Command arrays such as TO_HOME and
 * SEARCH_PIZZA are joined with commands(), so a test reaches Home or the results before its own
 * steps. after() cuts the transcript at a command's echo line, so assertions see only what
 * followed that command. The get, post and read helpers call the backend directly, either to
 * create a user before the app runs or to confirm what the app sent.
 */
package com.pelvatix.visual411.FiOS.jobs;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.android.framework.util.CustomTextViewProvider;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.TestSupport;
import com.pelvatix.visual411.FiOS.Visual411Application;
import com.pelvatix.visual411.FiOS.constant.MobileNotificationType;
import com.pelvatix.visual411.FiOS.data.model.Deal;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.Suggestion;
import com.pelvatix.visual411.FiOS.data.model.notification.NotificationSetting;
import com.pelvatix.visual411.FiOS.data.service.FavoriteService;
import com.pelvatix.visual411.FiOS.data.service.RecentService;
import com.pelvatix.visual411.FiOS.host.AppHost;
import com.pelvatix.visual411.FiOS.service.LocationTrackingService;
import com.pelvatix.visual411.FiOS.service.intent.GetAppVersionIntentService;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import static com.pelvatix.visual411.FiOS.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that run without a screen or behind one, each from what starts it: the process start, push, location
 * alerts, the uploads to the server, the version check, crash reports, the install referrer, the custom scheme, the
 * suggestion cache and the database upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class BehindTheScreensJobsTest {

    /**
     * The same agreement and OK steps FirstLaunchJobTest uses to reach Home, followed by a device
     * fix in Springfield; tests put it ahead of their own steps.
     */
    private static final String[] TO_HOME = {"click I Accept", "click OK", "location 39.7990 -89.6440"};
    /**
     * Fills the two search fields by their labels and presses Find; every use places it after
     * TO_HOME, on the Home search form.
     */
    private static final String[] SEARCH_PIZZA = {"type Business name or keyword=pizza",
            "type City, state or ZIP=Springfield, IL 62701", "click Find"};

    /**
     * The application Robolectric created for this test; its onCreate has already run, which the
     * first test relies on.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Settings over the same application, so reads here see what the app wrote during each
     * AppHost.run.
     */
    private final AppSettings mSettings = new AppSettings(mApp);

    /**
     * Every test reaches the backend, directly or through the app, so it is started before each
     * one.
     */
    @Before
    public void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    /**
     * Concatenates command arrays in the order given; for example, commands(TO_HOME, SEARCH_PIZZA)
     * gives the three Home steps then the three search steps, six commands in all.
     */
    private static String[] commands(String[]... groups) {
        List<String> all = new ArrayList<String>();
        for (String[] group : groups) {
            all.addAll(Arrays.asList(group));
        }
        return all.toArray(new String[0]);
    }

    /** What the screen showed after the given command. */
    private static String after(String out, String command) {
        // indexOf finds the first echo of the command, so a repeated command matches its first
        // use, and the slice runs to the end of the transcript. If the command never ran, indexOf
        // returns -1 and substring throws, failing the test.
        return out.substring(out.indexOf("> " + command + "\n"));
    }

    @Test
    public void processStartSetsTheAppUpOnce() {
        // Robolectric has started the process as the host does: Visual411Application.onCreate has run.
        String userId = mSettings.getUserID();
        // Start-up must already have left a non-empty user id, nearby offers on, the bold font
        // mapped to its asset and the version check service started.
        assertFalse(userId.isEmpty());
        assertTrue(mSettings.getBoolean(AppSettings.Key.NEARBY_OFFERS));
        assertEquals("fonts/VerizonApex-bold.ttf",
                CustomTextViewProvider.getInstance().getAssetFontPath(mApp.getString(R.string.font_apex), Typeface.BOLD));
        // shadowOf(mApp) records the services the application started; the next one not yet taken
        // must be the version check.
        assertEquals(GetAppVersionIntentService.class.getName(), shadowOf(mApp).peekNextStartedService().getComponent().getClassName());

        // Clicking the preference toggles nearby offers from its start-up value of true to false.
        AppHost.run(false, "click I Accept", "click OK", "menu Settings", "click Offers near my favorites");
        assertFalse(mSettings.getBoolean(AppSettings.Key.NEARBY_OFFERS));

        // The process starts again: the id stays, and so does the user's choice.
        mApp.onCreate();
        // A second onCreate must not reset the id or overwrite the stored choice with the default.
        assertEquals(userId, mSettings.getUserID());
        assertFalse(mSettings.getBoolean(AppSettings.Key.NEARBY_OFFERS));
    }

    @Test
    public void pushIsRegisteredAndItsTokenSentWhenPushIsChosen() throws Exception {
        AppHost.run(false, "click I Accept", "click OK", "menu Settings", "click New offer notifications", "click Push notification");

        // The registration id is read straight from the default shared preferences under
        // gcm_regId; it is expected to be the sender id, a colon and the package name.
        String token = PreferenceManager.getDefaultSharedPreferences(mApp).getString("gcm_regId", null);
        assertEquals("YOUR_GCM_SENDER_ID:" + mApp.getPackageName(), token);
        // The UID is set asynchronously, so waitFor polls until it is present; querying earlier
        // would put uid=null into the URL.
        waitFor(() -> mSettings.getString(AppSettings.Key.UID) != null);
        String setting = get("user/notificationSetting?format=json&uid=" + mSettings.getString(AppSettings.Key.UID));
        // The stored setting must both name Push and carry the same token, which shows the app
        // registered and then uploaded that token.
        assertTrue(setting, setting.contains("\"NotificationType\":\"Push\"") && setting.contains(token));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheFavorites() {
        // The broadcast imitates an incoming push whose payload carries a custom-scheme link and
        // the alert text; "notification 1" then taps the first posted notification.
        String out = AppHost.run(false, "click I Accept", "click OK",
                "broadcast com.google.android.c2dm.intent.RECEIVE from=YOUR_GCM_SENDER_ID"
                        + " payload={\"zurl\":\"vz-visual411://favorites\",\"alert\":\"New offers at your favorites\"}",
                "notification 1");
        assertTrue(out, out.contains("[notification 1] Local Search: New offers at your favorites"));
        String favorites = after(out, "notification 1");
        // Tapping the notification follows the payload's favorites link, which lands on Home
        // showing the favorites header prompt.
        assertTrue(out, favorites.contains("=== HomeActivity") && favorites.contains("Tap here to turn on new offer notifications"));
    }

    @Test
    public void locationNearAFavoriteWithAnOfferAlertsOnceAndOpensThatFavorite() {
        // Cancel declines the notify prompt on the first details screen; both listings are
        // favorited and back returns to Home before the location fixes.
        String[] twoFavorites = commands(TO_HOME, SEARCH_PIZZA, new String[] {"click Capitol City Pizza", "click Cancel",
                "menu Favorite", "back", "click Lincoln Square Pizzeria", "menu Favorite", "back", "back"});
        // 39.8003 -89.6500 and 39.8002 -89.6502 both lie beside Capitol City Pizza at
        // 39.8002,-89.6501, while 39.7842 -89.6352 is the fix that brings the Lincoln Square
        // alert. Each notification is opened in turn, with back in between.
        String[] alerts = {"location 39.8003 -89.6500", "location 39.7842 -89.6352", "location 39.8002 -89.6502",
                "notification 1", "back", "notification 2"};
        String out = AppHost.run(false, commands(twoFavorites, alerts));
        assertTrue(out, out.contains("[notification 1] Capitol City Pizza Nearby: Buy one large pizza"));
        assertTrue(out, out.contains("[notification 2] Lincoln Square Pizzeria Nearby: 20% off"));
        // Back near the first one a moment later: no second alert within 24 hours.
        assertFalse(out, out.contains("[notification 3]"));
        // startsWith pins the details heading and the listing name immediately after the echoed
        // command, so each notification opens the favorite it named.
        assertTrue(out, after(out, "notification 1").startsWith("> notification 1\n=== DetailsActivity: Local Search ===\n  Capitol City Pizza"));
        assertTrue(out, after(out, "notification 2").startsWith("> notification 2\n=== DetailsActivity: Local Search ===\n  Lincoln Square Pizzeria"));
    }

    @Test
    public void locationAlertsStopListeningWhenTheServiceIsDestroyed() {
        // Creating and then destroying the service must leave no listener on the shadowed
        // LocationManager; a listener left registered would make the list non-empty.
        Robolectric.buildService(LocationTrackingService.class).create().destroy();
        assertTrue(shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void favoritesAreSyncedAfterEachChangeForAValidUser() throws Exception {
        // Creates a server-side user by posting an email notification setting; the response's data
        // field is the new UID, stored so the app syncs favorites for a valid user.
        String uid = new JSONObject(post("user/notificationSetting/update",
                new NotificationSetting(null, MobileNotificationType.EMAIL, "pat@example.com").toJSONObject())).getString("data");
        mSettings.put(AppSettings.Key.UID, uid);

        // Capitol City Pizza is favorited once; Lincoln Square Pizzeria is favorited and then
        // unfavorited by the second Favorite press.
        AppHost.run(false, commands(TO_HOME, SEARCH_PIZZA, new String[] {"click Capitol City Pizza", "menu Favorite", "back",
                "click Lincoln Square Pizzeria", "menu Favorite", "menu Favorite"}));
        // The server holds the favorite that was kept and not the one taken back.
        waitFor(() -> post("user/favorite/updateLastView", lastView(uid, "L101")).contains("\"isSuccessful\":true"));
        // Once the sync has run, the listing that was added and then removed is answered with
        // NotAFavorite.
        assertTrue(post("user/favorite/updateLastView", lastView(uid, "L102")).contains("NotAFavorite"));
    }

    @Test
    public void trackedActionsReachTheServer() throws Exception {
        // Coupons refines the search, Capitol City Pizza opens a listing, Cancel declines its
        // prompt and the phone number places a call; each action should be posted as an event.
        AppHost.run(false, commands(TO_HOME, SEARCH_PIZZA, new String[] {"click Coupons", "click Capitol City Pizza",
                "click Cancel", "click (217) 555-0101"}));
        String events = "";
        // Keeps only eventNotification posts carrying this install's user id, so other entries in
        // the backend log do not count.
        for (String line : TestSupport.backendLog().split("\n")) {
            if (line.contains("POST /rest/eventNotification") && line.contains(mSettings.getUserID())) {
                events += line + "\n";
            }
        }
        // The matches are exact JSON fragments, so any change in field order or spelling in the
        // request body breaks them.
        assertTrue(events, events.contains("\"CategoryName\":\"Search\",\"EventLabel\":\"pizza\""));
        assertTrue(events, events.contains("\"CategoryName\":\"Search Refinement\",\"EventLabel\":\"Coupon\""));
        assertTrue(events, events.contains("\"ListingID\":\"L101\",\"ListingProvider\":\"Neustar\",\"ListingType\":2,\"NotificationType\":\"Click\""));
        assertTrue(events, events.contains("\"NotificationType\":\"Call\""));
    }

    @Test
    public void newerVersionOnTheServerPromptsAnUpdate() {
        // The version installed is older than the one the server names.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionName = "0.9";
        // TO_HOME gives the version check time to run and show its prompt; Update now is that
        // prompt's button.
        String out = AppHost.run(false, commands(TO_HOME, new String[] {"click Update now"}));
        assertTrue(out, out.contains("A new version of the app is available."));
        assertTrue(out, after(out, "click Update now").contains("[system opens] android.intent.action.VIEW market://details?id=" + mApp.getPackageName()));
        // checkUpdateApp must report false once Update now has been pressed.
        assertFalse(mSettings.checkUpdateApp());
    }

    @Test
    public void crashIsWrittenAndOfferedByEmailAtTheNextLaunch() throws Exception {
        AppHost.run(false, "click I Accept", "click OK");
        // The exception is uncaught on its own thread, so it reaches the process's default
        // uncaught-exception handler; join waits for that thread so stack.trace is written before
        // it is read.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("something broke");
        });
        crashing.start();
        crashing.join();
        File trace = new File(mApp.getFilesDir(), "stack.trace");
        // The file must begin with the exception's toString, which is the class name followed by
        // the message.
        assertTrue(new String(Files.readAllBytes(trace.toPath()), "UTF-8").startsWith("java.lang.IllegalStateException: something broke"));

        // The next launch.
        String out = AppHost.run(false);
        // A launch with no commands is enough: the launch itself finds the trace and offers it
        // through a SEND intent with a subject and the trace as text.
        assertTrue(out, out.contains("[system opens] android.intent.action.SEND"));
        assertTrue(out, out.contains("android.intent.extra.SUBJECT: Crash report"));
        assertTrue(out, out.contains("android.intent.extra.TEXT: java.lang.IllegalStateException: something broke"));
        // The trace is deleted once offered, so a later launch does not offer it again.
        assertFalse(trace.exists());
    }

    @Test
    public void installReferrerIsHandedToAnalytics() {
        // The broadcast carries the referrer string as an extra; the receiver logs it under its
        // own tag.
        AppHost.run(false, "broadcast com.android.vending.INSTALL_REFERRER referrer=utm_source=mail&utm_campaign=spring");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CampaignTrackingReceiver");
        // Only the newest entry for that tag is checked, so earlier entries under it do not
        // matter.
        assertEquals("campaign utm_source=mail&utm_campaign=spring", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void customSchemeOpensFavoritesDebugPagesOrSearch() throws Exception {
        // A UID is stored first because the debug link is built with it.
        String uid = new JSONObject(post("user/notificationSetting/update",
                new NotificationSetting(null, MobileNotificationType.EMAIL, "pat@example.com").toJSONObject())).getString("data");
        mSettings.put(AppSettings.Key.UID, uid);
        String out = AppHost.run(false, "click I Accept", "click OK", "open vz-visual411://favorites",
                "open vz-visual411://debug/notification/desc", "open vz-visual411://elsewhere");
        String favorites = after(out, "open vz-visual411://favorites");
        assertTrue(out, favorites.contains("=== HomeActivity") && favorites.contains("Tap here to turn on new offer notifications"));
        // A debug path opens in the browser on the backend's site, with the UID appended as a
        // query parameter.
        assertTrue(out, after(out, "open vz-visual411://debug/notification/desc")
                .contains("[system opens] android.intent.action.VIEW http://localhost:8411/site/debug/notification/desc?uid=" + uid));
        String search = after(out, "open vz-visual411://elsewhere");
        // Any other host on the scheme falls back to Home with an empty keyword field.
        assertTrue(out, search.contains("=== HomeActivity") && search.contains("[field Business name or keyword: ]"));
    }

    @Test
    public void suggestionsAreKeptUntilTheyExpireThenRefreshed() {
        // Synced a moment ago in this process; the list then held a word the server has since dropped.
        Visual411Application.SUGGESTION_EXPIRE = CommonUtil.getExpireFromCurrent(Calendar.HOUR, 1);
        ContentValues dropped = new ContentValues();
        dropped.put(Suggestion.Columns.NAME, "pizza buffet");
        // The row goes straight in through the content provider, so only the app's refresh can
        // remove it.
        mApp.getContentResolver().insert(Suggestion.CONTENT_URI, dropped);

        AppHost.run(false, "click I Accept", "click OK");
        assertTrue(suggestions().contains("pizza buffet"));

        // An hour on, the next search screen refreshes the list.
        Visual411Application.SUGGESTION_EXPIRE = new Date(System.currentTimeMillis() - 1);
        AppHost.run(false, "click OK");
        String names = suggestions();
        assertFalse(names, names.contains("pizza buffet"));
        // suggestions() wraps every name in bars, so |pizza| matches the exact entry and not pizza
        // buffet.
        assertTrue(names, names.contains("|pizza|"));
        // The refresh also sets a new expiry that has not yet passed.
        assertFalse(CommonUtil.isExpired(Visual411Application.SUGGESTION_EXPIRE));
    }

    @Test
    public void upgradeFromVersion6KeepsFavoritesRecentsAndTheirOffers() {
        // A database left by version 6 of the app, before location, categories, tags and merchantId.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mApp.getDatabasePath("visual411"), null);
        old.execSQL("CREATE TABLE suggestions (_id INTEGER PRIMARY KEY, name TEXT)");
        old.execSQL("CREATE TABLE recents (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, category TEXT, location TEXT,"
                + " dateAdded INTEGER NOT NULL DEFAULT (strftime('%s','now')))");
        old.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, listingId VARCHAR(1024) NOT NULL DEFAULT '',"
                + " title TEXT, address TEXT, bidRate TEXT, businessImageUrl TEXT, caption TEXT, city TEXT, clickableUrl TEXT,"
                + " crossStreets TEXT, description TEXT, displayablePhone TEXT, distance REAL, hideLocation NUMERIC NOT NULL DEFAULT 0,"
                + " hoursOfOperation TEXT, impression NUMERIC NOT NULL DEFAULT 0, cachedData NUMERIC NOT NULL DEFAULT 0,"
                + " moreInfoLoaded NUMERIC NOT NULL DEFAULT 0, latitude REAL DEFAULT 0, longitude REAL DEFAULT 0, paidAction TEXT,"
                + " parking TEXT, phone TEXT, providerName TEXT, rank REAL, rating REAL, reviewCount INTEGER, signature TEXT,"
                + " sponsoredBy TEXT, state TEXT, streetAddress TEXT, streetName TEXT, streetNumber TEXT, type INTEGER,"
                + " unifiedFees REAL, website TEXT, websiteText TEXT, zipCode TEXT,"
                + " dateAdded INTEGER NOT NULL DEFAULT (strftime('%s','now')), ecommerce TEXT)");
        old.execSQL("CREATE TABLE coupons (_id INTEGER PRIMARY KEY AUTOINCREMENT, favoriteId INTEGER, couponId VARCHAR(1024) NOT NULL DEFAULT '',"
                + " couponImageURL TEXT, couponPrintURL TEXT, couponPrintURLDesktop TEXT, expiryDate VARCHAR(256), textDescription TEXT,"
                + " FOREIGN KEY(favoriteId) REFERENCES favorites(_id))");
        old.execSQL("CREATE TABLE deals (_id INTEGER PRIMARY KEY AUTOINCREMENT, favoriteId INTEGER, dealId VARCHAR(1024) NOT NULL DEFAULT '',"
                + " dealTitle TEXT, percentOff REAL, photoURL TEXT, shortDescription TEXT, valueProposition TEXT, website TEXT,"
                + " expiryDate VARCHAR(256), ecommerce TEXT, FOREIGN KEY(favoriteId) REFERENCES favorites(_id))");
        // One insert shared by the three favorites; city, state, ZIP and coordinates are the same
        // for each.
        String favorite = "INSERT INTO favorites (_id, listingId, title, streetAddress, city, state, zipCode, providerName, type,"
                + " latitude, longitude) VALUES (?, ?, ?, ?, 'Springfield', 'IL', '62701', ?, ?, 39.8, -89.65)";
        // Capitol City Pizza, the listing the upgrade is expected to keep, along with its coupon.
        old.execSQL(favorite, new Object[] {1, "L101", "Capitol City Pizza", "212 S 6th St", "Neustar", 2});
        // A second favorite, with a deal attached below under favoriteId 2.
        old.execSQL(favorite, new Object[] {2, "L501", "Prairie Grocers", "700 E Jefferson St", "Spotzot", 4});
        // A third favorite with a different type and provider from the first two.
        old.execSQL(favorite, new Object[] {3, "X1", "Corner Shop", "1 Main St", "xAd", 1});
        old.execSQL("INSERT INTO coupons (favoriteId, couponId, textDescription) VALUES (1, 'C101', 'Buy one, get one')");
        old.execSQL("INSERT INTO deals (favoriteId, dealId, dealTitle) VALUES (2, 'D501', 'Save $5 on $30')");
        old.execSQL("INSERT INTO recents (keyword, location) VALUES ('pizza', 'Springfield, IL')");
        // user_version 6 is what marks the file as the old schema.
        old.setVersion(6);
        old.close();
        // A saved geocoded location is set so that the upgrade clearing it can be seen.
        mSettings.setRecentGeoCoding(new LatLng(39.8, -89.65));

        // The first look at the store upgrades it, as the Favorites tab does after the update is installed.
        List<ListingItem> favorites = new FavoriteService(mApp).getFavorites();
        // Of the three favorites only Capitol City Pizza survives the upgrade, still holding its
        // coupon.
        assertEquals(1, favorites.size());
        assertEquals("Capitol City Pizza", favorites.get(0).getName());
        assertEquals("Buy one, get one", favorites.get(0).getCoupons().get(0).getTextDescription());
        assertEquals("pizza", new RecentService(mApp).getRecents().get(0).getKeyword());
        Cursor deals = mApp.getContentResolver().query(Deal.CONTENT_URI, null, null, null, null);
        // The only deal belonged to Prairie Grocers, which did not survive, so no deal rows
        // remain.
        assertEquals(0, deals.getCount());
        deals.close();
        // Besides the data, the upgrade clears the saved location and marks favorites for upload.
        assertNull(mSettings.getRecentGeoCoding());
        assertTrue(mSettings.shouldUploadFavorite());
    }

    /**
     * Builds a bar-delimited, lower-cased list of every suggestion name; rows "Pizza" and "pizza
     * buffet" give |pizza|pizza buffet|, so callers can test for an exact name with |name|.
     */
    private String suggestions() {
        Cursor c = mApp.getContentResolver().query(Suggestion.CONTENT_URI, Suggestion.PROJECTIONS, null, null, null);
        StringBuilder names = new StringBuilder("|");
        for (c.moveToPosition(-1); c.moveToNext(); ) { // the provider hands the cursor on at its first row
            names.append(c.getString(c.getColumnIndex(Suggestion.Columns.NAME)).toLowerCase()).append('|');
        }
        c.close();
        return names.toString();
    }

    /**
     * Request body for updateLastView, whose reply tells whether the server holds listingId as a
     * favorite of uid.
     */
    private static JSONObject lastView(String uid, String listingId) throws Exception {
        return new JSONObject().put("UID", uid).put("ListingId", listingId).put("Format", "json");
    }

    /**
     * A plain GET against the local backend; path carries its own query string.
     */
    private static String get(String path) throws Exception {
        return read(new URL("http://localhost:8411/" + path).openStream());
    }

    /**
     * Posts the JSON body as UTF-8 and returns the reply text; getInputStream throws on an error
     * status, so a failed call fails the test.
     */
    private static String post(String path, JSONObject body) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8411/" + path).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return read(post.getInputStream());
    }

    private static String read(InputStream in) throws Exception {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // stream as one token; an empty body throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}

/*
 * Drives the app through scripted user commands on the phone layout and checks the printed
 * transcript, the local backend's request log and the stored settings. Each test puts the same
 * first-launch steps in front of its own commands and runs the whole list once through AppHost.
 * The helpers then cut the transcript after a given command, list the screens in order, or search
 * it with a regex. Tests that read the backend log first note the log's length, then check only
 * the text added after that point, so requests from earlier tests in the same process can't
 * satisfy them.
 */
package com.pelvatix.visual411.FiOS.jobs;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.TestSupport;
import com.pelvatix.visual411.FiOS.host.AppHost;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.ui.activity.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone jobs run from the README start: sharing, weather and traffic, horoscopes, settings, the inner screens' action
 * bar and ads. Each run starts on a first launch in Springfield, IL.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneMoreJobsTest {

    /**
     * Here the location is set first, then the agreement is accepted and the next dialog
     * dismissed; the screen-order test shows this ends on HomeActivity after AgreementActivity and
     * SplashActivity.
     */
    private static final String[] FIRST_LAUNCH = {"location 39.7990 -89.6440", "click I Accept", "click OK"};

    @Before
    public void startBackend() throws Exception {
        // Runs before every test, because each test either reads the backend's log or fetches from
        // it over HTTP.
        TestSupport.startBackend();
    }

    /** Runs the start on a phone after a first launch; returns the transcript. */
    private static String run(String... commands) {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, so addAll
        // on it would throw.
        List<String> all = new ArrayList<>(Arrays.asList(FIRST_LAUNCH));
        all.addAll(Arrays.asList(commands));
        // false asks for the phone layout; the tablet tests pass true.
        return AppHost.run(false, all.toArray(new String[0]));
    }

    /** What the transcript shows after the last time the command was given. */
    private static String after(String out, String command) {
        // Takes the last occurrence and runs to the end of the transcript, so later commands'
        // output is included. A command that never appears makes lastIndexOf return -1 and
        // substring throw. The trailing newline makes "click Share" match only that exact command,
        // not "click details_share".
        return out.substring(out.lastIndexOf("> " + command + "\n"));
    }

    /** The screens shown, in order, each once for as long as it stays on top. */
    private static List<String> screens(String out) {
        List<String> screens = new ArrayList<>();
        // MULTILINE lets ^ match at every line start, so each "=== Name:" header line yields the
        // screen name before its colon.
        Matcher m = Pattern.compile("^=== (\\w+):", Pattern.MULTILINE).matcher(out);
        while (m.find()) {
            // A header repeated while the same screen stays on top is dropped: Home, Home,
            // SearchResult, Home gives [Home, SearchResult, Home].
            if (screens.isEmpty() || !screens.get(screens.size() - 1).equals(m.group(1))) screens.add(m.group(1));
        }
        return screens;
    }

    private static void assertFinds(String regex, String text) {
        // The failure message carries both the regex and the searched text, so a failing run shows
        // what was missing and where.
        assertTrue(regex + " in:\n" + text, Pattern.compile(regex).matcher(text).find());
    }

    @Test
    public void sharesTheAppAListingACouponADealAndANearbyOfferWithTheServersFooters() throws Exception {
        // Log length before the run; substring from here keeps only this test's requests.
        int logStart = TestSupport.backendLog().length();
        String out = run("menu Tell a friend", "click Email", "back",
                "type Business name or keyword=pizza", "click Find", "click Capitol City Pizza", "click Cancel",
                "click details_share", "click Facebook", "click Share", "back",
                "click details_coupon_share", "click SMS", "back", "back",
                "click Lincoln Square Pizzeria", "click listing_offers_share", "click Twitter", "back", "back", "back",
                "click Sweet Maple Bakery", "click listing_offers_share", "click Google+");
        String log = TestSupport.backendLog().substring(logStart);

        // The app-share text is expected to start with two line breaks before the message.
        assertTrue(out, after(out, "click Email").contains("android.intent.extra.TEXT: \n\nTry Local Search on your phone."));
        assertTrue(out, after(out, "click Facebook").contains("(217) 555-0101 S 6th St Springfield, IL 62701Found with Local Search."));
        assertTrue(out, after(out, "click Share").contains("[toast] Post Successful"));
        // \w+ stands for the short-link code, which the test does not fix in advance.
        assertFinds("Capitol City Pizza, Coupon, Springfield, IL\nhttp://localhost:8411/s/\\w+ - coupon via Local Search", after(out, "click SMS"));
        // This share target gets its text URL-encoded, so spaces, commas, colons and slashes
        // appear as %20, %2C, %3A and %2F.
        assertFinds("Lincoln%20Square%20Pizzeria%2C%20Deal%2C%20Springfield%2C%20IL%2C%20http%3A%2F%2Flocalhost%3A8411%2Fs%2F\\w+%20%23deal%20%23LocalSearch",
                after(out, "click Twitter"));
        assertFinds("Free cookie, Sweet Maple Bakery, Offer, Springfield, IL, http://localhost:8411/s/\\w+Offer found nearby with Local Search.",
                after(out, "click Google+"));
        // Five share kinds, each expected to have fetched its own footer option as
        // SHARE_<kind>_FOOTER.
        for (String footer : new String[] {"TELL_A_FRIEND_EMAIL", "LISTING_FACEBOOK", "COUPON_SMS", "DEAL_TWITTER", "SPOTZOT_GPLUS"}) {
            assertTrue(log, log.contains("GET /rest/getAppOption?appOptionName=SHARE_" + footer + "_FOOTER"));
        }
        // Sharing the deal sends the deal's page address to the shortening endpoint.
        assertTrue(log, log.contains("GET /rest/shortenURL?&url=http%3A%2F%2Fwww.example.com%2Fdeals%2FD503"));
        // Both the coupon share and the app share are expected to post analytics events.
        assertTrue(log, log.contains("\"CategoryName\":\"Sharing - Coupon\"") && log.contains("\"CategoryName\":\"Sharing - App\""));
    }

    /**
     * Turned while the share screen is open, the screen still shares what it was opened for; on a device with no app
     * for an SMS, it says so and stays.
     */
    @Test
    public void shareScreenStillSharesAfterARotationAndTellsWhenNoAppTakesAnSms() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // setup() then recreate() tears the share screen down and builds it again, as a rotation
        // does, before any click.
        org.robolectric.android.controller.ActivityController<ShareActivity> share = org.robolectric.Robolectric.buildActivity(
                ShareActivity.class, ShareActivity.createIntentForTellAFriend(app)).setup().recreate();
        share.get().findViewById(R.id.share_popup_sms).performClick();
        // The first SMS click must start some activity, so the share survived the recreate.
        TestSupport.waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        // With checkActivities(true), Robolectric's startActivity throws when no activity resolves
        // the intent, which stands for a device with no SMS app.
        shadowOf(app).checkActivities(true);
        share.get().findViewById(R.id.share_popup_sms).performClick();
        // The second click must end in the failure toast rather than a crash.
        TestSupport.waitFor(() -> "SMS Failed".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weatherAndTrafficForTheDevicesLocationAndATypedPlace() throws Exception {
        // The second location is expected to resolve to Springfield, Missouri, which "Locate me"
        // then shows.
        String out = run("click Weather & Traffic", "type City, state or ZIP=Chicago, IL", "submit City, state or ZIP",
                "location 37.209 -93.2923", "click Locate me");

        String springfield = after(out, "click Weather & Traffic");
        // startsWith makes sure the weather screen is the first thing printed after the command.
        assertTrue(out, springfield.startsWith("> click Weather & Traffic\n=== WeatherAndTrafficActivity"));
        assertTrue(springfield, springfield.contains("  Traffic\n  [field City, state or ZIP: Springfield, Illinois]"));
        assertTrue(springfield, springfield.contains("34 °F\n  Partly Cloudy\n  Wind: NW 9 mph\n  Today\n  38 °F\n  24 °F\n  F\n  31 °F"));
        assertTrue(out, after(out, "submit City, state or ZIP").contains("27 °F\n  Light Snow"));
        String located = after(out, "click Locate me");
        assertTrue(located, located.contains("[field City, state or ZIP: Springfield, Missouri]") && located.contains("45 °F\n  Sunny"));
        // The typed place reaches the backend as latitude and longitude, not as text.
        assertTrue(TestSupport.backendLog().contains("GET /rest/getWeatherObservations?lat=41.8781&ln=-87.6298&format=json"));
    }

    @Test
    public void horoscopesAndTheirLearnMoreLinkAfterItsEvent() throws Exception {
        int logStart = TestSupport.backendLog().length();
        String out = run("click Horoscopes", "scroll", "click Learn more");
        String log = TestSupport.backendLog().substring(logStart);

        // The list opens on the first sign with its date range and reading.
        assertTrue(out, after(out, "click Horoscopes").contains("=== HoroscopesActivity: Horoscopes ===\n  Aries\n  (Mar 21 - Apr 19)\n  Start the project you keep postponing."));
        assertTrue(out, after(out, "scroll").contains("Pisces\n  (Feb 19 - Mar 20)"));
        // The link leaves the app through a VIEW intent rather than opening a screen of its own.
        assertTrue(out, after(out, "click Learn more").startsWith("> click Learn more\n[system opens] android.intent.action.VIEW http://"));
        // The click is posted as a Horoscope analytics event with its label.
        assertTrue(log, log.contains("\"CategoryName\":\"Horoscope\",\"NotificationType\":\"Click\",\"EventLabel\":\"Learn More\""));
    }

    @Test
    public void settingsAreSentToTheServerAndHoldAfterARestart() throws Exception {
        // Turns notifications on, picks email, first tries an empty address, then types one. It
        // then flips three more switches, restarts, dismisses the launch dialog and reopens
        // settings to read what held.
        String out = run("menu Settings", "click New offer notifications", "click Email", "click Email address",
                "type edit=", "click OK", "type edit=pat@example.com", "click OK", "click Offers near my favorites",
                "scroll", "click Show ads", "scroll", "click Debug mode",
                "restart", "click OK", "menu Settings", "scroll", "click Email address");

        // The uid stored on the device is the key the backend files this user's notification
        // setting under.
        String uid = new AppSettings(RuntimeEnvironment.getApplication()).getString(AppSettings.Key.UID);
        try (Scanner in = new Scanner(new URL("http://localhost:8411/user/notificationSetting?uid=" + uid + "&format=json").openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response body as one token.
            String setting = in.useDelimiter("\\A").next();
            assertTrue(setting, setting.contains("\"NotificationType\":\"Email\"") && setting.contains("pat@example.com"));
        }
        // Only the empty entry is followed directly by a newline, so this finds it rather than the
        // later entry with an address.
        String refused = after(out, "type edit=");
        // The host prints a "!" line when a command hits a disabled button; an empty address
        // leaves OK off, so the dialog stays open.
        assertTrue(refused, refused.startsWith("> type edit=\n> click OK\n! \"OK\" is off: nothing happens\n=== PreferencesActivity")
                && refused.contains("--- dialog ---\n  Email address\n  [field null: ]\n  [Cancel]\n  [OK] (off)\n"));
        // The last scroll is the one after the restart, so this text shows the reopened settings.
        String reopened = after(out, "scroll");
        assertTrue(out, after(out, "restart").startsWith("> restart\n=== SplashActivity"));
        assertTrue(reopened, reopened.contains("  Email\n  [x] \n  Email address\n"));
        assertTrue(reopened, reopened.contains("Tell me when I am near a favorite place with an offer\n  [ ] \n  Show ads\n  [ ] \n"));
        assertTrue(reopened, reopened.contains("Offer to email a report after a crash\n  [ ] \n"));
        // The reopened address dialog is filled with the address saved before the restart.
        assertTrue(reopened, after(out, "click Email address").contains("[field null: pat@example.com]"));
    }

    @Test
    public void innerScreensActionBarGoesToSettingsSearchAndUp() {
        // "up" from settings returns to the results, and "menu Search" from details opens Home
        // with an empty keyword field. "up" from details also returns to Home, and "back" from
        // Home closes the app.
        String out = run("type Business name or keyword=pizza", "click Find", "menu Settings", "up",
                "click Capitol City Pizza", "click Cancel", "menu Search", "click Sweet Maple Bakery", "up", "back");

        // Consecutive repeats are already folded by screens(), so each entry marks a change of the
        // top screen.
        assertEquals(Arrays.asList("AgreementActivity", "SplashActivity", "HomeActivity", "SearchResultActivity", "PreferencesActivity",
                "SearchResultActivity", "DetailsActivity", "HomeActivity", "DetailsActivity", "HomeActivity"), screens(out));
        assertTrue(out, after(out, "menu Search").contains("[field Business name or keyword: ]"));
        assertTrue(out, out.trim().endsWith("[the app has closed]"));
    }

    @Test
    public void adShowsCountsItsClickAndTheSwitchTurnsAdsOff() throws Exception {
        int logStart = TestSupport.backendLog().length();
        // Clicks the ad, then turns ads off in settings and goes up to the weather screen again.
        String out = run("click Weather & Traffic", "click 83706", "menu Settings", "scroll", "click Show ads", "up");
        String log = TestSupport.backendLog().substring(logStart);

        assertTrue(out, after(out, "click Weather & Traffic").contains("  [83706]\n"));
        // The ad click is posted as an analytics event whose label carries the same ad text.
        assertTrue(log, log.contains("\"CategoryName\":\"Ads - AdMarvel\",\"NotificationType\":\"Ad Click\",\"EventLabel\":\"AdMarvel - 300x50 - 83706\""));
        String back = after(out, "up");
        assertTrue(back, back.startsWith("> up\n=== WeatherAndTrafficActivity"));
        // Back on the weather screen the ad text is gone, so the switch took effect without a
        // restart.
        assertFalse(back, back.contains("83706"));
    }
}

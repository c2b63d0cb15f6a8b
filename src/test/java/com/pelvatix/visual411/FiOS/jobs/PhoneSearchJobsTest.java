/*
 * Runs phone-layout user sessions and splits each transcript at every command prompt, so element i
 * holds what followed the i-th command and element 0 the screen before any command. The tests
 * cover the agreement, site-user migration, home tabs, keyword, category and location searches,
 * sorting and paging of results, recents and the timed prompts. They check state through
 * AppSettings, RecentService and HTTP fetches from the backend. Some tests set static backend
 * fields before a run and reset them in finally, so later tests in the process see the defaults
 * again.
 */
package com.pelvatix.visual411.FiOS.jobs;

import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.TestSupport;
import com.pelvatix.visual411.FiOS.Visual411Application;
import com.pelvatix.visual411.FiOS.data.common.Version;
import com.pelvatix.visual411.FiOS.data.model.Recent;
import com.pelvatix.visual411.FiOS.data.service.RecentService;
import com.pelvatix.visual411.FiOS.host.AppHost;
import com.pelvatix.visual411.FiOS.setting.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localbackend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The phone jobs from the first launch to searching, its results, recents and prompts, each run from the start as a
 * user would. Step i of a run is what the screen showed after its i-th command (step 0: the start).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSearchJobsTest {
    /**
     * Three steps, so in toHomeThen the first added command's output is element 4:
     * toHomeThen("click Favorites") puts the Favorites screen in s[4].
     */
    private static final String[] TO_HOME = {"click I Accept", "click OK", "location 39.7990 -89.6440"};

    @Before
    public void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    /** Runs the start on a phone over the commands; returns what each command led to. */
    private static String[] run(String... commands) {
        // Splitting on "\n> " cuts just before each echoed command, so a run of n commands yields
        // n+1 pieces when each echo starts a new line.
        return AppHost.run(false, commands).split("\n> ");
    }

    private static String[] toHomeThen(String... commands) {
        String[] all = new String[TO_HOME.length + commands.length];
        System.arraycopy(TO_HOME, 0, all, 0, TO_HOME.length);
        // Places the caller's commands after the three home steps, keeping their order.
        System.arraycopy(commands, 0, all, TO_HOME.length, commands.length);
        return run(all);
    }

    private static AppSettings settings() {
        return new AppSettings(RuntimeEnvironment.getApplication());
    }

    private static List<Recent> recents() {
        // Returns null rather than an empty list once every recent is cleared, as the clear-all
        // test expects.
        return new RecentService(RuntimeEnvironment.getApplication()).getRecents();
    }

    /** What the backend answering on its port serves at the path. */
    private static String served(String path) throws Exception {
        try (Scanner in = new Scanner(new java.net.URL("http://localhost:" + BackendServer.DEFAULT_PORT + path).openStream(), "UTF-8")) {
            // With an empty body hasNext() is false, so this returns "" instead of next() throwing
            // NoSuchElementException.
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    @Test
    public void declineClosesTheAppAndLaterLaunchesSkipTheAgreement() {
        String[] s = run("click I Decline");
        // s[1] is the output of the decline, the only command.
        assertTrue(s[1], s[1].contains("[the app has closed]"));
        assertFalse(settings().getBoolean(AppSettings.Key.ACCECPT_AGREEMENT));

        // The second run still starts on the agreement because the first never accepted. Its fifth
        // piece, s[4], is after "restart" and must show the splash notice without the agreement.
        s = run("click I Accept", "click OK", "location 39.7990 -89.6440", "restart");
        assertTrue(s[0], s[0].contains("=== AgreementActivity"));
        assertFalse(s[4], s[4].contains("AgreementActivity"));
        assertTrue(s[4], s[4].contains("=== SplashActivity") && s[4].contains("will be removed"));
    }

    @Test
    public void splashMigratesTheOldSiteUserThenShowsTheNoticeThenHome() throws Exception {
        String[] s;
        String uid;
        // The backend hands this uid to the migration page; the finally block restores "" so no
        // other test sees it.
        BackendServer.siteUid = "old-site-7";
        try {
            // the uid the page hands over: this one when this process's backend answers, the running one's otherwise
            Matcher m = Pattern.compile("android\\.migrateUID\\(\"([^\"]*)\"\\)").matcher(served("/site/migrateshellapp"));
            assertTrue(m.find());
            // An empty group means the page handed over no uid, which the check below allows for.
            uid = m.group(1);
            s = run(TO_HOME);
        } finally {
            BackendServer.siteUid = "";
        }
        if (!uid.isEmpty()) {
            // Migrating the old user unsubscribes that uid's notifications on the backend.
            assertTrue(TestSupport.backendLog().contains("GET /user/notificationSetting/unsubscribe?uid=" + uid + "&"));
        }
        assertTrue(settings().getIsMigrateChecked());
        // s[1] follows "click I Accept" and s[2] follows "click OK".
        assertTrue(s[1], s[1].contains("=== SplashActivity") && s[1].contains("will be removed"));
        assertTrue(s[2], s[2].contains("=== HomeActivity"));
    }

    @Test
    public void homeTabsByTabAndSwipeAndItsMenu() {
        // s[4] Favorites, s[5] and s[6] the two swipes, s[7] the Search tab, s[8] the share menu,
        // s[9] back, s[10] settings.
        String[] s = toHomeThen("click Favorites", "swipe left", "swipe left", "click Search", "menu Tell a friend", "back", "menu Settings");
        assertTrue(s[4], s[4].contains("Tap here to turn on new offer notifications"));
        assertTrue(s[5], s[5].contains("[field Business name or keyword: ]"));
        // After the second swipe the tab shows neither the notification prompt nor a search field.
        assertTrue(s[6], s[6].contains("No results found.") && !s[6].contains("Tap here") && !s[6].contains("[field"));
        assertTrue(s[7], s[7].contains("[field Business name or keyword: ]"));
        assertTrue(s[8], s[8].contains("=== ShareActivity") && s[8].contains("Share this app"));
        assertTrue(s[9], s[9].contains("=== HomeActivity"));
        assertTrue(s[10], s[10].contains("=== PreferencesActivity") && s[10].contains("New offer notifications"));
    }

    @Test
    public void keywordSearchWithASuggestionIsSavedToRecents() throws Exception {
        Visual411Application.SUGGESTION_EXPIRE = null; // a static: an earlier test in this process may have synced
        // s[4] shows the suggestion under the typed text, s[5] the field filled by picking it,
        // s[6] the results.
        String[] s = toHomeThen("type field_keyword=piz", "click Pizza", "click Find");
        assertTrue(TestSupport.backendLog().contains("GET /rest/getSynchSuggestions"));
        assertTrue(s[4], s[4].contains("[field Business name or keyword: piz]\n    [Pizza]"));
        assertTrue(s[5], s[5].contains("[field Business name or keyword: Pizza]"));
        assertTrue(s[6], s[6].contains("=== SearchResultActivity") && s[6].contains("View: Pizza") && s[6].contains("Capitol City Pizza"));
        // The saved recent keeps the picked suggestion as its keyword and the device's place as
        // its location.
        Recent recent = recents().get(0);
        assertEquals("Pizza", recent.getKeyword());
        assertEquals("Springfield, Illinois", recent.getLocation());
    }

    @Test
    public void locationFromTheDeviceOrTypedAndAMalformedOne() {
        // s[3] is the field filled from the device, s[6] the refusal of "123" and s[9] the Chicago
        // results. s[10] goes up and s[13] searches again by ZIP.
        String[] s = toHomeThen("type field_keyword=pizza", "type find_location_text=123", "click Find", "click OK",
                "type find_location_text=Chicago, IL", "click Find", "up", "type field_keyword=pizza", "type find_location_text=62701", "click Find");
        assertTrue(s[3], s[3].contains("[field City, state or ZIP: Springfield, Illinois]"));
        assertTrue(s[6], s[6].contains("Please enter a valid location."));
        assertTrue(s[9], s[9].contains("=== SearchResultActivity") && s[9].contains("Loop Slice Shop") && !s[9].contains("Capitol City Pizza"));
        assertTrue(s[13], s[13].contains("=== SearchResultActivity") && s[13].contains("Capitol City Pizza") && !s[13].contains("Loop Slice Shop"));
    }

    @Test
    public void categorySearchFromTheGridAndTheCouponsCell() {
        // s[4] is the Food & Drink results, s[5] the return home, s[6] the Coupons results.
        String[] s = toHomeThen("click Food & Drink", "up", "click Coupons");
        assertTrue(s[4], s[4].contains("View: Food & Drink") && s[4].contains("Old State Diner") && s[4].contains("Route 66 Pizza Kitchen"));
        assertTrue(s[6], s[6].contains("=== SearchResultActivity") && s[6].contains("Sangamon Flowers") && s[6].contains("Capitol City Pizza"));
        assertFalse(s[6], s[6].contains("Old State Diner") || s[6].contains("Route 66 Pizza Kitchen"));
        boolean savedCoupons = false;
        for (Recent recent : recents()) {
            // The Coupons cell is saved as a category search with no keyword.
            savedCoupons |= "Coupons".equals(recent.getCategory()) && recent.getKeyword() == null;
        }
        assertTrue(savedCoupons);
    }

    @Test
    public void resultsNearestFirstMoreAtTheEndAndNoneFound() {
        // s[5] is the first page of results, s[6] the same list after scrolling, s[9] the nonsense
        // keyword's results.
        String[] s = toHomeThen("type find_location_text=Springfield, MO", "click Food & Drink", "scroll", "up", "type field_keyword=zzzz", "click Find");
        // Captures each distance, one decimal place, printed on its own line.
        Matcher miles = Pattern.compile("\n  (\\d+\\.\\d) mi\n").matcher(s[5]);
        double last = 0;
        int rows = 0;
        // Each distance must be no less than the one before, starting from 0: 0.4, 1.2, 1.2
        // passes, 1.2 then 0.4 fails.
        for (; miles.find(); rows++) {
            double d = Double.parseDouble(miles.group(1));
            assertTrue(s[5], d >= last);
            last = d;
        }
        // More than three rows, with the named nearer place above the farther one.
        assertTrue(s[5], rows > 3 && s[5].indexOf("Ozark Pizza Oven") < s[5].indexOf("Battlefield Burger Bar"));
        assertFalse(s[5], s[5].contains("Catalpa Street Canteen"));
        assertTrue(s[6], s[6].contains("Catalpa Street Canteen")); // the 26th, from the second page
        assertTrue(s[9], s[9].contains("View: zzzz") && s[9].contains("No results found."));
    }

    @Test
    public void refiningBySortOrderCouponsAndCategory() {
        // s[5] is the sort dialog, s[6] the results by name, s[7] coupons only, s[9] the Shop
        // category.
        String[] s = toHomeThen("click Food & Drink", "click Sort: Distance", "click Name", "click Coupons", "click View: Food & Drink", "click Shop");
        assertTrue(s[5], s[5].contains("Sort by\n  Distance\n  Name"));
        String byName = s[6];
        // Four names must appear in ascending order.
        assertTrue(byName, byName.contains("Sort: Name") && byName.indexOf("Capitol City Pizza") < byName.indexOf("Lincoln Square Pizzeria")
                && byName.indexOf("Lincoln Square Pizzeria") < byName.indexOf("Prairie Grounds Coffee")
                && byName.indexOf("Prairie Grounds Coffee") < byName.indexOf("Route 66 Pizza Kitchen"));
        assertTrue(s[7], s[7].contains("Capitol City Pizza") && !s[7].contains("Prairie Grounds Coffee") && !s[7].contains("Route 66 Pizza Kitchen"));
        assertTrue(s[9], s[9].contains("View: Shop & Fun") && s[9].contains("Abraham's Books & Gifts") && !s[9].contains("Capitol City Pizza"));
    }

    @Test
    public void pickingTheKeywordInTheViewDialogKeepsTheKeywordSearch() {
        // s[7] picks the keyword itself in the View dialog; s[10] is the list after sorting by
        // distance.
        String[] s = toHomeThen("type field_keyword=pizza", "click Find", "click View: pizza", "click pizza", "back",
                "click Sort: Relevance", "click Distance");
        // The search stays on the keyword rather than turning into a category search.
        assertTrue(s[10], s[10].contains("View: pizza") && s[10].contains("Capitol City Pizza") && !s[10].contains("Old State Diner"));
    }

    @Test
    public void recentSearchRunAgainThenClearAll() {
        // s[6] is the Recent tab, s[7] the rerun from it, s[9] the tab after clearing.
        String[] s = toHomeThen("click Food & Drink", "up", "click Recent", "click Food", "up", "click Clear all recent searches");
        assertTrue(s[6], s[6].contains("Food\n  Near Springfield, Illinois"));
        assertTrue(s[7], s[7].contains("=== SearchResultActivity") && s[7].contains("View: Food & Drink") && s[7].contains("Old State Diner"));
        assertTrue(s[9], s[9].contains("No results found.") && !s[9].contains("Near Springfield"));
        assertNull(recents());
    }

    @Test
    public void promptsUpdateAppThenTellAFriendThenRateApp() throws Exception {
        String[] s;
        boolean newer;
        // Reset to null in finally so other tests get the backend's normal answer.
        BackendServer.appVersion = "9.9";
        try {
            // 9.9 when this process's backend answers, the running one's version otherwise
            Matcher latest = Pattern.compile("\"data\":\"([^\"]*)\"").matcher(served("/rest/getAppVersion"));
            assertTrue(latest.find());
            // Compares the version the backend reports with the installed version name; above zero
            // means an update exists.
            newer = new Version(latest.group(1)).compare(new Version(SystemUtils.getVersionName(RuntimeEnvironment.getApplication()))) > 0;
            // s[3], after the location step, is Home with any update dialog.
            s = toHomeThen("click Remind me later");
        } finally {
            BackendServer.appVersion = null;
        }
        // The update dialog shows exactly when the backend's version is newer, so the test holds
        // either way.
        assertEquals(newer, s[3].contains("A new version of the app is available.\n  [Remind me later]\n  [Update now]"));
        // The time of asking is stored even when no dialog showed.
        assertTrue(settings().getLastRequestUpdateApp() != null);

        // twenty minutes on, after fifteen searches: the tell-a-friend prompt, then one more search
        AppSettings settings = settings();
        // Clearing the last-prompt time lets the next prompt show straight away.
        settings.setLastRequestOverAll(null);
        for (int i = 0; i < 15; i++) {
            settings.increaseSearchCount();
        }
        // No home steps here: the agreement is already accepted, so the run starts past it. "click
        // OK" dismisses the splash notice, and "Later" dismisses the prompt that follows.
        s = run("click OK", "click Later", "location 39.7990 -89.6440", "click Food & Drink");
        assertTrue(s[1], s[1].contains("Would you like to tell a friend about the app?") && s[1].contains("[Don't ask again]"));
        assertTrue(s[2], !s[2].contains("--- dialog ---"));
        assertTrue(s[4], s[4].contains("=== SearchResultActivity") && !s[4].contains("--- dialog ---"));
        // The fifteen counted searches plus the one Food & Drink search give 16.
        assertEquals(16, settings.getSearchCount());

        // twenty minutes on again: the rate-app prompt, asked no more
        settings.setLastRequestOverAll(null);
        s = run("click OK", "click Don't ask again");
        assertTrue(s[1], s[1].contains("Please take a moment to rate it.") && s[1].contains("[Not this time]"));
        assertTrue(s[2], !s[2].contains("--- dialog ---"));
        // "Don't ask again" turns the rate-app prompt off.
        assertFalse(settings.checkRateApp());
        // The tell-a-friend prompt stays on, since it was only put off with "Later".
        assertTrue(settings.checkTellAFriend());
    }
}

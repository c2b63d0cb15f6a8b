/*
 * Runs scripted sessions with the tablet layout, where lists, maps, details and offers share the
 * screen as side-by-side panels, and checks what each command printed. Every run starts with the
 * same three steps that reach Home with the device in Springfield, IL. Its after() cuts a
 * command's output at the next prompt, so each assertion sees only what that command printed, and
 * it takes the first occurrence. Tests that repeat a command slice from lastIndexOf themselves to
 * reach a later one. Static application flags changed for a run are restored in finally.
 */
package com.pelvatix.visual411.FiOS.jobs;

import com.pelvatix.visual411.FiOS.TestSupport;
import com.pelvatix.visual411.FiOS.Visual411Application;
import com.pelvatix.visual411.FiOS.data.service.FavoriteService;
import com.pelvatix.visual411.FiOS.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The README start on a tablet (--tablet): the side-by-side panels, each job as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class TabletJobsTest {

    /** From the first launch to Home, with the device in Springfield, IL. */
    private static final String[] TO_HOME = {"click I Accept", "click OK", "location 39.7990 -89.6440"};

    @Before
    public void startBackend() throws Exception {
        // Runs before every test; every run's searches and screens here are fed by this backend.
        TestSupport.startBackend();
    }

    private static String run(String... commands) {
        String[] all = new String[TO_HOME.length + commands.length];
        System.arraycopy(TO_HOME, 0, all, 0, TO_HOME.length);
        System.arraycopy(commands, 0, all, TO_HOME.length, commands.length);
        // true asks for the tablet layout.
        return AppHost.run(true, all);
    }

    /** What the host printed after the given command, up to the next one. */
    private static String after(String out, String command) {
        // indexOf finds the first time the command was given; a command that repeats must be
        // sliced by hand for a later occurrence.
        int start = out.indexOf("> " + command + "\n");
        assertTrue(out, start >= 0);
        // Searching from start + 1 skips the command's own prompt, so end is the next "> " that
        // begins a line.
        int end = out.indexOf("\n> ", start + 1);
        // With no later command the slice runs to the end: the last command's output reaches the
        // close of the transcript.
        return out.substring(start, end < 0 ? out.length() : end);
    }

    @Test
    public void homeShowsSplitFavoritesAndRecentAndTheLandscapeAd() {
        String out = run("click Favorites", "click Recent");
        // The location step lands on Home, so this is Home's first panels, including the ad.
        String search = after(out, "location 39.7990 -89.6440");
        assertTrue(search, search.contains("Florist") && search.contains("[83708]"));
        String favorites = after(out, "click Favorites");
        // The Favorites tab adds the traffic switch, the nearby offers panel and its own ad.
        assertTrue(favorites, favorites.contains("[ ] Traffic") && favorites.contains("Nearby offers") && favorites.contains("[94335]"));
        String recent = after(out, "click Recent");
        assertTrue(recent, recent.contains("No results found.") && recent.contains("[83708]"));
        // The Recent tab drops the nearby offers panel.
        assertFalse(recent, recent.contains("Nearby offers"));
    }

    @Test
    public void searchResultsKeepListMapAndDetailsInStep() {
        String out = run("type field_keyword=pizza", "click Find", "click Capitol City Pizza", "click Cancel",
                "marker Lincoln Square Pizzeria");
        String results = after(out, "click Find");
        // The results list, the map and the offers panel show together on one screen.
        assertTrue(results, results.contains("=== SearchResultActivity") && results.contains("[Lincoln Square Pizzeria]"));
        assertTrue(results, results.contains("Nearby offers\n  Sweet Maple Bakery") && results.contains("[pizza]"));
        String fromList = after(out, "click Capitol City Pizza");
        // Picking a row fills the details panel with that listing.
        assertTrue(fromList, fromList.contains("Capitol City Pizza\n  212 S 6th St, Springfield, IL 62701\n  [ ] Weather"));
        assertTrue(fromList, fromList.contains("Thin crust and pan pizza"));
        String fromMap = after(out, "marker Lincoln Square Pizzeria");
        // Picking a map pin fills the same panel with the pin's listing.
        assertTrue(fromMap, fromMap.contains("Lincoln Square Pizzeria\n  930 S Grand Ave E, Springfield, IL 62703\n  [ ] Weather"));
        assertTrue(fromMap, fromMap.contains("Neighbourhood pizzeria with calzones and salads."));
    }

    @Test
    public void detailsPanelOffersTheTabletActionsCouponsAndSimilarListings() {
        // "click 2.9 mi" picks a similar listing by the distance label it shows.
        String out = run("type field_keyword=pizza", "click Find", "click Capitol City Pizza", "click Cancel",
                "click Directions", "click Favorite", "click Share", "back", "click 2.9 mi");
        assertTrue(out, after(out, "click Cancel").contains("Tap a coupon to redeem it\n  [Redeem]"));
        // The start point is the device's location, printed with six decimals: 39.7990 becomes
        // 39.799000.
        assertTrue(out, after(out, "click Directions").contains("[system opens] android.intent.action.VIEW http://maps.google.com/maps?saddr=39.799000,-89.644000&daddr=39.8002,-89.6501"));
        // The favorite must be the first stored one, so the store starts empty in this test.
        assertEquals("Capitol City Pizza", new FavoriteService(RuntimeEnvironment.getApplication()).getFavorites().get(0).getName());
        assertTrue(out, after(out, "click Share").contains("=== ShareActivity"));
        String similar = after(out, "click 2.9 mi");
        assertTrue(similar, similar.contains("[Details]\n  Route 66 Pizza Kitchen") && similar.contains("Pizza, wings and subs"));
    }

    /** The right panel's nearby offers come back after another screen; a coupon image from the memory cache breaks nothing. */
    @Test
    public void nearbyOffersReturnAfterAnotherScreenAndACachedCouponImageLoads() {
        boolean memoryCache = Visual411Application.ENABLE_IMAGE_MEMORY_CACHE;
        // Turns the image memory cache on for this run so the second opening of the coupon can be
        // served from it.
        Visual411Application.ENABLE_IMAGE_MEMORY_CACHE = true;
        String out;
        try {
            out = run("type field_keyword=pizza", "click Find", "click Capitol City Pizza", "click Cancel", "click Share", "back",
                    "click Lincoln Square Pizzeria", "click Capitol City Pizza");
        } finally {
            Visual411Application.ENABLE_IMAGE_MEMORY_CACHE = memoryCache;
        }
        // The first "back" returns from the share screen, and the offers panel must be filled
        // again.
        assertTrue(out, after(out, "back").contains("Nearby offers\n  Sweet Maple Bakery"));
        // after() would find the first click on this listing; lastIndexOf reaches the second,
        // after another listing was opened.
        String again = out.substring(out.lastIndexOf("> click Capitol City Pizza"));
        // No exception text may be printed while the coupon loads again.
        assertTrue(again, again.contains("Tap a coupon to redeem it\n  [Redeem]") && !again.contains("Exception"));
    }

    @Test
    public void nearbyDealOnHomeOpensTheFullListWithItSelected() {
        String out = run("click Coupons", "back", "click Downtown Day Spa");
        String home = after(out, "back");
        // Home lists nearby coupons and nearby deals once the Coupons screen is left.
        assertTrue(home, home.contains("Nearby coupons\n  Sweet Maple Bakery") && home.contains("Deals in your area\n  Downtown Day Spa"));
        String deals = after(out, "click Downtown Day Spa");
        // The deal opens the full Deals list screen rather than a details screen.
        assertTrue(deals, deals.contains("=== CommonListingsTabletActivity: Deals ==="));
        // The picked deal fills the details panel and is selected in the list.
        assertTrue(deals, deals.contains("Downtown Day Spa\n  525 E Capitol Ave, Springfield, IL 62701\n  [ ] Weather") && deals.contains("[Details]\n  Downtown Day Spa"));
    }

    @Test
    public void locationAlertOpensTheFavoritesPanelsOnThatFavorite() {
        String out = run("type field_keyword=pizza", "click Find", "click Capitol City Pizza", "click Cancel",
                "click Favorite", "back", "menu Settings", "click Offers near my favorites", "click Offers near my favorites",
                "back", "location 39.8002 -89.6501", "notification 1");
        // Moving to the favorite's coordinates raises the nearby alert as notification 1.
        assertTrue(out, after(out, "location 39.8002 -89.6501").contains("[notification 1] Capitol City Pizza Nearby"));
        String favorites = after(out, "notification 1");
        assertTrue(favorites, favorites.contains("=== HomeActivity") && favorites.contains("[Clear all favorites]"));
        assertTrue(favorites, favorites.contains("Capitol City Pizza\n  212 S 6th St, Springfield, IL 62701\n  [ ] Weather")
                && favorites.contains("[Details]\n  Capitol City Pizza"));
        // Opened from the alert, the right panel shows offers, not coupons.
        assertTrue(favorites, favorites.contains("Nearby offers") && !favorites.contains("Nearby coupons"));
    }

    /** A favorite's pin opens that favorite, though the settings header sits above the rows. */
    @Test
    public void favoritePinOpensThatFavorite() {
        String out = run("type field_keyword=pizza", "click Find", "click Capitol City Pizza", "click Cancel",
                "click Favorite", "back", "click Favorites", "marker Capitol City Pizza");
        // The notifications header is the first row above the favorites.
        assertTrue(out, after(out, "click Favorites").contains("Tap here to turn on new offer notifications"));
        assertTrue(out, after(out, "marker Capitol City Pizza").contains("[Details]\n  Capitol City Pizza"));
    }

    @Test
    public void weatherAndTrafficAndHoroscopesOnATablet() {
        String out = run("click Weather & Traffic", "back", "click Horoscopes");
        String weather = after(out, "click Weather & Traffic");
        assertTrue(weather, weather.contains("=== WeatherAndTrafficActivity") && weather.contains("Partly Cloudy"));
        // The weather screen on a tablet has no nearby offers panel.
        assertFalse(weather, weather.contains("Nearby offers"));
        assertTrue(out, after(out, "click Horoscopes").contains("Start the project you keep postponing. Energy is on your side this week"));
    }

    @Test
    public void rotationKeepsThePanelsAndTheSelection() {
        String out = run("type field_keyword=pizza", "click Find", "click Capitol City Pizza", "click Cancel", "rotate", "rotate");
        // The first rotation; after() stops at the second.
        String portrait = after(out, "rotate");
        assertTrue(portrait, portrait.contains("Capitol City Pizza\n  212 S 6th St, Springfield, IL 62701\n  [ ] Weather")
                && portrait.contains("[Details]\n  Capitol City Pizza"));
        // This orientation keeps the list and the selected listing but drops the offers panel.
        assertFalse(portrait, portrait.contains("Nearby offers"));
        // The second rotation, found with lastIndexOf, brings the offers panel back with the
        // selection kept.
        String landscape = out.substring(out.lastIndexOf("> rotate"));
        assertTrue(landscape, landscape.contains("[Details]\n  Capitol City Pizza") && landscape.contains("Nearby offers"));
    }
}

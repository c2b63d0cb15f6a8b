/*
 * Drives the app from first launch to the pizza results, then through a listing's details, and
 * checks the transcript, the backend log and the system intents the app opened. fromResults puts
 * TO_RESULTS ahead of a test's own commands, run passes them to AppHost.run, and after slices the
 * transcript down to one command's output. Most tests open Capitol City Pizza and press Cancel to
 * decline the notify prompt. The backend is started before each test because results, details,
 * reviews, weather and favorites all come from it.
 */
package com.pelvatix.visual411.FiOS.jobs;

import com.pelvatix.android.framework.google.location.LocationProvider;
import com.pelvatix.visual411.FiOS.TestSupport;
import com.pelvatix.visual411.FiOS.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * A listing's details on a phone, from the README start: what they load, their actions (call, website, directions,
 * map, favorite, reviews, offers), the nearby offers, and the favorites list they feed.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDetailsJobsTest {

    /** First launch with the device in Springfield IL, then a search for pizza (the notify prompt of details is declined). */
    private static final String[] TO_RESULTS = {"click I Accept", "click OK", "location 39.7990 -89.6440",
            "type field_keyword=pizza", "click Find"};

    @Before
    public void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    private static String run(String... commands) {
        return AppHost.run(false, commands);
    }

    /**
     * Prepends TO_RESULTS; for example, fromResults("click Capitol City Pizza") gives the five
     * result steps followed by the click, six commands.
     */
    private static String[] fromResults(String... commands) {
        String[] all = new String[TO_RESULTS.length + commands.length];
        System.arraycopy(TO_RESULTS, 0, all, 0, TO_RESULTS.length);
        System.arraycopy(commands, 0, all, TO_RESULTS.length, commands.length);
        return all;
    }

    /** What the screen printed after the given command, up to the next one. */
    private static String after(String out, String command) {
        // lastIndexOf takes the last echo, so a command used more than once, such as back, yields
        // the output of its final use.
        int start = out.lastIndexOf("> " + command + "\n");
        // A command that never ran fails with the whole transcript as the message rather than with
        // an index error.
        assertTrue(out, start >= 0);
        int end = out.indexOf("\n> ", start + 1);
        // When no later command follows, end is -1 and the slice runs to the end of the
        // transcript.
        return out.substring(start, end < 0 ? out.length() : end);
    }

    @Test
    public void detailsLoadMoreInfoAndBackReturnsToTheResults() throws Exception {
        String out = run(fromResults("click Capitol City Pizza", "click Cancel", "back"));
        String details = after(out, "click Capitol City Pizza");
        assertTrue(details, details.contains("=== DetailsActivity") && details.contains("212 S 6th St, Springfield, IL 62701"));
        assertTrue(details, details.contains("Thin crust and pan pizza") && details.contains("Mon-Sun 11am-11pm"));
        assertTrue(TestSupport.backendLog().contains("POST /rest/moreInfo"));
        // back runs once here, so its slice shows the results screen it returned to.
        assertTrue(out, after(out, "back").contains("=== SearchResultActivity"));
    }

    @Test
    public void callWebsiteAndDirectionsFromATypedStartThenFromTheDevice() throws Exception {
        // A new launch knows no location yet; an earlier run in this JVM left one in the provider's static cache.
        java.lang.reflect.Field last = LocationProvider.class.getDeclaredField("sLastLocation");
        last.setAccessible(true);
        // With the static cache cleared, the first Directions finds no location, which produces
        // the "Unable to determine the location." message and its OK button.
        last.set(null, null);
        String out = run("click I Accept", "click OK", "back", "type find_location_text=Springfield, IL",
                "type field_keyword=pizza", "click Find", "click Capitol City Pizza", "click Cancel",
                "click (217) 555-0101", "click capitolcitypizza",
                "click Directions", "click OK", "type tx_location=Chicago, IL", "click Continue",
                "location 39.7990 -89.6440", "click Directions");
        assertTrue(out, out.contains("[system opens] android.intent.action.CALL tel:2175550101"));
        assertTrue(out, out.contains("[system opens] android.intent.action.VIEW http://www.example.com/capitolcitypizza"));
        assertTrue(out, out.contains("Unable to determine the location."));
        // The typed Chicago start appears as 41.878100,-87.629800 with six decimals, while the
        // destination keeps the listing's four-decimal 39.8002,-89.6501.
        assertTrue(out, after(out, "click Continue").contains("maps.google.com/maps?saddr=41.878100,-87.629800&daddr=39.8002,-89.6501"));
        // After the fix, the start becomes the device position 39.7990,-89.6440, printed with six
        // decimals.
        assertTrue(out, out.contains("maps.google.com/maps?saddr=39.799000,-89.644000&daddr=39.8002,-89.6501"));
    }

    @Test
    public void mapShowsTheListingWithWeatherTrafficSatelliteAndDirections() throws Exception {
        String out = run(fromResults("click Capitol City Pizza", "click Cancel", "click Tap for map",
                "click Weather", "click Traffic", "click Satellite", "click Directions", "up"));
        assertTrue(out, after(out, "click Tap for map").contains("=== MapActivity"));
        assertTrue(out, after(out, "click Tap for map").contains("[Capitol City Pizza]"));
        // Weather turns on its layer and fetches observations for the listing's coordinates, as
        // the backend log line below shows.
        assertTrue(out, after(out, "click Weather").contains("[x] Weather") && after(out, "click Weather").contains("Partly Cloudy"));
        assertTrue(TestSupport.backendLog().contains("GET /rest/getWeatherObservations?lat=39.8002&ln=-89.6501"));
        // Traffic is still checked when Satellite is clicked, so map layers add up rather than
        // replace one another.
        assertTrue(out, after(out, "click Satellite").contains("[x] Traffic") && after(out, "click Satellite").contains("[x] Satellite"));
        assertTrue(out, after(out, "click Directions").contains("saddr=39.799000,-89.644000&daddr=39.8002,-89.6501"));
        assertTrue(out, after(out, "up").contains("=== DetailsActivity"));
    }

    @Test
    public void favoriteAddedFromDetailsShowsInTheListAndRemovingItEmptiesIt() throws Exception {
        String out = run(fromResults("click Capitol City Pizza", "click Cancel", "menu Favorite", "back", "back",
                "click Favorites", "click Capitol City Pizza", "menu Favorite", "up"));
        assertTrue(out, after(out, "click Favorites").contains("Capitol City Pizza"));
        assertTrue(TestSupport.backendLog().contains("\"NotificationType\":\"Add Favorite\""));
        // Up from details opened from the favorites goes back to the favorites tab, now empty.
        String favorites = after(out, "up");
        assertTrue(favorites, favorites.contains("=== HomeActivity") && favorites.contains("No results found."));
        assertTrue(favorites, !favorites.contains("Capitol City Pizza"));
    }

    @Test
    public void reviewsOpenFromTheStarsAndFromTheCount() throws Exception {
        String out = run(fromResults("click Capitol City Pizza", "click Cancel", "click Reviews", "back", "back",
                "click Capitol City Pizza", "click 3 Reviews"));
        // The same checks apply whether ReviewsActivity was opened from the Reviews button or from
        // the review count.
        for (String command : new String[] {"click Reviews", "click 3 Reviews"}) {
            String reviews = after(out, command);
            assertTrue(reviews, reviews.contains("=== ReviewsActivity") && reviews.contains("Capitol City Pizza"));
            assertTrue(reviews, reviews.contains("(3) Reviews") && reviews.contains("Best crust in town"));
        }
    }

    @Test
    public void offersInDetailsRedeemOpenAndShare() throws Exception {
        String out = run(fromResults("click Capitol City Pizza", "click Cancel", "click Redeem", "click details_coupon_share",
                "back", "back", "click Lincoln Square Pizzeria", "click Get deal", "click listing_offers_share", "back",
                "click Sweet Maple Bakery", "click Get offer", "click listing_offers_share"));
        assertTrue(out, after(out, "click Redeem").contains("VIEW http://www.example.com/coupons/C101/print"));
        assertTrue(out, after(out, "click details_coupon_share").contains("Share this coupon"));
        assertTrue(out, after(out, "click Get deal").contains("VIEW http://www.example.com/deals/D102"));
        // after would return the last listing_offers_share, the offer one, so the deal's share
        // text is searched for in the whole transcript.
        assertTrue(out, out.contains("Share this deal"));
        assertTrue(out, after(out, "click Get offer").contains("VIEW http://www.example.com/deals/D503"));
        assertTrue(out, after(out, "click listing_offers_share").contains("Share this offer"));
    }

    @Test
    public void nearbyOffersOnHomeAndInDetailsOpenTheirDetails() throws Exception {
        // Nearby offers are clickable on Home right after the location fix, with no search needed.
        String out = run("click I Accept", "click OK", "location 39.7990 -89.6440", "click Sweet Maple Bakery",
                "click Cancel", "click Prairie Grocers", "up");
        String offer = after(out, "click Sweet Maple Bakery");
        assertTrue(offer, offer.contains("=== DetailsActivity") && offer.contains("A free cookie with any coffee drink."));
        assertTrue(TestSupport.backendLog().contains("POST /rest/nearbyOfferInfo"));
        String next = after(out, "click Prairie Grocers");
        assertTrue(next, next.contains("=== DetailsActivity") && next.contains("Prairie Grocers") && next.contains("Save $5 on $30"));
        assertTrue(out, after(out, "up").contains("=== HomeActivity"));
    }

    @Test
    public void favoritesHeaderLeadsToSettingsThenNewOffersAreAskedForAndClearAllEmptiesTheList() throws Exception {
        String out = run(fromResults("click Capitol City Pizza", "click Cancel", "menu Favorite", "back", "back",
                "click Favorites", "click Tap here to turn on new offer notifications and nearby offers in Settings.",
                "click New offer notifications", "click Push notification", "back", "click Clear all favorites"));
        assertTrue(out, after(out, "click Tap here to turn on new offer notifications and nearby offers in Settings.")
                .contains("=== PreferencesActivity"));
        String log = TestSupport.backendLog();
        // Choosing push in Settings uploads the favorites and then asks the server for updated
        // listings by UID.
        assertTrue(log, log.contains("POST /user/favorite/update") && log.contains("GET /user/getUpdatedFavoriteListings?uid="));
        // after takes the last back, the return from Settings to the Favorites tab.
        assertTrue(out, after(out, "back").contains("Capitol City Pizza"));
        assertTrue(out, out.contains("Capitol City Pizza (icon_coupon_new)")); // the server's "new offers" mark
        String cleared = after(out, "click Clear all favorites");
        assertTrue(cleared, cleared.contains("No results found.") && !cleared.contains("Capitol City Pizza"));
    }
}

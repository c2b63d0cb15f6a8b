/*
 * Runs local searches against the local backend through the app's mobile service and checks the
 * parsed reply, including the failure message for a place the backend does not know. The last test
 * merges a details-only listing with the shared listing from the local store tests, without any
 * network access. A fresh backend is started before every test.
 */
package com.pelvatix.visual411.FiOS.data;

import com.pelvatix.android.framework.network.RestException;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.constant.SortType;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.LocalSearchResponse;
import com.pelvatix.visual411.FiOS.data.service.remote.MobileService;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pelvatix.visual411.FiOS.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A search reply from the backend stand-in read into listings, and the details of one listing
 * merged into it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchReplyTest {

    @Before
    public void startBackend() throws Exception {
        // Started before every test so that each search reaches a newly started backend.
        TestSupport.startBackend();
    }

    @Test
    public void searchReplyBecomesListings() throws Exception {
        // Arguments: user "u1", a null, the keyword, the location text and 0.
        LocalSearchTask.Param param = new LocalSearchTask.Param("u1", null, "pizza", "Springfield, IL", 0);
        LocalSearchResponse response = new MobileService(RuntimeEnvironment.getApplication()).localSearch(param);

        // The reply's sorting is by distance.
        assertEquals(SortType.Distance, response.getSorting());
        // The first listing in sorted order is the one checked below.
        ListingItem first = response.getSortedListings().get(0);
        assertEquals("Capitol City Pizza", first.getName());
        assertEquals(ListingType.COUPON, first.getType());
        assertTrue(first.getCategories().contains("Pizza"));
        assertEquals("C101", first.getCoupons().get(0).getId());
        assertEquals(0.36, first.getDistance(), 0);
        // Search results do not count as having their details loaded.
        assertFalse(first.isMoreInfoLoaded());
    }

    /** The server's failure for a place it doesn't know comes back as the message the app shows. */
    @Test
    public void unknownPlaceGetsTheServersFailure() throws Exception {
        // The search is expected to throw; if it returns, fail() ends the test.
        try {
            new MobileService(RuntimeEnvironment.getApplication())
                    .localSearch(new LocalSearchTask.Param("u1", null, "pizza", "Atlantis, ZZ", 0));
            fail();
        } catch (RestException e) {
            // The message doubles as the assertion message, so a mismatch shows what the server
            // sent.
            assertTrue(e.getMessage(), e.getMessage().startsWith("We could not find \"Atlantis, ZZ\""));
        }
    }

    @Test
    public void detailsMergeKeepsWhatTheyLack() throws Exception {
        // The shared listing plays the listing as shown in the results; the details JSON below has
        // only four fields.
        ListingItem shown = new ListingItem(new JSONObject(LocalStoreTest.LISTING));
        ListingItem details = new ListingItem(new JSONObject(
                "{\"ID\":\"L1\",\"Name\":\"Joe's Pizza\",\"Type\":2,\"Description\":\"Brick oven\"}"));

        // merge returns the details object itself, filled in from the shown listing.
        ListingItem merged = details.merge(shown);
        assertSame(details, merged);
        // The merged listing is marked as having its details loaded.
        assertTrue(merged.isMoreInfoLoaded());
        assertEquals("Brick oven", merged.getDescription());
        // Distance, longitude and coupons, absent from the details, come from the shown listing.
        assertEquals(0.4, merged.getDistance(), 0);
        assertEquals(-89.6, merged.getLongitude(), 0);
        assertEquals("C1", merged.getCoupons().get(0).getId());
    }
}

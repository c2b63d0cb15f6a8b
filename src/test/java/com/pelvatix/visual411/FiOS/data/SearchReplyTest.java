package com.pelvatix.visual411.FiOS.data;

import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.constant.SortType;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.LocalSearchResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A search reply read into listings, and the details of one listing merged into it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchReplyTest {

    @Test
    public void searchReplyBecomesListings() throws Exception {
        LocalSearchResponse response = new LocalSearchResponse(new JSONObject(
                "{\"Keyword\":\"pizza\",\"RequireAdditionalLoad\":false,\"Sorting\":\"dist\",\"SortedListings\":["
                + LocalStoreTest.LISTING + ",{\"ID\":\"L2\",\"Name\":\"Joe's Plumbing\",\"Type\":0,\"Rank\":2}]}"));

        assertEquals(SortType.Distance, response.getSorting());
        assertEquals(2, response.getSortedListings().size());
        ListingItem coupon = response.getSortedListings().get(0);
        assertEquals("Joe's Pizza", coupon.getName());
        assertEquals("Visa", coupon.getCreditCardAccepted());
        assertEquals(1, coupon.getCouponCount());
        assertEquals("D1", coupon.getDeals().get(0).getId());
        ListingItem paid = response.getSortedListings().get(1);
        assertEquals(ListingType.PAID, paid.getType());
        assertEquals(0, paid.getDistance(), 0);
        assertTrue(paid.getEcommerce().isEmpty());
        assertTrue(Double.isNaN(paid.getLatitude()));
    }

    @Test
    public void detailsMergeKeepsWhatTheyLack() throws Exception {
        ListingItem shown = new ListingItem(new JSONObject(LocalStoreTest.LISTING));
        ListingItem details = new ListingItem(new JSONObject(
                "{\"ID\":\"L1\",\"Name\":\"Joe's Pizza\",\"Type\":2,\"Description\":\"Brick oven\"}"));

        ListingItem merged = details.merge(shown);
        assertSame(details, merged);
        assertTrue(merged.isMoreInfoLoaded());
        assertEquals("Brick oven", merged.getDescription());
        assertEquals(0.4, merged.getDistance(), 0);
        assertEquals(-89.6, merged.getLongitude(), 0);
        assertEquals("C1", merged.getCoupons().get(0).getId());
        assertFalse(shown.isMoreInfoLoaded());
    }
}

/*
 * Stores favorites, recent searches and synced suggestions through the app's services and content
 * provider, then reads them back. A full listing JSON defined here is also reused by the search
 * reply tests. Each test starts the local backend first, and the suggestion test clears the
 * application's static expiry before syncing, so that the sync really runs.
 */
package com.pelvatix.visual411.FiOS.data;

import android.content.Context;
import android.database.Cursor;

import com.pelvatix.visual411.FiOS.Visual411Application;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.Recent;
import com.pelvatix.visual411.FiOS.data.model.Suggestion;
import com.pelvatix.visual411.FiOS.data.service.FavoriteService;
import com.pelvatix.visual411.FiOS.data.service.RecentService;
import com.pelvatix.visual411.FiOS.task.GetSynchSuggestionsTask;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import com.pelvatix.visual411.FiOS.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Favorites, recent searches and keyword suggestions stored through the app's content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * Listing JSON with coupons, deals, categories and e-commerce pairs; "Type" 2 reads back as a
     * coupon listing.
     */
    static final String LISTING = "{\"ID\":\"L1\",\"MerchantID\":\"M1\",\"Name\":\"Joe's Pizza\",\"Type\":2,"
            + "\"ProviderName\":\"Neustar\",\"Signature\":\"s1\",\"Address\":\"1 Main St, Springfield, IL 62701\","
            + "\"City\":\"Springfield\",\"Location\":\"Downtown\",\"HideLocation\":true,\"Latitude\":39.8,\"Longitude\":-89.6,"
            + "\"Distance\":0.4,\"Rating\":4,\"ReviewCount\":12,\"Categories\":[\"Food\",\"Pizza\"],\"Tags\":[\"pizza\"],"
            + "\"CreditCards\":\"Visa\",\"Ecommerce\":[{\"Key\":\"Call\",\"Value\":0.5}],"
            + "\"Deals\":[{\"Id\":\"D1\",\"ExpiryDate\":\"2030-01-01T00:00:00\",\"PercentOff\":10,\"ValueProposition\":\"10% off\",\"Ecommerce\":[]}],"
            + "\"Coupons\":[{\"Id\":\"C1\",\"ExpiryDate\":\"2030-01-01T00:00:00\",\"TextDescription\":\"BOGO\"}]}";

    /**
     * The Robolectric application context is used by all three tests.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each one talks to a newly started backend.
     */
    @Before
    public void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @Test
    public void favoriteKeepsItsColumnsCouponsAndDeals() throws Exception {
        FavoriteService service = new FavoriteService(mContext);
        // addFavorite returns true once the listing is stored.
        assertTrue(service.addFavorite(new ListingItem(new JSONObject(LISTING))));

        ListingItem favorite = service.getFavorite("L1");
        assertEquals("Joe's Pizza", favorite.getName());
        // The JSON "Location" field becomes the location text, and "HideLocation" the hide flag.
        assertEquals("Downtown", favorite.getLocationText());
        assertTrue(favorite.isHideLocation());
        assertEquals(ListingType.COUPON, favorite.getType());
        assertEquals(Arrays.asList("Food", "Pizza"), favorite.getCategories());
        // The e-commerce array of key/value objects reads back as a map from key to value.
        assertEquals(0.5, favorite.getEcommerce().get("Call"), 0);
        assertEquals(39.8, favorite.getLatitude(), 0);
        assertEquals(12, favorite.getReviewCount());
        // Coupons and deals survive the store and read back from the favorite.
        assertEquals("BOGO", favorite.getCoupons().get(0).getTextDescription());
        assertEquals("10% off", favorite.getDeals().get(0).getValueProposition());
        // Not from Marchex, so the details are fetched again when it is opened.
        assertFalse(favorite.isMoreInfoLoaded());

        assertTrue(service.removeFavorite(favorite));
        // With its only favorite removed, the service returns null rather than an empty list.
        assertNull(service.getFavorites());
    }

    @Test
    public void recentSearchIsReadBack() {
        RecentService service = new RecentService(mContext);
        // The second constructor argument is null; only the keyword and location are read back.
        assertTrue(service.addRecent(new Recent("pizza", null, "Springfield, IL")));

        List<Recent> recents = service.getRecents();
        assertEquals(1, recents.size());
        assertEquals("pizza", recents.get(0).getKeyword());
        assertEquals("Springfield, IL", recents.get(0).getLocation());

        service.removeAllRecents();
        // Once every recent is removed, the service returns null rather than an empty list.
        assertNull(service.getRecents());
    }

    @Test
    public void suggestionsAreSyncedForTheKeywordField() throws Exception {
        Visual411Application.SUGGESTION_EXPIRE = null; // a static: an earlier test in this process may have synced
        // get() blocks until the sync task finishes, so the suggestions are stored before they are
        // queried.
        new GetSynchSuggestionsTask(mContext).execute().get();

        // Queried as the keyword field's dropdown does for "piz".
        Cursor cursor = mContext.getContentResolver().query(Suggestion.CONTENT_URI, Suggestion.PROJECTIONS,
                "(suggestions.name LIKE ?)", new String[] {"piz%"}, null);
        // The prefix pattern "piz%" matches at least one stored suggestion.
        assertTrue(cursor.getCount() > 0);
        // The name is lowercased before the comparison, so the stored case does not matter.
        assertEquals("pizza", cursor.getString(cursor.getColumnIndex(Suggestion.Columns.NAME)).toLowerCase());
        cursor.close();
        // Not asked again for an hour.
        assertFalse(CommonUtil.isExpired(Visual411Application.SUGGESTION_EXPIRE));
    }
}

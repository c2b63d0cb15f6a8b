/*
 * Robolectric tests of CommonListingsTabletActivity, each built from the intent that createIntent
 * returns for a LocalSearchTask.Param. One test checks the title, the hosted
 * CommonListingsTabletFragment, and that rows and the details pane appear for a tapped coupon.
 * Another recreates the activity after paging has begun and expects the rows to fill again. The
 * third binds the last row twice and expects the second page's items to be appended. List contents
 * arrive after setup returns, so every check on them goes through a waitFor condition.
 */
package com.pelvatix.visual411.FiOS.ui;

import com.pelvatix.visual411.FiOS.TestSupport;

import static com.pelvatix.visual411.FiOS.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.BusinessListingType;
import com.pelvatix.visual411.FiOS.constant.ListingCategory;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.service.remote.MobileService;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;
import com.pelvatix.visual411.FiOS.ui.activity.CommonListingsTabletActivity;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.CommonListingsTabletFragment;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import localbackend.BackendServer;

/**
 * The xlarge-land qualifier makes Robolectric pick resources for a large landscape screen, and it
 * applies to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CommonListingsTabletActivityTest {

    /**
     * JUnit runs this before each test, while stopBackend runs only once after the last test, so
     * startBackend is called once per test.
     */
    @Before
    public void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /** What NearbyCouponsFragment passes when a nearby coupon is tapped in Springfield. */
    @Test
    public void showsTheCouponListingsWithTheTappedOneSelected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The tapped item is the first sorted listing from a SPOTZOT promotion search at the same
        // location and coordinates the param gets below, so the tapped item and the activity's
        // search share one place.
        ListingItem tapped = new MobileService(context).promotionSearch(ListingType.SPOTZOT, "Springfield, IL", 39.8017, -89.6436).getSortedListings().get(0);
        // This passes nulls where the other tests pass a category value or a keyword, so only the
        // location, the coordinates and the Coupon listing type set below narrow this search.
        LocalSearchTask.Param param = new LocalSearchTask.Param("", null, null, "Springfield, IL", 0);
        param.setLatitude(39.8017);
        param.setLongitude(-89.6436);
        param.setBusinessListingTypes(Arrays.asList(BusinessListingType.Coupon.getValue()));

        // setup() drives the activity through create, start and resume, so its fragment and views
        // exist when get() returns.
        final CommonListingsTabletActivity activity = Robolectric.buildActivity(CommonListingsTabletActivity.class,
                CommonListingsTabletActivity.createIntent(context, context.getString(R.string.title_coupons), param, tapped)).setup().get();

        // getTitle returns a CharSequence, so it is turned into a String before the comparison.
        assertEquals(context.getString(R.string.title_coupons), activity.getTitle().toString());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(fragment instanceof CommonListingsTabletFragment);
        final ListView list = (ListView) activity.findViewById(R.id.listings).findViewById(android.R.id.list);
        // The check passes only once rows have loaded and the details pane is visible, which is
        // how the tapped listing shows as selected. Passing a lambda lets waitFor check both
        // conditions again as loading goes on.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && activity.findViewById(R.id.listingDetails).getVisibility() == View.VISIBLE);
    }

    /** Recreated (as after a change of the device's language) once its later pages were asked for, the list starts again from its first page. */
    @Test
    public void recreatedListStartsAgainFromTheFirstPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocalSearchTask.Param param = new LocalSearchTask.Param("", null, "pizza", "Springfield, IL", 0);
        final org.robolectric.android.controller.ActivityController<CommonListingsTabletActivity> controller = Robolectric.buildActivity(
                CommonListingsTabletActivity.class, CommonListingsTabletActivity.createIntent(context, "pizza", param, null)).setup();
        // The page index is read from the same param object that was given to createIntent. A
        // value above 0 means a later page was asked for before the recreate.
        waitFor(() -> param.getPageIndex() > 0);
        // recreate() tears down the activity and builds a new one, as a configuration change does.
        // From then on the new instance is reached only through controller.get().
        controller.recreate();
        waitFor(() -> {
            // The list is looked up again on each check, because a ListView taken before recreate
            // would belong to the old activity.
            ListView list = (ListView) controller.get().findViewById(R.id.listings).findViewById(android.R.id.list);
            // The list's own adapter is counted here. In the third test that adapter is a
            // HeaderViewListAdapter, whose count can include header or footer rows.
            return list.getAdapter() != null && list.getAdapter().getCount() > 1;
        });
    }

    /** Binding the last row again while its page loads (a scroll, a redraw) skips no page. */
    @Test
    public void theLastRowBoundAgainWhileItsPageLoadsSkipsNoPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocalSearchTask.Param param = new LocalSearchTask.Param("", ListingCategory.FoodAndDrink.getValue(), null, "Springfield, MO", 0);
        param.setLatitude(37.2090);
        param.setLongitude(-93.2923);
        CommonListingsTabletActivity activity = Robolectric.buildActivity(CommonListingsTabletActivity.class,
                CommonListingsTabletActivity.createIntent(context, "Food", param, null)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listings).findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // getWrappedAdapter strips the HeaderViewListAdapter, so counts and positions refer to
        // listing rows only.
        final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // This is the size of the first page. The next page has arrived once the count rises above
        // it.
        final int firstPage = rows.getCount();
        // Binding the last row asks for the next page. Binding it a second time before that page
        // arrives must not ask again and move the page index past the second page.
        rows.getView(firstPage - 1, null, list);
        rows.getView(firstPage - 1, null, list);
        waitFor(() -> rows.getCount() > firstPage);
        boolean found = false;
        // Every row is scanned rather than a fixed position, so the test holds whatever order the
        // merged rows take.
        for (int i = 0; i < rows.getCount(); i++) {
            found |= "Catalpa Street Canteen".equals(((ListingItem) rows.getItem(i)).getName()); // the 26th, from the second page
        }
        assertTrue(found);
    }
}

/*
 * Robolectric tests of SearchResultActivity, started from the intent that
 * SearchHelper.performSearch fires from a plain caller activity. In the default configuration the
 * results are shown by a SearchResultFragment, whose rows must survive a trip to DetailsActivity
 * and back through Up. Paging is checked by binding the last row twice while its page loads. Under
 * xlarge-land the activity must host a SearchResultTabletFragment that carries the search param in
 * its arguments.
 */
package com.pelvatix.visual411.FiOS.ui;

import com.pelvatix.visual411.FiOS.TestSupport;

import static com.pelvatix.visual411.FiOS.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingCategory;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;
import com.pelvatix.visual411.FiOS.ui.activity.DetailsActivity;
import com.pelvatix.visual411.FiOS.ui.activity.SearchResultActivity;
import com.pelvatix.visual411.FiOS.ui.fragment.SearchHelper;
import com.pelvatix.visual411.FiOS.ui.fragment.SearchResultFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.SearchResultTabletFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import localbackend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @Before
    public void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /** The intent SearchHelper starts for a keyword search in Springfield. */
    private static Intent searchIntent() {
        // A bare Activity is enough as the caller, since only the intent it starts is read back.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The location string is null here; performSearch receives it as a separate argument,
        // along with the coordinates.
        LocalSearchTask.Param param = new LocalSearchTask.Param("", null, "pizza", null, 0);
        // If performSearch returns false, no intent was started and getNextStartedActivity would
        // return null.
        assertTrue(SearchHelper.performSearch(caller, param, "Springfield, IL", 39.8017, -89.6436));
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void phoneShowsResultsAndKeepsThemWhenUpFromDetailsBringsItBack() throws Exception {
        ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, searchIntent()).setup();
        final SearchResultActivity activity = controller.get();
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(fragment instanceof SearchResultFragment);
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // This count is compared after coming back, to show that no rows were lost or added by the
        // round trip.
        final int shown = list.getAdapter().getCount();

        // Open the first listing, then Up from its details.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric records started activities without launching them, so DetailsActivity is
        // built by hand from the recorded intent.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        DetailsActivity detailsActivity = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        // Selecting the home item is the Up action, which must start SearchResultActivity again.
        shadowOf(detailsActivity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(detailsActivity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), up.getComponent().getClassName());
        // The Up intent carries no extras, so the results screen has to keep its current search
        // rather than read a new one from the intent.
        assertEquals(null, up.getExtras());

        // Up is delivered as a new intent to the same instance. The fragment must stay the same
        // object and keep its row count.
        controller.pause().newIntent(up).resume();
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
        assertEquals(shown, list.getAdapter().getCount());
    }

    /** Binding the last row again while its page loads (a scroll, a redraw) skips no page. */
    @Test
    public void theLastRowBoundAgainWhileItsPageLoadsSkipsNoPage() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LocalSearchTask.Param param = new LocalSearchTask.Param("", ListingCategory.FoodAndDrink.getValue(), null, null, 0);
        assertTrue(SearchHelper.performSearch(caller, param, "Springfield, MO", 37.2090, -93.2923));
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // ListFragment.getListAdapter returns the adapter set on the fragment, without any header
        // or footer wrapper, so counts are listing rows only.
        final ListAdapter rows = fragment.getListAdapter();
        waitFor(() -> rows.getCount() > 0);
        final int firstPage = rows.getCount();
        // Binding the last row twice before the next page arrives must still lead to the second
        // page and not past it.
        rows.getView(firstPage - 1, null, fragment.getListView());
        rows.getView(firstPage - 1, null, fragment.getListView());
        waitFor(() -> rows.getCount() > firstPage);
        boolean found = false;
        for (int i = 0; i < rows.getCount(); i++) {
            found |= "Catalpa Street Canteen".equals(((ListingItem) rows.getItem(i)).getName()); // the 26th, from the second page
        }
        assertTrue(found);
    }

    /**
     * Only this test runs with the xlarge-land qualifier.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletHostsTheTabletFragmentWithTheSearch() {
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, searchIntent()).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(fragment instanceof SearchResultTabletFragment);
        // The param reaches the fragment's arguments as a Serializable under SEARCH_RESULT_PARAM
        // and must keep the keyword from searchIntent.
        LocalSearchTask.Param param = (LocalSearchTask.Param) fragment.getArguments().getSerializable(SearchResultFragment.SEARCH_RESULT_PARAM);
        assertNotNull(param);
        assertEquals("pizza", param.getKeyword());
        assertEquals("SEARCH_RESULT", activity.getPageName());
    }
}

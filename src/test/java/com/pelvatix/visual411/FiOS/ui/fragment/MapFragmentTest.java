/*
 * Robolectric tests of MapFragment, added to a bare FragmentActivity with commitNow. One test
 * issues a clear before the map is ready and then an update, and expects the update's pin to be
 * shown. The other opens directions while the default locale is German and checks the link in the
 * intent it starts.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelvatix.visual411.FiOS.data.model.ListingItem;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /** Only the latest call is applied: a clear still waiting for the map does not wipe the items applied once it is ready. */
    @Test
    public void aClearWaitingForTheMapDoesNotUndoALaterUpdate() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MapFragment map = MapFragment.createFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the calls that
        // follow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        // The clear is issued and the looper drained before any item is given, making it the
        // earlier of the two calls.
        map.clearItems();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<ListingItem> items = new ArrayList<ListingItem>();
        // A single listing with a name and coordinates is parsed from JSON, and its name is the
        // text the pin is searched by.
        items.add(new ListingItem(new JSONObject("{\"ID\":\"1\",\"Name\":\"Capitol City Pizza\",\"Type\":1,\"Latitude\":39.8002,\"Longitude\":-89.6501}")));
        map.updateItems(items, null);
        // The test sleeps in real time before draining the looper, relying on 300 ms being enough
        // for the map to become ready.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pin(map.getView(), "Capitol City Pizza"));
    }

    /** The directions link keeps decimal points where the device's locale writes decimal commas. */
    @Test
    public void directionsLinkIsTheSameInEveryLocale() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MapFragment map = MapFragment.createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        // The default locale is saved here and restored in finally, so a failing call does not
        // leave German formatting for later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The first pair of coordinates is the start and the second is the destination, as
            // saddr and daddr in the expected link show.
            map.openDirections(39.799, -89.644, 39.8002, -89.6501);
        } finally {
            Locale.setDefault(locale);
        }
        // The start is written with six decimals (39.799 becomes 39.799000) and the destination as
        // given. Under Locale.GERMANY a locale-dependent format would write 39,799000, which this
        // expected string rules out.
        assertEquals("http://maps.google.com/maps?saddr=39.799000,-89.644000&daddr=39.8002,-89.6501",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The map stand-in's pin with that title. */
    private static View pin(View v, String title) {
        // findViewsWithText matches content descriptions that contain the title, ignoring case,
        // and the first match is returned, or null when there is none.
        ArrayList<View> found = new ArrayList<View>();
        v.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }
}

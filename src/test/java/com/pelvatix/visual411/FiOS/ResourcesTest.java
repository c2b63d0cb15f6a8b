/*
 * Inflates every layout in a fixed list through an activity set up under the default phone
 * configuration and under the large qualifier. It then checks details that differ between the two
 * configurations: views present in the details layout, the search grid column count, and string
 * lookups. A shared helper builds the activity, inflates each layout and returns the activity for
 * the configuration-specific checks.
 */
package com.pelvatix.visual411.FiOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvatix.android.framework.widget.ScrollableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every layout the code inflates comes out of the aapt-built resources on a phone and on a
 * tablet, with the tablet's own details panel, and the strings read back as written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * A layout that is missing from the resources, or fails to inflate, fails the helper with its
     * entry name.
     */
    private static final int[] LAYOUTS = {
            R.layout.activity_agreement, R.layout.activity_fragment, R.layout.activity_home,
            R.layout.activity_reviews, R.layout.activity_share, R.layout.activity_splash,
            R.layout.coupon_item, R.layout.favorite_item, R.layout.favorite_item_footer,
            R.layout.favorite_item_header, R.layout.fragment_ad_marvel, R.layout.fragment_deal_offers,
            R.layout.fragment_details, R.layout.fragment_dialog_location_input,
            R.layout.fragment_favorites, R.layout.fragment_horoscopes, R.layout.fragment_listing_offers,
            R.layout.fragment_listings_panel, R.layout.fragment_map, R.layout.fragment_nearby_coupons,
            R.layout.fragment_nearby_offers, R.layout.fragment_panel_left_right,
            R.layout.fragment_right_panel, R.layout.fragment_search, R.layout.fragment_search_results,
            R.layout.fragment_weather_compact, R.layout.fragment_weather_traffic,
            R.layout.fragment_weather_wide, R.layout.fragment_you_may_also_like, R.layout.home_nav_item,
            R.layout.horoscope_item, R.layout.list_content, R.layout.map_title,
            R.layout.nearby_horizontal_item, R.layout.nearby_offer_item, R.layout.recent_item,
            R.layout.recent_item_footer, R.layout.reviews_list_item, R.layout.scrollable_list_content,
            R.layout.search_grid_item, R.layout.search_results_list_item,
            R.layout.search_results_list_item_footer, R.layout.weather_daily_item };

    @Test
    public void layoutsInflateOnAPhone() {
        Activity activity = inflateAll();
        View details = activity.getLayoutInflater().inflate(R.layout.fragment_details, null);
        // The phone details layout has no section header arrow but does have the buttons group.
        assertNull(details.findViewById(R.id.section_header_arrow));
        assertNotNull(details.findViewById(R.id.details_buttons_group));
        // The search grid uses 3 columns on a phone and 5 under the large qualifier.
        assertEquals(3, activity.getResources().getInteger(R.integer.search_grid_column_nums));
        // The format string takes the direction, speed and unit as its three arguments.
        assertEquals("Wind: NW 5 mph", activity.getString(R.string.weather_wind_details, "NW", "5", "mph"));
    }

    @Test
    @Config(qualifiers = "large")
    public void layoutsInflateOnATablet() {
        Activity activity = inflateAll();
        View details = activity.getLayoutInflater().inflate(R.layout.fragment_details, null);
        // The large qualifier selects the tablet details layout, where the header arrow is an
        // ImageView.
        assertTrue(details.findViewById(R.id.section_header_arrow) instanceof ImageView);
        assertNotNull(details.findViewById(R.id.details_you_may_also_like));
        assertEquals(5, activity.getResources().getInteger(R.integer.search_grid_column_nums));
        // The preference key string reads back exactly as written.
        assertEquals("pref_nearby_offers", activity.getString(R.string.pref_key_nearby_offers));
    }

    private Activity inflateAll() {
        // The activity takes the qualifiers of the test that calls this helper, so inflation picks
        // that configuration's resources.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        // Each layout is inflated against a parent with attach set to false, so parent-based
        // layout params resolve without adding anything to the parent.
        for (int layout : LAYOUTS) {
            // The entry name is the failure message, so a failure names the layout that broke.
            assertNotNull(activity.getResources().getResourceEntryName(layout),
                    inflater.inflate(layout, parent, false));
        }
        View favorites = inflater.inflate(R.layout.fragment_favorites, parent, false);
        // The standard list id in the favorites layout resolves to the framework's
        // ScrollableListView.
        assertTrue(favorites.findViewById(android.R.id.list) instanceof ScrollableListView);
        return activity;
    }
}

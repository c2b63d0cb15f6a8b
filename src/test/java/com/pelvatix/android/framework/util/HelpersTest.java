/*
 * Exercises the framework's static helpers one call at a time, with expected values: distance and
 * string formatting, JSON reads, integer math, URL cleanup, list and array conversion, and
 * reflective field copying. Further tests build map intents and a camera file name on the default
 * phone configuration, then read device facts from an activity running under extra-large,
 * landscape, medium-density qualifiers. No test shares state with another; each builds its own
 * inputs.
 */
package com.pelvatix.android.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.FrameLayout;

import com.pelvatix.android.framework.data.Size;
import com.pelvatix.android.framework.network.URLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The framework's helpers: formatting and parsing, map and camera targets, and device facts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpersTest {

    /**
     * Both fields are private, so the copy below must reach non-public declared fields for the
     * assertions to pass.
     */
    public static class Point {
        private int x;
        private String label;
    }

    @Test
    public void formatAndParse() throws Exception {
        // 1549 m is 1.549 km, which is shown with one decimal as "1.5".
        assertEquals("1.5", DistanceUtils.formatMToKM(1549));
        assertEquals("a,b", StringUtils.join(",", Arrays.asList("a", "b")));
        // A null element is skipped rather than joined as an empty part, so "a", null, "c" gives
        // "a-c" with a single separator between the two values.
        assertEquals("a-c", StringUtils.join("-", "a", null, "c"));
        assertEquals(Arrays.asList(1, 2), StringUtils.splitToIntegerList(",", "1,2"));

        Date date = new Date(1400000000000L);
        // 1400000000000 ms is a whole number of seconds, so this round trip needs only second
        // precision to give an equal Date.
        assertEquals(date, JSONUtils.parseDate(JSONUtils.formatDate(date)));
        JSONObject json = new JSONObject("{\"name\":\"x\",\"count\":3,\"none\":null}");
        assertEquals("x", JSONUtils.optString(json, "name"));
        assertEquals(Integer.valueOf(3), JSONUtils.optInt(json, "count"));
        // A JSON null read as a double comes back as a Java null, not 0 or NaN.
        assertNull(JSONUtils.optDouble(json, "none"));

        // Java's % gives -1 for -1 % 5; modPositive moves that into 0..4, which gives 4.
        assertEquals(4, MathUtils.modPositive(-1, 5));
        // gcd(15, 10) is 5, so the least common multiple is 15 * 10 / 5 = 30.
        assertEquals(30, MathUtils.lcm(15, 10));
        // 40.71283 rounded to three places is 40.713; the delta of 0 demands an exact double
        // match.
        assertEquals(40.713, MathUtils.round(40.71283, 3), 0);

        assertEquals("http://www.example.com", URLUtils.refineProtocol(" www.example.com "));
        // Only the scheme is lowercased; the path keeps its capital "A".
        assertEquals("https://example.com/A", URLUtils.refineProtocol("HTTPS://example.com/A"));

        assertTrue(ArrayUtils.isNullOrEmpty(new ArrayList<String>()));
        assertFalse(ArrayUtils.isNullOrEmpty(Arrays.asList("a")));
        List<String> list = ArrayUtils.toList(new String[] {"a", "b"});
        // The list returned is growable, so adding a third element works before converting back to
        // an array.
        list.add("c");
        assertArrayEquals(new String[] {"a", "b", "c"}, ArrayUtils.toArray(list, String.class));

        Point from = new Point();
        from.x = 7;
        from.label = "seven";
        Point to = new Point();
        ClassUtils.copyDeclaredFields(from, to);
        assertEquals(7, to.x);
        assertEquals("seven", to.label);
    }

    @Test
    public void mapIntentsCameraFilesOnAPhone() {
        // With no qualifiers, Robolectric's default screen counts as a phone.
        assertFalse(SystemUtils.isTablet(RuntimeEnvironment.getApplication()));
        Intent directions = GoogleMapsUtils.createIntentForGetDirections(1.5, 2.5, 3.5, 4.5);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Start and destination coordinates are written with six decimals each.
        assertEquals("http://maps.google.com/maps?saddr=1.500000,2.500000&daddr=3.500000,4.500000",
                directions.getDataString());
        // The location text is trimmed and placed after "q=" as given, with its "+" kept.
        assertEquals("geo:0,0?q=Main+St", GoogleMapsUtils.createIntentForLocation(" Main+St ").getDataString());

        // External storage is reported as mounted before a media file path is asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = CameraUtils.getOutputMediaFile(RuntimeEnvironment.getApplication(), CameraUtils.MediaType.IMAGE);
        // The name is "IMG_", eight digits, "_", six digits and ".jpg".
        assertTrue(photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    @Config(qualifiers = "xlarge-land-mdpi")
    public void deviceFacts() {
        // The activity is set up under the method's qualifiers, so every check below sees an
        // extra-large landscape screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SystemUtils.isTablet(activity));
        assertEquals("1.0", SystemUtils.getVersionName(activity));
        // At medium density one dip is one pixel, so 15 dip gives 15 px.
        assertEquals(15f, DisplayUtil.convertDipToPixel(15, activity), 0);
        assertTrue(DisplayUtil.isInLandscape(activity));
        Size size = DisplayUtil.getRealDeviceScreenSize(activity);
        // In landscape the real screen is wider than it is tall.
        assertTrue(size.getWidth() > size.getHeight());

        FrameLayout root = new FrameLayout(activity);
        ViewIdGenerator generator = new ViewIdGenerator(root);
        // Two calls in a row on one generator give different ids.
        assertNotEquals(generator.generateViewId(), generator.generateViewId());
    }
}

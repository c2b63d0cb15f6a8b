/*
 * Runs ParsePListTask on an in-memory stream and records whatever reaches its TaskCallback: the
 * PList on success, or the exception on error. parse waits for the background work with get(),
 * then idles the main looper so the callback has run before anything is asserted. The test checks
 * how the value types map: string to String, integer to Long, real to Double, true and false to
 * Boolean, dict to Map and array to List.
 */
package com.pelvatix.android.framework.plist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pelvatix.android.framework.plist.domain.PList;
import com.pelvatix.android.framework.plist.task.ParsePListTask;
import com.pelvatix.android.framework.task.TaskCallback;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A property list is parsed in the background into dicts, arrays and values; a broken one ends in
 * onTaskError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParsePListTaskTest {

    /**
     * A root dict holding a string, an integer and an array that mixes a real, a boolean and a
     * nested dict, so each value type is covered.
     */
    private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\"><dict>\n"
            + "  <key>name</key><string>Main St</string>\n"
            + "  <key>zoom</key><integer>12</integer>\n"
            + "  <key>points</key><array><real>1.5</real><true/><dict><key>x</key><false/></dict></array>\n"
            + "</dict></plist>";

    /**
     * One slot written by whichever callback runs; each parse overwrites it.
     */
    private final Object[] mOutcome = new Object[1];

    private void parse(String xml) throws Exception {
        ParsePListTask task = new ParsePListTask();
        task.setDelegate(new TaskCallback<PList>() {
            @Override
            public void onTaskPreLoad() {
            }

            @Override
            public void onTaskComplete(PList result) {
                mOutcome[0] = result;
            }

            @Override
            public void onTaskError(Exception e) {
                mOutcome[0] = e;
            }
        });
        // get() blocks until the background work ends; the idle call that follows runs the
        // main-thread delivery to the delegate.
        task.execute(new ByteArrayInputStream(xml.getBytes("UTF-8"))).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parsesAPropertyList() throws Exception {
        parse(PLIST);
        Map<?, ?> root = (Map<?, ?>) ((PList) mOutcome[0]).getRootElement();
        assertEquals("Main St", root.get("name"));
        // 12L because integers come back as Long; an int 12 would box to Integer and not be equal.
        assertEquals(12L, root.get("zoom"));
        List<?> points = (List<?>) root.get("points");
        assertEquals(1.5, points.get(0));
        assertEquals(true, points.get(1));
        assertEquals(false, ((Map<?, ?>) points.get(2)).get("x"));

        // Truncated input with an unclosed dict; the task must end in onTaskError.
        parse("<plist><dict><key>a</key>");
        assertTrue(mOutcome[0] instanceof Exception);
    }
}

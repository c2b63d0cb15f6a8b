/*
 * Checks AbstractBaseTask's delegate contract with a subclass that returns the length of its
 * string, or records an exception through setException and returns null when the string is null.
 * run executes the task, waits for it, idles the main looper and returns the delegate calls in
 * order. The expected sequences are start then result, or start then error.
 */
package com.pelvatix.android.framework.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Background tasks report start, then either their result or their error, to the delegate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractBaseTaskTest {

    private static class LengthTask extends AbstractBaseTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            if (params[0] == null) {
                // Records the failure instead of throwing; the delegate then gets onTaskError
                // carrying this exception's message.
                setException(new IllegalArgumentException("no text"));
                return null;
            }
            return params[0].length();
        }
    }

    private static List<String> run(String param) throws Exception {
        final List<String> calls = new ArrayList<String>();
        LengthTask task = new LengthTask();
        task.setDelegate(new TaskCallback<Integer>() {
            @Override
            public void onTaskPreLoad() {
                calls.add("start");
            }

            @Override
            public void onTaskComplete(Integer result) {
                calls.add("result " + result);
            }

            @Override
            public void onTaskError(Exception e) {
                calls.add("error " + e.getMessage());
            }
        });
        // get() waits for doInBackground; idling then delivers the main-thread callbacks before
        // the list is returned.
        task.execute(param).get();
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void reportsResultOrError() throws Exception {
        // "hello" has length 5.
        assertEquals("[start, result 5]", run("hello").toString());
        assertEquals("[start, error no text]", run(null).toString());
    }
}

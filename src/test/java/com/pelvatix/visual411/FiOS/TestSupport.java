package com.pelvatix.visual411.FiOS;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.BindException;
import java.util.concurrent.Callable;

import localbackend.BackendServer;

/**
 * Starts the backend replacement for the tests that need it, and waits for the screens' background loads, which
 * run on real threads and deliver on the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts a new backend replacement in-process, with no users, favorites or short links yet and an empty log, so
     * that no test sees what an earlier one left; unless another run's backend listens on its port.
     */
    public static void startBackend() throws Exception {
        BackendServer.stop();
        try {
            BackendServer.start(BackendServer.DEFAULT_PORT);
        } catch (BindException e) {
            // another run's backend answers the same calls
        }
    }

    /** What reached the backend since it started, one request a line (GET /log of the backend replacement). */
    public static String backendLog() throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://localhost:" + BackendServer.DEFAULT_PORT + "/log").openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    public static void waitFor(final Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}

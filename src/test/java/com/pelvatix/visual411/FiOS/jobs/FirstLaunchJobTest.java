/*
 * Runs a fresh install through the agreement and the splash, then checks that the agreement screen
 * showed, that the splash asked the backend for migrateshellapp and that Home came up with its
 * Favorites, Search and Recent tabs.
 */
package com.pelvatix.visual411.FiOS.jobs;

import com.pelvatix.visual411.FiOS.TestSupport;
import com.pelvatix.visual411.FiOS.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The README start: first launch through the agreement and the splash to Home. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchJobTest {

    /**
     * The splash calls the backend, so the backend must be running before the launch.
     */
    @Before
    public void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @Test
    public void acceptLeadsThroughTheSplashToHome() throws Exception {
        String out = AppHost.run(false, "click I Accept", "click OK");
        assertTrue(out, out.contains("=== AgreementActivity"));
        assertTrue(TestSupport.backendLog().contains("GET /site/migrateshellapp"));
        assertTrue(out, out.contains("=== HomeActivity"));
        assertTrue(out, out.contains("[Favorites]") && out.contains("[Search]") && out.contains("[Recent]"));
    }
}

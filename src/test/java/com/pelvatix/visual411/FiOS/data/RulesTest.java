/*
 * Checks the version comparison and the offline location rules with fixed inputs and expected
 * results. Neither test needs the backend or any shared state.
 */
package com.pelvatix.visual411.FiOS.data;

import com.pelvatix.visual411.FiOS.data.common.Version;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's version comparison and its offline location checks.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void olderVersionComparesBelowZero() {
        // "2.3" compares below "2.3.1": the version with fewer parts is the lower one here.
        assertTrue(new Version("2.3").compare(new Version("2.3.1")) < 0);
        // Parts compare as numbers, so 10.0 is above 9.9.
        assertTrue(new Version("10.0").compare(new Version(9, 9)) > 0);
        // A trailing zero part does not count: "2.3.0" equals 2.3.
        assertEquals(0, new Version("2.3.0").compare(new Version(2, 3)));
        // A failed version lookup gives 0.0, which never asks for an update.
        assertTrue(new Version("1.0").compare(new Version(0, 0)) > 0);
        // A null version string compares equal to 0.0.
        assertEquals(0, new Version(null).compare(new Version(0, 0)));
    }

    @Test
    public void locationRules() {
        // Latitude and longitude inside their ranges are accepted.
        assertTrue(CommonUtil.isValidLatLng(39.8, -89.6));
        assertFalse(CommonUtil.isValidLatLng(Double.NaN, -89.6));
        // The exact point 0,0 is rejected, as is NaN above.
        assertFalse(CommonUtil.isValidLatLng(0, 0));
        // A latitude of 91 is outside plus or minus 90.
        assertFalse(CommonUtil.isValidLatLng(91, 10));
        // A five-digit ZIP code with a four-digit extension is accepted; four digits alone are
        // not.
        assertTrue(CommonUtil.isZipCodeFormat("62701-1234"));
        assertFalse(CommonUtil.isZipCodeFormat("6270"));
        assertTrue(CommonUtil.validateLocationFormat("Springfield, IL"));
        // Text made only of spaces is not a valid location.
        assertFalse(CommonUtil.validateLocationFormat("  "));
        // Empty location text passes when the coordinates are valid; null text with 0,0 fails.
        assertTrue(CommonUtil.verifyLocationOffline("", 39.8, -89.6));
        assertFalse(CommonUtil.verifyLocationOffline(null, 0, 0));
    }
}

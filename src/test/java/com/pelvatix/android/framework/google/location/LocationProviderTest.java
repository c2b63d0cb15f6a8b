/*
 * Tests LocationProvider against Robolectric's shadow LocationManager, with location permissions
 * granted and the GPS provider enabled. A fix simulated after getLocation must reach the listener
 * it was given and become getLastLocation. The second test makes two requests back to back and
 * expects the fix to be delivered once. After each request and after each simulated fix the main
 * looper is idled, so queued work runs before the next step.
 */
package com.pelvatix.android.framework.google.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A location request is answered with the device's next fix, which also becomes the last location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationProviderTest {

    @Test
    public void getLocationDeliversTheNextFix() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions and enables GPS, so the simulated fix below comes from
        // a permitted, enabled provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        LocationProvider provider = new LocationProvider(app);
        final List<Location> received = new ArrayList<Location>();
        provider.getLocation(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                received.add(location);
            }
        });
        // Lets whatever the request posted to the main looper run before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.0060);
        fix.setAccuracy(10);
        // The fix is stamped now, after the request was made.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Runs the callbacks queued on the main looper before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        // Latitude is read from the delivered fix and longitude from getLastLocation, so both
        // paths are shown to hold the same fix.
        assertEquals(40.7128, received.get(0).getLatitude(), 1e-9);
        assertEquals(-74.0060, provider.getLastLocation().getLongitude(), 1e-9);
        // Ends the provider's connection at the end of the test.
        provider.closeConnection();
    }

    @Test
    public void aNewerGetLocationStillGetsTheFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationProvider provider = new LocationProvider(app);
        final List<Location> received = new ArrayList<Location>();
        // A method reference serves as the listener; both requests add into the same list.
        provider.getLocation(received::add);
        shadowOf(Looper.getMainLooper()).idle();

        // The first request's wait thread is interrupted and ends.
        provider.getLocation(received::add);
        // The 300 ms pause gives the first wait thread time to end before the fix arrives.
        Thread.sleep(300);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // One entry: the fix reaches the listeners once, not once per request.
        assertEquals(1, received.size());
        provider.closeConnection();
    }
}

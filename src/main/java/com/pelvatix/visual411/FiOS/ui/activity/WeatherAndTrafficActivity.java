/*
 * Hosts the weather and traffic screen in a single fragment container, choosing the tablet or
 * phone fragment from the device type and passing the launch intent's extras straight through.
 * createIntent writes the address and coordinates under the fragment's own extra keys, so the
 * fragment reads them from its arguments without this activity interpreting them.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.PageName;
import com.pelvatix.visual411.FiOS.ui.fragment.NearbyOffersFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.WeatherAndTrafficFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.WeatherAndTrafficTabletFragment;

public class WeatherAndTrafficActivity extends BaseHomeActivity implements NearbyOffersFragment.INearbyOffersActivity {

    /**
     * Latitude and longitude are boxed Doubles and may be null; as Double values they are stored
     * as Serializable extras.
     */
    public static Intent createIntent(final Context context, final String address, final Double latitude, final Double longitude) {
        return new Intent(context, WeatherAndTrafficActivity.class).putExtra(WeatherAndTrafficFragment.EXTRA_ADDRESS, address)
                .putExtra(WeatherAndTrafficFragment.EXTRA_LATITUDE, latitude).putExtra(WeatherAndTrafficFragment.EXTRA_LONGITUDE, longitude);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The chosen fragment replaces whatever is in fragment_content and receives the intent's
        // full extras bundle, not only the three values written by createIntent.
        transaction.replace(R.id.fragment_content,
                SystemUtils.isTablet(this) ? WeatherAndTrafficTabletFragment.createFragment(getIntent().getExtras())
                        : WeatherAndTrafficFragment.createFragment(getIntent().getExtras()));
        transaction.commit();
    }

    @Override
    public String getPageName() {
        // Names this screen for the base class through the shared PageName constant.
        return PageName.WEATHER_AND_TRAFFIC;
    }
}

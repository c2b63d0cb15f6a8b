package com.pelvatix.visual411.FiOS.ui;

import com.pelvatix.visual411.FiOS.TestSupport;

import static com.pelvatix.visual411.FiOS.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.LinearLayout;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.ui.activity.HomeActivity;
import com.pelvatix.visual411.FiOS.ui.activity.HoroscopesActivity;
import com.pelvatix.visual411.FiOS.ui.activity.PreferencesActivity;
import com.pelvatix.visual411.FiOS.ui.fragment.HoroscopesFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localbackend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HoroscopesActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    private static HoroscopesActivity open() {
        return Robolectric.buildActivity(HoroscopesActivity.class, HoroscopesActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void showsTheHoroscopes() throws Exception {
        HoroscopesActivity activity = open();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof HoroscopesFragment);
        final LinearLayout rows = (LinearLayout) activity.findViewById(R.id.horoscopes_linear_content);
        waitFor(() -> rows.getChildCount() == 12);
    }

    /** BaseHomeActivity's Up and ActionBarUtil's main menu, as every inner screen has them. */
    @Test
    public void actionBarGoesToSearchSettingsAndBack() {
        HoroscopesActivity activity = open();
        Menu menu = shadowOf(activity).getOptionsMenu();

        menu.performIdentifierAction(R.id.action_search, 0);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(HomeActivity.TAB_TAG_SEARCH, search.getStringExtra("selected_tab"));

        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}

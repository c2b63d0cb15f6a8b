package com.pelvatix.visual411.FiOS.jobs;

import static com.pelvatix.visual411.FiOS.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.TestSupport;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;
import com.pelvatix.visual411.FiOS.ui.activity.DetailsActivity;
import com.pelvatix.visual411.FiOS.ui.activity.SearchResultActivity;
import com.pelvatix.visual411.FiOS.ui.fragment.SearchHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
public class H10ScratchTest {
    @BeforeClass
    public static void b() throws Exception { TestSupport.startBackend(); }

    @Test
    public void scratch() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LocalSearchTask.Param param = new LocalSearchTask.Param("", null, "pizza", null, 0);
        SearchHelper.performSearch(caller, param, "Springfield, IL", 39.8017, -89.6436);
        Intent search = shadowOf(caller).getNextStartedActivity();
        SearchResultActivity sr = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        Fragment fragment = sr.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(sr).getNextStartedActivity();
        ActivityController<DetailsActivity> c = Robolectric.buildActivity(DetailsActivity.class, details).setup();
        final ScrollView sv = (ScrollView) c.get().findViewById(R.id.main_scrollview);
        waitFor(() -> sv.getVisibility() == View.VISIBLE && c.get().findViewById(R.id.details_title) != null && ((android.widget.TextView) c.get().findViewById(R.id.details_title)).length() > 0);
        for (int i = 0; i < 30; i++) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("SCRATCH touchmode=" + sv.isInTouchMode() + " scrollY=" + sv.getScrollY() + " focus=" + c.get().getCurrentFocus());
        c.pause().stop();
        c.restart().resume();
        for (int i = 0; i < 30; i++) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("SCRATCH after touchmode=" + sv.isInTouchMode() + " scrollY=" + sv.getScrollY() + " focus=" + c.get().getCurrentFocus());
    }
}

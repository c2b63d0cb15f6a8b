package com.pelvatix.visual411.FiOS.scratch;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ScratchTabletTest {
    static void dump(View v, String ind) {
        android.graphics.Rect r = new android.graphics.Rect();
        boolean vis = v.getGlobalVisibleRect(r);
        String name = v.getClass().getSimpleName();
        try { if (v.getId() > 0) name += "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) {}
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println(ind + name + t + " vis=" + v.getVisibility() + " g=" + vis + " " + r + " sx=" + v.getScrollX() + " l=" + v.getLeft() + " w=" + v.getWidth());
        if (v instanceof ViewGroup && ind.length() < 40) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void scratch() throws Exception {
        Activity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        TabHost th = a.findViewById(android.R.id.tabhost);
        th.getTabWidget().getChildTabViewAt(0).performClick();
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        ViewPager p = a.findViewById(R.id.pager);
        System.out.println("current tab " + th.getCurrentTab() + " pager " + p.getCurrentItem());
        dump(a.getWindow().getDecorView(), "");
    }
}

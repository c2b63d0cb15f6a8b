package com.pelvatix.visual411.FiOS.jobs;

import com.pelvatix.visual411.FiOS.TestSupport;
import com.pelvatix.visual411.FiOS.host.AppHost;
import com.pelvatix.visual411.FiOS.data.model.Suggestion;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** scratch: helper phone-search debugging, to be deleted. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScratchTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @Test
    public void scratch() throws Exception {
        final android.app.Activity[] home = new android.app.Activity[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(android.app.Activity a, android.os.Bundle b) { if (a.getClass().getSimpleName().equals("HomeActivity")) home[0] = a; }
            public void onActivityStarted(android.app.Activity a) {}
            public void onActivityResumed(android.app.Activity a) {}
            public void onActivityPaused(android.app.Activity a) {}
            public void onActivityStopped(android.app.Activity a) {}
            public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) {}
            public void onActivityDestroyed(android.app.Activity a) {}
        });
        String out = AppHost.run(false, "click I Accept", "click OK", "location 39.7990 -89.6440", "type field_keyword=pi", "wait 2000", "show");
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Suggestion.CONTENT_URI, Suggestion.PROJECTIONS, null, null, null);
        System.out.println("SUGGESTIONS " + c.getCount());
        android.widget.AutoCompleteTextView f = (android.widget.AutoCompleteTextView) home[0].findViewById(com.pelvatix.visual411.FiOS.R.id.field_keyword);
        System.out.println("DBG focus=" + f.hasFocus() + " winfocus=" + f.hasWindowFocus() + " popup=" + f.isPopupShowing() + " count=" + f.getAdapter().getCount() + " enough=" + f.enoughToFilter() + " shown=" + f.isShown()+ " attached=" + f.isAttachedToWindow());
        f.setText("pi");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("DBG2 focus=" + f.hasFocus() + " winfocus=" + f.hasWindowFocus() + " popup=" + f.isPopupShowing() + " count=" + f.getAdapter().getCount());
    }
}

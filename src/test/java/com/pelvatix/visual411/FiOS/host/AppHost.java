package com.pelvatix.visual411.FiOS.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric stands in for the Android device. It creates the Application, launches the activity the
 * manifest names as launcher, runs what the app starts (activities, services) as Android would, and prints each
 * screen it reaches. Commands on standard input act as the user would (see README); "--tablet" picks a tablet.
 * It holds no logic of the app; the one device part it adds is a WebView script stand-in that runs the page's
 * plain "android.method('value')" calls, since Robolectric's WebView runs no script.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static boolean sTablet;
    private static InputStream sInput = System.in;

    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final Map<String, Object> mServices = new HashMap<>();
    private final Set<String> mLoadedPages = new HashSet<>();
    private Application mApp;
    private int mToasts;
    /** In the order they were posted: the shadow keeps them by id, and the app may pick random ids. */
    private final List<Notification> mNotifications = new ArrayList<>();
    private String mLastScreen = "";

    public static void main(String[] args) {
        for (String a : args) sTablet |= "--tablet".equals(a);
        // the test below runs in Robolectric's own class loader, which has its own copy of sTablet
        System.setProperty("apphost.tablet", String.valueOf(sTablet));
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> f.getException().printStackTrace(System.out));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Runs the host in a test, as the README start does, over the given command lines; returns what it printed
     * (the backend's log lines too, when the backend runs in the same process).
     */
    public static String run(boolean tablet, String... commands) {
        sTablet = tablet;
        sInput = new java.io.ByteArrayInputStream((String.join("\n", commands) + "\n").getBytes());
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream transcript = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                transcript.write(b);
            }
        }, true));
        try {
            new AppHost().start();
        } finally {
            System.setOut(out);
        }
        return transcript.toString();
    }

    @Test
    public void start() {
        sTablet |= Boolean.getBoolean("apphost.tablet");
        RuntimeEnvironment.setQualifiers(sTablet ? "w1280dp-h800dp-xlarge-land-mdpi" : "w360dp-h640dp-normal-port-xhdpi");
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.shadows.ShadowGeocoder.setIsPresent(false); // its name lookup never answers; the app then asks the web API
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
        ResolveInfo info = mApp.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launch(launcher.setClassName(mApp, info.activityInfo.name));
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(sInput));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.equals("quit")) break;
                System.out.println("> " + line);
                try {
                    command(line);
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                settle();
                if (mStack.isEmpty()) {
                    System.out.println("[the app has closed]");
                    break;
                }
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- commands --------------------------------------------------------------------------------------------

    private void command(String line) {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "show": mLastScreen = ""; break;
            case "click": click(arg); break;
            case "type": { String[] p = arg.split("\\s*=\\s*", 2); EditText f = field(p[0]); if (off(f.isEnabled(), p[0])) break; tap(f); f.requestFocus(); f.setText(""); f.setText(p.length > 1 ? p[1] : ""); dropDown(f); break; }
            case "submit": key(field(arg), android.view.KeyEvent.KEYCODE_ENTER); break;
            case "menu": menu(arg); break;
            case "up": top().onMenuItemSelected(0, new org.robolectric.fakes.RoboMenuItem(android.R.id.home)); break;
            case "back": { Dialog d = dialog(); if (d != null) d.cancel(); else top().onBackPressed(); break; }
            case "swipe": swipe("left".equals(arg) ? 1 : -1); break;
            case "scroll": scroll(root()); break;
            case "rotate": rotate(); break;
            case "wait": idle(Long.parseLong(arg.isEmpty() ? "1000" : arg)); break;
            case "location": location(arg.split("[\\s,]+")); break;
            case "notification": openNotification(Integer.parseInt(arg)); break;
            case "restart": restart(); break;
            case "marker": { View pin = marker(root(), arg); if (pin == null) throw new IllegalArgumentException("no marker \"" + arg + "\" on a map shown"); pin.performClick(); break; }
            case "broadcast": broadcast(arg.split("\\s+(?=[\\w.]+=)")); break;
            case "open": open(arg); break;
            default: System.out.println("? commands: show, click <text>, type <field>=<text>, submit <field>, menu <title>,"
                    + " up, back, swipe left|right, scroll, rotate, wait <ms>, location <lat> <lng>, notification <n>, restart, marker <title>,"
                    + " broadcast <action> key=value..., open <uri>, quit");
        }
    }

    /** A finger on the field's left end, as a user touches a field before typing over what it holds. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, 1, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Robolectric marks no window shown, so a completion field never drops its list down itself: the host runs the
     * field's own filter on the typed text and drops the list down when it finds something, as the device would.
     */
    private static void dropDown(EditText field) {
        if (!(field instanceof AutoCompleteTextView) || !(((AutoCompleteTextView) field).getAdapter() instanceof android.widget.Filterable)) return;
        AutoCompleteTextView f = (AutoCompleteTextView) field;
        if (f.enoughToFilter()) {
            ((android.widget.Filterable) f.getAdapter()).getFilter().filter(f.getText(), count -> {
                if (count > 0 && f.hasFocus()) f.showDropDown();
            });
        }
    }

    private static void key(View v, int code) {
        v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
    }

    private void click(String text) {
        for (AutoCompleteTextView f : popups(top().getWindow().getDecorView(), new ArrayList<>())) {
            for (int i = 0; i < f.getAdapter().getCount(); i++) {
                if (text.equalsIgnoreCase(suggestion(f, i))) {
                    f.setListSelection(i);
                    f.performCompletion();
                    return;
                }
            }
        }
        View v = find(root(), text, false);
        if (v == null) throw new IllegalArgumentException("nothing shows \"" + text + "\"");
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof Spinner) {
                Spinner s = (Spinner) c.getParent();
                if (off(s.isEnabled(), text)) return;
                s.setSelection(s.getPositionForView(c));
                return;
            }
            if (c.getParent() instanceof AdapterView && !(c.getParent() instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                if (off(list.isEnabled() && !(list.getAdapter() instanceof android.widget.ListAdapter
                        && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(pos)), text)) return;
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable() || c instanceof CompoundButton) {
                if (!off(c.isEnabled(), text)) c.performClick();
                return;
            }
        }
        if (!off(v.isEnabled(), text)) v.performClick();
    }

    /** A control that is off takes no tap or typing, as on the device: the host says so, does nothing and shows the screen again. */
    private boolean off(boolean enabled, String name) {
        if (enabled) return false;
        System.out.println("! \"" + name + "\" is off: nothing happens");
        mLastScreen = "";
        return true;
    }

    /** The pin of the marker with that title on a shown map (the map stand-in shows one per marker). */
    private View marker(View v, String title) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if (!(v instanceof ViewGroup) && !(v instanceof TextView) && title.equalsIgnoreCase(String.valueOf(v.getContentDescription()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = marker(((ViewGroup) v).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    private EditText field(String name) {
        View v = find(root(), name, true);
        if (!(v instanceof EditText)) throw new IllegalArgumentException("no field \"" + name + "\"");
        return (EditText) v;
    }

    private void menu(String title) {
        Menu menu = shadowOf(top()).getOptionsMenu();
        if (menu == null) throw new IllegalStateException("no menu");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                if (off(item.isEnabled(), title)) return;
                menu.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item \"" + title + "\"");
    }

    private void swipe(int delta) {
        ViewPager pager = first(top().getWindow().getDecorView(), ViewPager.class);
        if (pager == null) throw new IllegalStateException("nothing to swipe");
        pager.setCurrentItem(pager.getCurrentItem() + delta);
    }

    private void scroll(View v) {
        if (!v.isShown()) return;
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            // A finger puts the window in touch mode, where a list keeps no selected row to jump back to when its data grows.
            if (list.getViewRootImpl() != null) org.robolectric.util.ReflectionHelpers.callInstanceMethod(list.getViewRootImpl(), "ensureTouchMode",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
            // The scroll bars stay on: Robolectric never ends their fade after a scroll, which would redraw for ever.
            list.setScrollbarFadingEnabled(false);
            // setSelection passes over a last row that can't be selected (a settings screen's version row); a fling doesn't.
            for (int i = 0; i < list.getCount() && list.getLastVisiblePosition() < list.getCount() - 1; i++) list.scrollListBy(list.getHeight());
            if (list.getCount() > 0) list.setSelection(list.getCount() - 1);
        } else if (v instanceof ScrollView) {
            v.setScrollbarFadingEnabled(false);
            ((ScrollView) v).fullScroll(View.FOCUS_DOWN);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scroll(((ViewGroup) v).getChildAt(i));
        }
    }

    private void rotate() {
        boolean land = mApp.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        for (ActivityController<? extends Activity> c : mStack) {
            c.configurationChange(mApp.getResources().getConfiguration());
            // a screen made anew for the turn shows its window again, as the device does
            if (!c.get().getWindow().getDecorView().isAttachedToWindow()) c.visible();
        }
    }

    private void location(String[] latLng) {
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(Double.parseDouble(latLng[0]));
            l.setLongitude(Double.parseDouble(latLng[1]));
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** A broadcast from outside the app (a push message, the store's install referrer), with string extras. */
    private void broadcast(String[] actionAndExtras) {
        Intent intent = new Intent(actionAndExtras[0]).setPackage(mApp.getPackageName());
        for (int i = 1; i < actionAndExtras.length; i++) {
            String[] kv = actionAndExtras[i].split("=", 2);
            intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        mApp.sendBroadcast(intent);
    }

    /** A link opened from outside the app (a browser, a message): VIEW of the uri, to the activity that takes it. */
    private void open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new IllegalArgumentException("no activity opens " + uri);
        launch(intent.setClassName(mApp, info.activityInfo.name));
    }

    /** The user closes every screen of the app and opens it again from the launcher; what the app stored stays. */
    private void restart() {
        if (!mStack.isEmpty()) mStack.peek().pause();
        while (!mStack.isEmpty()) mStack.pop().stop().destroy();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
        launch(launcher.setClassName(mApp, mApp.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name));
    }

    private void openNotification(int n) {
        Intent intent = shadowOf(mNotifications.get(n - 1).contentIntent).getSavedIntent();
        launch(intent);
    }

    // ---- the device: activities, services, dialogs, pages ----------------------------------------------------

    private Activity top() {
        return mStack.peek().get();
    }

    /** The dialog showing over the top screen, if any. */
    private Dialog dialog() {
        // the last one shown that still shows: one dialog may have closed over another that stays
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && !mStack.isEmpty(); i--) {
            Dialog d = shown.get(i);
            Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == top()) return d;
        }
        return null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private void launch(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null || !cn.getPackageName().equals(mApp.getPackageName())) {
            System.out.println("[system opens] " + describe(intent));
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            ActivityController<? extends Activity> prev = mStack.peek();
            if (prev != null) prev.pause();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!mStack.isEmpty()) mStack.pop().stop().destroy();
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (ActivityController<? extends Activity> c : mStack) {
                    if (c.get().getClass() == cls) {
                        while (mStack.peek() != c) mStack.pop().stop().destroy();
                        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                            c.newIntent(intent).resume();
                            return;
                        }
                        mStack.pop().stop().destroy();
                        break;
                    }
                }
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            mStack.push(c);
            c.setup().windowFocusChanged(true);
            if (prev != null && mStack.contains(prev)) prev.stop();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private void startService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                @SuppressWarnings("unchecked")
                Class<? extends IntentService> s = (Class<? extends IntentService>) cls;
                Robolectric.buildIntentService(s, intent).create().handleIntent().destroy();
            } else {
                Object running = mServices.get(cls.getName());
                @SuppressWarnings("unchecked")
                Class<? extends Service> s = (Class<? extends Service>) cls;
                if (running == null) {
                    running = Robolectric.buildService(s, intent).create();
                    mServices.put(cls.getName(), running);
                }
                ((org.robolectric.android.controller.ServiceController<?>) running).withIntent(intent).startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets time pass and the app work until the screen holds still and none of the app's background work is under
     * way, then prints it if it changed. A main thread that never rests (a redraw loop) is given 15 s; the app's
     * background work, and the look after it, up to two minutes.
     */
    private void settle() {
        long start = System.currentTimeMillis();
        String last = null;
        int still = 0;
        boolean working = false, worked = false;
        while (still < 8 && System.currentTimeMillis() - start < (working || worked ? 120000 : 15000)) {
            idle(100);
            boolean acted = deliver();
            String now = mStack.isEmpty() ? "" : screen();
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            acted |= next != 0 && next - SystemClock.uptimeMillis() < 2000;
            worked = working;
            working = working();
            acted |= working;
            still = acted || !now.equals(last) ? 0 : still + 1;
            last = now;
        }
        if (last != null && !last.equals(mLastScreen)) {
            System.out.println(last);
            mLastScreen = last;
        }
    }

    /** Code that the app's work runs through on threads of its own: the app, its libraries and their stand-ins. */
    private static final String[] APP_CODE = {"com.pelvatix.", "android.os.AsyncTask", "android.support.v4.content.ModernAsyncTask",
            "com.androidquery.", "com.google.android.gms.", "com.facebook.", "com.admarvel.", "com.fiksu."};

    /**
     * True while a thread other than the main one runs the app's code (a task, a loader, a call to the backend), however
     * long the machine takes; a thread that only sleeps (a poll, a time-out) waits on time or on the main thread.
     */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = t.getValue();
            if (t.getKey() == Thread.currentThread() || stack.length == 0
                    || stack[0].getClassName().equals("java.lang.Thread") && stack[0].getMethodName().startsWith("sleep")) continue;
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(AppHost.class.getPackage().getName())) break; // the host's own
                for (String code : APP_CODE) if (frame.getClassName().startsWith(code)) return true;
            }
        }
        return false;
    }

    private void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // a frame, as the device draws one: scrolls in progress (a pager turning) move on in computeScroll
            if (!mStack.isEmpty()) top().getWindow().getDecorView().draw(new android.graphics.Canvas());
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Hands on what the app asked of the device since the last look; true when there was something. */
    private boolean deliver() {
        boolean acted = false;
        Intent next;
        while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
            launch(next);
            acted = true;
        }
        while ((next = shadowOf(mApp).getNextStartedService()) != null) {
            startService(next);
            acted = true;
        }
        while ((next = shadowOf(mApp).getNextStoppedService()) != null) {
            Object running = mServices.remove(next.getComponent().getClassName());
            if (running != null) ((org.robolectric.android.controller.ServiceController<?>) running).destroy();
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(mStack)) {
            if (c.get().isFinishing()) {
                boolean wasTop = mStack.peek() == c;
                mStack.remove(c);
                c.pause().stop().destroy();
                if (wasTop && !mStack.isEmpty()) mStack.peek().restart().resume();
                acted = true;
            }
        }
        if (!mStack.isEmpty()) acted |= pages(top().getWindow().getDecorView());
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification n : shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (mNotifications.contains(n)) continue;
            mNotifications.add(n);
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            System.out.println("[notification " + mNotifications.size() + "] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + (text == null ? "" : ": " + text));
        }
        return acted;
    }

    /** The WebView script stand-in: loads each new page and runs its android.method("value") calls. */
    private boolean pages(View v) {
        boolean acted = false;
        if (v instanceof WebView) {
            WebView web = (WebView) v;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && mLoadedPages.add(System.identityHashCode(web) + url)) {
                acted = true;
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    String page = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    Object target = shadowOf(web).getJavascriptInterface("android");
                    Matcher m = Pattern.compile("android\\.(\\w+)\\(\"([^\"]*)\"\\)").matcher(page);
                    while (m.find() && target != null) {
                        Method method = target.getClass().getMethod(m.group(1), String.class);
                        method.invoke(target, m.group(2));
                    }
                } catch (Exception e) {
                    shadowOf(web).getWebViewClient().onReceivedError(web, -2, String.valueOf(e), url);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) acted |= pages(((ViewGroup) v).getChildAt(i));
        }
        return acted;
    }

    private static List<AutoCompleteTextView> popups(View v, List<AutoCompleteTextView> found) {
        if (v instanceof AutoCompleteTextView && ((AutoCompleteTextView) v).isPopupShowing()) found.add((AutoCompleteTextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) popups(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    private static String suggestion(AutoCompleteTextView field, int position) {
        android.widget.ListAdapter a = field.getAdapter();
        Object item = a.getItem(position);
        return String.valueOf(a instanceof android.widget.CursorAdapter
                ? ((android.widget.CursorAdapter) a).convertToString((android.database.Cursor) item) : item);
    }

    // ---- what the screen shows -------------------------------------------------------------------------------

    private String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("=== ").append(a.getClass().getSimpleName()).append(": ").append(a.getTitle()).append(" ===\n");
        texts(a.getWindow().getDecorView(), sb);
        Menu menu = shadowOf(a).getOptionsMenu();
        if (menu != null && menu.hasVisibleItems()) {
            sb.append("  (menu:");
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) sb.append(" [").append(menu.getItem(i).getTitle()).append(menu.getItem(i).isEnabled() ? "]" : "] (off)");
            }
            sb.append(")\n");
        }
        Dialog d = dialog();
        if (d != null) {
            sb.append("  --- dialog ---\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    /** Prints each text the view shows, a control that is off marked "(off)". */
    private void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        String off = v.isEnabled() ? "\n" : " (off)\n";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString().trim();
            if (v instanceof EditText) {
                sb.append("  [field ").append(t.getHint()).append(": ").append(text).append("]").append(off);
                if (v instanceof AutoCompleteTextView && ((AutoCompleteTextView) v).isPopupShowing()) {
                    for (int i = 0; i < ((AutoCompleteTextView) v).getAdapter().getCount(); i++) {
                        sb.append("    [").append(suggestion((AutoCompleteTextView) v, i)).append("]\n");
                    }
                }
            } else if (v instanceof CompoundButton) {
                sb.append("  [").append(((CompoundButton) v).isChecked() ? "x" : " ").append("] ").append(text).append(off);
            } else if (!text.isEmpty()) {
                for (android.graphics.drawable.Drawable d : t.getCompoundDrawables()) {
                    int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
                    if (res > 0) text += " (" + t.getResources().getResourceEntryName(res) + ")";
                }
                sb.append(t.isClickable() ? "  [" + text + "]" : "  " + text.replace("\n", " / ")).append(off);
            }
        } else if (v.getContentDescription() != null && v.isClickable()) {
            sb.append("  [").append(v.getContentDescription()).append("]").append(off);
        } else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadData() != null) {
            String page = shadowOf((WebView) v).getLastLoadData().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
            sb.append("  (page) ").append(android.text.Html.fromHtml(page).toString().trim()).append('\n');
        } else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            sb.append("  (page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append(")\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The shown view whose text, hint, description or id name is the given one. */
    private View find(View v, String name, boolean fieldsOnly) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        boolean match = false;
        if (v instanceof TextView && (!fieldsOnly || v instanceof EditText)) {
            TextView t = (TextView) v;
            match = name.equalsIgnoreCase(t.getText().toString().trim()) || name.equalsIgnoreCase(String.valueOf(t.getHint()));
        }
        if (!fieldsOnly || v instanceof EditText) {
            match |= name.equalsIgnoreCase(String.valueOf(v.getContentDescription()));
            if (v.getId() > 0) {
                try {
                    match |= name.equals(v.getResources().getResourceEntryName(v.getId()));
                } catch (RuntimeException ignored) {
                    // a generated id has no name
                }
            }
        }
        if (match) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), name, fieldsOnly);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T> T first(View v, Class<T> type) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) sb.append(' ').append(intent.getData());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) sb.append("\n    ").append(key).append(": ").append(intent.getExtras().get(key));
        }
        return sb.toString();
    }
}

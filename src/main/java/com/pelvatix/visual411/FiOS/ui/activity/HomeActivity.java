/*
 * Builds the main screen: three tabs (favorites, search, recent) whose content is supplied by a
 * ViewPager of fragments. Tablets get their own favorites and recent fragment classes plus a
 * banner ad fragment. TabsAdapter ties the TabHost to the ViewPager: choosing a tab moves the
 * pager, swiping the pager selects the tab, and each tab change recenters the tab strip and
 * reports the screen to Google Analytics. The starting tab comes from saved state, then from the
 * intent extra, and otherwise defaults to search. onResume checks Google Play services, registers
 * for push messages when no registration id is stored, and submits favorite items while a user id
 * exists and they are not yet marked as submitted.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.android.framework.util.StringUtils;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.android.framework.widget.CustomTextView;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.push.GcmIntentService;
import com.pelvatix.visual411.FiOS.service.LocationTrackingService;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.ui.fragment.AdMarvelFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.HomeFavoritesFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.HomeRecentFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.HomeSearchFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.NearbyOffersFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.HomeFavoritesTabletFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.HomeRecentTabletFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.NearbyCouponsFragment;
import com.pelvatix.visual411.FiOS.util.GooglePlayUtil;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;
import com.pelvatix.visual411.FiOS.util.NotificationUtil;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements NearbyOffersFragment.INearbyOffersActivity,
        NearbyCouponsFragment.INearbyCouponsActivity {

    public static final String TAB_TAG_FAVORITES = "favorites";
    public static final String TAB_TAG_SEARCH = "search";
    public static final String TAB_TAG_RECENT = "recent";

    /**
     * Both keys share the string "selected_tab". This one is read from the launching intent and
     * STATE_SELECTED_TAB from the saved-state bundle, so they never meet in the same bundle.
     */
    private static final String EXTRA_SELECTED_TAB = "selected_tab";
    private static final String STATE_SELECTED_TAB = "selected_tab";
    /**
     * Only passed on to the favorites fragment when running on a tablet.
     */
    private static final String EXTRA_GEOFENCE_ID = "geofence_id";

    private static final int REQUEST_CODE_GOOGLE_PLAY_SERVICE = 1;

    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    /**
     * True from onCreate until the first onTabChanged call. It keeps out of analytics the
     * automatic selection of tab 0 that happens while tabs are being added.
     */
    private boolean mPreventTrackReallyFirstTab;

    /**
     * A null geofence id adds no extra.
     */
    public static Intent createIntent(Context context, String selectedTab) {
        return createIntent(context, selectedTab, null);
    }

    public static Intent createIntent(Context context, String selectedTab, String geofenceId) {
        Intent intent = new Intent(context, HomeActivity.class);
        // A null or empty tag adds no extra, so onCreate falls back to the search tab.
        if (!StringUtils.isNullOrEmpty(selectedTab)) {
            intent.putExtra(EXTRA_SELECTED_TAB, selectedTab);
        }
        if (!StringUtils.isNullOrEmpty(geofenceId)) {
            intent.putExtra(EXTRA_GEOFENCE_ID, geofenceId);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        AppSettings appSettings = new AppSettings(this);

        // disable track the first tab first time (because it is selected
        // automatically)
        mPreventTrackReallyFirstTab = true;

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id needs setup() before any tab is added.
        mTabHost.setup();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter's constructor registers itself as pager adapter and as listener on both
        // widgets, so it has to exist before addTab is called.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        // Tabs are added in the same order on both paths: favorites 0, search 1, recent 2. The
        // pager page index equals the tab index, which onTabChanged and onPageSelected rely on.
        if (SystemUtils.isTablet(this)) {
            Bundle favoritesArgs = null;
            // The geofence id is forwarded only on tablets, renamed to the favorites fragment's
            // own key.
            if (getIntent().hasExtra(EXTRA_GEOFENCE_ID)) {
                favoritesArgs = new Bundle();
                favoritesArgs.putString(HomeFavoritesFragment.EXTRA_GEOFENCE_ID,
                        getIntent().getStringExtra(EXTRA_GEOFENCE_ID));
            }

            mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TAG_FAVORITES), R.string.home_nav_favorites,
                    HomeFavoritesTabletFragment.class, favoritesArgs, R.string.ga_favorite);
            mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TAG_SEARCH), R.string.home_nav_search,
                    HomeSearchFragment.class, null, R.string.ga_search);
            mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TAG_RECENT), R.string.home_nav_recent,
                    HomeRecentTabletFragment.class, null, R.string.ga_recent);
        } else {
            mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TAG_FAVORITES), R.string.home_nav_favorites,
                    HomeFavoritesFragment.class, null, R.string.ga_favorite);
            mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TAG_SEARCH), R.string.home_nav_search,
                    HomeSearchFragment.class, null, R.string.ga_search);
            mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TAG_RECENT), R.string.home_nav_recent,
                    HomeRecentFragment.class, null, R.string.ga_recent);
        }

        // restore selected tab name
        String selectedTab = null;
        // Saved state wins over the intent, so after recreation the user's last tab is kept even
        // if the launching intent named another.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getString(STATE_SELECTED_TAB);
        } else if (getIntent().hasExtra(EXTRA_SELECTED_TAB)) {
            selectedTab = getIntent().getStringExtra(EXTRA_SELECTED_TAB);
        }

        if (StringUtils.isNullOrEmpty(selectedTab)) {
            // default mTab is search
            selectedTab = TAB_TAG_SEARCH;
        }
        // Example with no extras: adding the tabs selects favorites (index 0), which onTabChanged
        // leaves untracked while clearing the flag. Then this call selects search (index 1),
        // moving the pager to page 1 and tracking the search screen.
        mTabHost.setCurrentTabByTag(selectedTab);

        // The NEARBY_OFFERS setting decides whether LocationTrackingService is started. Any
        // exception from startService is printed and onCreate goes on.
        boolean isEnabled = appSettings.getBoolean((AppSettings.Key.NEARBY_OFFERS));
        //check if geofencing turned on
        if (isEnabled) {
            try {
                //turn on geofencing
                startService(new Intent(this, LocationTrackingService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Call the ADmarvel fragment from here.

        if (SystemUtils.isTablet(this)) {

            // The ad fragment gets landscape tablet site info. When a recent geocoding is stored,
            // it also gets the position as "latitude,longitude", e.g. "40.7,-74.0".
            AdMarvelFragment adMarvelFragment = new AdMarvelFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(AdMarvelFragment.SITE_INFO, AdMarvelFragment.SiteInfo.TabletLandscape);
            if (appSettings.getRecentGeoCoding() != null) {
                LatLng geoCoding = appSettings.getRecentGeoCoding();
                bundle.putString(AdMarvelFragment.GEOLOCATION, geoCoding.latitude + "," + geoCoding.longitude);
            }

            adMarvelFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.ad_fragment, adMarvelFragment).commit();
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check Google Play service
        if (GooglePlayUtil.checkPlayServices(this, true, REQUEST_CODE_GOOGLE_PLAY_SERVICE)) {
            // A fresh GcmIntentService is used only to read the stored registration id. An empty
            // id triggers registration. Location providers are checked only when Play services are
            // available.
            GcmIntentService gcmIntentService = new GcmIntentService();
            String regid = gcmIntentService.getRegistrationId(HomeActivity.this);
            if (StringUtils.isNullOrEmpty(regid)) {
                // if not registered yet, then register this Activity
                gcmIntentService.registerGCM(HomeActivity.this);
            }

            // Check if location service is enabled.
            checkLocationProviders();

        }

        AppSettings appSettings = new AppSettings(this);
        String userID = appSettings.getUserID();
        // A missing HAS_SUBMIT_FAVORITE_ITEMS reads as false. While it stays false and a user id
        // exists, favorite items are submitted on each resume.
        if (!TextUtils.isEmpty(userID) && !appSettings.getBoolean(AppSettings.Key.HAS_SUBMIT_FAVORITE_ITEMS, false)) {
            NotificationUtil.updateFavoriteItems(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tag saved here is what onCreate reads back first on recreation.
        super.onSaveInstanceState(outState);
        // save selected tab name
        outState.putString(STATE_SELECTED_TAB, mTabHost.getCurrentTabTag());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Relies on the base menu having added action_search and action_settings. Search is hidden
        // and settings is pinned to the action bar.
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        getMenuInflater().inflate(R.menu.tell_a_friend, menu);
        menu.findItem(R.id.action_tell_a_friend).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = ShareActivity.createIntentForTellAFriend(HomeActivity.this);
                startActivity(i);
                // Returning false lets normal menu handling continue after the share screen is
                // started.
                return false;
            }
        });
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change such as rotation alters the widths. The tab widget width is
        // re-read before recentering.
        mTabsAdapter.mWidgetWidth = mTabHost.getTabWidget().getWidth();
        mTabsAdapter.centerTab();
    }

    /**
     * Helper class that connects a ViewPager with a TabHost. Each tab gets a
     * dummy view as its content; the adapter supplies the fragments for the
     * pager and keeps the selected tab and the current page in sync.
     */
    public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

        /**
         * Kept in sync with the TabHost: mTabs.get(i) describes tab i and pager page i.
         */
        private final Context mContext;
        private final TabHost mTabHost;
        private final ViewPager mViewPager;
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        private final LayoutInflater mLayoutInflater;

        /**
         * Stays 0 until the tab widget has been measured. While it is 0, onTabChanged defers
         * centering to the next layout pass. onConfigurationChanged also writes it.
         */
        private int mWidgetWidth = 0;

        final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;
            private final int gaScreenNameResId;
            /**
             * Created lazily by getItem and cached, so later calls return the same instance.
             */
            private Fragment fragment;

            TabInfo(String _tag, Class<?> _class, Bundle _args, int _gaScreenNameResId) {
                tag = _tag;
                clss = _class;
                args = _args;
                gaScreenNameResId = _gaScreenNameResId;
            }
        }

        /**
         * TabHost demands content for each tab, but the ViewPager shows the real pages. Each tab
         * therefore gets an empty, zero-size view.
         */
        private class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            // Pages are managed by the activity's support fragment manager.
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mLayoutInflater = activity.getLayoutInflater();
            mTabHost = tabHost;
            mViewPager = pager;
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        public void addTab(TabHost.TabSpec tabSpec, int titleResId, Class<?> clss, Bundle args,
                int gaScreenNameResId) {
            // Inflated against the tab widget so it gets matching layout params. It is not
            // attached, because TabHost adds the indicator itself.
            TextView textView = (TextView) mLayoutInflater.inflate(R.layout.home_nav_item, mTabHost.getTabWidget(),
                    false);
            textView.setText(titleResId);
            tabSpec.setIndicator(textView);
            tabSpec.setContent(new DummyTabFactory(mContext));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clss, args, gaScreenNameResId);
            mTabs.add(info);
            // TabInfo is stored before the tab is added. Adding the first tab can select it and
            // fire onTabChanged, which reads mTabs.get(currentTab).
            mTabHost.addTab(tabSpec);
            // Tells the pager its page count grew.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            if (info.fragment == null) {
                // Each fragment is built once from its class name and args.
                info.fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
            }
            return info.fragment;
        }

        @Override
        public void onTabChanged(String tag) {
            // swipe viewpager
            int currentTab = mTabHost.getCurrentTab();
            // The pager follows the tab. When the change came from a swipe, the pager is already
            // on that page.
            mViewPager.setCurrentItem(currentTab);

            if (mWidgetWidth == 0) {
                // Before the first layout the widget width is unknown. The listener waits for one
                // layout pass, records the width, removes itself so it runs once, then centers.
                mTabHost.getTabWidget().getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                mWidgetWidth = mTabHost.getTabWidget().getWidth();
                                mTabHost.getTabWidget().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                centerTab();
                            }
                        });
            } else {
                centerTab();
            }

            // Tab 0 is skipped only while the first-tab flag is set. Any other tab, and tab 0
            // after the first change, is tracked.
            if (!mPreventTrackReallyFirstTab || currentTab != 0) {
                // track by Google Analytics
                TabInfo tabInfo = mTabs.get(currentTab);
                GoogleTracker.trackScreen(HomeActivity.this, tabInfo.gaScreenNameResId);
            }
            // Cleared after any first change, whichever tab it selected.
            mPreventTrackReallyFirstTab = false;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            TabWidget widget = mTabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            // Descendant focus is blocked while the tab is switched from a swipe, so the tab
            // widget does not take focus from the pager. The previous setting is then restored.
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mTabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        private void centerTab() {
            TabWidget tabWidget = mTabHost.getTabWidget();
            int currentPosition = mTabHost.getCurrentTab();
            View currentTabView = tabWidget.getChildTabViewAt(currentPosition);

            // properly set margins to center the selected mTab
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Shifts the strip so the selected tab's center lands at screen center. Example:
            // screen 1080, tab left 360, tab width 240 gives marginLeft 540 - 360 - 120 = 60. With
            // a widget width of 720, marginRight is 1080 - (720 + 60) = 300.
            int marginLeft = (screenWidth / 2) - currentTabView.getLeft() - (currentTabView.getWidth() / 2);
            int marginRight = screenWidth - (mWidgetWidth + marginLeft);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabWidget.getLayoutParams();
            // From JELLY_BEAN_MR1 on, start and end margins are set on the existing params. Older
            // builds get fresh WRAP_CONTENT params with left and right margins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                MarginLayoutParamsCompat.setMarginStart(params, marginLeft);
                MarginLayoutParamsCompat.setMarginEnd(params, marginRight);
            } else {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = marginLeft;
                params.rightMargin = marginRight;
            }
            tabWidget.setLayoutParams(params);

            // style the selected tab and unselect every other tab
            float density = getResources().getDisplayMetrics().density;
            // Only CustomTextView tabs are styled. The selected tab turns black and bold with a
            // bottom padding of 7dp in pixels (density 2 gives 14px). The others get the
            // unselected color, normal weight, and a bottom padding equal to their top padding.
            for (int i = 0; i < tabWidget.getTabCount(); i++) {
                currentTabView = tabWidget.getChildTabViewAt(i);
                if (currentTabView instanceof CustomTextView) {
                    CustomTextView tabText = (CustomTextView) currentTabView;
                    if (i == currentPosition) {
                        tabText.setTextColor(Color.BLACK);
                        tabText.setTypefaceStyle(Typeface.BOLD);
                        // change padding of selected tab
                        tabText.setPadding(tabText.getPaddingLeft(), tabText.getPaddingTop(), tabText.getPaddingRight(), Math.round(7 * density));
                    } else {
                        tabText.setTextColor(getResources().getColor(R.color.home_nav_unselected));
                        tabText.setTypefaceStyle(Typeface.NORMAL);
                        // reset padding of unselected tab
                        tabText.setPadding(tabText.getPaddingLeft(), tabText.getPaddingTop(), tabText.getPaddingRight(), tabText.getPaddingTop());
                    }
                }
            }
        }
    }

    /**
     * Shows an error dialog with the message of the given string resource.
     *
     * @param resourceID
     *            string resource id of the message
     */

    public void showErrorDialog(int resourceID) {
        String errorMessage = this.getResources().getString(resourceID);
        showErrorDialog(errorMessage);
    }

    /**
     * The logic of showing the alert dialog from String message
     *
     * @param errorMessage
     *            to be display message
     */
    public void showErrorDialog(String errorMessage) {
        // The dialog title is always the app name.
        AlertCreator.createMessageAlert(getString(R.string.app_name), errorMessage, this).show();
    }

    /**
     * Selects the tab with the given tag.
     *
     * @param tab
     *            tab tag
     */
    public void setCurrentTab(String tab) {
        // Picking a tab other than the current one fires onTabChanged, which moves the pager and
        // tracks the screen.
        mTabHost.setCurrentTabByTag(tab);
    }
}

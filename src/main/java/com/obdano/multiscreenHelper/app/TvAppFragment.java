/*
 * Shows a three-page tabbed pager of app lists (recommend, category, my apps) with a sliding
 * cursor under the tab titles, plus search and download-list buttons. Construction points the
 * application's download manager at the TV download manager and registers this fragment's handler
 * with it. initView then builds the page fragments and gives the same handler to the first two.
 * initEvent and initData use the pager and cursor found in initView, so initView must run first.
 * Messages reaching the handler are routed to the recommend or category page, or forwarded to
 * TvAssistantControl.
 */
package com.obdano.multiscreenHelper.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.BaseFragment;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.entity.WeakHandler;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.app.util.TvAssistantControl;
import com.obdano.multiscreenHelper.search.SearchActivity;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;

public class TvAppFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Also used by the static handler class below as its log tag.
     */
    private static String TAG = "TvAppFragment";

    public static final int MSG_SYNC = 0x200;
    public static final int MSG_APP_INFO = 0x201;

    /**
     * Kept parallel to TAB_TITLE_IDS and to the Tab enum: index i is both the pager position and
     * the title view of that page, so reordering one without the others mismatches pages and
     * titles. initView also casts index 0 and 1 to RecommendFragment and CategoryFragment.
     */
    private static Class<?>[] FRAGMENT_CLASSES = new Class<?>[]{RecommendFragment.class, CategoryFragment.class, MyAppFragment.class,};
    private static int TAB_TITLE_IDS[] = new int[]{R.id.tab_title_recommend, R.id.tab_title_category, R.id.tab_title_myapp};

    public ImageView searchButton, downloadButton;
    private ViewPager pager;
    private ImageView cursor;
    private View[] tabTitles;
    /**
     * Cursor width in pixels, set in initData; the cursor for page i sits at i * tabWidth.
     */
    private int tabWidth;
    /**
     * Page the cursor sits under. onPageSelected reads it as the animation start before updating
     * it.
     */
    private int currentTab;

    /**
     * Set in initView and read by the handler, which skips any message whose target page is still
     * null.
     */
    public RecommendFragment recommendFragment;
    public CategoryFragment categoryFragment;
    private Fragment[] fragments;

    /**
     * Instance initializers run before the constructor body, so this handler already exists when
     * the constructor hands it to TvApkDownloadManager.
     */
    public final Handler handler = new TvAppHandler(this, TAG);

    public TvAppFragment() {
        // Each new instance re-runs initGlobalData and replaces recommendHandler with its own
        // handler, so the most recently constructed fragment receives those messages.
        MyApplication.apkDownloadManager = TvApkDownloadManager.getTvApkDownloadManager();
        TvApkDownloadManager.initGlobalData();
        TvApkDownloadManager.recommendHandler = handler;
    }

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_tab_layout, null);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.app_tab_title_bar);
        // Passing ll as the root attaches the head layout's views to the title bar, which puts the
        // tab title views inside this layout.
        inflater.inflate(R.layout.app_tab_head_layout, ll);
        return view;
    }

    @Override
    protected void initView(View view) {
        pager = (ViewPager) view.findViewById(R.id.app_tab_pager);
        cursor = (ImageView) view.findViewById(R.id.app_tab_cursor);
        searchButton = (ImageView) view.findViewById(R.id.searching);
        downloadButton = (ImageView) view.findViewById(R.id.download);
        tabTitles = new View[FRAGMENT_CLASSES.length];
        fragments = new Fragment[FRAGMENT_CLASSES.length];
        for (int i = 0; i < FRAGMENT_CLASSES.length; i++) {
            if (fragments[i] == null) {
                // Each page is created by class name with null arguments.
                fragments[i] = Fragment.instantiate(getActivity(), FRAGMENT_CLASSES[i].getName(), null);
                // These casts depend on FRAGMENT_CLASSES order; both pages get the shared handler.
                if (i == 0) {
                    recommendFragment = (RecommendFragment) fragments[i];
                    recommendFragment.setHandler(handler);
                }
                if (1 == i) {
                    categoryFragment = (CategoryFragment) fragments[i];
                    categoryFragment.setHandler(handler);
                }
            }
            // Looked up through the activity's window rather than the inflated view, so the titles
            // must already be attached there. A missing id yields null and a NullPointerException
            // on the next line.
            tabTitles[i] = getActivity().findViewById(TAB_TITLE_IDS[i]);
            tabTitles[i].setOnClickListener(this);
        }
    }

    @Override
    protected void initEvent() {
        pager.addOnPageChangeListener(new PageChangeListener());
        // With three pages the limit is 2, so once loaded, every page stays alive whichever one is
        // current.
        pager.setOffscreenPageLimit(FRAGMENT_CLASSES.length - 1);
        searchButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 70 dp in pixels; for example, density 2.0 gives 140 px, so the cursor moves in 140 px
        // steps from page to page.
        int width = (int) (70 * dm.density);
        tabWidth = width;
        cursor.setMinimumWidth(width);
        cursor.setMaxWidth(width);
        // The child fragment manager is used because the pages are nested inside this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(Tab.RECOMMEND.ordinal());
    }

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initView rather than a new one, so the handler and the
            // recommendFragment/categoryFragment references stay on the pages actually shown.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }

    /**
     * Ordinals equal the pager positions used by onClick and initData.
     */
    public enum Tab {
        RECOMMEND(TAB_TITLE_IDS[0]),
        CATEGORY(TAB_TITLE_IDS[1]),
        MYAPP(TAB_TITLE_IDS[2]);
        private int titleId;

        Tab(int titleId) {
            this.titleId = titleId;
        }

        /**
         * Returns the title view id taken from TAB_TITLE_IDS, not a pager index.
         */
        public int getPosition() {
            return titleId;
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int selectedPage) {
            Logger.debug("", "selectedPage:" + selectedPage);
            // Example: with tabWidth 140, moving from page 0 to page 2 slides the cursor from x 0
            // to 280. setFillAfter keeps it there once the 100 ms run ends.
            int from = currentTab * tabWidth;
            int to = selectedPage * tabWidth;
            Animation animation = new TranslateAnimation(from, to, 0.0f, 0.0f);
            animation.setFillAfter(true);
            animation.setDuration(100);
            cursor.startAnimation(animation);
            // Updated only after the animation is built, so the next selection starts from this
            // page.
            currentTab = selectedPage;
            for (int i = 0, count = tabTitles.length; i < count; i++) {
                // Each title is cast to TextView, so every id in TAB_TITLE_IDS must name a
                // TextView. The selected title takes the selected colour and the rest the
                // unselected one.
                if (i == currentTab) {
                    ((TextView) tabTitles[i]).setTextColor(getResources().getColor(R.color.selected_app_title));
                } else {
                    ((TextView) tabTitles[i]).setTextColor(getResources().getColor(R.color.unselected_app_title));
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    @Override
    public void onClick(View v) {
        // Title clicks only move the pager; onPageSelected then moves the cursor and recolours the
        // titles.
        switch (v.getId()) {
            case R.id.tab_title_recommend:
                pager.setCurrentItem(Tab.RECOMMEND.ordinal());
                break;
            case R.id.tab_title_category:
                pager.setCurrentItem(Tab.CATEGORY.ordinal());
                break;
            case R.id.tab_title_myapp:
                pager.setCurrentItem(Tab.MYAPP.ordinal());
                break;

            case R.id.download:
                // Started from the application context. The analytics event is recorded only for
                // the download list, after the activity is requested.
                Intent download = new Intent(getActivity().getApplicationContext(), DownLoadActivity.class);
                download.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(download);
                AnalyticsEvents.onMobclickAgentEvent(getContext(), "Appcation_App_Download_List");
                break;

            case R.id.searching:
                Intent search = new Intent(getActivity().getApplicationContext(), SearchActivity.class);
                search.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(search);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Handles what is posted to the handler shared with TvApkDownloadManager and with the
     * recommend and category pages.
     */
    public static class TvAppHandler extends WeakHandler<TvAppFragment> {
        Bundle msgArgs = null;

        public TvAppHandler(TvAppFragment owner, String tag) {
            super(owner, tag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.debug(TAG, "msg.what=" + msg.what);
            // When getOwner returns null, the message is dropped after logging.
            TvAppFragment owner = getOwner();
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                // Only logs which arg1 kind arrived; nothing on screen is updated.
                case 5:
                    switch (msg.arg1) {
                        case 1:
                            Logger.debug(TAG, "update");
                            break;
                        case 2:
                            Logger.debug(TAG, "install");
                            break;
                        case 3:
                            Logger.debug(TAG, "uninstall");
                            break;
                        default:
                            break;
                    }
                    break;
                case 16:
                    // Forwards arg1 unchanged.
                    TvAssistantControl.sendRequestUpdate(msg.arg1);
                    break;
                case 19:
                    if (null != owner.recommendFragment) {
                        owner.recommendFragment.updateData();
                    }
                    break;
                case 20:
                    // Messages 20 and 21 both refresh the recommend list with 0.
                    if (owner.recommendFragment != null) {
                        owner.recommendFragment.refreshListViewUI(0);
                    }
                    break;
                case 21:
                    if (owner.recommendFragment != null) {
                        owner.recommendFragment.refreshListViewUI(0);
                    }
                    break;
                case 32:
                    // Only arg1 values 1 and 3 are passed on to refreshListViewUI; other values
                    // are ignored.
                    switch (msg.arg1) {
                        case 1:
                        case 3:
                            if (owner.recommendFragment != null) {
                                owner.recommendFragment.refreshListViewUI(msg.arg1);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 34:
                    if (owner.recommendFragment != null) {
                        owner.recommendFragment.refreshProgress(msg.arg1);
                    }
                    break;
                case MSG_APP_INFO:
                    if (null != owner.categoryFragment) {
                        // Any other payload is replaced by null, so the category page still
                        // receives an update call.
                        if (msg.obj != null && msg.obj instanceof SparseArray) {
                            owner.categoryFragment.updateAppInfo((SparseArray) msg.obj);
                        } else {
                            owner.categoryFragment.updateAppInfo(null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Portrait screen listing TV apps to update and to uninstall, shown in a two-page pager with a
 * sliding cursor and a floating button. The update page exists only while
 * MyApplication.downloadingApks is non-empty. refreshTabTitles recounts that list, rebuilds the
 * pages through the adapter, and hides the title bar and cursor when the count is zero. onCreate
 * registers the handler with TvApkDownloadManager, binds views and fragments, asks the download
 * manager for updates, and subscribes to EventBus. After that, handler messages and MessageHolder
 * events trigger recounts and list reloads in the two fragments. Tab clicks also ask
 * TvAssistantControl for a refresh when it reports support.
 */
package com.obdano.multiscreenHelper.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.entity.WeakHandler;
import com.obdano.multiscreenHelper.app.util.MessageHolder;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.app.util.TvAssistantControl;
import com.obdano.multiscreenHelper.util.EventFromEvent;
import com.obdano.multiscreenHelper.util.FloatButtonHelper;
import com.obdano.multiscreenHelper.views.ButtonFloat;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class TvManagerActivity extends AppCompatActivity {
    public static final String TAG = "TvManagerActivity";
    /**
     * Synced with the pager after the initial setCurrentItem(TAB_UNINSTALL). The cursor animation reads
     * it as the starting slot.
     */
    public int currentPage = 1;
    /**
     * Half the screen width in pixels; the cursor for page i sits at i * tabWidth.
     */
    private int tabWidth;
    public ImageView cursor;
    private LinearLayout titleBar;
    private TextView updateLabel;
    private TextView uninstallLabel;
    public ViewPager pager;
    public RelativeLayout updateTab;
    public RelativeLayout uninstallTab;
    public TvApkUpdateManagerFragment updateFragment;
    public TvApkUninstallManagerFragment uninstallFragment;
    public TextView updateCountText;
    public ViewPagerAdapter pagerAdapter;
    /**
     * Size of downloadingApks at the last refreshTabTitles; it decides getCount and what getItem
     * returns for page 0.
     */
    private int updateCount;
    /* 悬浮按钮 */
    private ButtonFloat floatButton;
    /**
     * Covers both pages, so neither is destroyed while off screen.
     */
    public static final int OFFSCREEN_PAGE_LIMIT = 2;
    public static final int TAB_UPDATE = 0;
    public static final int TAB_UNINSTALL = 1;
    /**
     * Handed to TvApkDownloadManager as updateHandler and, in loadUpdateApk, to the update
     * fragment.
     */
    private final Handler mHandler = new TvManagerHandler(this, TAG);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 锁定竖屏 */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.tv_app_manager_layout);
        // Replaces the shared updateHandler, so manager messages go to the newest instance of this
        // activity.
        TvApkDownloadManager.updateHandler = mHandler;
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_manager_activity);
        toolbar.setTitle(R.string.tv_app_manager);
        setSupportActionBar(toolbar);
        // Must run before loadUpdateApk, which uses the updateFragment created in bindViews.
        bindViews();
        loadUpdateApk();
        // Second subscription for this object, since bindViews already registered it for
        // EventFromEvent. The single unregister in onDestroy removes the subscriber for both.
        EventBus.getDefault().register(this, MessageHolder.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler acts on messages only while this shared marker equals TVUPDATE.
        TvApkDownloadManager.currentPage = TvApkDownloadManager.WhichPage.TVUPDATE;
        MobclickAgent.onResume(this);
        FloatButtonHelper.floatBtnChange(this, floatButton);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void bindViews() {
        EventBus.getDefault().register(this, EventFromEvent.class);
        titleBar = (LinearLayout) findViewById(R.id.tv_tab_title_bar);
        cursor = (ImageView) findViewById(R.id.tv_tab_cursor);
        pager = (ViewPager) findViewById(R.id.tv_tab_pager);
        updateTab = (RelativeLayout) findViewById(R.id.tv_tab_title_update);
        updateCountText = (TextView) findViewById(R.id.tv_tab_title_update_count);
        updateLabel = (TextView) findViewById(R.id.tv_tab_title_update_label);
        uninstallTab = (RelativeLayout) findViewById(R.id.tv_tab_title_uninstall);
        uninstallLabel = (TextView) findViewById(R.id.tv_tab_title_uninstall_label);
        // Example: a 1080 px wide screen gives 540 px per tab.
        tabWidth = getResources().getDisplayMetrics().widthPixels / 2;
        cursor.setMinimumWidth(tabWidth);
        cursor.setMaxWidth(tabWidth);
        // A single empty Bundle serves as the arguments of both fragments.
        Bundle bundle = new Bundle();
        updateFragment = new TvApkUpdateManagerFragment();
        uninstallFragment = new TvApkUninstallManagerFragment();
        updateFragment.setArguments(bundle);
        uninstallFragment.setArguments(bundle);

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        PageChangeListener pageChangeListener = new PageChangeListener();
        pager.setOnPageChangeListener(pageChangeListener);
        updateTab.setOnClickListener(tabClickListener);
        uninstallTab.setOnClickListener(tabClickListener);
        // updateCount is still 0 here, so getCount returns 1 and the pager clamps this request to
        // page 0, which getItem maps to uninstallFragment. currentPage therefore starts at 0.
        pager.setCurrentItem(TAB_UNINSTALL);
        currentPage = pager.getCurrentItem();
        pager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        floatButton = (ButtonFloat) findViewById(R.id.float_button);
        floatButton.setOnClickListener(tabClickListener);
        // Needs pagerAdapter to be set above, because refreshTabTitles notifies it.
        refreshTabTitles();
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_tab_title_update:
                    // Before switching pages, asks the TV assistant for a refresh: 1 for the
                    // update tab, 3 for the uninstall tab.
                    if (TvAssistantControl.isSupportTvAssistant()) {
                        TvAssistantControl.sendRequestUpdate(1);
                    }
                    pager.setCurrentItem(TAB_UPDATE);
                    break;
                case R.id.tv_tab_title_uninstall:
                    if (TvAssistantControl.isSupportTvAssistant()) {
                        TvAssistantControl.sendRequestUpdate(3);
                    }
                    pager.setCurrentItem(TAB_UNINSTALL);
                    break;
                case R.id.float_button:
                    FloatButtonHelper.UmengRecord(TvManagerActivity.this);
                    FloatButtonHelper.floatButtonClick(TvManagerActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case TAB_UPDATE:
                    // With no updates getCount is 1, and page 0 shows the uninstall fragment so
                    // the uninstall list stays reachable.
                    fragment  = updateCount == 0 ? uninstallFragment : updateFragment;
                    break;
                case TAB_UNINSTALL:
                    fragment = uninstallFragment;
                    break;
                default:
                    fragment = uninstallFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // 无需更新,仅显示卸载tab.
           return updateCount == 0 ? 1 : 2;
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged drop every page and call getItem
         * again. When the count switches between 1 and 2, each position then gets the right
         * fragment.
         */
        @Override
        public int getItemPosition(Object object)
        {
        /* Pages are recreated on every data change */
            return POSITION_NONE;
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int selectedPage) {
            // Example: with tabWidth 540, going from page 1 to page 0 slides the cursor from x 540
            // to 0.
            int from = currentPage * tabWidth;
            int to = selectedPage * tabWidth;
            Animation animation = new TranslateAnimation(from, to, 0.0f, 0.0f);
            if (animation != null) {
                animation.setFillAfter(true);
                animation.setDuration(100);
                cursor.startAnimation(animation);
            }
            currentPage = selectedPage;
            // Of the two labels, the selected one takes the highlight colour and the other the
            // secondary text colour.
            switch (currentPage) {
                case TAB_UPDATE:
                    updateLabel.setTextColor(getResources().getColor(R.color.selected_app_title));
                    uninstallLabel.setTextColor(getResources().getColor(R.color.color_second_grade_text));
                    break;
                case TAB_UNINSTALL:
                    updateLabel.setTextColor(getResources().getColor(R.color.color_second_grade_text));
                    uninstallLabel.setTextColor(getResources().getColor(R.color.selected_app_title));
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    private static class TvManagerHandler extends WeakHandler<TvManagerActivity> {

        public TvManagerHandler(TvManagerActivity owner, String tag) {
            super(owner, tag);
        }

        @Override
        public void handleMessage(Message msg) {
            TvManagerActivity owner = getOwner();
            if (owner == null) {
                return;
            }
            // Messages that arrive while the marker holds any other page are ignored entirely.
            if (TvApkDownloadManager.currentPage == TvApkDownloadManager.WhichPage.TVUPDATE) {
                switch (msg.what) {
                    // Recounts and rebuilds the pages, then reloads both lists.
                    case 19: {             /* 刷新数据 */
                        if (null != owner.updateCountText) {
                            owner.refreshTabTitles();
                            owner.pagerAdapter.notifyDataSetChanged();
                        }

                        if (null != owner.updateFragment) {
                            owner.updateFragment.getUpdateList();
                        }

                        if (null != owner.uninstallFragment) {
                            owner.uninstallFragment.getUninstallList();
                        }
                    } break;
                    case 17: {
                        // Only arg1 value 2 refreshes the tab titles.
                        if (msg.arg1 == 2 && null != owner.updateCountText) {
                            owner.refreshTabTitles();
                        }
                    } break;
                    case 18:  {
                        if (msg.arg1 == 1 && null != owner.updateFragment) {
                        }
                     } break;
                    case 5: {   //刷新UI
                        // arg1 1 recounts and reloads the update list; arg1 3 reloads only the
                        // uninstall list.
                        switch (msg.arg1) {
                            case 1:
                                if (null != owner.updateCountText) {
                                    owner.refreshTabTitles();
                                }
                                if (null != owner.updateFragment) {
                                    owner.updateFragment.getUpdateList();
                                }
                                break;
                            case 3:
                                if (null != owner.uninstallFragment) {
                                    owner.uninstallFragment.getUninstallList();
                                }
                                break;
                            default:
                                break;
                        }
                    } break;
                    case 32:
                        switch (msg.arg1) {
                            case 1:
                            // arg1 1 or 3 goes to updateFragment.undateResult, followed by a
                            // recount. Values 2 or 4 go to uninstallFragment.uninstallResult.
                            case 3: {
                                if (null != owner.updateFragment) {
                                    owner.updateFragment.undateResult(msg.arg1);
                                }
                                if (null != owner.updateCountText) {
                                    owner.refreshTabTitles();
                                }
                            }
                                break;
                             case 2:
                             case 4: {
                                 if (null != owner.uninstallFragment) {
                                     owner.uninstallFragment.uninstallResult(msg.arg1);
                                 }
                             }
                                 break;
                             default:
                                 break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void loadUpdateApk() {
        // Starts the update fetch through the shared manager, then gives updateFragment this
        // activity's handler.
        MyApplication.apkDownloadManager.getUpdateApk();
        updateFragment.setHandler(mHandler);
    }

    private void refreshTabTitles() {
        // Example: three entries give the count text "3" and both tabs. Zero entries hide the
        // count with INVISIBLE, which keeps its space, and remove the title bar and cursor with
        // GONE, leaving only the uninstall page.
        updateCount = MyApplication.downloadingApks.size();
        /* 刷新Adapter */
        pagerAdapter.notifyDataSetChanged();
        updateCountText.setText(updateCount + "");
        if (updateCount > 0) {
            updateCountText.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            cursor.setVisibility(View.VISIBLE);
        } else {
            updateCountText.setVisibility(View.INVISIBLE);
            titleBar.setVisibility(View.GONE);
            cursor.setVisibility(View.GONE);
        }
    }

    /**
     * Each EventFromEvent re-evaluates the floating button, as onResume does.
     */
    public void onEventMainThread(EventFromEvent event) {
        FloatButtonHelper.floatBtnChange(this, floatButton);
    }

    /**
     * Any MessageHolder event (the update check is done) recounts the downloading apps, rebuilds
     * the pages and refreshes the update list, as message 5 with arg1 1 does.
     */
    public void onEventMainThread(MessageHolder messageholder) {
        refreshTabTitles();
        if (null != updateFragment) {
            updateFragment.getUpdateList();
        }
    }
}

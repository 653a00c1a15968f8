/*
 * Main live TV screen, locked to portrait, with one tab per channel category. A LivePresenter
 * fetches the channel list and sends it back through the CategoryView callbacks: showLoading
 * first, then showSuccess with an ordered map from category to channels. That map goes into the
 * pager adapter, and the tab indicator is told to redraw. When the selected live source differs
 * from the static lastSetting, onResume clears the cached groups, fetches again and records the
 * new source.
 */
package com.obdano.multiscreenHelper.live;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.adapter.ViewPagerAdapter;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.live.presenter.LivePresenter;
import com.obdano.multiscreenHelper.live.view.CategoryView;
import com.obdano.multiscreenHelper.onlineVideo.views.TabPageIndicator;
import com.obdano.multiscreenHelper.views.LoadingView;

import java.util.LinkedHashMap;
import java.util.List;

public class LiveActivity extends AppCompatActivity implements CategoryView{

    private String tag = "LiveActivity";

    /**
     * A static value read once when the class loads, so it outlives any single activity instance
     * and holds the last source this screen loaded for.
     */
    public static String lastSetting = MyApplication.selectedChannel;

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private ViewPagerAdapter pagerAdapter;
    private LoadingView loadingView;

    private LivePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		//强制竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The orientation request comes before super.onCreate, so the activity is locked to
        // portrait from its first layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        initViews();
        initPager();
        loadChannels();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.live_viewpager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        loadingView = (LoadingView) findViewById(R.id.loading_view_live);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_live_activity);
        toolbar.setTitle(getString(R.string.live));
        setSupportActionBar(toolbar);
    }

    /**
     * The tab indicator is bound to the pager after the adapter is set; showSuccess later calls
     * notifyDataSetChanged so the tabs pick up the categories.
     */
    private void initPager() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),this);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
    }

    private void loadChannels() {
        // Each call makes a new presenter and releases the previous one.
        if (presenter != null) {
            presenter.onDestroy();
        }
        presenter = new LivePresenter(this,this);
        presenter.fetchChannelList();
    }

    @Override
    protected void onResume() {
        // Because lastSetting is static, a source change made while no instance existed is also
        // caught here, even just after onCreate has already loaded once. In that case loadChannels
        // runs a second time and releases the first presenter.
        if(!lastSetting.equals(MyApplication.selectedChannel)) {
            // The static cache is cleared before the reload starts.
            LivePresenter.channelGroups = null; //清空列表
            loadChannels();
            lastSetting = MyApplication.selectedChannel;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // presenter is never null here, because onCreate always calls loadChannels.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again each time it is prepared, so live_menu items
        // never appear twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.live_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.collect:
                openCollection();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openCollection() {
        Intent intent = new Intent(this,CollectionActivity.class);
        startActivity(intent);
    }

    @Override
    public void showLoading() {
        loadingView.loadState(LoadingView.LoadState.LOADING);
    }

    /**
     * The map is a LinkedHashMap, so the tabs follow the order in which the presenter inserted the
     * categories.
     */
    @Override
    public void showSuccess(LinkedHashMap<String, List<Channel>> channelMap, String category) {
        pagerAdapter.setChannelMap(channelMap,category);
        tabIndicator.notifyDataSetChanged();
        loadingView.loadState(LoadingView.LoadState.SUCCESS);
    }
}

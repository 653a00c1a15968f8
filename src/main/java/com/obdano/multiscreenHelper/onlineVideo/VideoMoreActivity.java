/*
 * A tabbed screen listing video categories fetched from the "url" extra. onResume triggers the
 * load until one succeeds. The JSON is parsed into category entries, filtered by whether the page
 * title matches the TV string, and handed to a FragmentPagerAdapter that builds one MoreFragment
 * per tab. A LoadingView shows loading, offline, failure or success and offers a retry that
 * repeats the request.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.OnePointDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.RecommendFocusDataModel;
import com.obdano.multiscreenHelper.onlineVideo.utils.JsonParseUtils;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
import com.obdano.multiscreenHelper.onlineVideo.views.TabPageIndicator;
import com.obdano.multiscreenHelper.util.NetStateUtils;
import com.obdano.multiscreenHelper.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoMoreActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private String url;
    private MorePagerAdapter adapter;
    // 加载中的view
    private LoadingView loadingView;
    private static final String TAG = "VideoMoreActivity";
    public static final String ACTION_MORE = "com.konka.MultiScreen.microEyeshot.action_more";
    private String action;
    /**
     * Set only in getMoreSuccess when categories arrive; it stops onResume from fetching again,
     * while a failed load is retried on every resume.
     */
    private boolean loaded = false;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        title = intent.getStringExtra("title");
        action = intent.getAction();
        url = intent.getStringExtra("url");
        initView();
        initEvent();
        loaded = false;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading runs here rather than in onCreate, so returning to the activity after a failure
        // tries again.
        initData();
    }

    public void initView() {

        setContentView(R.layout.microeyeshot_tab_viewpager_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar_video_more_activity);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        adapter = new MorePagerAdapter(getSupportFragmentManager(), null);
        ViewPager pager = (ViewPager) findViewById(R.id.tab_pager);
        pager.setAdapter(adapter);
        TabPageIndicator pageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        pageIndicator.setViewPager(pager);
        loadingView = (LoadingView) findViewById(R.id.konka_loading_view);

    }

    // 初始化事件
    public void initEvent() {

        loadingView.setmLoadCallBack(new LoadingView.RetryListener() {

            @Override
            public void onRetry() {
                // Uses the fields captured in onCreate. The action argument has no effect inside
                // onLoadData.
                onLoadData(action, VideoMoreActivity.this.url);
            }
        });
    }

    public void initData() {
        if (!loaded) {
            onLoadData(ACTION_MORE, url);
        }
    }

    public void onLoadData(String action, String url) {
        // With no network the request is skipped and the offline state is shown. The retry
        // listener then lets the user try again.
        if (NetStateUtils.getAPNType(this) != NetStateUtils.NetState.NONE) {
            loadingView.loadState(LoadingView.LoadState.LOADING);
            Logger.info(TAG, "url:" + url);
            getMoreItem(url);
        } else {
            if (loadingView != null) {
                loadingView.loadState(LoadingView.LoadState.NETDISCONN);
            }
        }
    }

    public void getMoreItem(String url) {
        HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback<String>() {

            @Override
            public void onSuccess(String t) {
                getMoreSuccess(t);

            }

            @Override
            public void onFail() {
                getMoreError();

            }
        });
    }

    public void getMoreSuccess(String jsonString) {
		RecommendFocusDataModel model = null;

		try {
        model = parseResponse(jsonString);
    } catch (Exception e) {
        e.printStackTrace();
    }

        // An unparseable body, a null list and an empty list are all shown as a load failure, and
        // loaded stays false.
        if (model == null || model.getCates() == null
                || model.getCates().isEmpty()) {
            loadDataError();
        } else {
            // The success state and the flag are set before filtering, so a response whose
            // categories all get filtered out still counts as loaded.
            loaded = true;
            loadDataSuccess();
            if (adapter != null) {

            	List<OnePointDataModel> baseEntities = (List<OnePointDataModel>) model.getCates();
            	List<OnePointDataModel> resultList = new ArrayList<OnePointDataModel>();

				for(int i=0; i<baseEntities.size(); ++i) {
					OnePointDataModel onePointDataModel = baseEntities.get(i);
					// For the TV title, "order by area" categories are kept in order and the
					// recommended one is moved to the front: [area A, recommended R, area B]
					// becomes [R, A, B]. A category matching both tests is added twice.
					if(getResources().getString(R.string.umeng_video_tv).equals(title)) {
						if (getResources().getString(R.string.order_by_area).equals(
								onePointDataModel.getDimension())) {
							resultList.add(onePointDataModel);
						}

						if(getResources().getString(R.string.recomment_type).equals(
								onePointDataModel.getTitle())) {
							resultList.add(0, onePointDataModel);
						}
					} else {
						// For other titles, "order by type" and recommended categories are kept in
						// their received order.
						if (getResources().getString(R.string.order_by_type).equals(
								onePointDataModel.getDimension())) {
							resultList.add(onePointDataModel);
						} else if(getResources().getString(R.string.recomment_type).equals(
								onePointDataModel.getTitle())) {
							resultList.add(onePointDataModel);
						}
					}
				}


                // An empty filter result leaves the adapter's earlier list in place.
                if(resultList != null && resultList.size() != 0) {
                    Logger.error(TAG, "resultList " + resultList.size());
                    adapter.setList(resultList);
                }

                TabPageIndicator pageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
                // The indicator keeps its own tab views, so it is refreshed separately from
                // adapter.setList.
                pageIndicator.notifyDataSetChanged();
            }
        }
    }

    public void getMoreError() {
        loadDataError();
    }

    public RecommendFocusDataModel parseResponse(String jsonString) {
        return (RecommendFocusDataModel) JsonParseUtils.parseJson(
                RecommendFocusDataModel.class, OnePointDataModel.class,
                jsonString);
    }

    public void loadDataError() {
        if (loadingView != null) {
            loadingView.loadState(LoadingView.LoadState.FAIL);
        }

    }

    public void loadDataSuccess() {
        if (loadingView != null) {
            loadingView.loadState(LoadingView.LoadState.SUCCESS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpClient2.cancerRequest(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                // Finishes on back and returns false, so the key is reported as not handled.
                result = false;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Starts with no items (count 0) until setList receives the filtered categories. Every tab's
     * fragment gets the same video type, derived from the page title.
     */
    private class MorePagerAdapter extends FragmentPagerAdapter {

        private List<OnePointDataModel> items;

        public MorePagerAdapter(FragmentManager fm,
                                List<OnePointDataModel> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null only when there are no items, and getCount is 0 in that case, so it is
            // not called then.
            return items != null && !items.isEmpty() ?
                    MoreFragment.newInstance(items.get(position).getUrl(),
                            items.get(position).getTitle(),
                            VideoType.getVideoType(title))
                    : null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items == null ? null : items.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public void setList(List<OnePointDataModel> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
}

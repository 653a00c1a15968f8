/*
 * Shows a paged list of a user's fans with pull-to-refresh, through an MVCSwipeRefreshHelper that
 * pulls data from PagedFansSource. The page count comes from a personCount extra and a fixed page
 * size. Each successful page advances currentPage, and the source reports more pages while
 * currentPage has not passed totalPages. Loaded users are also collected in fans, which item
 * clicks read by position to open a user's detail screen. Every resume resets that list and the
 * page counters and refreshes from page one. An empty page reveals an overlay view, and
 * LoadingView offers a retry.
 */
package com.obdano.multiscreenHelper.me;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.adapter.UserListAdapter;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.AttentionAndFans;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.LoadingView;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FansListActivity extends BaseActivity implements AttentionAndFans.FansCallback {

    private static String TAG = FansListActivity.class.getSimpleName();

    private ListView userListView;
    private UserListAdapter fansAdapter;
    /**
     * Holds the users loaded so far, in arrival order; item clicks index into it, so it is cleared
     * whenever the list reloads from page one.
     */
    private List<UserDetail> fans;
    private SwipeRefreshLayout refreshLayout;

    private View emptyView;
    private TextView emptyText;
    /**
     * Id of the user whose fans are shown, from the userID extra; it differs from the logged-in id
     * read in loadFans.
     */
    private String userId;
    private int personCount;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_list_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(TAG);
        super.onResume();

        // A fresh list plus refresh() reloads from page one on every return to the screen,
        // including the first one after onCreate.
        fans = new ArrayList<>();
        computePages();
        updateHasMore();
        pagedLoader.refresh();
    }

    @Override
    protected void onDestroy() {
        // Releases the helper, then cancels the requests tagged TAG, which loadFans sends with.
        pagedLoader.destory();
        HttpClient2.cancerRequest(TAG);
        super.onDestroy();
    }

    public void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_fans_activity);
        mToolbar.setTitle(getResources().getString(R.string.fans));
        setSupportActionBar(mToolbar);

        loadingView = (LoadingView) findViewById(R.id.konka_loading_view);
        loadingView.setmLoadCallBack(retryListener);

        // The empty-state view is laid over the whole content with addContentView and stays hidden
        // until a page comes back empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.microeyeshot_hava_no_data_layout, null);
        emptyText = (TextView) emptyView.findViewById(R.id.txt_tips_show);
        emptyText.setText(getString(R.string.fans_no_data_tip));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(emptyView, params);
        emptyView.setVisibility(View.GONE);

        userListView = (ListView) findViewById(R.id.user_list_view);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
    }

    public void initData() {
        fans = new ArrayList<>();
        userId = getIntent().getStringExtra("userID");
        String loginUserId = UserInfo.getInstance().getUserid(this);
        // When the shown list belongs to the logged-in user, the empty view gets a different tip
        // text.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(loginUserId) && userId.equals(loginUserId)) {
            emptyText.setText(getString(R.string.user_no_fans_tip));
        }

        computePages();
        updateHasMore();

        UserListAdapter.RefreshListener refreshListener = new UserListAdapter.RefreshListener() {
            @Override
            public void refreshUserList() {
            }
        };
        fansAdapter = new UserListAdapter(this, refreshListener);
        userListView.setAdapter(fansAdapter);
        userListView.setOnItemClickListener(itemClickListener);

        // The helper drives the refresh layout and calls PagedFansSource for each refresh or
        // load-more.
        pagedLoader = new MVCSwipeRefreshHelper<>(refreshLayout);
        pagedLoader.setDataSource(new PagedFansSource());
        pagedLoader.setAdapter(fansAdapter);
    }

    private void updateHasMore() {
        // hasMorePages is true only while currentPage is below totalPages.
        int past = totalPages - currentPage;
        if (past > 0) {
            hasMorePages = true;
        } else {
            hasMorePages = false;
        }
    }

    private void computePages() {
        totalPages = 1;
        currentPage = 1;

        // Without the extra, the count defaults to one page size. totalPages is the ceiling of
        // personCount / pageSize: 1200 gives 1200 / 500 + 1 = 3, 1000 gives exactly 2, and 300
        // gives 1.
        personCount = getIntent().getIntExtra("personCount", pageSize);
        if (personCount <= pageSize) {
            totalPages = 1;
        } else {
            if (personCount % pageSize == 0) {
                totalPages = personCount / pageSize;
            } else {
                totalPages = (personCount / pageSize) + 1;
            }
        }

        Logger.debug(TAG, "total:" + personCount);
    }



    private class PagedFansSource implements IAsyncDataSource<List<UserDetail>> {

        @Override
        public RequestHandle refresh(ResponseSender<List<UserDetail>> callback) throws Exception {
            // Restarts at page one and clears fans before the first page is requested.
            currentPage = 1;
            fans.clear();
            return loadFans(callback, currentPage);
        }

        @Override
        public RequestHandle loadMore(ResponseSender<List<UserDetail>> callback) throws Exception {
            // currentPage already points at the next unloaded page, since each non-empty response
            // advanced it.
            return loadFans(callback, currentPage);
        }

        @Override
        public boolean hasMore() {
            int past = totalPages - currentPage;
            // True while the next page number is within totalPages; e.g. with 3 pages, after page
            // 3 loads currentPage is 4 and this returns false.
            return past >= 0;
        }

        private RequestHandle loadFans(final ResponseSender<List<UserDetail>> callback, int page)
                throws Exception {
            // Id of the logged-in user; the URL also takes the viewed user's id through
            // FansListActivity.this.userId, which this local shadows.
            String userId = UserInfo.getInstance().getUserid(FansListActivity.this);
            // Hidden before each request so an earlier empty result does not stay on screen while
            // new data loads.
            emptyView.setVisibility(View.GONE);
            String url = ApiUrls.getfansDetailsUrl(FansListActivity.this.userId, userId, "" + page, "" + pageSize);
            Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
            return HttpClient2.requestHandleHttpGetString(url, TAG, new HttpClient2.ResponseCallback<String, Exception>() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        // Advanced for any non-empty response body, even one that parses to no
                        // users.
                        currentPage++;

                        List<UserDetail> usefansList = AttentionAndFans.interpretUserInfoListXml(data);
                        if (usefansList != null && usefansList.size() > 0) {
                            fans.addAll(usefansList);
                            updateHasMore();
                            loadingView.loadState(LoadingView.LoadState.SUCCESS);
                            // Only the new page goes to the helper; the full list is kept in fans.
                            callback.sendData(usefansList);
                        } else {
                            // An empty page shows the empty view and sends an empty list to the
                            // callback.
                            if (usefansList != null && usefansList.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            // Also reached when parsing returns null, in which case the empty view
                            // stays hidden.
                            callback.sendData(new ArrayList<UserDetail>());
                        }
                    } else {
                        // An empty response body leaves currentPage unchanged.
                        callback.sendData(new ArrayList<UserDetail>());
                    }
                }

                @Override
                public void onError(Exception error) {
                    callback.sendError(error);
                }
            });
        }
    }

    private void retryLoad(int page) {
        // Retry always restarts from page one through the helper, then shows the loading state.
        pagedLoader.refresh();
        loadingView.loadState(LoadingView.LoadState.LOADING);
    }

    private final LoadingView.RetryListener retryListener = new LoadingView.RetryListener() {
        @Override
        public void onRetry() {
            retryLoad(currentPage);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuc = true;
        switch (item.getItemId()) {
            // 点击返回箭头关闭当前的Activity
            case android.R.id.home:
                finish();
                break;
            default:
                isSuc = super.onOptionsItemSelected(item);
                break;
        }
        return isSuc;
    }

    private MVCHelper<List<UserDetail>> pagedLoader;

    private int totalPages;
    private int currentPage;
    /**
     * Used both as the page size of each request and as the default personCount.
     */
    private final int pageSize = 500;
    private boolean hasMorePages = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Back finishes directly and returns false rather than passing the key to the
            // superclass.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Bounds check against fans, since the position comes from the list view.
            if (fans != null && fans.size() > position) {
                UserDetail userDetail = fans.get(position);
                String userID = userDetail.getUserid();
                Intent intent = new Intent();
                intent.putExtra("userID", userID);
                intent.putExtra("isLoginUserAttention", userDetail.isIsfollowers());
                intent.putExtra("isLoginUser", userDetail.isLoginUser());
                Logger.debug(TAG, "userID:" + userID);
                intent.setClass(FansListActivity.this, LXFriendDetailActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public void CompletionFans(List<UserDetail> fansList) {
        // Appends a batch to fans and pushes the whole list into the adapter; an empty batch shows
        // the empty view, and a null batch puts LoadingView in its failure state.
        if (fansList != null && fansList.size() > 0) {
            fans.addAll(fansList);
            fansAdapter.setUserInfoList(fans);
            this.fansAdapter.notifyDataSetChanged();
            updateHasMore();
            loadingView.loadState(LoadingView.LoadState.SUCCESS);
        } else {
            if (fansList != null && fansList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else if (fansList == null) {
                loadingView.loadState(LoadingView.LoadState.FAIL);
            }

        }
    }
}

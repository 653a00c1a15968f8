/*
 * Shows a portrait screen that lists recommended users below a top row, which can hold one fan's
 * profile. onCreate reads the title and a new-friend count from the launching intent, wires up the
 * refresh view, the loading view and the adapter, and seeds recommendList with the top row.
 * onResume then calls loadData, which sends up to two asynchronous requests. Each XML response is
 * parsed into UserDetail objects and written into the shared recommendList. The adapter gets the
 * list only once both bits of loadedFlags are set, and onDestroy cancels pending requests by the
 * tag that both requests carry.
 */
package com.obdano.multiscreenHelper.me;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.adapter.RecommendFriendAdapter;
import com.obdano.multiscreenHelper.me.date.RecommendItemType;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.response.UserInfoXmlParser;
import com.obdano.multiscreenHelper.onlineVideo.data.Constants;
import com.obdano.multiscreenHelper.onlineVideo.data.ListItem;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
import com.obdano.multiscreenHelper.views.PullToRefreshView;
import com.obdano.multiscreenHelper.onlineVideo.views.ScrollableListView;
import com.obdano.multiscreenHelper.util.NetStateUtils;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RecommendFriendActivity extends AppCompatActivity {

    private final static String TAG = "RecommendFriendActivity";
    private RecommendFriendAdapter adapter;
    private PullToRefreshView refreshView;
    private ScrollableListView listView;
    private LoadingView loadingView;
    /**
     * Set true when a parsed recommendation response has 15 or more users, and read by
     * loadNextPage to decide whether a footer pull loads anything.
     */
    private boolean hasMoreData = false;
    private int startPage = 1;
    /**
     * DEFAULT makes loadData show the loading spinner and possibly fetch the fans row. PULL_HEADER
     * and PULL_FOOTER skip both, and they tell each callback which refresh indicator to close.
     */
    private Constants.PullState pullState = Constants.PullState.DEFAULT;
    /**
     * Index 0 holds the top row created in initData. loadRecommendList keeps that row and replaces
     * everything after it, and both callbacks lock on this list while changing it.
     */
    private List<ListItem> recommendList = null;
    private int pageNumber = 1;

    /**
     * 加载完成标记: 0x1 粉丝数据, 0x2 推荐列表
     */
    private int loadedFlags;
    protected String title;
    private int lastFansCount;
    private int lastRecommendCount;
    /**
     * Comes from the intent extra "mNewFriendCount" and defaults to 0. Zero skips the fans
     * request, and the value is also handed to the adapter.
     */
    private int newFriendCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_friends_activity_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_edit_personInfo_activity);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            title = intent.getStringExtra("title");
            newFriendCount = intent.getIntExtra("mNewFriendCount", 0);
            Logger.error("mNewFriendCount", "after  " + newFriendCount);
            toolbar.setTitle(title);

            setSupportActionBar(toolbar);
            // The order matters: initView finds the views that initEvent attaches listeners to,
            // and initData creates recommendList before the loadData call in onResume lets the
            // callbacks index it.
            initView();
            initEvent();
            initData();
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageStart(TAG);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageEnd(TAG);
        super.onResume();
        // Every resume starts a new load, including a return from another screen, and it uses
        // whatever pullState was last set.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tag matches the one passed to both requests in loadFansList and loadRecommendList.
        HttpClient2.cancerRequest("RecommendFriendActivity");
    }

    public void initView() {
        refreshView = (PullToRefreshView) findViewById(R.id.konka_refresh_view);
        listView = (ScrollableListView) findViewById(R.id.konka_list_view);
        loadingView = (LoadingView) findViewById(R.id.konka_loading_view);

    }

    /**
     * 初始化事件
     */
    public void initEvent() {
        refreshView.setCallback(pullCallback);
        refreshView.setOnFooterRefreshListener(footerRefreshListener);
        refreshView.setOnHeaderRefreshListener(headerRefreshListener);
        loadingView.setmLoadCallBack(retryListener);

        // The adapter starts with a null list. It gets recommendList only through setList once
        // both load bits are set, and it also handles item clicks.
        adapter = new RecommendFriendAdapter(this, null, newFriendCount);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    /**
     * In the FAIL state, the loading view's retry goes to retryListener, which calls reload.
     */
    public void loadDataError() {
        if (loadingView != null) {
            loadingView.loadState(LoadingView.LoadState.FAIL);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fixed answers to the refresh view: header and footer pulls are enabled and both progress
     * bars show, while isHaveMoreData and isCanRefresh return false whatever hasMoreData holds.
     */
    private PullToRefreshView.PullCallback pullCallback = new PullToRefreshView.PullCallback() {

        @Override
        public boolean isHeaderProgressBarVisible() {
            return true;
        }

        @Override
        public boolean isHaveMoreData() {
            return false;
        }

        @Override
        public boolean isFooterProgressBarVisible() {
            return true;
        }

        @Override
        public boolean isEnableHeaderPull() {
            return true;
        }

        @Override
        public boolean isEnableFooterPull() {
            return true;
        }

        @Override
        public boolean isCanRefresh() {
            return false;
        }
    };

    /**
     * The top row starts with a null value and span 3. The fans response fills in its value, and
     * the recommendation rows are appended after it.
     */
    public void initData() {
        recommendList = new ArrayList<ListItem>();
        ListItem topItem = new ListItem();
        topItem.setType(RecommendItemType.MY_FNAS);
        topItem.getType().setLayoutId(R.layout.recommend_top_layout);
        topItem.setValue(null);
        recommendList.add(topItem);
        topItem.setSpanNum(3);
    }

    private final PullToRefreshView.HeaderRefreshListener headerRefreshListener = new PullToRefreshView.HeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            refreshFromHeader();
        }
    };

    private void loadData() {


        // With no network, only the NETDISCONN state is shown. No request is sent and pullState is
        // left unchanged.
        if (NetStateUtils.getAPNType(this) != NetStateUtils.NetState.NONE) {
            String userid = UserInfo.getInstance().getUserid(this);

            // Only the DEFAULT state fetches the fans row. When newFriendCount is 0, bit 0x1 is
            // set at once, so the recommendation response alone completes the 0x3 mask.
            if (pullState == Constants.PullState.DEFAULT) {
                loadingView.loadState(LoadingView.LoadState.LOADING);
                if (newFriendCount != 0)
                    loadFansList(userid);
                else {
                    loadedFlags |= 0x1;
                }
            }
            // The recommendation list is requested in every pull state.
            loadRecommendList(userid);

        } else {
            loadingView.loadState(LoadingView.LoadState.NETDISCONN);
        }
    }

    private void loadFansList(String userid) {
         /*请求关注我和单个粉丝*/

        String httpUrl = ApiUrls.getfansDetailsUrl(userid, userid, "1", "1");
        HttpClient2.httpGetotherString(httpUrl, "RecommendFriendActivity", new HttpClient2.HttpCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The bit is set before parsing, so an empty or unparsable response still counts
                // as loaded and cannot hold back the list.
                loadedFlags |= 0x1;
                String data = (String) obj;
                if (data != null) {
                    UserInfoXmlParser profileParser = new UserInfoXmlParser();
                    try {
                        // The string is turned back into UTF-8 bytes because the parser reads a
                        // stream. A parse exception marks the parser unsuccessful, so the top row
                        // keeps its null value.
                        InputStream fansInput = new ByteArrayInputStream(data.getBytes("utf-8"));
                        profileParser.parse(fansInput);
                    } catch (Exception e) {
                        profileParser.setSuccessful(false);
                        e.printStackTrace();
                    }
                    if (profileParser.isSuccessful()) {
                        List<UserDetail> userinfoBeanList = profileParser.getUserInfoList();
                        if (userinfoBeanList != null && userinfoBeanList.size() != 0) {

                            synchronized (recommendList) {
                                // Only the first parsed user goes into the top row. The lock
                                // guards against loadRecommendList rebuilding the list at the same
                                // time.
                                ListItem item = recommendList.get(0);
                                item.setValue(userinfoBeanList.get(0));
                            }

                        }
                    }
                }

                // Whichever response arrives second pushes the list. For example, if the
                // recommendations came first (flags 0x2), this callback makes 0x3 and calls
                // setList; if fans came first (0x1), setList waits for loadRecommendList.
                if ((loadedFlags & 3) == 3) {
                    adapter.setList(recommendList);
                }
            }

            @Override
            public void onFail() {
                // the recommendations still show when the fans row could not be loaded
                loadedFlags |= 0x1;
                // Shows the FAIL state and closes whichever pull indicator is open, without
                // calling setList.
                loadDataError();
                if (pullState == Constants.PullState.PULL_FOOTER) {
                    refreshView.onFooterRefreshComplete();
                } else if (pullState == Constants.PullState.PULL_HEADER) {
                    refreshView.onHeaderRefreshComplete();
                }
            }
        });
    }

    private void loadRecommendList(String userid) {

        String httpUrl = ApiUrls.getRecommendUserDemo(userid);

        HttpClient2.httpGetotherString(httpUrl, "RecommendFriendActivity", new HttpClient2.HttpCallback() {

            @Override
            public void onSuccess(Object obj) {

                // Set before parsing, like bit 0x1 in loadFansList, so a failed parse still counts
                // this request as done.
                loadedFlags |= 0x2;

                String data = (String) obj;
                if (data != null) {
                    UserInfoXmlParser profileParser = new UserInfoXmlParser();
                    try {
                        InputStream fansInput = new ByteArrayInputStream(data.getBytes("utf-8"));
                        profileParser.parse(fansInput);
                    } catch (Exception e) {
                        profileParser.setSuccessful(false);
                        e.printStackTrace();
                    }
                    if (profileParser.isSuccessful()) {
                        List<UserDetail> userinfoBeanList = profileParser.getUserInfoList();
                        // 15 is the threshold: 14 users set hasMoreData false, and 15 or more set
                        // it true.
                        if (userinfoBeanList != null && userinfoBeanList.size() < 15) {
                            hasMoreData = false;
                        } else {
                            hasMoreData = true;
                        }


                        // Removes only the first entry whose id matches the current user's, and
                        // then stops. No entry is removed when the stored userid is empty.
                        String userid = UserInfo.getInstance().getUserid(RecommendFriendActivity.this);
                        for (int i = 0; i < userinfoBeanList.size(); i++) {
                            // 移除自己
                            if (!TextUtils.isEmpty(userid) && userid.equals(userinfoBeanList.get(i).getUserid())) {
                                userinfoBeanList.remove(i);
                                break;
                            }
                        }

                        // Keeps the top row and drops the earlier recommendation rows, so each
                        // response replaces the list rather than adding to it.
                        synchronized (recommendList) {
                            ListItem topItem = recommendList.get(0);
                            recommendList.clear();
                            recommendList.add(topItem);

                        }

                        // Each recommended user becomes a LIKE_ME row with the bottom layout and
                        // span 4.
                        for (int i = 0; i < userinfoBeanList.size(); i++) {
                            ListItem item = new ListItem();
                            item.setType(RecommendItemType.LIKE_ME);
                            item.getType().setLayoutId(R.layout.recommend_bottom_layout);
                            item.setValue(userinfoBeanList.get(i));
                            item.setSpanNum(4);
                            recommendList.add(item);
                        }
                        // When newFriendCount is 0, loadData has already set bit 0x1, so this is
                        // the point where the list reaches the adapter.
                        if ((loadedFlags & 3) == 3) {
                            if (adapter != null) {
                                adapter.setList(recommendList);
                            }
                        }


                        // Emptiness is checked after the current user is removed, so a response
                        // that lists only that user shows NO_DATA.
                        if (userinfoBeanList.isEmpty()) {
                            loadingView.loadState(LoadingView.LoadState.NO_DATA);
                        } else {
                            loadingView.loadState(LoadingView.LoadState.SUCCESS);
                        }
                    } else {
                        loadDataError();
                    }

                } else {
                    loadDataError();
                }

                // Closes the indicator that matches pullState; in the DEFAULT state none is open,
                // so nothing is closed.
                if (pullState == Constants.PullState.PULL_FOOTER) {
                    refreshView.onFooterRefreshComplete();
                } else if (pullState == Constants.PullState.PULL_HEADER) {
                    refreshView.onHeaderRefreshComplete();
                }
            }

            @Override
            public void onFail() {
                loadDataError();
                if (pullState == Constants.PullState.PULL_FOOTER) {
                    refreshView.onFooterRefreshComplete();
                } else if (pullState == Constants.PullState.PULL_HEADER) {
                    refreshView.onHeaderRefreshComplete();
                }
                pageNumber = 1;
            }
        });

    }

    /**
     * Resets to DEFAULT so that loadData shows the spinner again and fetches the fans row once
     * more. The loading view's retry calls this.
     */
    protected void reload() {
        pullState = Constants.PullState.DEFAULT;
        loadData();
    }

    protected void refreshFromHeader() {
        pullState = Constants.PullState.PULL_HEADER;


        if (pullState == Constants.PullState.PULL_HEADER) {
            refreshView.onHeaderRefreshComplete();
        }
    }

    /**
     * With no more data, only the footer indicator is closed. Otherwise pageNumber is incremented
     * and loadData runs in the PULL_FOOTER state, which requests only the recommendation list.
     */
    protected void loadNextPage() {
        if (!hasMoreData) {
            refreshView.onFooterRefreshComplete();
        } else {
            pullState = Constants.PullState.PULL_FOOTER;
            pageNumber++;
            loadData();

        }
    }

    private final PullToRefreshView.FooterRefreshListener footerRefreshListener = new PullToRefreshView.FooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            pullState = Constants.PullState.PULL_FOOTER;
            if (pullState == Constants.PullState.PULL_FOOTER) {
                refreshView.onFooterRefreshComplete();
            } else if (pullState == Constants.PullState.PULL_HEADER) {
                refreshView.onHeaderRefreshComplete();
            }
        }
    };

    private final LoadingView.RetryListener retryListener = new LoadingView.RetryListener() {
        @Override
        public void onRetry() {
            reload();
        }
    };
}

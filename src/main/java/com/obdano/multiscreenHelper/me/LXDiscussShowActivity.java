package com.obdano.multiscreenHelper.me;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.adapter.CommentAdapter;
import com.obdano.multiscreenHelper.adapter.DiscussShowAdapter;
import com.obdano.multiscreenHelper.onlineVideo.data.Discuss;
import com.obdano.multiscreenHelper.onlineVideo.data.DiscussLevel;
import com.obdano.multiscreenHelper.onlineVideo.data.TipInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.CommentListResult;
import com.obdano.multiscreenHelper.onlineVideo.response.CommentListResponse2;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.onlineVideo.data.Constants;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.LoadingView;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's own comments as a paged list with pull-to-refresh through
 * MVCSwipeRefreshHelper. An optional list header shows unread-reply tips, based on the static
 * fields MainActivity.totalCount and MainActivity.userPhoto.
 */
public class LXDiscussShowActivity extends BaseActivity {
    private static String TAG = LXDiscussShowActivity.class.getSimpleName();
    private ListView commentListView;
    private DiscussShowAdapter commentAdapter;
    private List<DiscussLevel> commentItems;
    private CommentListResult commentData;
    private MVCHelper<List<DiscussLevel>> listPager;
    private LoadingView loadingView;
    private LinearLayout tipsHeaderLayout; // 未读观点提示框
    private ImageView tipsImage; // 回复我的列表中的头像
    private TextView newsCountView; // 未读通知数量
    private static final int PAGE_SIZE = 20; // 请求页大小
    private int pageIndex = 1; // 请求页码
    private int totalCount;
    private boolean hasMoreData;
    private AsyncTask<?, ?, ?> loadTask; // 加载数据异步任务

    private Constants.PullState pullState = Constants.PullState.PULL_FOOTER;
    private SwipeRefreshLayout refreshLayout;
    private UserInfo userInfo; // 用户信息
    private String userId; // 用户id

    // 初始化View
    public void initView() {
        // Registers tipsCountShow as the handler for TipInfo events. The method name passed here
        // must match that method. onDestroy unregisters it.
        EventBus.getDefault().register(this, "tipsCountShow", TipInfo.class);
        commentListView = (ListView) findViewById(R.id.listview_content_lxdiscuss_show);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullview_lxdiscuss_show);
        loadingView = (LoadingView) findViewById(R.id.konka_loading_view);
        // Inflated against commentListView with attachToRoot false, so the header gets list layout
        // params but only enters the list through addHeaderView.
        tipsHeaderLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout, commentListView, false);
        tipsImage = (ImageView) tipsHeaderLayout.findViewById(R.id.tips_images);
        newsCountView = (TextView) tipsHeaderLayout.findViewById(R.id.news_count);
        loadingView.setmLoadCallBack(retryListener);
        commentItems = new ArrayList<DiscussLevel>();
        // The adapter starts without data. Items arrive later through setmList or the paging
        // helper.
        commentAdapter = new DiscussShowAdapter(this, null, TAG);
        userInfo = UserInfo.getInstance();
        userId = userInfo.getUserid(this);
        commentData = new CommentListResult();
        commentAdapter.setmCallBack(adapterCallback);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        // The data source and adapter must be set before refresh(), because refresh() starts
        // DiscussDataSource.refresh and so requests page 1.
        listPager = new MVCSwipeRefreshHelper<List<DiscussLevel>>(refreshLayout);
        listPager.setDataSource(new DiscussDataSource());
        listPager.setAdapter(commentAdapter);
        listPager.refresh();
        // The header is added only when there is a nonzero unread count and a photo URL. Otherwise
        // it is removed and hidden.
        if (MainActivity.totalCount != 0 && !TextUtils.isEmpty(MainActivity.userPhoto)) {
            tipsHeaderLayout.setVisibility(View.VISIBLE);
            String tips = String.format(getResources().getString(R.string.news_tips_count), MainActivity.totalCount);
            // 根据返回的数量刷新界面
            commentListView.addHeaderView(tipsHeaderLayout);
            // 设置用户头像
            Glide.with(this).load(MainActivity.userPhoto).placeholder(R.drawable.default_avatar_boy).error(R.drawable.default_avatar_boy).dontAnimate().into(tipsImage);
            newsCountView.setText(tips);
        } else {
            commentListView.removeHeaderView(tipsHeaderLayout);
            tipsHeaderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handler for TipInfo events. The text always uses MainActivity.totalCount, not the event's
     * own count. The event supplies only the avatar URL and the "0" check. A count of "0" hides
     * the header but leaves it attached to the list.
     */
    public void tipsCountShow(TipInfo mTipItem) {
        if (!"0".equals(mTipItem.getTipCount())) {
            String tips = String.format(getResources().getString(R.string.news_tips_count), MainActivity.totalCount);
            // 设置用户头像
            Glide.with(this).load(mTipItem.getHeadUrl()).placeholder(R.drawable.default_avatar_boy).error(R.drawable.default_avatar_boy).dontAnimate().into(tipsImage);
            newsCountView.setText(tips);
        } else {
            tipsHeaderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化点击事件
     */
    public void initOnClick() {
        tipsHeaderLayout.setOnClickListener(tipsClickListener);
    }

    private LoadingView.RetryListener retryListener = new LoadingView.RetryListener() {

        @Override
        public void onRetry() {
            // Retry starts again from page 1 through loadUserComments, not through listPager.
            pageIndex = 1;
            getDiscuss();
        }
    };
    private CommentAdapter.CommentCallback adapterCallback = new CommentAdapter.CommentCallback() {

        @Override
        public void getMoreLevelB(int commentID, int count, int page) {
            loadSecondComments(commentID, count, page);
        }

        @Override
        public void cancelMoreB(int commentID, int count, int page) {
            if (commentAdapter != null) {
                // temList is the same list object as commentItems, so the truncation below changes
                // commentItems directly.
                List<DiscussLevel> temList = commentItems;
                for (DiscussLevel discussLevel : temList) {
                    Discuss discussA = discussLevel.getDiscussLevelA();

                    if (discussA != null && discussA.getCommentID() == commentID) {
                        // Collapses the expanded replies back to the first two of the matching
                        // top-level comment. Only the first match is changed.
                        discussLevel.setDiscussLevelBs(discussLevel.getDiscussLevelBs().subList(0, 2));
                        break;
                    }
                }

                commentAdapter.setmList(temList);
            }
        }
    };

    /**
     * tips header layout 点击事件
     **/
    private View.OnClickListener tipsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tips_layout:
                    Intent intent = new Intent(LXDiscussShowActivity.this, NewDiscusssDetail.class);
                    startActivity(intent);
                    AnalyticsEvents.onMobclickAgentEvent(LXDiscussShowActivity.this.getApplicationContext(), "My_Comment", "Comment_Type",
                            LXDiscussShowActivity.this.getResources()
                                    .getString(R.string.umeng_person_comment_click_new));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化获取观点列表
     */
    public void getDiscuss() {
        loadUserComments();
        // The loading state is shown only when nothing is listed yet, so a reload does not cover
        // items already on screen.
        if (commentItems.isEmpty()) {
            loadingView.loadState(LoadingView.LoadState.LOADING);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.lx_discuss_show_activity);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar_lx_discuss_activity);
        toolbar.setTitle(R.string.discuss);
        setSupportActionBar(toolbar);
        initView();
        initOnClick();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (MainActivity.totalCount != 0) {
            tipsHeaderLayout.setVisibility(View.GONE);
            commentListView.removeHeaderView(tipsHeaderLayout);
        } else {
            int count = MainActivity.totalCount - (pageIndex * 15);
            if ("0".equals(MainActivity.totalCount)) {
                tipsHeaderLayout.setVisibility(View.GONE);
                commentListView.removeHeaderView(tipsHeaderLayout);
            } else {
                if (count > 0) {
                    String tips = String.format(getResources().getString(R.string.news_tips_count), count);
                    newsCountView.setText(tips);
                } else {
                    tipsHeaderLayout.setVisibility(View.GONE);
                    commentListView.removeHeaderView(tipsHeaderLayout);
                }
            }
        }
    }

    private void loadSecondComments(final int commentID, int count, int page) {
        // IDs and paging values are passed to the URL builder as strings.
        final String secondUrl = ApiUrls.getMoreSecondCommentUrl("" + commentID, "" + count, "" + page);
        Logger.debug(TAG, "ThirdPartyLogIn url:" + secondUrl);
        HttpClient2.httpGetotherString(secondUrl, TAG, new HttpClient2.HttpCallback<String>() {

            @Override
            public void onSuccess(String bodyData) {
                CommentListResponse2 commentListResponse = new CommentListResponse2();
                if (!TextUtils.isEmpty(bodyData)) {
                    try {
                        commentListResponse.parse(new ByteArrayInputStream(bodyData.getBytes()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (commentListResponse.isSuccessful()) {
                    for (DiscussLevel discussLevel : commentItems) {
                        Discuss discussA = discussLevel.getDiscussLevelA();
                        if (discussA != null && discussA.getCommentID() == commentID) {
                            // Replaces the matching comment's replies with the fetched page and
                            // stores the server's reply count on it.
                            discussA.setSecondcommentcount(commentListResponse.getCount());
                            discussLevel.setDiscussLevelBs(commentListResponse.getDiscussLevelBs());
                            System.err.println("size   :" + commentListResponse.getDiscussLevelBs().size());
                            break;
                        }
                    }
                    if (commentAdapter != null) {
                        commentAdapter.setmList(commentItems);
                    }
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * 获取用户观点
     */
    private void loadUserComments() {
        // 网络请求用户评论列表
        final String getCommentsUrl = ApiUrls.getUserCommentUrl("" + userId, "" + pageIndex, "" + PAGE_SIZE);
        Logger.debug(TAG, "ThirdPartyLogIn url:" + getCommentsUrl);
        HttpClient2.httpGetotherString(getCommentsUrl, TAG, new HttpClient2.HttpCallback<String>() {

            @Override
            public void onSuccess(String data) {
                CommentListResult commentListResult = new CommentListResult();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        commentListResult.parse(new ByteArrayInputStream(data.getBytes()));
                    } catch (Exception e) {
                        // A parse failure counts as an unsuccessful result, so the failure state
                        // is shown below. Empty data skips parsing altogether.
                        commentListResult.setSuccessful(false);
                        e.printStackTrace();
                    }
                }
                if (commentListResult == null || !commentListResult.isSuccessful()) {
                    loadingView.loadState(LoadingView.LoadState.OWNFAIL);
                    return;
                }
                totalCount = commentListResult.getCount();
                List<DiscussLevel> discussLevels = commentListResult.getCommentList();
                if (discussLevels != null && discussLevels.size() != 0) {
                    commentItems.addAll(discussLevels);
                    loadingView.loadState(LoadingView.LoadState.SUCCESS);
                }
                // Compares the accumulated item count with the server total. For example, 20
                // loaded of 45 gives true, and 45 of 45 gives false.
                if (commentItems.size() < totalCount) {
                    hasMoreData = true;
                } else {
                    hasMoreData = false;
                }
                // 更新Adapter
                if (commentAdapter != null) {
                    commentAdapter.setmList(commentItems);
                }
                if (pullState == Constants.PullState.PULL_FOOTER) {
                }
                // NO_DATA is shown only when the whole list is still empty, even after a
                // successful response.
                if (commentItems.size() == 0) {
                    loadingView.loadState(LoadingView.LoadState.NO_DATA);
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * MVCHelper calls refresh for the first page and loadMore for later pages. pageIndex always
     * holds the next page to request.
     */
    private class DiscussDataSource implements IAsyncDataSource<List<DiscussLevel>> {

        @Override
        public RequestHandle refresh(ResponseSender<List<DiscussLevel>> dataCallback) throws Exception {
            // page 从1开始
            pageIndex = 1;
            // Resetting to 1 makes requestPage clear the old items when the first page arrives.
            return requestPage(dataCallback, pageIndex);
        }

        @Override
        public RequestHandle loadMore(ResponseSender<List<DiscussLevel>> dataCallback) throws Exception {
            return requestPage(dataCallback, pageIndex);
        }

        @Override
        public boolean hasMore() {
            return hasMoreData;
        }

        private RequestHandle requestPage(final ResponseSender<List<DiscussLevel>> callback, final int page) throws Exception {
            // 网络请求用户评论列表
            final String getCommentsUrl = ApiUrls.getUserCommentUrl("" + userId, "" + page, "" + PAGE_SIZE);
            Logger.debug(TAG, "ThirdPartyLogIn url:" + getCommentsUrl);
            return HttpClient2.requestHandleHttpGetString(getCommentsUrl, TAG,
                    new HttpClient2.ResponseCallback<String, Exception>() {
                        @Override
                        public void onSuccess(String s) {
                            CommentListResult commentListResult = new CommentListResult();
                            if (!TextUtils.isEmpty(s)) {
                                try {
                                    commentListResult.parse(new ByteArrayInputStream(s.getBytes()));
                                } catch (Exception e) {
                                    commentListResult.setSuccessful(false);
                                    e.printStackTrace();
                                }
                            }
                            if (commentListResult == null || !commentListResult.isSuccessful()) {
                                // An unsuccessful or unparsable response calls neither sendData
                                // nor sendError.
                                return;
                            }
                            totalCount = commentListResult.getCount();
                            List<DiscussLevel> discussLevels = commentListResult.getCommentList();
                            if (discussLevels != null && discussLevels.size() != 0) {
                                // Old items are cleared on page 1 only when the new page has data.
                                // An empty first page leaves the previous items in commentItems.
                                if (page == 1) {
                                    commentItems.clear();
                                }
                                commentItems.addAll(discussLevels);
                                loadingView.loadState(LoadingView.LoadState.SUCCESS);
                            }
                            if (commentItems.size() < totalCount) {
                                hasMoreData = true;
                            } else {
                                hasMoreData = false;
                            }
                            // Advances after every successful response, including an empty page.
                            pageIndex++;
                            // Sends only this page's items, not the accumulated commentItems.
                            callback.sendData(discussLevels);
                            if (pullState == Constants.PullState.PULL_FOOTER) {
                            }
                            if (commentItems.size() == 0) {
                                loadingView.loadState(LoadingView.LoadState.NO_DATA);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // Network errors are forwarded to the paging helper.
                            callback.sendError(e);
                        }

                    });
        }
    }

    protected void onResume() {
        // The page start here and the page end in onPause are both keyed by TAG.
        MobclickAgent.onPageStart(TAG);
        super.onResume();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
        listPager.destory();
        // Every request in this class is issued with TAG, which is the key passed here.
        HttpClient2.cancerRequest(TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes the activity directly.
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 判断点击的control是返回control时
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the signed-in user's new replies in a list, loaded 15 per page from the server and kept in
 * the static discussList. The first page is requested when the screen is built. Later pages are
 * requested when a fling starts, as long as the list is shorter than MainActivity.totalCount.
 * Tapping a reply opens a DiscussInputDialog through discussActionListener, and pressing send
 * posts a second-level reply with postComment. On pause the shared count is reset and the server
 * is asked to delete the user's new-reply records; on destroy the requests issued under TAG are
 * cancelled.
 */
package com.obdano.multiscreenHelper.me;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.adapter.DiscussReplyAdapter;
import com.obdano.multiscreenHelper.me.api.MeHttpUtils;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.DiscussInputDialog;
import com.obdano.multiscreenHelper.onlineVideo.data.CommentInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.DiscussActionListener;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.CommentIdResult;
import com.obdano.multiscreenHelper.onlineVideo.entity.RemindCommentResult;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class NewDiscusssDetail extends BaseActivity implements View.OnClickListener {


    private ListView listView;
    private ImageView tipsView;
    /**
     * Set from the tapped item and read by getVideoID and by addLevelBDiscuss, which will not open
     * the reply dialog while it is -1.
     */
    private int videoId;
    private DiscussReplyAdapter adapter;
    public static final String TAG = "NewDiscusssDetail";// 本类名称

    /**
     * This list is static, so it outlives the activity. Each loaded page is appended, and the
     * list is cleared when the screen is created, so entries from an earlier visit are dropped.
     */
    public static ArrayList<CommentInfo> discussList = new ArrayList<CommentInfo>();// 网络请求返回的数据List
    /**
     * Number of the last requested page. It starts at 1 and is raised before each further request,
     * whether or not that request succeeds.
     */
    private int pageIndex = 1;

    /**
     * At most one input dialog is kept. Opening a new one cancels the previous one, and any parsed
     * post reply cancels it too.
     */
    private DiscussInputDialog inputDialog;
    private AsyncTask<?, ?, ?> asyncTask;
    private String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.new_discuss_detail_layout);
        initView();
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.listView);
        tipsView = (ImageView) findViewById(R.id.tips_gone);
        userId = UserInfo.getInstance().getUserid(this);
        discussList.clear();

        // 创建适配器
        adapter = new DiscussReplyAdapter(this, discussList,
                R.layout.new_discuss_tips_list_item);

        // The adapter is given the same list object that loaded pages are appended to.
        listView.setAdapter(adapter);
        tipsView.setOnClickListener(this);
        // Any exception while starting the first request is dropped here, so the listeners below
        // are still attached.
        try {
            loadDiscussList(userId, 15, pageIndex);
        } catch (Exception e) {
        }

        setupListeners();
    }

    /**
     * 为列表控件设置监听动作
     */
    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position beyond the adapter's current count.
                if (adapter != null && adapter.getCount() > position) {// 判断数据源是否为空
                    CommentInfo info = adapter.getItem(position);

                    // videoId is stored before replying because the reply dialog and its send
                    // action read the field, not a parameter.
                    videoId = info.getVideoid();
                    int commentId = info.getF_commentid();
                    String commentUserId = info.getUserid();
                    String commentUserNickName = info.getNickname();
                    // The commenter's user id goes in as addLevelBDiscuss's second argument and
                    // ends up as the reply target sent to the server. The nickname becomes the
                    // dialog hint.
                    replyToComment(commentId, commentUserId, commentUserNickName);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads when a fling starts, not when the end of the list is reached.
                // Paging continues while the list holds fewer entries than MainActivity.totalCount.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

                    // Example with totalCount 40: after page 1 the list holds 15, one fling asks
                    // for page 2 (30 entries) and another for page 3 (40), after which flings stop
                    // loading. Once onPause sets totalCount to 0, no more pages are requested.
                    if (discussList != null && discussList.size() < MainActivity.totalCount) {
                        pageIndex++;
                        System.out.println("mCurrent  " + pageIndex);
                        // The user id is read again from UserInfo here rather than taken from the
                        // field.
                        String userId = UserInfo.getInstance().getUserid(NewDiscusssDetail.this);
                        loadDiscussList(userId, 15, pageIndex);

                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }


    private void loadDiscussList(String userId, int pageSize, int pageNo) {
        String url = ApiUrls.getNewDiscuss(userId, pageSize, pageNo);

        // Only a non-empty reply that parses successfully changes the list. A failed or empty
        // reply leaves it as it is, and onFail does nothing, while pageIndex has already moved on.
        HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                RemindCommentResult result = new RemindCommentResult();

                if (!TextUtils.isEmpty(data)) {
                    try {
                        // The reply text is turned into bytes with the platform default charset
                        // before RemindCommentResult parses it. A parse exception marks the result
                        // unsuccessful.
                        InputStream inStream = new ByteArrayInputStream(
                                data.getBytes());
                        result.parse(inStream);
                    } catch (Exception e) {

                        result.setSuccessful(false);
                        e.printStackTrace();
                    }

                    if (result != null && result.isSuccessful()) {

                        // New entries are appended to the static list and handed to the adapter,
                        // so pages pile up in the order their replies arrive.
                        discussList.addAll(result.getmList());
                        adapter.setist(discussList);
                    }
                }


            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * @Description: 回复特定评论
     */
    private void replyToComment(int commentId, String userId, String nickName) {
        // Replying needs a video id other than -1. The analytics event is recorded whenever this
        // check passes, even if addLevelBDiscuss then opens no dialog because no user is signed
        // in.
        if (discussActionListener != null
                && discussActionListener.getVideoID() != -1) {
            discussActionListener.addLevelBDiscuss(commentId, userId, nickName);
            AnalyticsEvents.onMobclickAgentEvent(this,
                    "Video_Detail_Comment",
                    "Comment_Type",
                    getResources().getString(R.string.umeng_video_comment_reply));
        }
    }


    /**
     * Sends the reply as a POST whose parameters come from
     * MeHttpUtils.getAddTwoLevelContentParams. All five values are strings, so callers convert the
     * numeric ids with + "".
     */
    private void postComment(final String userId, final String videoId, final String content,
                             final String commentId, final String replyuserId) {
        String url = ApiUrls.addContentUrl();
        Logger.debug(TAG, "ThirdPartyLogIn url:" + url);

        HttpClient2.httpPostString(url, TAG, new HttpClient2.HttpCallback<String>() {

            // 请求成功之后
            @Override
            public void onSuccess(String reply) {

                // 解析返回的数据
                CommentIdResult result = new CommentIdResult();
                try {
                    InputStream is = new ByteArrayInputStream(reply.getBytes());
                    result.parse(is);
                } catch (Exception e) {
                    result.setSuccessful(false);
                    e.printStackTrace();
                }
                // 评论是否成功
                if (!result.isSuccessful() || result.getCommentid() == -1) {
                    Toast.makeText(NewDiscusssDetail.this,
                            getString(R.string.operate_fail), Toast.LENGTH_SHORT)
                            .show();

                }

                // The dialog is closed after any server reply, including a failed one. On a
                // network failure (onFail) it stays open.
                if (inputDialog != null) {
                    inputDialog.cancel();
                }

            }

            @Override
            public void onFail() {
                Toast.makeText(NewDiscusssDetail.this,
                        getString(R.string.operate_fail), Toast.LENGTH_SHORT)
                        .show();
            }
        }, MeHttpUtils.getAddTwoLevelContentParams(userId, videoId, content, commentId, replyuserId));

    }

    /**
     * @Description:参与评论触发事件
     */
    private DiscussActionListener discussActionListener = new DiscussActionListener() {

        // This screen only handles replies to existing comments, so the other callbacks of the
        // interface do nothing.
        @Override
        public void addDiscuss() {

        }

        @Override
        public void addDiscussPraise(int commentId) {

        }

        @Override
        public void addLevelBDiscuss(final int commentId, final String replyUserName, String infoHint) {
            final String userId = UserInfo.getInstance()
                    .getUserid(NewDiscusssDetail.this);

            // No dialog opens unless a video id is set and a user is signed in.
            if (videoId != -1 && !TextUtils.isEmpty(userId)) {

                DiscussInputDialog.SendListener listener = new DiscussInputDialog.SendListener() {

                    @Override
                    public void doSomethingAfterPressSendDiscuss(
                            DiscussInputDialog inputDialog) {
                        // videoId is read when send is pressed, so it holds the value from the
                        // most recent tap.
                        String content = inputDialog.getContent();
                        postComment(userId, videoId + "", content, commentId + "", replyUserName);
                    }
                };


                // Cancelling the old dialog first keeps only one input dialog on screen.
                if (inputDialog != null) {
                    inputDialog.cancel();
                }
                inputDialog = new DiscussInputDialog(NewDiscusssDetail.this, listener, infoHint);
                inputDialog.show();

            }

        }

        @Override
        public int getVideoID() {
            return videoId;

        }

        @Override
        public void addMoreReply(int comment_id, int videoid, int f_comment_id) {

        }

        @Override
        public void cancelMoreReply(int comment_id, int videoid, int f_comment_id) {

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tips image serves as the close control.
            case R.id.tips_gone:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Zeroing the shared count stops further fling paging on this screen. The delete request
        // below runs on every pause, not only when the screen closes.
        MainActivity.totalCount = 0;
        deleteNewDiscuss();
        MobclickAgent.onPageEnd(TAG);

    }

    public void deleteNewDiscuss() {
        deleteUserDiscuss();
    }

    private void deleteUserDiscuss() {
        // Asks the server to delete the user's new-reply records. Only onSuccess is handled, and
        // it just prints the result.
        String url = ApiUrls.delDisscussByUserId(userId);
        HttpClient2.httpGetString(url, TAG, new HttpClient2.HttpCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("data  " + result);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes TAG, the tag every request in this class was issued with, to
        // HttpClient2.cancerRequest.
        HttpClient2.cancerRequest(TAG);
    }
}

/*
 * Shows the comments for one video in a swipe-to-refresh list, and lets the user post comments,
 * reply to them, like them and expand or collapse their replies. The video id and a comment
 * position come from the launching intent; requestPage works out a page window from the position,
 * then MVCSwipeRefreshHelper calls DiscussDataSource.refresh or loadMore, which fetch pages of
 * PAGE_SIZE and pass them to onCommentListLoaded. That method merges each page into the shared
 * comments list that the adapter shows. Adapter actions arrive through discussCallback, which
 * opens DiscussInputDialog or sends HTTP requests whose results update comments and the adapter.
 * Every request carries TAG, so onDestroy can hand that one tag to HttpClient2.cancerRequest.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.network.HttpClient2.HttpCallback;
import com.obdano.multiscreenHelper.network.HttpClient2.ResponseCallback;
import com.obdano.multiscreenHelper.onlineVideo.adapter.DiscussAdapter;
import com.obdano.multiscreenHelper.onlineVideo.callback.DiscussActions;
import com.obdano.multiscreenHelper.onlineVideo.data.Constants.PullState;
import com.obdano.multiscreenHelper.onlineVideo.data.Discuss;
import com.obdano.multiscreenHelper.onlineVideo.data.DiscussLevel;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.response.CommentIdResponse;
import com.obdano.multiscreenHelper.onlineVideo.response.CommentListResponse;
import com.obdano.multiscreenHelper.onlineVideo.response.CommentListResponse2;
import com.obdano.multiscreenHelper.onlineVideo.response.PageNumResponse;
import com.obdano.multiscreenHelper.onlineVideo.utils.Md5Utils;
import com.obdano.multiscreenHelper.onlineVideo.DiscussInputDialog;
import com.obdano.multiscreenHelper.onlineVideo.DiscussInputDialog.SendListener;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView.LoadState;
import com.obdano.multiscreenHelper.onlineVideo.views.ScrollableListView;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论Activity
 */
public class DiscussActivity extends BaseActivity {
    public static final String TAG = "DiscussActivity";
    private SwipeRefreshLayout refreshLayout;
    private ScrollableListView listView;
    private LoadingView loadingView;
    private DiscussInputDialog inputDialog;

    private DiscussAdapter adapter;
    /**
     * Shared list of top-level comments with their replies; page loads, reply loads, likes and
     * collapses all change it in place, and the adapter is handed this same list.
     */
    private List<DiscussLevel> comments;

    private String title;
    private int videoId;
    /**
     * Comment last chosen for a like or reply; onPraiseResult and onSendReplyResult read it after
     * their request returns, not a value passed along with the request.
     */
    private int commentId;
    /**
     * Comment position taken from the intent; requestPage turns it into a page, and
     * onCommentListLoaded turns it into a row as (position-1)%PAGE_SIZE, so it is counted from 1,
     * and 0 means start at the top.
     */
    private int position;
    private static final int PAGE_SIZE = 20;
    /**
     * Window of loaded pages: prevPage is the page a header pull fetches next, and nextPage is the
     * page a footer pull fetches next; DiscussDataSource moves them after requestPage sets them.
     */
    private int prevPage = 1;
    private int currentPage = 1;
    private int nextPage = 1;
    private PullState pullState = PullState.DEFAULT;
    private MVCHelper<List<DiscussLevel>> refreshHelper;
    /**
     * While true, a refresh reloads currentPage as it is; it turns false only after a load for a
     * position above zero, and from then on refresh steps back one page.
     */
    private boolean firstLoad = true;
    private boolean hasMore = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_microeyeshot_pull_refresh_list_view_layout);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        } else {
            // The title must be built here, before initView gives it to the toolbar.
            title = intent.getStringExtra("title") + getResources().getString(R.string.video_discuss);
        }
        // Order matters: initEvent creates refreshHelper, which requestPage needs, and initData
        // creates the empty comments list that onResume checks.
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load starts here, not in onCreate: initData leaves comments empty, so the
        // first onResume sees an empty list and requests the page; later resumes reload only if
        // the list is still empty.
        if(comments != null && comments.size() == 0){
            refreshDiscuss(pullState = PullState.DEFAULT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshHelper.destory();
        // The same TAG is passed by every request in this class, so one call covers all of them.
        HttpClient2.cancerRequest(TAG);
    }

    public void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_discuss_activity);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.konka_refresh_view);
        listView = (ScrollableListView) findViewById(R.id.konka_list_view);
        loadingView = (LoadingView) findViewById(R.id.konka_loading_view);
        ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(205, 205, 205));
        listView.setDivider(colorDrawable);
        listView.setDividerHeight(1);
        listView.setPadding(10, 0, 10, 0);
    }

    public void initEvent() {
        loadingView.setmLoadCallBack(loadingCallback);
        // The adapter starts with no data; refreshHelper feeds it the comments list after each
        // load.
        adapter = new DiscussAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        adapter.setDiscussCallback(discussCallback);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        // refreshHelper drives loading: a swipe calls DiscussDataSource.refresh, a scroll to the
        // end calls loadMore while hasMore() is true, and results go to the adapter set here.
        refreshHelper = new MVCSwipeRefreshHelper<List<DiscussLevel>>(refreshLayout);
        refreshHelper.setDataSource(new DiscussDataSource());
        refreshHelper.setAdapter(adapter);
    }
    
    public void loadDataError() {
        if (loadingView!=null) {
            loadingView.loadState(LoadState.FAIL); 
        }
    }

    public void initData() {
        comments = new ArrayList<>();
        Intent intent = getIntent();
        // -1 means the extra is missing; the activity then closes, and addDiscuss and the other
        // actions check the same value.
        videoId = intent.getIntExtra("videoID", -1);
        position = intent.getIntExtra("position", position);
        
        if (-1 == videoId) {
            finish();
        }
    }
    
    /**
     * Only a DEFAULT pull recomputes the page window from position; other states keep the window
     * the data source has already moved. For example, with pageSize 20, position 45 gives 45%20=5,
     * so currentPage=3, prevPage=2 and nextPage=4; position 40 divides evenly and gives page 2,
     * prev 1, next 3; position 0 gives page 1, prev 0, next 2.
     */
    private void requestPage(PullState pullState, int pageSize){
        Logger.debug("runDiscussTask mPosition:"+position+"  PullState:"+pullState);
        if(pullState == PullState.DEFAULT){
            Logger.debug("runDiscussTask mPosition:"+position);
            if(position > 0){
                if(position%pageSize == 0){
                    currentPage = position/pageSize;
                    prevPage = currentPage -1;
                    nextPage = currentPage +1;
                }else{
                    currentPage = (position/pageSize) +1;
                    prevPage = currentPage -1;
                    nextPage = currentPage +1;
                }
            }else{
                currentPage = 1;
                prevPage = currentPage-1;
                nextPage = currentPage +1;
            }
        }
        refreshHelper.refresh();
        // The full-screen loading state shows only when nothing is listed yet; otherwise the swipe
        // indicator alone shows progress.
        if (comments.isEmpty()) {
            loadingView.loadState(LoadState.LOADING);
        }
    }

    private void refreshDiscuss(PullState pullState) {
        requestPage(pullState, PAGE_SIZE);
    }
    
    /**
     * Merges one fetched page into comments and reports the whole list to the helper. On failure
     * it shows the FAIL state and sends an error, and comments stays unchanged.
     */
    private void onCommentListLoaded(CommentListResponse response, ResponseSender<List<DiscussLevel>> callback){
        if(response == null || !response.isSuccessful()){
            loadDataError();
            callback.sendError(new Exception("comment list response unsuccessful"));
        }else{
            if (pullState == PullState.DEFAULT || pullState == PullState.PULL_HEADER) {
                // A DEFAULT or header load of page 1 with no target position starts the list over,
                // so a reload or a load after posting replaces old rows instead of adding
                // duplicates.
                if(position == 0 && currentPage ==1){
                    comments.clear();
                }
            }
            int pageCount = response.getPagecount();
            // prevPage 0 or less means page 1 is already loaded, so the swipe gesture is turned
            // off because there is nothing earlier to fetch.
            if(prevPage <=0){
                refreshLayout.setEnabled(false);
            }
            // More pages exist while the next page is within the server page count: with pagecount
            // 3, nextPage 3 keeps loadMore active and nextPage 4 stops it.
            if (nextPage <= pageCount) {
                hasMore = true;
            }else{
                hasMore = false;
            }
            List<DiscussLevel> list = response.getCommentList();
            
            if(position > 0){
                if (list != null && !list.isEmpty()) {
                    if (pullState == PullState.PULL_FOOTER) {
                        comments.addAll(list);
                    }else if (pullState == PullState.PULL_HEADER) {
                        comments.addAll(0,list);
                    }else{
                        comments.addAll(list);
                    }
                }
                callback.sendData(comments);
                if(pullState == PullState.DEFAULT){
                    // Scrolls to the target comment inside its page: position 45 gives 44%20=4,
                    // the fifth row of page 3, which is the first page loaded. After a header
                    // pull, row PAGE_SIZE is the row that was first before the new page was added
                    // at the front, so the view stays where it was.
                    listView.setSelection((position-1)%PAGE_SIZE);
                    listView.setSelected(true);
                }else if(pullState == PullState.PULL_HEADER){
                    listView.setSelection(PAGE_SIZE);
                    listView.setSelected(true);
                }
                firstLoad = false;
            }else{
                // With no target position, each page is appended whatever the pull state, and
                // firstLoad is left as it is.
                if (list != null && !list.isEmpty()) {
                    comments.addAll(list);
                }

                callback.sendData(comments);
            }
            // NO_DATA and SUCCESS depend on the whole list, not on this page, so an empty later
            // page still shows SUCCESS when earlier rows exist.
            if(comments.isEmpty()){
                loadingView.loadState(LoadState.NO_DATA);
            }else{
                loadingView.loadState(LoadState.SUCCESS);
            }
        }
    }
    
    private void onLoadFailed(){
    }
    
    /**
     * 刷新监听
     */
    private final LoadingView.RetryListener loadingCallback = new LoadingView.RetryListener() {
        @Override
        public void onRetry() {
            reload();
        }
    };
    
    /**
     * Retry goes back to DEFAULT, so the page window is recomputed from position before the
     * refresh runs.
     */
    protected void reload() {
        refreshDiscuss(pullState = PullState.DEFAULT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back and the toolbar home button both finish with result code 256 for the launching
            // screen.
            setResult(256);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            setResult(256);
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    private DiscussActions discussCallback = new DiscussActions() {
        @Override
        public int getVideoID() {
            return videoId;
        }

        // Does nothing without a video id or a user id; otherwise it replaces any open input
        // dialog, so only one is shown, and the send button posts its text as a new top-level
        // comment.
        @Override
        public void addDiscuss() {
            final String userId = UserInfo.getInstance().getUserid(DiscussActivity.this);
            if (videoId != -1 && !TextUtils.isEmpty(userId)) {
                SendListener sendCallback = new SendListener() {
                    @Override
                    public void doSomethingAfterPressSendDiscuss(DiscussInputDialog discussDialog) {
                        String content = discussDialog.getContent();
                        sendDiscuss(userId, content);
                    }
                };
                if (inputDialog != null) {
                    inputDialog.cancel();
                }
                inputDialog = new DiscussInputDialog(DiscussActivity.this, sendCallback);
                inputDialog.show();
            }
        }

        @Override
        public void addLevelBDiscuss(int commentId, final String atUserId, final String username) {
            final String userId = UserInfo.getInstance().getUserid(DiscussActivity.this);
            if (videoId != -1 && !TextUtils.isEmpty(userId)) {
                // Saved in the field so that the send callback and onSendReplyResult know which
                // comment the reply belongs to.
                DiscussActivity.this.commentId = commentId;
                 
                SendListener sendCallback = new SendListener() {
                    @Override
                    public void doSomethingAfterPressSendDiscuss(DiscussInputDialog discussDialog) {
                        String content = discussDialog.getContent();
                        sendReply(userId, DiscussActivity.this.commentId + "", content, atUserId);
                    }
                };
                if (inputDialog != null) {
                    inputDialog.cancel();
                }
                // The username goes to the dialog along with the reply target; atUserId is kept by
                // the callback and sent as the atuserid parameter.
                inputDialog = new DiscussInputDialog(DiscussActivity.this, sendCallback, username);
                inputDialog.show();
            }
        }

        @Override
        public void addDiscussPraise(final int commentId) {
            // Set before the user check, so the field changes even when no request is sent;
            // onPraiseResult uses it to find the liked comment.
            DiscussActivity.this.commentId = commentId;
            String useId = UserInfo.getInstance().getUserid(DiscussActivity.this);
            if (videoId != -1 && !TextUtils.isEmpty(useId)) {
                praiseComment(useId, commentId + "");
            }
        }

        @Override
        public void addMoreReply(int commentId, int page, int pageSize) {
            loadMoreReplies(commentId, page + "", pageSize + "");
        }
        
        @Override
        public void cancelMoreReply(int commentId, int page, int pageSize) {
            // Collapses the first top-level comment that matches back to its first four replies,
            // the count onSendReplyResult also requests, then gives the list to the adapter again.
            for (DiscussLevel discussLevel : comments) {
                Discuss discussLevelA = discussLevel.getDiscussLevelA();
                if (discussLevelA != null && discussLevelA.getCommentID() == commentId) {
                    discussLevel.setDiscussLevelBs(discussLevel.getDiscussLevelBs().subList(0, 4));
                    break;
                }
            }
            if (adapter != null) {
                adapter.setList(comments);
            }
        }
    };
    
    private class DiscussDataSource implements IAsyncDataSource<List<DiscussLevel>> {
        /**
         * Called by the helper on a swipe and through requestPage. After the first positioned
         * load, each pull steps back one page: with prevPage 2 it fetches page 2 and leaves
         * prevPage 1, and the next pull fetches page 1 and leaves 0, which turns swiping off.
         */
        @Override
        public RequestHandle refresh(ResponseSender<List<DiscussLevel>> callback) throws Exception {
            // after the first positioned load, pulling the header fetches the previous page
            if(!firstLoad){
                pullState = PullState.PULL_HEADER;
                currentPage = prevPage;
                prevPage --;
            }
            return fetchPage(callback,currentPage);
        }

        @Override
        public RequestHandle loadMore(ResponseSender<List<DiscussLevel>> callback) throws Exception {
            // Fetches nextPage and moves the window forward: nextPage 4 becomes currentPage 4, and
            // nextPage becomes 5.
            pullState = PullState.PULL_FOOTER;
            currentPage = nextPage;
            nextPage ++;
            return fetchPage(callback,currentPage);
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }
        
        /**
         * The parameter hides the field of the same name, so the page comes from the caller; the
         * URL takes the current user id as well as the video id and page size.
         */
        private RequestHandle fetchPage(final ResponseSender<List<DiscussLevel>> callback, int currentPage) throws Exception {
            String userId = UserInfo.getInstance().getUserid(DiscussActivity.this);
            String url = ApiUrls.getVideoCommentUrl(videoId, userId, currentPage, PAGE_SIZE);
            Logger.debug("getVideoCommentUrl:"+url);
            return  HttpClient2.requestHandleHttpGetString(url, TAG, new ResponseCallback<String, Exception>() {
                @Override
                public void onSuccess(String response) {
                    CommentListResponse commentListResponse = new CommentListResponse();
                    // An empty body or a parse exception is marked unsuccessful, so
                    // onCommentListLoaded takes its failure path in both cases.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            commentListResponse.parse(new ByteArrayInputStream(response.getBytes("utf-8")));
                        } catch (Exception e) {
                            commentListResponse.setSuccessful(false);
                            e.printStackTrace();
                        }
                    } else {
                        commentListResponse.setSuccessful(false);
                    }
                    onCommentListLoaded(commentListResponse, callback);
                }

                @Override
                public void onError(Exception error) {
                    onLoadFailed();
                    // The helper gets the transport error; the loading view is left as it was.
                    callback.sendError(error);
                }
            });
        }
    }

    /**
     * Fetches one page of replies for a top-level comment; page and size are sent as strings. Both
     * success and failure go to onMoreRepliesLoaded, which tells them apart with isSuccessful.
     */
    private void loadMoreReplies(final int commentId, String page, String pageSize) {
        String url = ApiUrls.getMoreSecondCommentUrl(commentId + "", page, pageSize);
        final CommentListResponse2 districtListResponse = new CommentListResponse2();
        HttpClient2.httpGetotherString(url, TAG, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    districtListResponse.parse(new ByteArrayInputStream(response.getBytes()));
                } catch (Exception e) {
                    districtListResponse.setSuccessful(false);
                    e.printStackTrace();
                }

                onMoreRepliesLoaded(districtListResponse,commentId);
            }

            @Override
            public void onFail() {
                districtListResponse.setSuccessful(false);
                onMoreRepliesLoaded(districtListResponse,commentId);
            }
        });
    }

    /**
     * On success, replaces the reply list and reply count of the first matching top-level comment
     * with the fetched page, then rebinds the adapter; on failure, it only shows a toast.
     */
    private void onMoreRepliesLoaded(CommentListResponse2 districtListResponse, int commentId) {
        if (districtListResponse.isSuccessful()) {
            for (DiscussLevel discussLevel : comments) {
                Discuss discussLevelA = discussLevel.getDiscussLevelA();
                if (discussLevelA != null && discussLevelA.getCommentID() == commentId) {
                    discussLevelA.setSecondcommentcount(districtListResponse.getCount());
                    discussLevel.setDiscussLevelBs(districtListResponse.getDiscussLevelBs());
                    break;
                }
            }
            if (adapter != null) {
                adapter.setList(comments);
            }
        } else {
            Toast.makeText(DiscussActivity.this, getString(R.string.operate_fail), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the like as a GET request; the response is parsed as a PageNumResponse, and only its
     * success flag is used afterwards.
     */
    private void praiseComment(String userId, String commentId) {
        String url = ApiUrls.getAddgoodCommentUrl(userId, commentId);
        Logger.error(TAG, url);
        HttpClient2.httpGetotherString(url, TAG, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                PageNumResponse pageNumResponse = new PageNumResponse();
                try {
                    pageNumResponse.parse(new ByteArrayInputStream(response.getBytes("utf-8")));
                } catch (Exception e) {
                    pageNumResponse.setSuccessful(false);
                    e.printStackTrace();
                }

                onPraiseResult(pageNumResponse);

            }

            @Override
            public void onFail() {
                Toast.makeText(DiscussActivity.this, getString(R.string.operate_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Matches by the commentId field, not by a value carried with the response. The like count is
     * raised by one on the client, so the list does not need to be fetched again.
     */
    private void onPraiseResult(PageNumResponse pageNumResponse) {
        if (pageNumResponse.isSuccessful()) {
            for (DiscussLevel discussLevel : comments) {
                Discuss discussLevelA = discussLevel.getDiscussLevelA();
                if (discussLevelA != null && discussLevelA.getCommentID() == commentId) {
                    discussLevelA.setPraise(true);
                    discussLevelA.setPraiseCount(discussLevelA.getPraiseCount() + 1);
                    break;
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(DiscussActivity.this, getString(R.string.operate_fail), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts a new top-level comment. The sign is the MD5 of a fixed parameter string: userid,
     * videoid, and commentid and atuserid left empty, in that order, with a key suffix. The
     * content is sent in the form but is not part of the signed string.
     */
    private void sendDiscuss(final String userId, String content) {
        final CommentIdResponse response = new CommentIdResponse();

        String string = new String();
        string += "userid=" + userId;
        string += "&" + "videoid=" + videoId;
        string += "&" + "commentid=";
        string += "&" + "atuserid=";
        String encode = Md5Utils.MD5Encode(string + "&key=YOUR_SIGN_KEY");
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userId);
        map.put("videoid", videoId + "");
        map.put("content", content);
        map.put("sign", encode);
        
        HttpClient2.httpPostString(ApiUrls.addContentUrl(), TAG, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response2) {
                try {
                    response.parse(new ByteArrayInputStream(response2.getBytes("utf-8")));
                } catch (Exception e) {
                    response.setSuccessful(false);
                    e.printStackTrace();
                }

                onSendDiscussResult(response);
                
            }

            @Override
            public void onFail() {
                response.setSuccessful(false);
                onSendDiscussResult(response);
            }
        }, map);
    }

    /**
     * The dialog closes whatever the result. Success means a parsed response with a comment id
     * other than -1; it resets position and firstLoad and requests page 1 again, which clears and
     * reloads the list so the new comment appears.
     */
    private void onSendDiscussResult(CommentIdResponse response) {
        if (inputDialog != null) {
            inputDialog.cancel();
        }

        if (response.isSuccessful() && response.getCommentid() != -1) {
            position = 0;
            firstLoad = true;
            requestPage(pullState = PullState.DEFAULT, PAGE_SIZE);
        } else {
            Toast.makeText(DiscussActivity.this, getString(R.string.operate_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a reply. The signed string and the form both include commentid and atuserid, in the
     * order userid, videoid, commentid, atuserid.
     */
    private void sendReply(final String userId, final String commentId, String content, String atUserId) {
        final CommentIdResponse response = new CommentIdResponse();
        
        String string = new String();
        string += "userid=" + userId;
        string += "&" + "videoid=" + videoId;
        string += "&" + "commentid=" + commentId;
        string += "&" + "atuserid=" + atUserId;
        Logger.error(TAG, string);
        String encode = Md5Utils.MD5Encode(string + "&key=YOUR_SIGN_KEY");
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userId);
        map.put("videoid", videoId + "");
        map.put("commentid", commentId);
        map.put("content", content);
        map.put("atuserid", atUserId);
        map.put("sign", encode);
        
        HttpClient2.httpPostString(ApiUrls.addContentUrl(), TAG,
                new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String response2) {
                        try {
                            response.parse(new ByteArrayInputStream(response2.getBytes("utf-8")));
                        } catch (Exception e) {
                            response.setSuccessful(false);
                            e.printStackTrace();
                        }

                        onSendReplyResult(response);

                    }

                    @Override
                    public void onFail() {
                        response.setSuccessful(false);
                        onSendReplyResult(response);
                    }
                }, map);
    }

    /**
     * After a successful reply, only the replies of the commented item are fetched again, page "1"
     * of size "4", instead of reloading the whole comment list.
     */
    private void onSendReplyResult(CommentIdResponse response) {
        if (inputDialog != null) {
            inputDialog.cancel();
        }

        if (response.isSuccessful() && response.getCommentid() != -1) {
            loadMoreReplies(DiscussActivity.this.commentId, "1", "4");
        } else {
            Toast.makeText(DiscussActivity.this, getString(R.string.operate_fail), Toast.LENGTH_SHORT).show();
        }

    }
}

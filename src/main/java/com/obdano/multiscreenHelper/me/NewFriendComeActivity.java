/*
 * Lists the signed-in user's new fans, fetched page by page from getLikeMePerson and parsed by
 * UserInfoXmlParser into userList. The expected total comes from the launching intent's
 * mRequestCount extra. When scrolling changes state with the last row fully visible and fewer rows
 * held than that total, another page is requested. The isLoading flag allows one page request in
 * flight at a time, and LoadingView shows loading, success, empty or failure. On every pause the
 * server is asked to delete these new-fan records, and on destroy the requests tagged TAG are
 * cancelled.
 */
package com.obdano.multiscreenHelper.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.adapter.NewFansAdapter;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.AttentionAndFans;
import com.obdano.multiscreenHelper.onlineVideo.response.UserInfoXmlParser;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewFriendComeActivity extends BaseActivity {
    private ImageView backButton;
    private RecyclerView recyclerView;
    private NewFansAdapter adapter;
    private int totalCount;
    private List<UserDetail> userList;
    private LinearLayoutManager layoutManager;
    private int pageIndex = 1;
    /**
     * Page size for every request. It is public and static, so a change applies to all instances.
     */
    public static int pageSize = 15;
    private String userId;
    private LoadingView loadingView;
    /**
     * Set when a page request starts and cleared in both callbacks, so overlapping scroll events
     * cannot send a second request for the same page.
     */
    private boolean isLoading;

    private static String TAG = "NewFriendComeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_friend_come_activity_layout);
        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(TAG);
        super.onResume();

    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
        // Runs on every pause, not only when the screen closes.
        removeLikeMeRecord();


    }

    private void initViews() {
        // If the extra is missing the total is 0, so only the first page is ever loaded.
        totalCount = getIntent().getIntExtra("mRequestCount", 0);
        userId = UserInfo.getInstance().getUserid(this);
        userList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.new_fans_list);
        backButton = (ImageView) findViewById(R.id.new_fans_back);
        loadingView = (LoadingView) findViewById(R.id.new_friendloading);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewFansAdapter(this, userList);
        recyclerView.setAdapter(adapter);
        // The loading state stays until the first reply chooses between SUCCESS, NO_DATA and FAIL.
        loadingView.loadState(LoadingView.LoadState.LOADING);

    }

    private void setListeners() {
        // The first page is requested before the listeners are attached.
        loadFans();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // This runs on every state change, including settling to idle. With an empty list
                // the last visible position is -1 and itemCount - 1 is also -1, so the check
                // matches and another load is tried while totalCount is above 0.
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                if (lastVisibleItemPosition == (itemCount - 1)) {
                    // Example with totalCount 20: page 1 brings 15 rows, reaching the end loads
                    // page 2 with 5 more, and at 20 rows this check stops further requests.
                    if (userList.size() < totalCount) {
                        loadFans();
                    }
                }
            }
        });
    }

    /**
     * 分页加载新粉丝列表
     */
    private void loadFans() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        String url = ApiUrls.getLikeMePerson(userId, pageSize, pageIndex);


        HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback() {

            @Override
            public void onSuccess(Object data) {
                isLoading = false;
                // pageIndex only moves on after a reply, so onFail leaves it unchanged and the
                // next scroll asks for the same page again.
                pageIndex++;
                String response = (String) data;
                UserInfoXmlParser parser = new UserInfoXmlParser();

                if (!TextUtils.isEmpty(response)) {
                    try {


                        // The reply is decoded as UTF-8. A parse exception marks the parser
                        // unsuccessful, and an empty reply is not parsed at all.
                        InputStream inStream = new ByteArrayInputStream(response.getBytes("utf-8"));
                        parser.parse(inStream);

                    } catch (Exception e) {

                        parser.setSuccessful(false);
                        e.printStackTrace();
                    }
                }

                // A non-empty page always shows SUCCESS. An empty page shows NO_DATA only if
                // nothing has loaded before; otherwise FAIL is shown only when data itself is
                // null, and any other empty page leaves the current state.
                if (parser.getUserInfoList().size() != 0) {


                    userList.addAll(parser.getUserInfoList());
                    adapter.setmList(userList);
                    loadingView.loadState(LoadingView.LoadState.SUCCESS);

                } else if (userList.size() == 0) {
                    loadingView.loadState(LoadingView.LoadState.NO_DATA);
                } else if (data == null) {
                    loadingView.loadState(LoadingView.LoadState.FAIL);
                }


            }

            @Override
            public void onFail() {
                isLoading = false;
                // A failure after some rows have loaded keeps those rows on screen rather than
                // switching to FAIL.
                if (userList.size() == 0) {
                    loadingView.loadState(LoadingView.LoadState.FAIL);
                }
            }
        });


    }

    /**
     * Applies the same state rules as loadFans to a list delivered through
     * AttentionAndFans.FansCallback. A null list shows NO_DATA while nothing is loaded and FAIL
     * once rows already exist.
     */
    private class FansCompletionListener implements AttentionAndFans.FansCallback {

        @Override
        public void CompletionFans(List<UserDetail> userDetailList) {

            if (userDetailList != null && userDetailList.size() != 0) {
                userList.addAll(userDetailList);
                adapter.setmList(userList);
                loadingView.loadState(LoadingView.LoadState.SUCCESS);

            } else if (userList.size() == 0) {
                loadingView.loadState(LoadingView.LoadState.NO_DATA);
            } else if (userDetailList == null) {
                loadingView.loadState(LoadingView.LoadState.FAIL);
            }

        }
    }

    /**
     * Asks the server to delete the user's new-fan records. The reply is parsed with the platform
     * default charset, but its outcome changes nothing on screen, and a failure is ignored.
     */
    private void removeLikeMeRecord() {
        String url = ApiUrls.delLikeMePerson(userId);


        HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback<String>() {

            @Override
            public void onSuccess(String data) {

                UserInfoXmlParser parser = new UserInfoXmlParser();

                if (!TextUtils.isEmpty(data)) {
                    try {


                        InputStream inStream = new ByteArrayInputStream(data.getBytes());
                        parser.parse(inStream);

                    } catch (Exception e) {

                        parser.setSuccessful(false);
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onFail() {

            }
        });


    }

    @Override
    protected void onDestroy() {
        // Passes TAG to HttpClient2.cancerRequest before the base class tears the activity down.
        HttpClient2.cancerRequest(TAG);
        super.onDestroy();
    }
}

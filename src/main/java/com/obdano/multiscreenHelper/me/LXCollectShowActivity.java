/*
 * Lists the logged-in user's saved videos in a swipe-menu list, fetched fifteen at a time. Each
 * reply is parsed into a UserVideoList, then passed to a VideoLoadTask, which runs the update
 * check for page 1 and appends the items to collects. The same list backs the adapter. Scrolling,
 * the list's load-more hook and the retry button request further pages by raising the shared page
 * counter. Swiping an item reveals a delete button, which asks the server to remove the video and,
 * on success, drops it locally and lowers totalCount. A LoadingView shows the loading, empty,
 * failure and success states along the way.
 */
package com.obdano.multiscreenHelper.me;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.adapter.VideoHistoryAdapter;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.checkupdate.VideoUpdateChecker;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.MenuGroup;
import com.obdano.multiscreenHelper.onlineVideo.data.MenuCreateCallback;
import com.obdano.multiscreenHelper.onlineVideo.data.MenuItem2;
import com.obdano.multiscreenHelper.onlineVideo.data.UpdateInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.UserVideoList;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.views.LoadingView;
import com.obdano.multiscreenHelper.views.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class LXCollectShowActivity extends BaseActivity {

    private static final String TAG = LXCollectShowActivity.class.getCanonicalName();
    private SwipeMenuListView listView;
    private LoadingView loadingView;
    private VideoHistoryAdapter collectAdapter;
    private UserInfo userManager;

    private AsyncTask<?, ?, ?> collectTask;
    private AsyncTask<?, ?, ?> deleteTask;
    /**
     * Videos loaded so far, in page order. It backs the adapter and is compared with totalCount to
     * decide whether more pages exist.
     */
    private ArrayList<VideoDataOfUser> collects;
    private int pageSize = 15;
    /**
     * One-based page number for the next request. It is raised before each load-more request and
     * reset to 1 by initData, retry and delete.
     */
    private int page = 1;
    /**
     * Server-reported number of saved videos. It is lowered by one for each successful delete.
     */
    private int totalCount;
    private AsyncTask<?, ?, ?> videosTask;
    private static final int PAGE_SIZE = 15;
    /**
     * Makes the full-screen loading state appear only for the very first fetch.
     */
    private boolean firstLoad = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.lx_collect_show_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_collect_show_activity);
        toolbar.setTitle(R.string.collect);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        String from = intent.getStringExtra("from");

        // Records an analytics event when the screen was opened from a notification.
        if (!TextUtils.isEmpty(from) && "notification".equals(from)) {
            AnalyticsEvents.onMobclickAgentEvent(LXCollectShowActivity.this, "Bar_Favorite_Notice", "Operate_Type", getResources().getString(R.string.umeng_store_click_new));
        }
        // initView must come first, because getCollect uses loadingView, and the callbacks use
        // collectAdapter.
        initView();
        initData();

    }

    public void initView() {
        listView = (SwipeMenuListView) findViewById(R.id.listview_lxcollect_show);
        loadingView = (LoadingView) findViewById(R.id.konka_loading_view);
        collectAdapter = new VideoHistoryAdapter(LXCollectShowActivity.this, null);
        collectAdapter.setmFrom("CollectShow");
        loadingView.setmLoadCallBack(retryListener);
        listView.setAdapter(collectAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps beyond the loaded rows, such as rows the list view adds beyond the
                // data.
                if (collects == null || collects.size() <= position) {
                    return;
                }
                if (collectAdapter != null && collectAdapter.getCount() > 0) {
                    VideoDataOfUser videoDataOfUser = (VideoDataOfUser) collectAdapter.getItem(position);
                    // Copies the current episode count into the last-seen count on the tapped
                    // item. The adapter shows the change when onResume refreshes it.
                    videoDataOfUser.setVideoLastCount(videoDataOfUser.getVideoCount());

                    Intent intent = new Intent(LXCollectShowActivity.this, VideoDetailActivity.class);
                    intent.setAction("com.konka.MultiScreen.microEyeshot.action_video_detail");
                    intent.putExtra("videoID", videoDataOfUser.getmId_video());
                    intent.putExtra("title", videoDataOfUser.getmName_video());
                    intent.putExtra("url", videoDataOfUser.getmUrl_source());
                    String videoType = videoDataOfUser.getmType_video();
                    // An empty type is sent as 0. Any other value is parsed as an integer.
                    intent.putExtra("videoType", TextUtils.isEmpty(videoType) ? 0 : Integer.parseInt(videoType));
                    intent.putExtra("format", videoDataOfUser.getmFormat());
                    System.out.println("videoID:" + videoDataOfUser.getmId_video()
                            + "title:" + videoDataOfUser.getmName_video() + "url"
                            + videoDataOfUser.getmId_source() + "videoType"
                            + videoDataOfUser.getmType_video() + "format:" + videoDataOfUser.getmFormat());
                    startActivity(intent);
                    AnalyticsEvents.onMobclickAgentEvent(LXCollectShowActivity.this, "Video_Video_Detail_Enter", "Video_Detail_Enter_Way", getResources().getString(R.string.umeng_from_store));
                    AnalyticsEvents.onMobclickAgentEvent(LXCollectShowActivity.this, "My_Favorite", "Operate_Type", getResources().getString(R.string.umeng_person_store_detail));
                }
            }
        });

        MenuCreateCallback menuCreator = new MenuCreateCallback() {
            @Override
            public void create(MenuGroup menu) {
                // Builds the single swipe button, a 70 dp green delete item. It gets index 0,
                // which the click listener maps to delete.
                MenuItem2 item = new MenuItem2(getApplicationContext());
                item.setBackground(new ColorDrawable(Color.rgb(0x81, 0xDC, 0x00)));
                item.setWidth(dpToPx(70));
                item.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(item);
            }
        };
        listView.setMenuCreator(menuCreator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, MenuGroup menu, int index) {
                switch (index) {
                    case 0:
                        onItemDelete(position);
                        break;
                    default:
                        break;
                }
            }
        });
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }

            // Requests the next page whenever the list asks for more. This path does not compare
            // collects with totalCount.
            @Override
            public void LoadMore() {
                page++;
                getCollect();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each fling or idle scroll state requests the next page while fewer rows are held
                // than the server total. For example, 15 of 40 held asks for page 2, and 40 of 40
                // asks for nothing.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (collects == null) return;
                    if (collects.size() >= totalCount) return;
                    synchronized ("" + page) {
                        page++;
                        getCollect();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    private int dpToPx(int dp) {
        // Converts density-independent pixels using the screen density. At a density of 2, 70 dp
        // becomes 140 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void initData() {

        // Drops any sticky UpdateInfo event held by the default bus, so it is not delivered after
        // this screen loads.
        EventBus.getDefault().removeStickyEvent(UpdateInfo.class);

        userManager = UserInfo.getInstance();
        // Starts with an empty list at page 1. getCollect and the callbacks assume collects is not
        // null.
        collects = new ArrayList<VideoDataOfUser>();
        page = 1;
        getCollect();
    }


    LoadingView.RetryListener retryListener = new LoadingView.RetryListener() {
        @Override
        public void onRetry() {
            // Retry repeats the failed page, or starts again from page 1 when no rows are held.
            if (collects.isEmpty()) {
                page = 1;
            }
            getCollect();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (collectTask != null && collectTask.getStatus() == AsyncTask.Status.RUNNING) {
            collectTask.cancel(true);
        }
        if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
            deleteTask.cancel(true);
        }

        HttpClient2.cancerRequest(TAG);
    }

    public void getCollect() {

        // The request is issued before the loading state is set, and that state is set only for
        // the first fetch when no rows are held. Later pages load without covering the list.
        requestCollect();

        if (collects.isEmpty() && firstLoad) {
            loadingView.loadState(LoadingView.LoadState.LOADING);
            firstLoad = false;
        }

    }

    public void deleteCollect(int position) {
        requestDelete(position);
        AnalyticsEvents.onMobclickAgentEvent(LXCollectShowActivity.this, "My_Favorite", "Operate_Type", getResources().getString(R.string.umeng_person_store_delete));

    }


    private void requestCollect() {

        // Builds the store list URL from the logged-in user's id and the current page and page
        // size.
        String url = ApiUrls.getStoreUrl(userManager.getUserid(LXCollectShowActivity.this), page + "", pageSize + "");
        Logger.debug(TAG, "ThirdPartyLogIn url:" + url);

        HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback<String>() {

            @Override
            public void onSuccess(String result) {


                // An empty reply body leaves the screen as it is, with no state change.
                if (!TextUtils.isEmpty(result)) {
                    UserVideoList userVideoList = new UserVideoList();
                    try {
                        // A parse exception marks the list unsuccessful, which shows the failure
                        // state below.
                        userVideoList.parse(new ByteArrayInputStream(result.getBytes()));
                    } catch (Exception e) {
                        userVideoList.setSuccessful(false);
                        e.printStackTrace();
                    }
                    if (userVideoList.isSuccessful()) {
                        // totalCount bounds the scroll-triggered paging.
                        totalCount = Integer.parseInt(userVideoList.getmTotalCount());
                        // A successful reply with no items shows the no-data state when no rows
                        // are held, and skips loading.
                        if (userVideoList.getList() == null || userVideoList.getList().size() == 0) {
                            if (collects.isEmpty()) {
                                loadingView.loadState(LoadingView.LoadState.OWN_COLLECT_NODATA);
                            }
                            return;
                        }

                        // Hands the parsed page to VideoLoadTask, so the update check runs off
                        // the main thread. Tasks run one after another, so pages keep their order.
                        videosTask = new VideoLoadTask().execute(userVideoList);
                    } else {
                        // Shows the failure state, from which the retry listener can request the
                        // page again.
                        loadingView.loadState(LoadingView.LoadState.OWNFAIL);
                    }
                }

            }

            @Override
            public void onFail() {
                loadingView.loadState(LoadingView.LoadState.OWNFAIL);
            }
        });
    }

    private void requestDelete(final int position) {
        // The video id is read when the delete is issued. The callback then removes that same
        // item.
        final VideoDataOfUser collect = collects.get(position);
        final String videoId = collect.getmId_video();
        // Builds the delete URL for this user and the video id read above.
        String url = ApiUrls.delStoreUrl(userManager.getUserid(LXCollectShowActivity.this), videoId);
        Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
        HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserVideoList userVideoList = new UserVideoList();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        userVideoList.parse(new ByteArrayInputStream(result.getBytes()));
                    } catch (Exception e) {
                        userVideoList.setSuccessful(false);
                        e.printStackTrace();
                    }
                }
                if (userVideoList != null
                        && userVideoList.isSuccessful()) {
                    // Removes by object, not by position, and lowers the total to match the
                    // server.
                    collects.remove(collect);
                    totalCount = totalCount - 1;
                    if (collectAdapter != null) {
                        collectAdapter.setmList(collects);
                    }
                    // When the last loaded row is deleted, this either shows the no-data state or
                    // reloads from page 1 if the server still holds videos. For example, with a
                    // total of 16 and page 1's 15 rows deleted, the total becomes 1 and page 1 is
                    // fetched again.
                    if (collects.size() == 0 && totalCount == 0) {
                        loadingView.loadState(LoadingView.LoadState.OWN_COLLECT_NODATA);
                    } else if (collects.size() == 0 && totalCount != 0) {
                        page = 1;
                        getCollect();
                    }
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    public void onItemDelete(int position) {
        deleteCollect(position);
    }

    private class VideoLoadTask extends AsyncTask<UserVideoList, Void, List<VideoDataOfUser>> {

        @Override
        protected List<VideoDataOfUser> doInBackground(UserVideoList... params) {
            // Runs off the main thread. onPostExecute then hands the list to showVideos on the
            // main thread.
            return loadVideos(params);
        }

        @Override
        protected void onPostExecute(List<VideoDataOfUser> videoDataOfUsers) {
            showVideos(videoDataOfUsers);
        }

        protected List<VideoDataOfUser> loadVideos(UserVideoList... params) {
            List<VideoDataOfUser> list = params[0].getList();
            // Reads the activity's page counter when the task runs. The update check applies only
            // to the first page's list.
            if (page == 1) {
                VideoUpdateChecker.getVideoLasted(list);
            }
            return list;
        }

        protected void showVideos(List<VideoDataOfUser> userVideos) {
            super.onPostExecute(userVideos);

            // Appends the page to collects and refreshes the adapter, then switches the loading
            // view to its success state.
            if (userVideos != null && !userVideos.isEmpty())
                collects.addAll(userVideos);
            if (collectAdapter != null) {
                collectAdapter.setmList(collects);
            }

            loadingView.loadState(LoadingView.LoadState.SUCCESS);
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(TAG);
        super.onResume();
        // Refreshes the rows on return, so changes made to items before opening the detail screen
        // are shown.
        if (collectAdapter != null && !collects.isEmpty()) {
            collectAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // The back key finishes the activity and reports the key as not handled. Other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar's home button closes the screen the same way as the back key.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

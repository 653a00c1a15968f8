/*
 * Shows the TV app recommendation list: it requests the hot app list, parses the response with
 * AppListInfoParser, and hands the rows to TvRecommendAdapter. The first request runs on resume
 * when no data is held, and LoadingView tracks the loading, success and failure states. Its retry
 * callback, updateData and onRefresh all rerun toLoadData. Failures and sort data go out as
 * message 513 to a Handler injected through setHandler. The adapter gets whatever handler is set
 * when the view is created, so setHandler must run before onViewCreated for the adapter to see it.
 */
package com.obdano.multiscreenHelper.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.adapter.TvRecommendAdapter;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.entity.AppInfo2;
import com.obdano.multiscreenHelper.app.entity.ListItem;
import com.obdano.multiscreenHelper.app.entity.FragmentListItem;
import com.obdano.multiscreenHelper.app.entity.RecommendListItem;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.app.util.ApiUrls;
import com.obdano.multiscreenHelper.app.util.AppListInfoParser;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.util.EventConstConfig;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.LoadingView;
import com.obdano.multiscreenHelper.views.TvRecommendListView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RecommendFragment
        extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used as the log tag, as the analytics page name, and as the request tag that onDestroy
     * cancels.
     */
    private static String TAG = "TVRecommendFragment";

    private TvRecommendAdapter adapter;
    private ListView listView;
    private Handler handler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingView loadingView;
    /**
     * DEFAULT is set for first loads, retries and updateData, and PULL_HEADER for a swipe refresh.
     */
    public EventConstConfig.PullState pullState = EventConstConfig.PullState.DEFAULT;

    /* 页码, 默认是第一页 */
    private int page = 1;
    /* 页面大小, 默认为20 */
    final private static int DEFAULT_PAGE_SIZE = 20;
    private int pageSize = DEFAULT_PAGE_SIZE;

    /**
     * Stays null until the first successful result. After that it holds the header item at index
     * 0, followed by one FragmentListItem per app.
     */
    private List<ListItem> recommendList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_recommend_fragment, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new request is sent only when nothing has been loaded yet. Rows are redrawn on every
        // resume either way.
        loadDataIfEmpty();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Marks this screen as the download manager's current page, then starts "App" progress
        // reporting, which onPause stops.
        TvApkDownloadManager.currentPage= TvApkDownloadManager.WhichPage.TVRECOMMEND;
        ProtocolCommands.getStartProgressOrState("App");
    }

    @Override
    public void onPause() {
        super.onPause();
        ProtocolCommands.getStopProgressOrState("App");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MobclickAgent.onPageStart(TAG);
        } else {
            MobclickAgent.onPageEnd(TAG);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with TAG so their callbacks no longer arrive after
        // destruction.
        HttpClient2.cancerRequest(TAG);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because initAdapter uses listView, swipeRefreshLayout and
        // loadingView. onResume depends on them being set too.
        initViews(view);
        initAdapter();
    }

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.tv_pull_view);
        listView = (TvRecommendListView) view.findViewById(R.id.tv_recommend_list_view);
        loadingView = (LoadingView) view.findViewById(R.id.recommend_loading);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new TvRecommendAdapter(getActivity(), listView);
        adapter.setmHandler(handler);

        listView.requestFocus();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // The layout is disabled here, so the user cannot start onRefresh by pulling.
        swipeRefreshLayout.setEnabled(false);

        loadingView.setmLoadCallBack(retryCallback);
    }

    /**
     * 选择性请求数据
     */
    private void loadDataIfEmpty() {
        // A successful load always adds the header, so this check only passes before the first
        // success or after a failed first load.
        if (recommendList == null || recommendList.isEmpty()) {
            pullState = EventConstConfig.PullState.DEFAULT;
            toLoadData();
            loadingView.loadState(LoadingView.LoadState.LOADING);
        }

    }

    /**
     * 开始请求数据
     */
    public void toLoadData() {
        String url = ApiUrls.getHotAppListInfo("");
        Logger.debug(TAG, url);
        HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback<String>() {

            @Override
            public void onSuccess(String response) {
                AppListInfoParser parser = new AppListInfoParser();
                try {
                    if (response != null) {
                        // The string is turned back into bytes with the platform default charset
                        // before it is parsed.
                        InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                        parser.parse(inputStream);
                    } else {
                        // A null body is marked as unsuccessful, so handleRecommendResult takes
                        // the failure path.
                        parser.setSuccessful("no");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    parser.setSuccessful("no");
                }

                /**
                 * fragment 已经 detach 时不再处理结果
                 */
                if (RecommendFragment.this != null && !RecommendFragment.this.isDetached()) {
                    handleRecommendResult(parser);
                }

            }

            @Override
            public void onFail() {
                // A network failure is handled like a parse failure: the fail state is shown and
                // 513 is posted with a null obj.
                loadingView.loadState(LoadingView.LoadState.FAIL);
                if (handler != null) {
                    postMessage(513, null, 0, 0);
                }
            }
        });

    }

    /**
     * 处理请求的数据
     */
    private void handleRecommendResult(AppListInfoParser parser) {
        swipeRefreshLayout.setRefreshing(false);
        // Both a "yes" success flag and a non-empty server address are required. The address
        // becomes the image base URL passed to the adapter.
        if (!"yes".equals(parser.getSuccessful())
                || TextUtils.isEmpty(parser.getServeraddr())) {
            loadingView.loadState(LoadingView.LoadState.FAIL);
            if (handler != null) {
                postMessage(513, null, 0, 0);
            }
            return;
        }

        loadingView.loadState(LoadingView.LoadState.SUCCESS);

        String imgURLAddress = parser.getServeraddr();

        SparseArray<AppListInfoParser.SortInfo> mSortInfoArr = parser.getSortAppInfo();
        // This also uses 513, but with the sort SparseArray as obj. A receiver can only tell it
        // apart from the failure messages by the non-null obj.
        if (mSortInfoArr != null && mSortInfoArr.size() > 0 && handler != null) {
            postMessage(513, mSortInfoArr, 0, 0);
        }
        List<AppInfo> appList = parser.getAppInfos();


        // With an empty app list the SUCCESS state set above is replaced by FAIL, and
        // recommendList is left unchanged.
        if (appList != null && appList.size() != 0) {
            List<ListItem> itemList = new ArrayList<ListItem>();
            for (int i = 0; i < appList.size(); i++) {
                FragmentListItem listItem = new FragmentListItem();
                listItem.selected = false;
                listItem.content = appList.get(i);
                itemList.add(listItem);
            }
            // The list is reused and cleared, not replaced, so the adapter is given the same
            // instance on every update.
            if (recommendList == null) {
                recommendList = new ArrayList<>();
            } else {
                recommendList.clear();
            }

            recommendList.addAll(itemList);

            RecommendListItem header = new RecommendListItem();
            List<AppInfo2> mRecommendApp = parser.getHomeAppInfos();
            List<AppInfo2> tempList = new ArrayList<>(4);

            if (null != mRecommendApp) {
                // Copies at most four home apps. For example, 6 available gives the first 4, and 2
                // available gives both. If the list is null, header.items keeps its default.
                for (int i = 0; i < 4; ++i) {
                    if (i < mRecommendApp.size()) {
                        tempList.add(mRecommendApp.get(i));
                    }
                }
                header.items = tempList;
            }

            // Inserting at index 0 puts the header above the apps, shifting each app row down by
            // one.
            recommendList.add(0, header);
            adapter.updateData(recommendList, imgURLAddress);
        } else {
            loadingView.loadState(LoadingView.LoadState.FAIL);
        }

    }

    /**
     * 重试操作, 再次调用请求数据和更新UI
     */
    private LoadingView.RetryListener retryCallback = new LoadingView.RetryListener() {
        @Override
        public void onRetry() {
            // Does the same as updateData: resets the pull state, requests again and shows
            // loading.
            pullState = EventConstConfig.PullState.DEFAULT;
            toLoadData();
            loadingView.loadState(LoadingView.LoadState.LOADING);
        }
    };

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Does nothing when no handler is set. Message.obtain takes a message from the shared pool.
     */
    private void postMessage(int what, Object obj, int arg1, int arg2) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    public void refreshListViewUI(int progress) {
        if (adapter != null) {
            // Redraws every visible row.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新进度
     */
    public void refreshProgress(int progress) {
        if (adapter != null) {
            // Passes the progress value to the adapter, which decides which rows it changes.
            adapter.refreshProgress(progress);
        }
    }

    public void updateData() {
        pullState = EventConstConfig.PullState.DEFAULT;
        toLoadData();
        loadingView.loadState(LoadingView.LoadState.LOADING);
    }

    @Override
    public void onRefresh() {
        // Marks the load as a header pull, then requests the list again and calls getTvApk(false)
        // on the application's download manager.
        pullState = EventConstConfig.PullState.PULL_HEADER;
        toLoadData();
        MyApplication.apkDownloadManager.getTvApk(false);
    }
}

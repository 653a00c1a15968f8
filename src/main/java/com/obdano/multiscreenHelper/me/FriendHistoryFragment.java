/*
 * Shows a user's watch history as a three-column grid, fetched fifteen items per page. Each reply
 * is parsed into a WatchHistoryResult. Its total count is posted on the EventBus as a CountInfo
 * and kept in totalCount, and its items are appended to historyList, which the adapter shows.
 * Scrolling the last item fully into view requests the next page, but only while fewer items are
 * held than the total and no request is pending. The loading flag and currentPage are shared
 * between the scroll listener and the request callbacks. A failed page is stepped back so the next
 * scroll retries it.
 */
package com.obdano.multiscreenHelper.me;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.adapter.FriendRecyclerAdapter;
import com.obdano.multiscreenHelper.me.date.CountInfo;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.entity.WatchHistoryResult;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 播放历史Fragment
 *
 */

public class FriendHistoryFragment extends Fragment {

    private static String TAG = "FriendHistoryFragment";
    private String userId;

    /**
     * userId is also stored in the arguments, so a fragment the system recreates through the
     * empty constructor reads it back.
     */
    public static FriendHistoryFragment newInstatnce(String userId) {
        // The id is set directly here and then read again from the arguments in onActivityCreated,
        // so both paths agree.
        FriendHistoryFragment fragment = new FriendHistoryFragment();
        fragment.userId = userId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    private FriendRecyclerAdapter adapter;
    private List<VideoDataOfUser> history;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private int totalCount;
    private int pageSize = 15;
    /**
     * One-based page number sent with each request. It is raised by the scroll listener and
     * lowered again in onFail.
     */
    private int currentPage = 1;
    private static final int PAGE_SIZE = 15;

    /**
     * Backing list of the adapter. Pages are appended in reply order, and it is the count compared
     * with totalCount.
     */
    private List<VideoDataOfUser> historyList;
    private Context context;

    public FriendHistoryFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lx_friend_detail_recommend_fragment, null);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments always win here, since newInstatnce stores the same id in both places.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
        // initView must run before the first request, because the callbacks use historyList,
        // adapter and both views.
        initView();
        getFriendHistory();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * 初始化方法
     */
    public void initView() {
        // Views are looked up through the activity, not the inflated view. The first matching id
        // in the activity's hierarchy is used, which requires the fragment's view to already be
        // attached, as it is by onActivityCreated.
        emptyView = (LinearLayout) getActivity().findViewById(
                R.id.layout_no_recommend_lxfriend_recommend_show);
        recyclerView = (RecyclerView) getActivity().findViewById(
                R.id.id_stickynavlayout_innerscrollview);
        // The empty view stays hidden until a reply or failure shows that nothing is held.
        emptyView.setVisibility(View.GONE);
        historyList = new ArrayList<>();
        history = new ArrayList<>();
        adapter = new FriendRecyclerAdapter(getActivity(), historyList);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // The next page is requested only when the very last item is completely visible.
                // For example, with 30 of 42 items held, reaching item 29 asks for page 3.
                if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                    if (historyList.size() < totalCount && !loading) {
                        currentPage++;
                        getFriendHistory();
                    }
                }
            }
        });
    }

    private AsyncTask<?, ?, ?> loadTask;
    private boolean loading;

    public void getFriendHistory() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        // Set before the request and cleared in both callbacks. While it is set, further scrolls
        // do not request another page.
        loading = true;
        getFriendHistory(userId, currentPage + "", PAGE_SIZE + "");

    }

    public void getFriendHistory(String userId, String page, String pageSize) {
        String url = ApiUrls.getWatchHistoryUrl(userId, page, pageSize);
        Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
        HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Cleared first, so even an empty or unparsable reply lets scrolling request
                // again.
                loading = false;
                if (!TextUtils.isEmpty(result)) {
                    WatchHistoryResult watchHistoryResult = new WatchHistoryResult();
                    try {
                        // A parse exception marks the result unsuccessful, so that reply changes
                        // neither the list nor the count.
                        watchHistoryResult.parse(new ByteArrayInputStream(result.getBytes()));
                    } catch (Exception e) {
                        watchHistoryResult.setSuccessful(false);
                        e.printStackTrace();
                    }
                    if (watchHistoryResult != null && watchHistoryResult.isSuccessful()) {
                        String totalCount1 = watchHistoryResult.getmTotalCount();
                        // The total is posted as received, even when it cannot be parsed as a
                        // number below.
                        EventBus.getDefault().post(new CountInfo(totalCount1));
                        String content = watchHistoryResult.getmTotalCount();
                        // A missing total, or one containing the text "null", counts as 0, which
                        // stops further paging. A total of "42" means three pages of fifteen.
                        if (content != null && !content.contains("null")) {
                            totalCount = Integer.parseInt(watchHistoryResult.getmTotalCount());
                        } else {
                            totalCount = 0;
                        }
                        // An empty page leaves the list as it is. The empty view appears only if
                        // nothing has been loaded at all.
                        if (watchHistoryResult.getList() != null && watchHistoryResult.getList().size() != 0) {
                            historyList.addAll(watchHistoryResult.getList());
                            adapter.setData(historyList);
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                        if (historyList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);

                        }
                    }
                }
            }

            @Override
            public void onFail() {
                loading = false;
                // Steps back the page that failed, so the next scroll asks for it again. For
                // example, a failure on page 3 returns currentPage to 2, and the next scroll
                // raises it back to 3. Page 1 is never lowered.
                if (currentPage > 1) {
                    currentPage--;
                }
                if (historyList.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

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
    public void onDestroy() {
        // Cancels the HTTP requests issued under this class's tag.
        HttpClient2.cancerRequest(TAG);
        super.onDestroy();
    }
}

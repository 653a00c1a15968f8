/*
 * Shows a four-column grid of UserBrief entries tied to one video, loaded 40 per page. setVideoID
 * and setUrlType choose which URL ApiUrls builds, so they should be called before the first load.
 * A refresh resets page to 1 and marks PULL_HEADER. A load-more marks PULL_FOOTER and requests the
 * page that the last success advanced to. onPageLoaded parses each reply and adds it to the people
 * list, then works out hasMore from the total count and hands the whole list to the
 * MVCSwipeRefreshHelper, which feeds the PersonAdapter.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.adapter.PersonAdapter;
import com.obdano.multiscreenHelper.onlineVideo.response.UserListResponse;
import com.obdano.multiscreenHelper.onlineVideo.data.Constants;
import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
import com.obdano.multiscreenHelper.refresh.GridViewWithHeaderAndFooter;
import com.obdano.multiscreenHelper.refresh.GridFooterHelper;
import com.obdano.multiscreenHelper.util.NetStateUtils;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class HaveSawPersonFragment extends BaseListFragment<GridViewWithHeaderAndFooter> {

    private static final String TAG = "HaveSawPersonFragment";

    protected boolean hasMore = false;

    private PersonAdapter adapter;

    /**
     * Next page to request; refresh sets it to 1 and each successful parse advances it.
     */
    private int page = 1;

    private int pageSize = 40;

    /**
     * Page count reported by the last parsed response; caps how far page advances.
     */
    private int pageCount = 1;

    /**
     * Total number of users reported by the server; people.size() is compared against it to decide
     * hasMore.
     */
    private int totalCount = 0;

    protected List<UserBrief> people;

    private MVCHelper<List<UserBrief>> loader;

    private int videoId;

    /**
     * Used by both URL builders; stays 0 until set.
     */
    public void setVideoID(int videoID){
        this.videoId = videoID;
    }
    private int urlType = 0;
    /**
     * A value above 0 selects the discover URL for the current user, anything else the
     * watched-users URL.
     */
    public void setUrlType(int tye){
        this.urlType = tye;
    }
    public class HaveSawPersonDataSource implements IAsyncDataSource<List<UserBrief>> {

        @Override
        public RequestHandle refresh(final ResponseSender<List<UserBrief>> callback) throws Exception {
            page = 1;
            pullState = Constants.PullState.PULL_HEADER;
            return request(callback, 1);
        }

        @Override
        public RequestHandle loadMore(final ResponseSender<List<UserBrief>> callback) throws Exception {
            pullState = Constants.PullState.PULL_FOOTER;
            // Uses page as already advanced: after page 1 arrives with a page count of 3, this
            // requests page 2.
            return request(callback, page);
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }

        private RequestHandle request(final ResponseSender<List<UserBrief>> callback, int newPage) throws Exception {
            if(urlType > 0){
                String userId = UserInfo.getInstance().getUserid(getActivity());
                // The discover URL also needs the signed-in user's id, read through the activity.
                requestUrl = ApiUrls.getDiscoverUserUrl(userId,videoId+"",newPage,pageSize);
            } else {
                requestUrl = ApiUrls.getMoreWatchedUserUrl(videoId+"",newPage+"",pageSize+"");
            }
            // The built URL is kept in requestUrl; the TAG lets onDestroy cancel the request.
            return HttpClient2.requestHandleHttpGetString(requestUrl, TAG, new HttpClient2.ResponseCallback<String, Exception>() {
                @Override
                public void onSuccess(String jsonData) {
                    onPageLoaded(jsonData, callback);
                }

                @Override
                public void onError(Exception exception) {
                    // Shows the failure view before passing the error to the helper.
                    ensureViews();
                    callback.sendError(exception);
                }
            });
        }
    }

    public Constants.PullState pullState = Constants.PullState.DEFAULT;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hava_saw_person_refresh_grid_view_layout, null);
        return view;
    }

    @Override
    protected void initView(View rootView) {
        loadingView = (LoadingView) rootView.findViewById(R.id.konka_loading_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.hava_saw_person_refresh_view);
        listView = (GridViewWithHeaderAndFooter)rootView.findViewById(R.id.header_footer_grid_view);
        // Padding is in pixels on all four sides.
        listView.setPadding(10,10,10,10);
        listView.setNumColumns(4);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }


    @Override
    protected void initData() {
        super.initData();
        people = new ArrayList<UserBrief>();
        // The adapter starts with no list; the helper fills it through setAdapter, and it also
        // handles item clicks and scrolling.
        adapter = new PersonAdapter(getActivity(),null);
        getmListView().setOnItemClickListener(adapter);
        getmListView().setOnScrollListener(adapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        loader = new MVCSwipeRefreshHelper<List<UserBrief>>(swipeRefreshLayout);
        loader.setDataSource(new HaveSawPersonDataSource());
        loader.setAdapter(adapter,new GridFooterHelper());
    }

    @Override
    protected void loadIfEmpty() {
        if (people.isEmpty()) {
            // pullState is reset only when nothing is loaded, so an empty reload starts from the
            // default state.
            pullState = Constants.PullState.DEFAULT;
            super.loadIfEmpty();
        }
    }

    @Override
    protected void onRetry2() {
        pullState = Constants.PullState.DEFAULT;
        onLoadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoadData() {
        NetStateUtils.NetState state = NetStateUtils.getAPNType(getActivity());
        if (state != NetStateUtils.NetState.NONE) {
            if (people.isEmpty()) {
                // The full-screen spinner appears only on an empty grid, so a pull refresh keeps
                // existing users visible.
                loadingView.loadState(LoadingView.LoadState.LOADING);
            }
            loader.refresh();
        } else {
            loadingView.loadState(LoadingView.LoadState.NETDISCONN);
        }
    }

    public void loadDataError() {
        loadingView.loadState(LoadingView.LoadState.FAIL);
    }

    private void onPageLoaded(String jsonData, ResponseSender<List<UserBrief>> callback) {
        if (jsonData != null) {
            UserListResponse response = new UserListResponse();
            try {
                // The JSON text is re-encoded as UTF-8 bytes because the response parser reads a
                // stream.
                response.parse(new ByteArrayInputStream(jsonData.getBytes("utf-8")));
                List<UserBrief> list = response.getPeople();
                pageCount = response.getPagecount();
                totalCount = response.getCount();

                // For example, with page 1 and a page count of 3, page becomes 2; at page 3 of 3
                // it stays 3; with a page count of 0 it becomes 0.
                if (page < pageCount) {
                    page++;
                } else {
                    page = pageCount;
                }

                if (list != null && !list.isEmpty()) {
                    // Only a header pull replaces the list; a footer pull appends the new page.
                    if(pullState == Constants.PullState.PULL_HEADER){
                        people.clear();
                    }

                    people.addAll(list);

                    // For example, 40 loaded of 95 total keeps hasMore true; 95 of 95 sets it
                    // false.
                    if(people.size() < totalCount){
                        hasMore = true;
                    }else {
                        hasMore = false;
                    }

                    // Sends the whole accumulated list, not just the new page.
                    callback.sendData(people);
                    loadingView.loadState(LoadingView.LoadState.SUCCESS);
                } else {
                    // An empty page still answers the callback; NO_DATA shows only if the list is
                    // empty after clearing.
                    if(pullState == Constants.PullState.PULL_HEADER){
                        people.clear();
                    }
                    hasMore = false;
                    callback.sendData(people);
                    //后台返回用户列表无数据
                    loadingView.loadState(people.isEmpty() ? LoadingView.LoadState.NO_DATA : LoadingView.LoadState.SUCCESS);
                }
            } catch (Exception e) {
                // A parse failure marks the response unsuccessful, shows FAIL and hands the
                // exception to the helper.
                response.setSuccessful(false);
                //后台返回用户列表信息解析失败
                loadingView.loadState(LoadingView.LoadState.FAIL);
                callback.sendError(e);
                e.printStackTrace();
            }
        } else {
            //用户返回的用户列表信息为空
            loadingView.loadState(LoadingView.LoadState.FAIL);
        }
    }

    private void ensureViews() {
        loadDataError();
    }

    private String requestUrl = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loader is used here without a null check, so initData must have run before destroy.
        loader.destory();
        HttpClient2.cancerRequest(TAG);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}

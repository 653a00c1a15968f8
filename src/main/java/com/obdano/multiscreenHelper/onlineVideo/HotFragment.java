/*
 * Builds the hot-channel list from two requests. One fetches hot users through getHotMan; the
 * other fetches a page of hot videos through HotDataSource. Bit 1 of loadedMask is set when videos
 * succeed and bit 2 when users succeed, and the SUCCESS view is shown only once both bits are set.
 * items always keeps the user row at index 0 and rebuilds the video rows behind it from the
 * accumulated hotVideos. pullState stays DEFAULT until the first video reply, so only the first
 * load shows the full-screen spinner and failure view.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.adapter.HotFragmentAdapter;
import com.obdano.multiscreenHelper.onlineVideo.data.Constants;
import com.obdano.multiscreenHelper.onlineVideo.data.HotFragmentItemType;
import com.obdano.multiscreenHelper.onlineVideo.data.ListItem;
import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoInfo;
import com.obdano.multiscreenHelper.onlineVideo.response.HotVideoResponse;
import com.obdano.multiscreenHelper.onlineVideo.response.PeopleListResponse;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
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

/**
 * 网络播放热播频道页页面
 *<p>包括 热播节目  热门用户信息
 *<p>HotFragment--onLoadData()-->加载热播播节目数据和热门用户信息-->更新view
 */
public class HotFragment extends BaseListFragment<ListView> {

    private static String TAG = "HotFragment";

    //加载热播频道节目时每页的信息格式
    private static final int PAGE_SIZE = 15;

    private HotFragmentAdapter adapter;

    /**
     * Icons given, in order, to the first three videos of the list.
     */
    private int[] iconIds = new int[]{R.drawable.icon_level01,R.drawable.icon_level02,R.drawable.icon_level03};

    private MVCHelper<List<ListItem>> loader;

    public Constants.PullState pullState = Constants.PullState.DEFAULT;

    /**
     * Index 0 is the hot-user row added in initData; every later entry is a video row.
     */
    private List<ListItem> items = null;
    /**
     * true : 申请数据还有数据
     * false : 申请数据没有数据
     */
    private boolean hasMore = false;


    /**
     * Bit 1 means videos loaded, bit 2 means users loaded; no code here clears it, so after both
     * succeed, loadIfEmpty stops reloading.
     */
    private int loadedMask;

    private int page = 1;//当前页标
    private int totalCount;//总数
    /**
     * Page number reported by the last video response; request falls back to it when page reaches
     * totalCount.
     */
    private int pageNum;

    /**
     * Collects videos across pages; cleared on header or default loads and appended to on footer
     * loads.
     */
    private List<VideoInfo> hotVideos = new ArrayList<VideoInfo>();

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    /*
        初始化界面数据，开始加载自定义的控件数据
     */
    @Override
    protected void initData() {
        super.initData();
        adapter = new HotFragmentAdapter(getActivity(), null);
        getmListView().setOnItemClickListener(adapter);

        //获取热播频道热播人员信息数据
        items = new ArrayList<ListItem>();
        // Placeholder for the hot-user row; its value stays null until hot users arrive.
        ListItem peopleitem = new ListItem();
        peopleitem.setType(HotFragmentItemType.HOT_PEOPLE);
        peopleitem.getType().setLayoutId(R.layout.microeyeshot_hot_fragment_layout);
        peopleitem.setValue(null);
        items.add(peopleitem);


        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        loader = new MVCSwipeRefreshHelper<List<ListItem>>(swipeRefreshLayout);
        loader.setDataSource(new HotDataSource());
        loader.setAdapter(adapter);
    }

    @Override
    protected void loadIfEmpty() {
        // Reloads unless both bits are set; a mask of 1 (videos only) still reloads, after
        // clearing hotVideos so nothing is doubled.
        if ((loadedMask & 3) != 3) {
            pullState = Constants.PullState.DEFAULT;
            if(hotVideos != null && hotVideos.size() != 0) {
                hotVideos.clear();
            }
            super.loadIfEmpty();
        }
    }

    @Override
    protected void onRetry2() {
        pullState = Constants.PullState.DEFAULT;
        onLoadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpClient2.cancerRequest(TAG);
        loader.destory();
    }

    @Override
    public void onLoadData() {
        NetStateUtils.NetState state = NetStateUtils.getAPNType(getActivity());
        if(state != NetStateUtils.NetState.NONE)
        {
            // Only the first load, still DEFAULT, shows the full-screen spinner.
            if(pullState ==  Constants.PullState.DEFAULT){
                loadingView.loadState(LoadingView.LoadState.LOADING);
            }
            loader.refresh();
        }else
        {
            loadingView.loadState(LoadingView.LoadState.NETDISCONN);
        }
    }

    private class HotDataSource implements IAsyncDataSource<List<ListItem>> {

        @Override
        public RequestHandle refresh(final ResponseSender<List<ListItem>> callback) throws Exception {
            page = 1;
            // A DEFAULT state is kept so first-load failures still show the failure view.
            if (pullState != Constants.PullState.DEFAULT) {
                pullState = Constants.PullState.PULL_HEADER;
            }
            return request(callback, 1);
        }

        @Override
        public RequestHandle loadMore(final ResponseSender<List<ListItem>> callback) throws Exception {
            pullState = Constants.PullState.PULL_FOOTER;
            // Asks for page + 1; request then advances the page field to match.
            return request(callback, page + 1);
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }

        private RequestHandle request(final ResponseSender<List<ListItem>> callback, int currentPage) throws Exception {
            // For example, page 1 with totalCount 40 becomes 2, matching the page + 1 asked for;
            // once page reaches totalCount it is set to pageNum.
            if(currentPage > 1){
                if(page < totalCount){
                    page++;
                }else {
                    page = pageNum;
                }
            } else if(currentPage == 1){
                // Page 1 also starts the hot-user request; the two replies arrive independently
                // and either may come first.
                getHotMan(1, 15);
            }

            return HttpClient2.requestHandleHttpGetString(ApiUrls.getHotvideo(currentPage,PAGE_SIZE), TAG, new HttpClient2.ResponseCallback<String, Exception>() {
                @Override
                public void onSuccess(String jsonData) {
                    onHotVideoSuccess(jsonData, callback);
                    // After any reply, later loads count as pulls, so their failures no longer
                    // show the full-screen failure view.
                    pullState = Constants.PullState.PULL_HEADER;
                }

                @Override
                public void onError(Exception exception) {
                    onHotViddeoError();
                    callback.sendError(exception);
                    pullState = Constants.PullState.PULL_HEADER;
                }
            });
        }
    }

    /*
    加载热播人员数据，和加载节目是分开的
     */
    public void getHotMan(int page,int pageSize){
        // Uses the same TAG as the video request, so onDestroy cancels both.
        String url = ApiUrls.gethotusersUrl(page, pageSize);
        HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                onHotManSuccess(result);
            }

            @Override
            public void onFail() {
                onHotManError();
            }
        });
    }

    public void onHotManSuccess(String jsonData){
        if (!TextUtils.isEmpty(jsonData)) {
            PeopleListResponse response = new PeopleListResponse();
            try {
                response.parse(new ByteArrayInputStream(jsonData.getBytes("utf-8")));
            } catch (Exception e) {
                // A parse failure is treated as an unsuccessful response, which shows FAIL below.
                response.setSuccessful(false);
                e.printStackTrace();
            }
            if (response.isSuccessful()) {
                // The users bit is set even for an empty list; the row then keeps its previous
                // value, null on first load.
                loadedMask |= 2;
                List<UserBrief> peoples = response.getPeople();
                if (peoples != null && !peoples.isEmpty()) {
                    // Locks items because the video handler also rebuilds this list under the same
                    // lock.
                    synchronized (items) {
                        items.get(0).setValue(peoples);
                    }
                }
                //更新开始用户列表
                if((loadedMask & 3) == 3){
                    if (adapter != null){
                        adapter.setList(items);
                    }

                    loadDataOk();
                }
            }else {
                // Unlike video failures, user failures show FAIL whatever the pullState.
                loadDataError();
            }
        }else {
            loadDataError();
        }
    }

    public void onHotManError(){
        loadDataError();
    }

    public void onHotVideoSuccess(String jsonData,
                                  ResponseSender<List<ListItem>> callback){
        ListItem listItem;
        if (!TextUtils.isEmpty(jsonData)) {
            HotVideoResponse response = new HotVideoResponse();
            try {
                response.parse(new ByteArrayInputStream(jsonData.getBytes("utf-8")));
            } catch (Exception e) {
                response.setSuccessful(false);
                e.printStackTrace();
            }
            if (response.isSuccessful()) {
                // These counts drive hasMore here and the page advance in request.
                totalCount = response.getmTotalCount();
                pageNum = response.getmPageNum();
                loadedMask |= 1;
                if (response.getmHotVideoList() != null && hotVideos != null){

                    if(pullState == Constants.PullState.PULL_HEADER || pullState == Constants.PullState.DEFAULT){
                        hotVideos.clear();
                    }

                    hotVideos.addAll(response.getmHotVideoList());
                    // For example, 30 videos held of 42 total keeps hasMore true.
                    if(hotVideos.size() < totalCount){
                        hasMore = true;
                    }else {
                        hasMore = false;
                    }

                    if(hotVideos != null && !hotVideos.isEmpty()){
                        // The smaller of 3 and the video count; 2 videos get only the first 2
                        // icons.
                        int effectiveIconSize = hotVideos.size() >= iconIds.length ? iconIds.length : hotVideos.size();
                        // Keeps the user row at index 0 and drops the old video rows, which are
                        // rebuilt from the full hotVideos list.
                        synchronized (items){
                            ListItem temp = items.get(0);
                            items.clear();
                            items.add(temp);
                        }

                        for (int i = 0;i < hotVideos.size();i++) {
                            VideoInfo hotVideo = hotVideos.get(i);
                            if(i < effectiveIconSize){
                                hotVideo.setmIconId(iconIds[i]);//设置热播图标
                            }

                            listItem = new ListItem();

                            // The last video row gets View.GONE in arg1 and every other row
                            // View.VISIBLE.
                            if(i == hotVideos.size() - 1){
                                listItem.setArg1(View.GONE);
                            }else {
                                listItem.setArg1(View.VISIBLE);
                            }
                            listItem.setType(HotFragmentItemType.HOT_VIDEO);
                            listItem.getType().setLayoutId(R.layout.microeyeshot_hot_video_item_layout);
                            listItem.setValue(hotVideo);
                            items.add(listItem);
                        }

                    }
                }
                // The helper receives items even when the response had no video list, so it still
                // ends its refresh.
                callback.sendData(items);
                // SUCCESS waits until the hot-user reply has also arrived.
                if ((loadedMask & 3) == 3){
                    loadDataOk();
                }
            } else {
                // The helper always gets the error, but the full-screen failure view appears only
                // on the first load.
                callback.sendError(new Exception("hot video response failed"));
                if(pullState == Constants.PullState.DEFAULT){
                    //加载表数据错误,请稍后重试
                    loadDataError();
                }

            }
        } else {
            callback.sendError(new Exception("hot video response empty"));
            if(pullState == Constants.PullState.DEFAULT){
                //加载表数据错误,请稍后重试
                loadDataError();
            }
        }
    }

    public void onHotViddeoError(){
        if(pullState == Constants.PullState.DEFAULT){
            loadDataError();
        }
    }

    /**展示加载数据失败界面*/
    public void loadDataError() {
        // Skips the update when the fragment is detached or has no loading view.
        if (this == null || isDetached() || loadingView == null) {
            return;
        }
        loadingView.loadState(LoadingView.LoadState.FAIL);
    }
    /**展示加载数据成功的提示信息*/
    public void loadDataOk() {
        if (this == null || isDetached() || loadingView == null) {
            return;
        }
        loadingView.loadState(LoadingView.LoadState.SUCCESS);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}

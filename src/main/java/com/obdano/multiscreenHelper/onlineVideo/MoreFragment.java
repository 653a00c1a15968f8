/*
 * Grid page of recommended video categories for one URL, category and video type, built through
 * newInstance. Loading comes from GridFragment: parseJson turns a response into a
 * RecommendFocusDataModel, and showData appends its cates to items, sets hasMore from the tail
 * flag and passes them to loadHandle and the adapter. baseUrl keeps the first-page URL so that
 * onLoadData and loadIfEmpty can restore it. setUserVisibleHint reports page start and end to
 * Umeng under "typeName:category".
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.text.TextUtils;
import android.view.View;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.adapter.RecommendVideoGridAdapter;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.BaseJsonEntity;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.RecommendFocusDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.RecommendVideoCate;
import com.obdano.multiscreenHelper.onlineVideo.utils.JsonParseUtils;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
import com.obdano.multiscreenHelper.refresh.GridFooterHelper;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MoreFragment extends GridFragment<RecommendFocusDataModel, RecommendVideoCate> {

    private RecommendVideoGridAdapter gridAdapter;
    /**
     * First-page URL, kept apart from getUrl(); onLoadData and loadIfEmpty put it back.
     */
    protected String baseUrl = null;
    protected VideoType videoType;
    protected String category;

    public static MoreFragment newInstance(String url, String category, VideoType videoType) {
        MoreFragment fragemnt = new MoreFragment();
        fragemnt.setUrl(url);
        fragemnt.baseUrl = url;
        fragemnt.videoType = videoType;
        fragemnt.category = category;
        return fragemnt;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The same dimension is used for the side padding and the column spacing.
        int pedding = (int) getActivity().getResources()
                .getDimension(R.dimen.mes_recommend_gridview_padding);
        listView.setPadding(pedding, 5, pedding, 0);
        listView.setVerticalSpacing(5);
        listView.setHorizontalSpacing(pedding);
    }

    @Override
    protected void initData() {
        super.initData();
        // The grid adapter also acts as the item click listener.
        gridAdapter = new RecommendVideoGridAdapter(getActivity(), null, videoType, "more", 0);
        getmListView().setOnItemClickListener(gridAdapter);
        loader.setAdapter(gridAdapter, new GridFooterHelper());

    }

    @Override
    public void onLoadData() {

        // An empty current URL falls back to the first-page URL before loading.
        if (TextUtils.isEmpty(getUrl())) {
            setUrl(baseUrl);
        }
        super.onLoadData();
    }

    @Override
    protected void loadIfEmpty() {
        // With nothing loaded, loading restarts from the first-page URL.
        if (items.isEmpty()) {
            setUrl(baseUrl);
        }
        super.loadIfEmpty();
    }

    @Override
    protected void showData(RecommendFocusDataModel data) {
        if (data != null && data.getCates() != null) {
            List cates = data.getCates();
            items.addAll(cates);
            // hasMore stays true until the server marks a response as the tail.
            if (!data.isTail()) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            loadHandle.sendData(cates);
            gridAdapter.notifyDataChanged(null, false);
            // The loading view is updated only while the fragment still has an activity.
            if (loadingView != null && getActivity() != null)
                loadingView.loadState(LoadingView.LoadState.SUCCESS);
        } else {
            // Null data or null cates show NO_DATA and leave items unchanged.
            if (loadingView != null && getActivity() != null)
                loadingView.loadState(LoadingView.LoadState.NO_DATA);
        }
    }

    @Override
    protected BaseJsonEntity parseJson(String json) {
        return JsonParseUtils.parseJson(RecommendFocusDataModel.class, RecommendVideoCate.class,
                json);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without a video type no page statistics are sent. The start and end events use the same
        // "typeName:category" name, so they pair up.
        if (videoType != null) {
            if (isVisibleToUser) { // 对用户可见 则页面统计开始;
                MobclickAgent.onPageStart(videoType.getName() + ":" + category);
                AnalyticsEvents.onMobclickAgentEvent(getContext(),
                        "Video_Video_Classify_Second",
                        videoType.getName(), category);
            } else {
                MobclickAgent.onPageEnd(videoType.getName() + ":" + category);

            }
        }
    }

}

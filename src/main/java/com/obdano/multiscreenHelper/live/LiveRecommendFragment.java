/*
 * Shows recommended live channels in a grid with pull-to-refresh and a loading-state view. It
 * creates a LiveRecommendPresenter after its views are wired, and triggers the load with loadData
 * once the activity exists. The presenter reports back through the RecommendView callbacks. Each
 * outcome, whether success, no network or failure, sets the loading view and stops the refresh
 * spinner. A static lastSetting value is compared with the selected source on resume to decide
 * whether to load again.
 */
package com.obdano.multiscreenHelper.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.adapter.RecommendAdapter;
import com.obdano.multiscreenHelper.live.data.LiveChannel;
import com.obdano.multiscreenHelper.live.presenter.LiveRecommendPresenter;
import com.obdano.multiscreenHelper.live.view.RecommendView;
import com.obdano.multiscreenHelper.views.LoadingView;

import java.util.List;

public class LiveRecommendFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,RecommendView{

    private String tag = "LiveRecommendFragment";
    /**
     * 监听直播源只要变化就更新推荐频道
     */
    public static String lastSetting = MyApplication.selectedChannel;

    private GridView gridView;
    private RecommendAdapter adapter;
    private LoadingView loadingView;
    private SwipeRefreshLayout refreshLayout;

    private LiveRecommendPresenter presenter;

    public LiveRecommendFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_recommend,container,false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are found through the hosting activity's view hierarchy rather than through
        // the view passed in, so these ids must be reachable from the activity.
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_refresh_live_recommend);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        gridView = (GridView) getActivity().findViewById(R.id.gridview_recommend_live);
        loadingView = (LoadingView) getActivity().findViewById(R.id.recommend_loading_view);

        // The adapter starts with a null list and is filled only by showSuccess; it also acts as
        // the grid's click listener.
        adapter = new RecommendAdapter(getActivity(),null);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
        refreshLayout.setOnRefreshListener(this);

        // The presenter is created here, so it already exists when onActivityCreated calls
        // loadData right after.
        presenter = new LiveRecommendPresenter(this,getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load and source changes go through loadData; refresh uses
        // loadRecommendChannels.
        presenter.loadData();
    }

    @Override
    public void onResume() {
        // When lastSetting differs from the selected source, every resume calls loadData, because
        // this method never assigns lastSetting.
        if(!lastSetting.equals(MyApplication.selectedChannel)) {
            presenter.loadData();
        }
        super.onResume();
    }

    /**
     * presenter.onDestroy would throw a NullPointerException if onViewCreated had not run first.
     */
    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        presenter.loadRecommendChannels();
    }

    @Override
    public void showLoading() {
        loadingView.loadState(LoadingView.LoadState.LOADING);
    }

    @Override
    public void showSuccess(List<LiveChannel> list) {
        adapter.setList(list);
        loadingView.loadState(LoadingView.LoadState.SUCCESS);
        // The refresh spinner is stopped here and also in showNetdisconn and showFail.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showNetdisconn() {
        loadingView.loadState(LoadingView.LoadState.NETDISCONN);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showFail() {
        loadingView.loadState(LoadingView.LoadState.FAIL);
        refreshLayout.setRefreshing(false);
    }

}

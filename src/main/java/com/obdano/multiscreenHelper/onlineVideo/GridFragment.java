/*
 * Shows a pull-to-refresh grid whose data comes from a URL ending in "_p<N>.js". On refresh the
 * URL is rewritten to page 1, and on load-more to the next page. The current URL in the url field
 * is then fetched with HttpClient2. Subclasses turn the JSON into a response through parseJson,
 * and showData displays it. initView must assign the swipe layout before initData builds the
 * MVCSwipeRefreshHelper around it. onLoadData starts each load through that helper, and onDestroy
 * cancels requests tagged with TAG.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.data.Constants;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.BaseJsonEntity;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.CategoryDataModel;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
import com.obdano.multiscreenHelper.refresh.GridViewWithHeaderAndFooter;
import com.obdano.multiscreenHelper.util.NetStateUtils;
import com.obdano.multiscreenHelper.util.Logger;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;

import java.util.ArrayList;
import java.util.List;

public abstract class GridFragment<E extends CategoryDataModel, T extends BaseJsonEntity> extends BaseListFragment<GridViewWithHeaderAndFooter> {

    private static final String TAG = "GridFragment";

    /**
     * Holds the callback of the latest request; the success path here never answers it, so any
     * data must be sent through this field from elsewhere.
     */
    protected ResponseSender<List<T>> loadHandle;

    protected boolean hasMore = false;

    protected List<T> items;

    protected MVCHelper<List<T>> loader;

    public class GridDataSource implements IAsyncDataSource<List<T>> {

        @Override
        public RequestHandle refresh(final ResponseSender<List<T>> callback) throws Exception {
            if (!TextUtils.isEmpty(getUrl())) {
                String url = getUrl();
                // Uses the last "_p" in the URL; a URL without it is fetched unchanged.
                int start = url.lastIndexOf("_p", url.length());
                if (-1 < start) {
                    url.substring(start + 2, url.length() - 3);
                    try {
                        // Replaces everything after "_p" with "1.js", so "list_p3.js" becomes
                        // "list_p1.js".
                        url = url.substring(0, start + 2) + "1.js";
                        setUrl(url);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            return request(callback, 1);
        }

        @Override
        public RequestHandle loadMore(final ResponseSender<List<T>> callback) throws Exception {
            if (!TextUtils.isEmpty(getUrl())) {
                String url = getUrl();
                int start = url.lastIndexOf("_p", url.length());
                if (-1 < start) {
                    // Takes the text between "_p" and the last three characters, which assumes a
                    // ".js" ending; "list_p3.js" gives "3" and becomes "list_p4.js".
                    String pageStr = url.substring(start + 2, url.length() - 3);
                    try {
                        int page = Integer.parseInt(pageStr);
                        url = url.substring(0, start + 2) + (page + 1) + ".js";
                        setUrl(url);
                    } catch (NumberFormatException e) {
                        // A page number that does not parse leaves the URL unchanged, so the same
                        // page is fetched again.
                        e.printStackTrace();
                    }
                }
            }
            return request(callback, 1);
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }

        private RequestHandle request(final ResponseSender<List<T>> callback, int page) throws Exception {
            loadHandle = callback;
            // Fetches the url field as it stands after refresh or loadMore rewrote it; the TAG
            // lets onDestroy cancel it.
            return HttpClient2.requestHandleHttpGetString(url, TAG, new HttpClient2.ResponseCallback<String, Exception>() {
                @Override
                public void onSuccess(String jsonData) {
                    onDataSuccess(jsonData);
                }

                @Override
                public void onError(Exception exception) {
                    // Shows the failure view first, then forwards the error so the refresh helper
                    // can end its loading state.
                    onDataFailure();
                    callback.sendError(exception);
                }
            });
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.microeyeshot_pull_refresh_grid_view_layout, null);
        return view;
    }


    @Override
    protected void initView(View contentView) {
        // These ids must exist in the inflated layout; the fields are inherited from
        // BaseListFragment.
        loadingView = (LoadingView) contentView.findViewById(R.id.konka_loading_view);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.konka_refresh_view);
        listView = (GridViewWithHeaderAndFooter)contentView.findViewById(R.id.header_footer_grid_view);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    protected void initData() {
        super.initData();
        // swipeRefreshLayout must already be set by initView, or the helper is built around null.
        items = new ArrayList<T>();
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        loader = new MVCSwipeRefreshHelper<List<T>>(swipeRefreshLayout);
        loader.setDataSource(new GridDataSource());
    }

    @Override
    protected void loadIfEmpty() {
        // This class never adds to items, so the list stays empty and this reloads unless a
        // subclass fills it.
        if (items.isEmpty()) {
            super.loadIfEmpty();
        }
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Constants.PullState pullState = Constants.PullState.DEFAULT;

    @Override
    protected void onRetry2() {
        pullState = Constants.PullState.DEFAULT;
        onLoadData();
    }

    protected abstract BaseJsonEntity parseJson(String jsonData);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoadData() {
        // With no network, NETDISCONN is shown and no request is made; with an empty URL, FAIL is
        // shown.
        NetStateUtils.NetState state = NetStateUtils.getAPNType(getActivity());
        if (state != NetStateUtils.NetState.NONE) {
            if (items.isEmpty()) {
                showLoadState(LoadingView.LoadState.LOADING);
            }
            if (!TextUtils.isEmpty(url)) {
                // Calls GridDataSource.refresh, which resets the URL to page 1 before fetching.
                loader.refresh();
            } else {
                showLoadState(LoadingView.LoadState.FAIL);
            }
        } else {
            showLoadState(LoadingView.LoadState.NETDISCONN);
        }
    }

    public void onDataSuccess(String jsonData) {
        E response = parseResponse(jsonData);
        Logger.info(TAG, "response == null ? " + (response == null));
        Logger.info(TAG, "onSuccess:" + jsonData);
        showData(response);
    }

    public void onDataFailure() {
        loadDataError();
    }

    protected abstract void showData(E response);

    public E parseResponse(String jsonData) {
        // E is erased to CategoryDataModel, so the cast only fails when parseJson returns some
        // other BaseJsonEntity.
        E response = (E) parseJson(jsonData);
        return response;
    }

    public void loadDataError() {
        showLoadState(LoadingView.LoadState.FAIL);
    }

    private void showLoadState(final LoadingView.LoadState state) {
        // Skips the update once the view is gone or the fragment is detached from its activity.
        if (loadingView == null || getActivity() == null) {
            return;
        }
        loadingView.loadState(state);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loader is null if initData never ran.
        if (loader != null) {
            loader.destory();
        }
        HttpClient2.cancerRequest(TAG);
    }

}

/*
 * Stand-in for the MVC list-refresh helper (com.shizhefei.mvc.MVCHelper). A small working
 * replacement: it loads pages through an IAsyncDataSource (refresh for the first page, loadMore
 * for the next while hasMore), hands each answer to the IDataAdapter on the UI thread
 * (notifyDataChanged(data, isRefresh)), shows the load views and the load-more footer made by the
 * ILoadViewFactory set with setLoadViewFractory, drives the pull-to-refresh view (a pull
 * refreshes; the spinner is hidden when the answer comes), loads the next page when the list is
 * scrolled to its end or the footer is clicked, and cancels the running request when a new
 * refresh replaces it or the helper is destroyed.
 */
package com.shizhefei.mvc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.shizhefei.mvc.viewhandler.ListViewHandler;
import com.shizhefei.mvc.viewhandler.ViewHandler;

public class MVCHelper<DATA> {

    private static final String TAG = "MVCHelper";

    private static ILoadViewFactory loadViewFactory;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final IRefreshView refreshView;

    private IAsyncDataSource<DATA> dataSource;
    private IDataAdapter<DATA> adapter;
    private ILoadViewFactory.ILoadView loadView;
    private ILoadViewFactory.ILoadMoreView loadMoreView;
    private boolean hasLoadMoreView;

    private RequestHandle requestHandle;
    /** Counts the requests started; an answer counts only if it belongs to the latest one. */
    private int requestSerial;
    private boolean loading;
    private boolean hasMore;
    private boolean destroyed;

    /** Reported by a ViewHandler each time the list is scrolled to its end. */
    public interface OnScrollBottomListener {
        void onScorllBootom();
    }

    /** Sets the factory of the load views for every helper made after this call. */
    public static void setLoadViewFractory(ILoadViewFactory factory) {
        loadViewFactory = factory;
    }

    protected MVCHelper(IRefreshView refreshView) {
        this.refreshView = refreshView;
        refreshView.setOnRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });
        if (loadViewFactory != null) {
            loadView = loadViewFactory.madeLoadView();
            loadMoreView = loadViewFactory.madeLoadMoreView();
        }
        if (loadView != null) {
            loadView.init(refreshView.getSwitchView(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
    }

    public void setDataSource(IAsyncDataSource<DATA> dataSource) {
        this.dataSource = dataSource;
    }

    public void setAdapter(IDataAdapter<DATA> adapter) {
        setAdapter(adapter, null);
    }

    /**
     * Sets the adapter on the list through viewHandler (or, when it is null, through the handler
     * for ListView and the other AbsListViews), with the load-more footer, and listens for the
     * list's end.
     */
    public void setAdapter(IDataAdapter<DATA> adapter, ViewHandler viewHandler) {
        this.adapter = adapter;
        View contentView = refreshView.getContentView();
        if (viewHandler == null) {
            if (!(contentView instanceof AbsListView)) {
                throw new IllegalStateException("no list view to set the adapter on: " + contentView);
            }
            viewHandler = new ListViewHandler();
        }
        hasLoadMoreView = viewHandler.handleSetAdapter(contentView, adapter, loadMoreView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMore();
                    }
                });
        if (hasLoadMoreView) {
            if (hasMore) {
                loadMoreView.showNormal();
            } else {
                loadMoreView.showNomore();
            }
        }
        viewHandler.setOnScrollBottomListener(contentView, new OnScrollBottomListener() {
            @Override
            public void onScorllBootom() {
                // Only a list that already shows data pages on; an empty one is refreshed.
                if (!loading && dataSource != null && dataSource.hasMore()
                        && MVCHelper.this.adapter != null
                        && !MVCHelper.this.adapter.isEmpty()) {
                    loadMore();
                }
            }
        });
    }

    /** Loads the first page again, replacing a request that is still running. */
    public void refresh() {
        refresh(true);
    }

    private void refresh(boolean showSpinner) {
        if (destroyed) {
            return;
        }
        if (dataSource == null) {
            Log.w(TAG, "refresh without a data source");
            refreshView.showRefreshComplete();
            return;
        }
        cancelRequest();
        loading = true;
        if (adapter != null && adapter.isEmpty() && loadView != null) {
            if (!showSpinner) {
                refreshView.showRefreshComplete();
            }
            loadView.showLoading();
        } else if (showSpinner) {
            refreshView.showRefreshing();
        }
        Sender sender = new Sender(true, ++requestSerial);
        try {
            requestHandle = dataSource.refresh(sender);
        } catch (Exception e) {
            Log.w(TAG, "refresh failed", e);
            sender.sendError(e);
        }
    }

    /** Loads the next page when there is one and nothing else is loading; shows when there is none. */
    public void loadMore() {
        if (destroyed || dataSource == null || loading) {
            return;
        }
        if (!dataSource.hasMore()) {
            if (hasLoadMoreView) {
                loadMoreView.showNomore();
            }
            return;
        }
        loading = true;
        if (hasLoadMoreView) {
            loadMoreView.showLoading();
        }
        Sender sender = new Sender(false, ++requestSerial);
        try {
            requestHandle = dataSource.loadMore(sender);
        } catch (Exception e) {
            Log.w(TAG, "loadMore failed", e);
            sender.sendError(e);
        }
    }

    /** Cancels the running request and stops taking answers; the screen is going away. */
    public void destory() {
        destroyed = true;
        cancelRequest();
        refreshView.setOnRefreshListener(null);
    }

    private void cancelRequest() {
        requestSerial++;
        loading = false;
        if (requestHandle != null) {
            // Cancelled even when it says it is not running: some handles cannot tell, and
            // cancelling an answered request does nothing.
            requestHandle.cancle();
            requestHandle = null;
        }
    }

    private void onData(boolean isRefresh, DATA data) {
        loading = false;
        requestHandle = null;
        hasMore = dataSource.hasMore();
        if (adapter != null) {
            adapter.notifyDataChanged(data, isRefresh);
        }
        if (isRefresh) {
            refreshView.showRefreshComplete();
            if (loadView != null) {
                if (adapter != null && adapter.isEmpty()) {
                    loadView.showEmpty();
                } else {
                    loadView.restore();
                }
            }
        }
        if (hasLoadMoreView) {
            if (hasMore) {
                loadMoreView.showNormal();
            } else {
                loadMoreView.showNomore();
            }
        }
    }

    private void onError(boolean isRefresh, Exception e) {
        loading = false;
        requestHandle = null;
        if (isRefresh) {
            refreshView.showRefreshComplete();
            if (loadView != null) {
                if (adapter == null || adapter.isEmpty()) {
                    loadView.showFail(e);
                } else {
                    loadView.tipFail(e);
                }
            }
        } else if (hasLoadMoreView) {
            loadMoreView.showFail(e);
        }
    }

    /**
     * The answer channel of one request. It may be called from any thread and answers on the UI
     * thread; an answer to a request that was replaced or cancelled, or a second answer to the same
     * request, is dropped.
     */
    private class Sender implements ResponseSender<DATA> {
        private final boolean isRefresh;
        private final int serial;
        private boolean answered;

        Sender(boolean isRefresh, int serial) {
            this.isRefresh = isRefresh;
            this.serial = serial;
        }

        @Override
        public void sendData(final DATA data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (take("sendData")) {
                        onData(isRefresh, data);
                    }
                }
            });
        }

        @Override
        public void sendError(final Exception exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (take("sendError")) {
                        onError(isRefresh, exception);
                    }
                }
            });
        }

        private boolean take(String what) {
            if (destroyed || serial != requestSerial) {
                return false;
            }
            if (answered) {
                Log.w(TAG, what + " called again for a request that was already answered; ignored");
                return false;
            }
            answered = true;
            return true;
        }
    }

    private void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }
}

/*
 * Abstract fragment base that inflates a layout with a refresh root, a LoadingView, a
 * SwipeRefreshLayout and a list view of type E, and binds them in initView. initEvent sends item
 * clicks to onItemClick2 and loading retries to onRetry2, which subclasses override. An adapter
 * set before the list exists is stored and applied in initData. onDestroyView removes a pending
 * focus callback and drops the view references.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.obdano.multiscreenHelper.BaseFragment;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
import com.obdano.multiscreenHelper.views.PullToRefreshView;

/*
 * 带下拉刷新、加载状态视图和列表的 Fragment 基类
 */
public abstract class BaseListFragment<E extends AdapterView<ListAdapter>> extends BaseFragment {
    protected RelativeLayout refreshRoot;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected E listView;
    protected  LoadingView loadingView;
    private ListAdapter listAdapter;
    /**
     * new Handler() binds to the looper of the thread that creates the fragment.
     */
    private final Handler handler = new Handler();

    /**
     * ensureViews posts this runnable. onDestroyView removes it so it cannot run after listView is
     * nulled.
     */
    private final Runnable focusRunnable = new Runnable() {

        @Override
        public void run() {
            listView.focusableViewAvailable(listView);
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClick2(parent, view, position, id);
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout params are not resolved
        // against a container.
        return inflater.inflate(R.layout.microeyeshot_pull_refresh_list_view_layout,null);
    }

    @Override
    protected void initView(View mRoot) {
        refreshRoot = (RelativeLayout)mRoot.findViewById(R.id.konka_refresh_root);
        loadingView = (LoadingView)mRoot.findViewById(R.id.konka_loading_view);
        swipeRefreshLayout = (SwipeRefreshLayout)mRoot.findViewById(R.id.konka_refresh_view);
        // E is erased, so at runtime this cast checks only for AdapterView. A narrower mismatch
        // fails later, where the field is used as E.
        listView = (E)mRoot.findViewById(R.id.konka_list_view);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(itemClickListener);
        loadingView.setmLoadCallBack(retryListener);
    }

    protected void onItemClick2(AdapterView<?> parent, View view, int position, long id) {
        // 默认无需处理
    }

    @Override
    protected void initData() {
        // Re-applies an adapter stored while listView was null. The field is cleared first, and
        // setListAdapter stores the adapter again.
        if (listAdapter != null) {
            ListAdapter adapter = listAdapter;
            listAdapter = null;
            setListAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(focusRunnable);
        listView = null;
        swipeRefreshLayout = null;
        loadingView = null;
        super.onDestroyView();
    }

    /**
     * Provide the adapter for the list view.
     */
    public void setListAdapter(ListAdapter adapter) {
        // The adapter is kept even when the list does not exist yet, so initData can attach it
        // later.
        listAdapter = adapter;
        if(listView != null){
            listView.setAdapter(adapter);
        }
    }

    /**
     * Runs only while swipeRefreshLayout is null. It throws IllegalStateException before the
     * content view exists, and RuntimeException when the loading, refresh or list id is missing or
     * has the wrong view type. It then posts the focus request.
     */
    private void ensureViews(){
        if(swipeRefreshLayout == null){
            View root = getView();
            if (root == null) {
                throw new IllegalStateException("Content view not yet created");
            }
            if (!(root instanceof PullToRefreshView)) {
                loadingView = (LoadingView)root.findViewById(R.id.konka_loading_view);
                if (loadingView == null) {
                    throw new RuntimeException("Your content must have a LoadingView whose id attribute is 'R.id.konka_loading_view'");
                }
                View rawRefreshView = root.findViewById(R.id.konka_refresh_view);
                if(!(rawRefreshView instanceof PullToRefreshView)){
                    if(rawRefreshView == null){
                        throw new RuntimeException("Your content must have a PullToRefreshView whose id attribute is 'R.id.konka_refresh_view'");
                    }else{
                        throw new RuntimeException("Content has view with id attribute 'R.id.konka_refresh_view' that is not a PullToRefreshView class");
                    }
                }
                View rawListView = root.findViewById(R.id.konka_list_view);
                if (!(rawListView instanceof AdapterView)) {
                    if (rawListView == null) {
                        throw new RuntimeException("Your content must have a AdapterView whose id attribute is 'R.id.konka_list_view'");
                    }else {
                        throw new RuntimeException("Content has view with id attribute 'R.id.konka_list_view' that is not a AdapterView class");
                    }
                }
                listView = (E)rawListView;
            }
            handler.post(focusRunnable);
        }
    }

    protected void onRetry2(){ }

    public E getmListView() {
        return listView;
    }


    /**
     * Built when the fragment is constructed and handed to the LoadingView in initEvent, so a
     * retry tap calls onRetry2.
     */
    private final LoadingView.RetryListener retryListener = new LoadingView.RetryListener() {
        @Override
        public void onRetry() {
            onRetry2();
        }
    };
}

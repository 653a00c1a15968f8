/*
 * Stand-in for the MVC list-refresh helper (com.shizhefei.mvc.viewhandler): the ViewHandler that a
 * helper uses when the caller gives none. It sets the adapter on a ListView, adding the load-more
 * footer under it, or on any other AbsListView (a GridView takes no footer, so it pages by
 * scrolling only), and reports the list's end when scrolling comes to rest on the last item.
 */
package com.shizhefei.mvc.viewhandler;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.ILoadViewFactory;
import com.shizhefei.mvc.MVCHelper;

public class ListViewHandler implements ViewHandler {

    @Override
    public boolean handleSetAdapter(View contentView, IDataAdapter<?> adapter,
                                    ILoadViewFactory.ILoadMoreView loadMoreView,
                                    View.OnClickListener onClickLoadMoreListener) {
        AbsListView listView = (AbsListView) contentView;
        boolean hasFooter = false;
        if (loadMoreView != null && listView instanceof ListView) {
            final ListView list = (ListView) listView;
            loadMoreView.init(new ILoadViewFactory.FootViewAdder() {
                @Override
                public View addFootView(int layoutId) {
                    View view = LayoutInflater.from(list.getContext()).inflate(layoutId, list, false);
                    return addFootView(view);
                }

                @Override
                public View addFootView(View view) {
                    list.addFooterView(view, null, false);
                    return view;
                }

                @Override
                public View getContentView() {
                    return list;
                }
            }, onClickLoadMoreListener);
            hasFooter = true;
        }
        listView.setAdapter((ListAdapter) adapter);
        return hasFooter;
    }

    @Override
    public void setOnScrollBottomListener(View contentView,
                                          final MVCHelper.OnScrollBottomListener listener) {
        AbsListView listView = (AbsListView) contentView;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() + 1 >= view.getCount()) {
                    listener.onScorllBootom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }
}

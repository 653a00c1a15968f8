/*
 * Stand-in for the MVC list-refresh helper (com.shizhefei.mvc): the IRefreshView over a support
 * SwipeRefreshLayout. The list is the first AbsListView inside the layout (else the layout's last
 * child, the one the app put in it: the layout's own spinner is added first); a pull reports
 * onRefresh, and the spinner is shown and hidden with setRefreshing.
 */
package com.shizhefei.mvc;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class SwipeRefreshView implements IRefreshView {

    private final SwipeRefreshLayout layout;
    private View contentView;

    public SwipeRefreshView(SwipeRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public View getContentView() {
        if (contentView == null) {
            contentView = findList(layout);
            if (contentView == null) {
                int count = layout.getChildCount();
                contentView = count > 0 ? layout.getChildAt(count - 1) : layout;
            }
        }
        return contentView;
    }

    private static View findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) {
                return child;
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                View found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public View getSwitchView() {
        return getContentView();
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        if (listener == null) {
            layout.setOnRefreshListener(null);
            return;
        }
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    @Override
    public void showRefreshing() {
        layout.setRefreshing(true);
    }

    @Override
    public void showRefreshComplete() {
        layout.setRefreshing(false);
    }
}

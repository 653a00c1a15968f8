/*
 * Stand-in for the MVC list-refresh helper (com.shizhefei.mvc): the pull-to-refresh view that a
 * helper drives (MVCSwipeRefreshHelper uses a SwipeRefreshLayout through
 * SwipeRefreshView). It names the list inside it, reports the user's pull and shows the spinner.
 */
package com.shizhefei.mvc;

import android.view.View;

public interface IRefreshView {

    /** The list view (an AdapterView) that the adapter is set on. */
    View getContentView();

    /** The view that the load views stand in for while the list is empty. */
    View getSwitchView();

    void setOnRefreshListener(OnRefreshListener listener);

    /** Shows the refresh spinner (a refresh started by code, not by a pull). */
    void showRefreshing();

    /** Hides the refresh spinner. */
    void showRefreshComplete();

    interface OnRefreshListener {
        void onRefresh();
    }
}

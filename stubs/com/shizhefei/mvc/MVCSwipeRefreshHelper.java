/*
 * Stand-in for the MVC list-refresh helper (com.shizhefei.mvc.MVCSwipeRefreshHelper): an MVCHelper
 * over a support SwipeRefreshLayout and the list inside it (see MVCHelper for what it does).
 */
package com.shizhefei.mvc;

import android.support.v4.widget.SwipeRefreshLayout;

public class MVCSwipeRefreshHelper<DATA> extends MVCHelper<DATA> {

    public MVCSwipeRefreshHelper(SwipeRefreshLayout swipeRefreshLayout) {
        super(new SwipeRefreshView(swipeRefreshLayout));
    }
}

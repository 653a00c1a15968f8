/*
 * Stand-in for the MVC list-refresh helper over a SwipeRefreshLayout, under the name the
 * decompiler gave it (com.shizhefei.a.i = com.shizhefei.mvc.MVCSwipeRefreshHelper): a g (an
 * MVCHelper) whose pull-to-refresh view is the given layout and whose list is the one inside it.
 */
package com.shizhefei.a;

import android.support.v4.widget.SwipeRefreshLayout;

import com.shizhefei.mvc.SwipeRefreshView;

public class i<DATA> extends g<DATA> {

    public i(SwipeRefreshLayout swipeRefreshLayout) {
        super(new SwipeRefreshView(swipeRefreshLayout));
    }
}

/*
 * Stand-in for the MVC list-refresh helper (com.shizhefei.mvc.viewhandler): knows one kind of list
 * view. handleSetAdapter sets the adapter on the list (contentView) and, when a load-more footer is
 * given, adds it (returning true then); setOnScrollBottomListener reports each time the list is
 * scrolled to its end, which is when the helper loads the next page.
 */
package com.shizhefei.mvc.viewhandler;

import android.view.View;

import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.ILoadViewFactory;
import com.shizhefei.mvc.MVCHelper;

public interface ViewHandler {

    boolean handleSetAdapter(View contentView, IDataAdapter<?> adapter,
                             ILoadViewFactory.ILoadMoreView loadMoreView,
                             View.OnClickListener onClickLoadMoreListener);

    void setOnScrollBottomListener(View contentView, MVCHelper.OnScrollBottomListener listener);
}

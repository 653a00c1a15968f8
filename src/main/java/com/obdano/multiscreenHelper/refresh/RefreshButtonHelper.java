/*
 * Acts as the paging helper's view handler for an AbsListView. It attaches the load-more footer,
 * sets the adapter, reports when scrolling stops at the bottom, and shows or hides a floating
 * button by scroll direction. One scroll listener does both jobs. It remembers the first visible
 * row and that row's top offset between calls, and compares them to tell downward scrolling from
 * upward. The button can be set at any time; while it is null, only the paging callback runs.
 */
package com.obdano.multiscreenHelper.refresh;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obdano.multiscreenHelper.views.ButtonFloat;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.ILoadViewFactory;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.viewhandler.ViewHandler;

/**
 * Hooks load-more paging into a ListView (as GridFooterHelper does for the header/footer grid)
 * and keeps the screen's floating button out of the way: it hides while the list is scrolled
 * down and shows again when the list is scrolled up or comes to rest at its top.
 */
public class RefreshButtonHelper implements ViewHandler {

    /**
     * Null until setButtonFloat is called; showButton does nothing while it is null.
     */
    private ButtonFloat buttonFloat;

    /** The floating button to hide while scrolling down; may be null. */
    public void setButtonFloat(ButtonFloat buttonFloat) {
        this.buttonFloat = buttonFloat;
    }

    @Override
    public boolean handleSetAdapter(View contentView, IDataAdapter<?> adapter,
            ILoadViewFactory.ILoadMoreView loadMoreView, View.OnClickListener onClickLoadMoreListener) {
        // The content view must be an AbsListView and the adapter must be a ListAdapter; otherwise
        // the casts throw ClassCastException.
        final AbsListView listView = (AbsListView) contentView;
        boolean hasFooter = false;
        // Only a ListView can take footer views; other AbsListViews get no load-more footer, and
        // false is returned for them.
        if (loadMoreView != null && listView instanceof ListView) {
            final ListView list = (ListView) listView;
            loadMoreView.init(new ILoadViewFactory.FootViewAdder() {
                @Override
                public View addFootView(int layoutId) {
                    return addFootView(LayoutInflater.from(list.getContext()).inflate(layoutId, list, false));
                }

                @Override
                public View addFootView(View view) {
                    // Added as an unselectable footer with no data. It is added before setAdapter
                    // below, which older Android versions require for footers.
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
        // Tells the helper whether a load-more footer exists.
        return hasFooter;
    }

    @Override
    public void setOnScrollBottomListener(View contentView, final MVCHelper.OnScrollBottomListener listener) {
        AbsListView listView = (AbsListView) contentView;
        // This replaces any scroll listener already set on the list.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirst = 0;
            private int lastTop = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes the footer. With 20 rows plus the footer, the count is 21,
                    // and resting with position 20 visible gives 21 >= 21, which triggers the
                    // bottom callback.
                    if (view.getLastVisiblePosition() + 1 >= view.getCount() && listener != null) {
                        listener.onScorllBootom();
                    }
                    // Coming to rest at the top shows the button, even if the last scroll moved by
                    // too little to reach the 4px threshold.
                    if (view.getFirstVisiblePosition() == 0) {
                        showButton(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = view.getChildAt(0);
                int top = first == null ? 0 : first.getTop();
                // Scrolling is measured by the first row's top offset, with a 4px dead band. With
                // the same first row, a top going from -10 to -20 is below -14 and hides the
                // button; going to -12 changes nothing.
                if (firstVisibleItem > lastFirst || (firstVisibleItem == lastFirst && top < lastTop - 4)) {
                    showButton(false);
                } else if (firstVisibleItem < lastFirst || (firstVisibleItem == lastFirst && top > lastTop + 4)) {
                    showButton(true);
                }
                // The baseline moves on every callback, so a slow drag that moves 4px or less per
                // event never toggles the button.
                lastFirst = firstVisibleItem;
                lastTop = top;
            }
        });
    }

    private void showButton(boolean show) {
        if (buttonFloat == null) {
            return;
        }
        // INVISIBLE keeps the button's layout space, so hiding it does not shift other views.
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        if (buttonFloat.getVisibility() != visibility) {
            buttonFloat.setVisibility(visibility);
        }
    }
}

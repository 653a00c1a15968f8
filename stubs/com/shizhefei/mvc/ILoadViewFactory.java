/*
 * Stand-in for the MVC list-refresh helper (com.shizhefei.mvc): the factory of the views that the
 * helper shows while it loads. The app registers one for all helpers
 * (MVCHelper.setLoadViewFractory). madeLoadView gives the view that stands in for the
 * list while the first page loads, fails or comes back empty; madeLoadMoreView gives the footer
 * shown under the list while further pages load.
 */
package com.shizhefei.mvc;

import android.view.View;

public interface ILoadViewFactory {

    ILoadView madeLoadView();

    ILoadMoreView madeLoadMoreView();

    /** The view shown in place of the list (switchView) while it has nothing to show. */
    interface ILoadView {

        /** switchView is the list; clicking a retry control should call onClickRefreshListener. */
        void init(View switchView, View.OnClickListener onClickRefreshListener);

        /** The first page is loading and the list is empty. */
        void showLoading();

        /** Loading failed and the list is empty. */
        void showFail(Exception e);

        /** The data source answered with no data. */
        void showEmpty();

        /** Loading failed but the list still shows older data: a short notice only. */
        void tipFail(Exception e);

        /** The list has data: the list itself is shown again. */
        void restore();
    }

    /** The footer under the list that shows the load-more state. */
    interface ILoadMoreView {

        /** Adds the footer through footViewAdder; clicking it should call onClickLoadMoreListener. */
        void init(FootViewAdder footViewAdder, View.OnClickListener onClickLoadMoreListener);

        /** More pages may follow (idle, "load more"). */
        void showNormal();

        /** No page follows. */
        void showNomore();

        /** A further page is loading. */
        void showLoading();

        /** Loading a further page failed; clicking retries. */
        void showFail(Exception e);
    }

    /** Adds a footer view to the list (given by the ViewHandler that knows the list's kind). */
    interface FootViewAdder {

        View addFootView(int layoutId);

        View addFootView(View view);

        View getContentView();
    }
}

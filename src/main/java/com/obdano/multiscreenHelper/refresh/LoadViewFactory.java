/*
 * Supplies the paging helper with its two load views: one that swaps the list for a LoadingView
 * during first-page loading, failure or emptiness, and a footer that shows the load-more state.
 * SwapLoadView keeps the list and its LoadingView in the same parent slot; only one of them is
 * attached at a time, and show() moves that slot between them. FooterLoadMoreView builds its
 * footer in init and hands it to the FootViewAdder it is given. Its show methods change the
 * spinner, the text and the footer's click listener. init must run before any show call on either
 * view, because the fields it sets are used without null checks.
 */
package com.obdano.multiscreenHelper.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.util.NetStateUtils;
import com.obdano.multiscreenHelper.views.LoadingView;
import com.shizhefei.mvc.ILoadViewFactory;

/**
 * The load views of every paging helper in the app (registered once in MyApplication):
 * <ul>
 * <li>while the first page loads, fails or comes back empty, the list is swapped for the app's
 * {@link LoadingView} (loading / failed or no network / no data; a tap on it retries), and
 * swapped back once there is data;</li>
 * <li>under the list a footer tells the load-more state (a tap loads or retries).</li>
 * </ul>
 */
public class LoadViewFactory implements ILoadViewFactory {

    @Override
    public ILoadView madeLoadView() {
        // A new instance per call, so each paging helper keeps its own content/loading pair.
        return new SwapLoadView();
    }

    @Override
    public ILoadMoreView madeLoadMoreView() {
        // A new footer per call; it holds the views that one list's footer was built with.
        return new FooterLoadMoreView();
    }

    /** Puts a LoadingView in the list's place (same parent, index and layout params). */
    private static class SwapLoadView implements ILoadView {
        /**
         * The list as handed in by the helper; the view restore() puts back.
         */
        private View contentView;
        /**
         * Created once in init and reused for every loading, failure and empty state.
         */
        private LoadingView loadingView;
        private View.OnClickListener refreshListener;

        @Override
        public void init(View switchView, View.OnClickListener onClickRefreshListener) {
            contentView = switchView;
            refreshListener = onClickRefreshListener;
            loadingView = new LoadingView(switchView.getContext());
            // A retry from the LoadingView goes through the helper's refresh listener, with the
            // LoadingView passed as the clicked view.
            loadingView.setmLoadCallBack(new LoadingView.RetryListener() {
                @Override
                public void onRetry() {
                    if (refreshListener != null) {
                        refreshListener.onClick(loadingView);
                    }
                }
            });
        }

        /**
         * Finds the parent through whichever of the two views is attached. If neither has a parent
         * (for example before the list is laid out in one), nothing is swapped.
         */
        private void show(View view) {
            ViewGroup parent = (ViewGroup) (contentView.getParent() != null ? contentView.getParent()
                    : loadingView.getParent());
            if (parent == null) {
                return;
            }
            // Only one of the pair is ever in the parent, so the one not attached to a parent is
            // assumed to be the other one.
            View current = contentView.getParent() != null ? contentView : loadingView;
            // Showing the view that is already shown is a no-op, so repeated showLoading calls
            // don't remove and re-add it.
            if (current == view) {
                return;
            }
            // Reuses the removed view's index and layout params, so the new view takes the same
            // position and size. For example, a list at index 1 of a LinearLayout is replaced by
            // the LoadingView at index 1.
            int index = parent.indexOfChild(current);
            ViewGroup.LayoutParams lp = current.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(view, index, lp);
        }

        @Override
        public void showLoading() {
            show(loadingView);
            loadingView.loadState(LoadingView.LoadState.LOADING);
        }

        @Override
        public void showFail(Exception e) {
            show(loadingView);
            // The failure message depends on the network at the moment of failure: NETDISCONN when
            // there is no connection at all, FAIL otherwise.
            boolean offline = NetStateUtils.getAPNType(contentView.getContext()) == NetStateUtils.NetState.NONE;
            loadingView.loadState(offline ? LoadingView.LoadState.NETDISCONN : LoadingView.LoadState.FAIL);
        }

        @Override
        public void showEmpty() {
            show(loadingView);
            loadingView.loadState(LoadingView.LoadState.NO_DATA);
        }

        /**
         * Shows a toast without calling show(), so whichever view is currently shown stays in
         * place; the message uses the same offline test as showFail.
         */
        @Override
        public void tipFail(Exception e) {
            Context context = contentView.getContext();
            boolean offline = NetStateUtils.getAPNType(context) == NetStateUtils.NetState.NONE;
            Toast.makeText(context, context.getString(offline ? R.string.load_state_net_disconn : R.string.load_state_fail),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void restore() {
            // The state is reset before the swap, so the next time the LoadingView is shown it
            // does not start with an old failure or empty state.
            loadingView.loadState(LoadingView.LoadState.SUCCESS);
            show(contentView);
        }
    }

    /** "Load more" footer: a spinner and a line of text. */
    private static class FooterLoadMoreView implements ILoadMoreView {
        private TextView text;
        private ProgressBar progress;
        private View footer;
        private View.OnClickListener loadMoreListener;

        @Override
        public void init(FootViewAdder footViewAdder, View.OnClickListener onClickLoadMoreListener) {
            Context context = footViewAdder.getContentView().getContext();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            // The padding is 12dp converted to pixels and truncated. At density 2.0 it is 24px, so
            // the spinner is 48px square and the text's left gap is 12px.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            layout.setPadding(pad, pad, pad, pad);
            progress = new ProgressBar(context);
            int size = pad * 2;
            layout.addView(progress, new LinearLayout.LayoutParams(size, size));
            text = new TextView(context);
            text.setTextColor(Color.GRAY);
            text.setPadding(pad / 2, 0, 0, 0);
            layout.addView(text);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            loadMoreListener = onClickLoadMoreListener;
            // The footer is whatever the adder returns, and the click listener is set on it. With
            // RefreshButtonHelper this is the layout itself.
            footer = footViewAdder.addFootView(layout);
            // Starts in the idle, tap-to-load state. This also wires the click listener for the
            // first time.
            showNormal();
        }

        @Override
        public void showNormal() {
            progress.setVisibility(View.GONE);
            text.setText("点击加载更多");
            // A non-null listener makes the footer clickable again after showNomore or showLoading
            // turned clicking off.
            footer.setOnClickListener(loadMoreListener);
        }

        @Override
        public void showNomore() {
            progress.setVisibility(View.GONE);
            text.setText("没有更多了");
            footer.setOnClickListener(null);
            // Removing the listener does not reset clickable, so it is cleared explicitly; without
            // this the footer would still take touches and show pressed feedback.
            footer.setClickable(false);
        }

        @Override
        public void showLoading() {
            progress.setVisibility(View.VISIBLE);
            // Falls back to a literal string when the application instance is not set.
            text.setText(MyApplication.instance != null
                    ? MyApplication.instance.getString(R.string.loading) : "加载中…");
            footer.setOnClickListener(null);
            // Tapping is blocked while loading, so a second load-more cannot start before the
            // first one ends.
            footer.setClickable(false);
        }

        @Override
        public void showFail(Exception e) {
            progress.setVisibility(View.GONE);
            text.setText("加载失败，点击重试");
            // The same listener as in the idle state, so a tap after a failure retries the load.
            footer.setOnClickListener(loadMoreListener);
        }
    }
}

package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical container around one scrolling view (a list, grid or scroll view) that adds a
 * header above it and a footer below it: pulled down while the content is at its top, the
 * header says "release to refresh" and, once released past its height, calls the header
 * listener; pulled up at the content's end, the footer does the same for "load more". The
 * listener's work ends with {@link #onHeaderRefreshComplete()} / {@link #onFooterRefreshComplete()}.
 * <p>
 * Which pulls are allowed comes from a {@link PullCallback} (setCallback), asked at each pull:
 * isEnableHeaderPull / isEnableFooterPull, isHaveMoreData (no footer pull without more data;
 * the footer then says so), isHeaderProgressBarVisible / isFooterProgressBarVisible (the
 * spinner while refreshing) and isCanRefresh (whether a new pull may start while a refresh of
 * this view is still running). {@link #lock()} stops all pulls until {@link #unlock()}.
 * <p>
 * {@link #isRefreshing} is true while any PullToRefreshView is refreshing; list adapters read
 * it to keep their rows as they are meanwhile.
 * <p>
 * This one class serves the app store screens (OnHeaderRefreshListener, RefreshCallbacks) and
 * the online video screens (HeaderRefreshListener, PullCallback), which named the same parts
 * differently.
 */
public class PullToRefreshView extends LinearLayout {

    /** True while any PullToRefreshView is refreshing. */
    public static volatile boolean isRefreshing = false;
    private static int refreshingCount = 0;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** Which pulls are allowed; asked at each pull. */
    public interface PullCallback {
        boolean isCanRefresh();

        boolean isHeaderProgressBarVisible();

        boolean isFooterProgressBarVisible();

        boolean isEnableHeaderPull();

        boolean isEnableFooterPull();

        boolean isHaveMoreData();
    }

    /** The app store's name for {@link PullCallback}. */
    public interface RefreshCallbacks extends PullCallback {
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /** The online video screens' name for {@link OnHeaderRefreshListener}. */
    public interface HeaderRefreshListener extends OnHeaderRefreshListener {
    }

    /** The online video screens' name for {@link OnFooterRefreshListener}. */
    public interface FooterRefreshListener extends OnFooterRefreshListener {
    }

    private LinearLayout headerView;
    private LinearLayout footerView;
    private TextView headerText;
    private TextView footerText;
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;
    private View contentView;
    private int headerHeight;
    private int footerHeight;

    private int headerState = STATE_IDLE;
    private int footerState = STATE_IDLE;
    /** 1 pulling the header, -1 pulling the footer, 0 none. */
    private int pullDirection = 0;
    private float lastY;
    private float downY;
    private final int touchSlop;
    private boolean locked = false;

    private PullCallback callback;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        headerHeight = h;
        footerHeight = h;
        headerView = makeBar(context);
        headerProgress = (ProgressBar) headerView.getChildAt(0);
        headerText = (TextView) headerView.getChildAt(1);
        footerView = makeBar(context);
        footerProgress = (ProgressBar) footerView.getChildAt(0);
        footerText = (TextView) footerView.getChildAt(1);
        LayoutParams hp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        hp.topMargin = -headerHeight;
        addView(headerView, 0, hp);
    }

    private static LinearLayout makeBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        progress.setVisibility(View.GONE);
        bar.addView(progress, new LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setPadding(size / 2, 0, 0, 0);
        bar.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addFooter();
        findContent();
    }

    private void addFooter() {
        if (footerView.getParent() == null) {
            addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        }
    }

    private void findContent() {
        contentView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                contentView = child;
                break;
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // the footer always stays below the content, however the content was added
        if (child != footerView && child != headerView && footerView != null) {
            if (footerView.getParent() == null) {
                addFooter();
            } else if (footerView.getParent() == this && indexOfChild(footerView) < getChildCount() - 1) {
                removeView(footerView);
                addFooter();
            }
        }
        findContent();
    }

    public void setCallback(PullCallback callback) {
        this.callback = callback;
    }

    public void setRefreshCallbacks(RefreshCallbacks callbacks) {
        this.callback = callbacks;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.footerListener = listener;
    }

    /** Stops all pulls until unlock(). */
    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setHeaderViewBackgroundColor(int color) {
        headerView.setBackgroundColor(color);
    }

    public void setFooterViewBackgroundColor(int color) {
        footerView.setBackgroundColor(color);
    }

    public void setHeaderViewTextColor(int color) {
        headerText.setTextColor(color);
    }

    public void setFooterViewTextColor(int color) {
        footerText.setTextColor(color);
    }

    private boolean headerPullEnabled() {
        return callback == null || callback.isEnableHeaderPull();
    }

    private boolean footerPullEnabled() {
        return (callback == null || callback.isEnableFooterPull()) && haveMoreData();
    }

    private boolean haveMoreData() {
        return callback == null || callback.isHaveMoreData();
    }

    private boolean refreshRunning() {
        return headerState == STATE_REFRESHING || footerState == STATE_REFRESHING;
    }

    private boolean mayStartPull() {
        if (locked) {
            return false;
        }
        return !refreshRunning() || (callback != null && callback.isCanRefresh());
    }

    private boolean contentAtTop() {
        return contentView == null || !ViewCompat.canScrollVertically(contentView, -1);
    }

    private boolean contentAtBottom() {
        return contentView == null || !ViewCompat.canScrollVertically(contentView, 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) < touchSlop || !mayStartPull()) {
                    break;
                }
                if (dy > 0 && headerState != STATE_REFRESHING && headerPullEnabled() && contentAtTop()) {
                    pullDirection = 1;
                    lastY = ev.getY();
                    return true;
                }
                if (dy < 0 && footerState != STATE_REFRESHING && footerPullEnabled() && contentAtBottom()) {
                    pullDirection = -1;
                    lastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pullDirection == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (event.getY() - lastY) / 2f;
                lastY = event.getY();
                if (pullDirection == 1) {
                    pullHeader(dy);
                } else {
                    pullFooter(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDirection == 1) {
                    releaseHeader();
                } else {
                    releaseFooter();
                }
                pullDirection = 0;
                return true;
            default:
                return true;
        }
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) headerView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int margin) {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        lp.topMargin = margin;
        headerView.setLayoutParams(lp);
        invalidate();
    }

    private void pullHeader(float dy) {
        int margin = (int) Math.max(-headerHeight, Math.min(headerHeight * 2, getHeaderTopMargin() + dy));
        setHeaderTopMargin(margin);
        if (margin >= 0 && headerState != STATE_RELEASE) {
            headerState = STATE_RELEASE;
            headerText.setText("松开刷新");
        } else if (margin < 0 && headerState != STATE_PULL) {
            headerState = STATE_PULL;
            headerText.setText("下拉刷新");
        }
        headerProgress.setVisibility(View.GONE);
    }

    private void pullFooter(float dy) {
        int min = -headerHeight - footerHeight * 3;
        int margin = (int) Math.min(-headerHeight, Math.max(min, getHeaderTopMargin() + dy));
        setHeaderTopMargin(margin);
        boolean past = -margin - headerHeight >= footerHeight;
        if (past && footerState != STATE_RELEASE) {
            footerState = STATE_RELEASE;
            footerText.setText("松开加载更多");
        } else if (!past && footerState != STATE_PULL) {
            footerState = STATE_PULL;
            footerText.setText("上拉加载更多");
        }
        footerProgress.setVisibility(View.GONE);
    }

    private void releaseHeader() {
        if (headerState == STATE_RELEASE) {
            headerRefreshing();
        } else {
            headerState = STATE_IDLE;
            setHeaderTopMargin(-headerHeight);
        }
    }

    private void releaseFooter() {
        if (footerState == STATE_RELEASE) {
            footerRefreshing();
        } else {
            footerState = STATE_IDLE;
            setHeaderTopMargin(-headerHeight);
        }
    }

    private static synchronized void refreshStarted() {
        refreshingCount++;
        isRefreshing = true;
    }

    private static synchronized void refreshEnded() {
        refreshingCount = Math.max(0, refreshingCount - 1);
        isRefreshing = refreshingCount > 0;
    }

    /** Shows the header as refreshing and calls the header listener, as a pull would. */
    public void headerRefreshing() {
        if (headerState != STATE_REFRESHING) {
            refreshStarted();
        }
        headerState = STATE_REFRESHING;
        setHeaderTopMargin(0);
        headerText.setText("正在刷新…");
        headerProgress.setVisibility(callback == null || callback.isHeaderProgressBarVisible()
                ? View.VISIBLE : View.GONE);
        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        }
    }

    /** Shows the footer as loading and calls the footer listener, as a pull would. */
    public void footerRefreshing() {
        if (footerState != STATE_REFRESHING) {
            refreshStarted();
        }
        footerState = STATE_REFRESHING;
        setHeaderTopMargin(-headerHeight - footerHeight);
        footerText.setText("正在加载…");
        footerProgress.setVisibility(callback == null || callback.isFooterProgressBarVisible()
                ? View.VISIBLE : View.GONE);
        if (footerListener != null) {
            footerListener.onFooterRefresh(this);
        }
    }

    /** Ends a header refresh: the header slides away. */
    public void onHeaderRefreshComplete() {
        if (headerState == STATE_REFRESHING) {
            refreshEnded();
        }
        headerState = STATE_IDLE;
        headerProgress.setVisibility(View.GONE);
        headerText.setText("下拉刷新");
        setHeaderTopMargin(-headerHeight);
    }

    /** Ends a header refresh and shows when it happened. */
    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        onHeaderRefreshComplete();
        if (lastUpdated != null) {
            headerText.setText(lastUpdated);
        }
    }

    /** Ends a footer refresh: the footer slides away. */
    public void onFooterRefreshComplete() {
        if (footerState == STATE_REFRESHING) {
            refreshEnded();
        }
        footerState = STATE_IDLE;
        footerProgress.setVisibility(View.GONE);
        footerText.setText(haveMoreData() ? "上拉加载更多" : "没有更多了");
        setHeaderTopMargin(-headerHeight);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (headerState == STATE_REFRESHING) {
            refreshEnded();
            headerState = STATE_IDLE;
        }
        if (footerState == STATE_REFRESHING) {
            refreshEnded();
            footerState = STATE_IDLE;
        }
        super.onDetachedFromWindow();
    }
}

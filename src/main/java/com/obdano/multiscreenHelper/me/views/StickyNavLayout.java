/*
 * Vertical layout that scrolls a header view up until only stickyHeight pixels of it remain above
 * a tab indicator and a ViewPager, then hands vertical drags to the scrolling view inside the
 * current page. onInterceptTouchEvent takes a drag while the header is still showing, or when the
 * inner view is at its top and the finger moves down; onTouchEvent then scrolls the layout and
 * flings through an OverScroller driven by computeScroll. dispatchTouchEvent and onTouchEvent pass
 * the gesture between parent and child by rewriting events into CANCEL and DOWN. scrollTo clamps
 * every scroll and switches the toolbar look.
 */
package com.obdano.multiscreenHelper.me.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.obdano.multiscreenHelper.R;

public class StickyNavLayout extends LinearLayout {
    /**
     * The header that is scrolled away; its measured height sets the scroll range.
     */
    private View topView;
    private View indicator;
    private ViewPager viewPager;
    /** 内部的滑动控件 */
    private ViewGroup currentScrollView;
    /**
     * Set once a move passes touchSlop, in onInterceptTouchEvent or onTouchEvent, so that
     * onTouchEvent scrolls from the first intercepted move; cleared on UP and CANCEL.
     */
    private boolean dragging;
    /** 滚动的最小距离 */
    private int touchSlop;
    /** 惯性滚动的最小速度 */
    private int minFlingVelocity;
    /** 惯性滚动的最大速度 */
    private int maxFlingVelocity;
    /** topView的高度 */
    private int topViewHeight;
    /**
     * Toolbar, activity and background drawable come from setActionBar; the toolbar stays null
     * until then, and scrollTo skips toolbar updates while it is null.
     */
    private Activity activity;
    private Toolbar toolbar;
    private Drawable toolbarBackground;
    /** 记录上次滑动的坐标 */
    private float lastY;
    /**
     * Animates flings; computeScroll reads its current position on each frame.
     */
    private OverScroller scroller;
    /** 速度追踪器，在onTouchEvent中使用 */
    private VelocityTracker velocityTracker;
    /** topView是否已经隐藏（吸顶） */
    private boolean isAtTop = false;
    /** topview隐藏后，给recyclerview 一个up cancel 事件，避免返回已经达到头部滴时候，接着上次的move滚动而出现跳变 */
    private boolean childTouchCancelled = false;
    /**
     * Toolbar title, shown only while the header is at its sticky position.
     */
    private String title = "";
    /** topView隐藏后仍保留的高度 */
    private int stickyHeight = 50;

    /**
     * Slop and fling limits come from the platform's scaled values for this display.
     */
    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }


    /**
     * stickyHeight replaces the default 50 and is in pixels, like the scroll offsets it is
     * compared with.
     */
    public void setActionBar(Toolbar toolbar, Activity ac,int stickyHeight) {
        this.toolbar = toolbar;
        this.activity = ac;
        this.stickyHeight = stickyHeight;
        this.toolbarBackground = activity.getResources().getDrawable(R.drawable.toolbar_bg);
    }

    public void setTittle(String title) {
        this.title = title;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout needs children with these three ids; the pager one must be a ViewPager, or
        // inflation ends in a RuntimeException.
        topView = findViewById(R.id.id_stickynavlayout_topview);
        indicator = findViewById(R.id.id_stickynavlayout_indicator);
        View view = findViewById(R.id.id_stickynavlayout_viewpager);
        if (!(view instanceof ViewPager)) {
            throw new RuntimeException("id_stickynavlayout_viewpager show used by ViewPager !");
        }
        viewPager = (ViewPager) view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 给mViewPager一个固定大小
        int gap = indicator.getMeasuredHeight();
        // Pager height is own height minus indicator and sticky heights, so the sticky part,
        // indicator and pager fill the layout at the sticky position. For example,
        // 1920 - 120 - 50 = 1750. It is set after
        // super.onMeasure, so it applies when the pager is measured again.
        viewPager.getLayoutParams().height = getMeasuredHeight() - gap - stickyHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scroll range derives from this: with a 600 pixel header and stickyHeight 50, the
        // layout scrolls from 0 to 550.
        topViewHeight = topView.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // lastY is stored on DOWN here as well as in onInterceptTouchEvent, so the
                // rewritten DOWN below also resets the move baseline.
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                // Looks up the inner view again, because the user may have swiped to another page.
                getCurrentScrollView();
                if (currentScrollView instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) currentScrollView;
                    // With the header hidden, the inner ScrollView at its top and the finger
                    // moving down, the child's gesture is ended: the event goes out once as
                    // CANCEL, then a copy goes out as a new DOWN at the same point. The fresh DOWN
                    // restarts interception, so the next move can be taken by this layout to pull
                    // the header back; childTouchCancelled stops this from repeating until
                    // onTouchEvent clears it.
                    if (scrollView.getScrollY() == 0 && isAtTop && dy>0 && !childTouchCancelled) {
                        childTouchCancelled = true;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent cancelEvent = null;
                        // The copy is made after the event became CANCEL, so it is switched to
                        // DOWN before its own dispatch.
                        cancelEvent = MotionEvent.obtain(ev);
                        dispatchTouchEvent(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_DOWN);
                        return dispatchTouchEvent(cancelEvent);
                    }
                } else if(currentScrollView instanceof ListView){
                    ListView listView = (ListView) currentScrollView;

                    View topChildView1 = listView.getChildAt(listView.getFirstVisiblePosition());
                    // Same handover as above, tested on the ListView by whether the child at
                    // getFirstVisiblePosition has its top at 0.
                    if (!childTouchCancelled && topChildView1 != null && topChildView1.getTop() == 0 && isAtTop && dy>0) {
                        childTouchCancelled = true;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent cancelEvent = null;
                        cancelEvent = MotionEvent.obtain(ev);
                        dispatchTouchEvent(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_DOWN);
                        return dispatchTouchEvent(cancelEvent);
                    }
                }else if(currentScrollView instanceof RecyclerView){
                    RecyclerView recyclerView = (RecyclerView) currentScrollView;
                    // canScrollVertically with -1 is false once the RecyclerView cannot scroll
                    // further up.
                    if (!childTouchCancelled && !ViewCompat.canScrollVertically(recyclerView, -1) && isAtTop && dy>0) {
                        childTouchCancelled = true;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent cancelEvent = null;
                        cancelEvent = MotionEvent.obtain(ev);
                        dispatchTouchEvent(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_DOWN);
                        return dispatchTouchEvent(cancelEvent);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept;
        int action = ev.getAction();
        float y = ev.getY();
        boolean childScrolling;
        try {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = y - lastY;
                    getCurrentScrollView();

                    // Below touchSlop nothing is intercepted, so taps and small jitters still
                    // reach the child.
                    if (Math.abs(dy) > touchSlop) {
                        dragging = true;
                        // topView未隐藏时总是拦截，隐藏后只在子控件已到顶部且向下拉时拦截
                        if (currentScrollView instanceof ScrollView) {
                            ScrollView scrollView = (ScrollView) currentScrollView;
                            childScrolling = scrollView.getScrollY() != 0;
                            // Intercept while the header is showing, or when the ScrollView is at
                            // scroll 0 and the finger moves down; the tracker starts with this
                            // move and lastY is reset so that onTouchEvent measures from here.
                            if (!isAtTop || (!childScrolling && dy>0)) {
                                initVelocityTracker();
                                velocityTracker.addMovement(ev);
                                lastY = y;
                                return true;
                            }
                        } else if(currentScrollView instanceof ListView){
                            ListView listView = (ListView) currentScrollView;
                            View topChildView = listView.getChildAt(listView.getFirstVisiblePosition());
                            // Here childScrolling is true when the top child sits at 0, so the
                            // test below uses it without negation, unlike the ScrollView branch.
                            childScrolling = topChildView != null && topChildView.getTop() == 0;
                            if (!isAtTop || (childScrolling && dy>0)) {
                                initVelocityTracker();
                                velocityTracker.addMovement(ev);
                                lastY = y;
                                return true;
                            }
                        }else if(currentScrollView instanceof RecyclerView){
                            RecyclerView recyclerView = (RecyclerView) currentScrollView;
                            if (!isAtTop || (!ViewCompat.canScrollVertically(recyclerView, -1)  && dy>0)) {
                                initVelocityTracker();
                                velocityTracker.addMovement(ev);
                                lastY = y;
                                return true;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The gesture ended without being taken; the drag flag and the tracker are
                    // dropped.
                    dragging = false;
                    recycleVelocityTracker();
                    break;
                default:
                    break;
            }
            // Moves that were not taken fall through to LinearLayout's default decision.
            intercept = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException por){
            // An IllegalArgumentException raised in the switch or in the first super call falls
            // back to the default decision.
            intercept = super.onInterceptTouchEvent(ev);
        }
        return  intercept;
    }

    /**
     * For a fragment pager adapter, instantiateItem gives the fragment at the current position,
     * and its view must hold id_stickynavlayout_innerscrollview. With any other adapter
     * currentScrollView keeps its old value, which is null at first; no type branch then matches,
     * so nothing is intercepted.
     */
    private void getCurrentScrollView() {

        int currentItem = viewPager.getCurrentItem();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof FragmentPagerAdapter) {
            FragmentPagerAdapter fadapter = (FragmentPagerAdapter) adapter;
            Fragment item = (Fragment) fadapter.instantiateItem(viewPager, currentItem);
            View view = item.getView();
            ViewGroup view1 = (ViewGroup) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
            currentScrollView = view1;
        } else if (adapter instanceof FragmentStatePagerAdapter) {
            FragmentStatePagerAdapter fadapter = (FragmentStatePagerAdapter) adapter;
            Fragment item = (Fragment) fadapter.instantiateItem(viewPager, currentItem);
            View view = item.getView();
            ViewGroup view1 = (ViewGroup) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
            currentScrollView = view1;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes into the tracker so that ACTION_UP can compute the release speed.
        initVelocityTracker();
        velocityTracker.addMovement(event);
        int action = event.getAction();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling; returning true keeps the rest of the gesture
                // coming here even when no child takes the DOWN.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                Log.e("TAG", "dy = " + dy + " , y = " + y + " , mLastY = " + lastY);
                // 滑动的时候，位移量大于最小滑动值，认为是拖拽
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger up gives a negative dy and a positive scroll, which hides
                    // the header; scrollTo clamps the result.
                    scrollBy(0, (int) -dy);
                    // Once the header reaches its sticky position while moving up, this move
                    // becomes a DOWN and is dispatched so the inner view scrolls on from here, and
                    // childTouchCancelled is cleared so the downward handover in
                    // dispatchTouchEvent can fire again.
                    if (getScrollY() == topViewHeight - stickyHeight && dy<0) {
                        event.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(event);//把滑出部分的事件还给 子scrollview or recyclerview
                        childTouchCancelled = false;
                    }
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // With 1000 the velocity is in pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);/**当前的速度，单位是（像素/1000毫秒）*/
                int velocityY = (int) velocityTracker.getYVelocity();
                /**当速度大于最小惯性滑动速度的时候才会生效 */
                if (Math.abs(velocityY) > minFlingVelocity) {
                    // Negated because an upward finger speed is negative while the scroll offset
                    // must grow; for example -3000 becomes a fling of 3000 toward hiding the
                    // header.
                    fling(-velocityY);
                }
                recycleVelocityTracker();
                break;
        }
        return super.onTouchEvent(event);
    }



    /**
     * 惯性滚动
     *
     * @param velocityY
     */
    public void fling(int velocityY) {
        // The fling range runs from 0 to topViewHeight, but scrollTo clamps each frame to
        // topViewHeight minus stickyHeight.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps to 0 through topViewHeight minus stickyHeight; for example 700 with a 600 header
        // and stickyHeight 50 becomes 550.
        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight - stickyHeight) {
            y = topViewHeight - stickyHeight;
        }
        // An equal value is not scrolled again, yet isAtTop and the toolbar are still updated.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        // isAtTop drives interception and the cancel handover; the toolbar shows alpha 0 and an
        // empty title below the sticky position, and alpha 255 with the title at it.
        isAtTop = getScrollY() == topViewHeight - stickyHeight;
        if(!isAtTop){
            // toolbarBackground is set together with the toolbar in setActionBar, so this null
            // check covers both.
            if(toolbar != null){
                toolbarBackground.setAlpha(0);
                toolbar.setBackgroundDrawable(toolbarBackground);
                toolbar.setTitle("");
            }
        }else{
            if(toolbar != null){
                toolbarBackground.setAlpha(255);
                toolbar.setBackgroundDrawable(toolbarBackground);
                toolbar.setTitle(title);
            }
        }
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame moves to the scroller's position and asks for another
        // frame; computeScrollOffset returns false once the fling ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    private void initVelocityTracker() {
        // Obtained lazily and shared by onInterceptTouchEvent and onTouchEvent within one gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            // A recycled tracker goes back to the pool and must not be used again, so the field is
            // cleared.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}

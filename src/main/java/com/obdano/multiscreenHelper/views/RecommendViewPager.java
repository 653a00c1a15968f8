/*
 * Claims the gesture for the pager as soon as a finger lands, by asking the parent not to
 * intercept, and gives it back in two cases: the finger has moved mostly vertically past the touch
 * slop, or the gesture ends. The down coordinates stored on ACTION_DOWN are the reference for each
 * later move, and every event still goes through ViewPager's own dispatch.
 */
package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * The banner pager inside a list row: a sideways drag belongs to the pager (the list does not
 * take it over and scroll), an upright drag is left to the list.
 */
public class RecommendViewPager extends ViewPager {

    private float downX;
    private float downY;
    private final int touchSlop;

    public RecommendViewPager(Context context) {
        this(context, null);
    }

    public RecommendViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (parent != null) {
                    // Set before any move, so the list cannot take the first small sideways drag
                    // away from the pager.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Only a clearly vertical move lets the list intercept: with slop 16, dx 5 and dy
                // 20 hand it back; dx 30 and dy 20 keep it.
                if (parent != null && dy > touchSlop && dy > dx) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

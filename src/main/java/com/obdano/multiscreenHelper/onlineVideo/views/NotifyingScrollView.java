/*
 * ScrollView that reports every scroll position change to one registered listener, and turns off
 * the top and bottom fading edges on platform versions before Honeycomb.
 */
package com.obdano.multiscreenHelper.onlineVideo.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NotifyingScrollView extends ScrollView {

    private OnScrollChangedListener listener;
    /**
     * No setter changes this flag, so the version check alone decides whether fading edges are
     * drawn.
     */
    private boolean suppressFadingEdge = true;

    public NotifyingScrollView(Context context) {
        super(context);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // The listener receives the view itself plus the new and old offsets; with none set,
        // nothing is reported.
        if (listener != null) {
            listener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public static interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int x, int y, int oldX, int oldY);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Returning 0 draws no top fading edge; on Honeycomb and later the ScrollView strength is
        // used.
        return suppressFadingEdge && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : super
                .getTopFadingEdgeStrength();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return suppressFadingEdge && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : super
                .getBottomFadingEdgeStrength();
    }

}

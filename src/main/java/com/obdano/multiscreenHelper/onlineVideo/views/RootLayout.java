package com.obdano.multiscreenHelper.onlineVideo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root of the video detail page (made by DetailLayoutBuilder): the scrolling page below, the
 * action bar, the floating button and the top container (episode list, loading view) above it.
 */
public class RootLayout extends FrameLayout {

    public RootLayout(Context context) {
        super(context);
    }

    public RootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview.SwipeMenuItem): one button
 * of a row's swipe menu - its background, width in pixels and icon (a drawable resource). The
 * SwipeMenuListView draws it in the menu it shows when the row is swiped open.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable icon;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int iconRes) {
        this.icon = ContextCompat.getDrawable(context, iconRes);
    }

    Drawable getBackground() {
        return background;
    }

    Drawable getIcon() {
        return icon;
    }

    int getWidth() {
        return width;
    }
}

/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview.SwipeMenu): the buttons
 * shown behind one row when it is swiped open, filled by the list's SwipeMenuCreator
 * (addMenuItem), left to right in the order added; the index of a button in a click is its place
 * in this order.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final Context context;
    private final int viewType;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    int getViewType() {
        return viewType;
    }

    Context getContext() {
        return context;
    }
}

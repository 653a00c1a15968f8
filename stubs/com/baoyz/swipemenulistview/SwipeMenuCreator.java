/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview.SwipeMenuCreator): fills
 * the menu of a row (create is called for each new row view of the SwipeMenuListView).
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}

package com.obdano.multiscreenHelper.onlineVideo.views;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so the indicator itself can be registered with the ViewPager and
 * follow its page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener{
    /**
     * Bind the indicator to a ViewPager.
     *  绑定Pagerindicator到viewpager
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     * @param initialPosition The current page in pager.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page.
     * 设置当前页
     * @param item The new current page
     */
    void setCurrentItem(int item);
    
    /**
     * Set the page change listener.
     * 设置监听事件
     * @param listener the listener to notify of page changes
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that its data has changed.
     * viewpage 数据更改提示
     */
    void notifyDataSetChanged();
}

/*
 * Pages a fixed, caller-supplied list of menu views through a ViewPager. Each page object is the
 * View itself: instantiateItem adds it to the pager, destroyItem removes it, and isViewFromObject
 * compares them by identity.
 */
package com.obdano.multiscreenHelper.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Menu适配器
 */
public class MenuAdapter extends PagerAdapter {

    /**
     * Indexed by page position and not copied, so changes to the caller's list change the pages.
     */
    private List<View> views;
    private Context context;

    /**
     * 构造方法
     * 
     * @param views  菜单内容视图列表
     * @param context 上下文
     */
    public MenuAdapter(List<View> views, Context context){

        this.views = views;
        this.context = context;
    }

    //销毁position位置的界面  
    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView(views.get(position));
    }

    
    @Override
    public int getCount() {

        return views.size();
    }

    //实例化一个页卡
    @Override
    public Object instantiateItem(View container, int position) {

        ((ViewPager) container).addView(views.get(position), 0);
        // The view itself is returned as the page's key, which is what isViewFromObject compares
        // against.
        return views.get(position);
    }

    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because each page's key is its own view.
        return view == (object);
    }

    
    @Override
    public Parcelable saveState() {
        // Returning null keeps no adapter state across pager save and restore.
        return null;
    }

    
    @Override
    public void startUpdate(View container) {}

}

/*
 * Feeds a ViewPager from a list. For each position, instantiateItem gets a view from createView,
 * fills it through bindView with that item, and adds it at index 0 of the pager; destroyItem
 * removes the same view again. Whenever a list of two or more items arrives, in the constructor or
 * in setList, its first item is moved to the end, which reorders the caller's own list object.
 * currentView holds the page created most recently.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BasePagerAdapter<E> extends PagerAdapter {
    private List<E> items;
    protected LayoutInflater inflater;
    protected View currentView;
    protected Context context;

    public BasePagerAdapter(Context context, List<E> items) {
        this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Example: [A, B, C] becomes [B, C, A], so page 0 shows B. An empty or one-item list is
        // left as it is.
        if (items != null && items.size() > 1) {
            E e = items.remove(0);
            items.add(e);
        }
        this.items = items;
        this.context = context;
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, because instantiateItem returns the view it
        // added.
        return view == object;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public Object instantiateItem(View view, int position) {
        currentView = createView();
        // With a null or empty list, the page view is still added to the pager, just unbound.
        if (currentView != null && items != null && !items.isEmpty()) {
            this.bindView(currentView, items.get(position));
        }
        ((ViewPager) view).addView(currentView, 0);
        return currentView;
    }

    protected abstract View createView();

    protected abstract void bindView(View view, E e);

    public List<E> getList() {
        return this.items;
    }

    public void setList(List<E> items) {
        // Uses the same rotation as the constructor, so lists set later line up with the first
        // one.
        if (items != null && items.size() > 1) {
            E e = items.remove(0);
            items.add(e);
        }
        this.items = items;
        this.notifyDataSetChanged();
    }


    public void add(E e) {
        this.items.add(e);
        this.notifyDataSetChanged();
    }

    public void addAll(List<E> e) {
        this.items.addAll(e);
        this.notifyDataSetChanged();
    }

    public void remove(int position) {
        this.items.remove(position);
        this.notifyDataSetChanged();
    }

}

/*
 * Adapts list items that carry their own type, taking each row's layout and view type from
 * getType(). createView inflates the type's layout and runs bindItemView once for the new view.
 * Every bind, including the first, runs bindExtraView.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.obdano.multiscreenHelper.onlineVideo.data.ListItem;

import java.util.List;

public abstract class TypedItemAdapter<E extends ListItem> extends ViewCacheAdapter {

    private int viewTypeCount = 1;


    public TypedItemAdapter(Context context, List list) {
        super(context,list);
        // Runs during construction, before a subclass's field initializers, so
        // computeViewTypeCount must not read subclass fields.
        viewTypeCount = computeViewTypeCount();
    }
    @Override
    protected View createView(Object object, SparseArray viewCache) {
        return createView((E)object,viewCache);
    }

    @Override
    protected void bindView(Object object, View view, SparseArray viewCache) {
        bindExtraView((E)object,view,viewCache);
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type, so every ordinal must be below computeViewTypeCount();
        // ListView expects values from 0 to getViewTypeCount() - 1.
        return ((E)getList().get(position)).getType().getOrdinal();
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }
    protected View createView(E e, SparseArray<View> viewCache) {
        View view = inflater.inflate(e.getType().getLayoutId(), null);
        bindItemView(e, view, viewCache);
        return view;
    }
    protected abstract int computeViewTypeCount();

    protected abstract void bindItemView(E e, View view, SparseArray<View> viewCache);
    protected abstract void bindExtraView(E e, View view, SparseArray<View> viewCache);

}

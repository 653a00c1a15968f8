/*
 * Base adapter that keeps one view per list position in a map for the adapter's lifetime and
 * ignores the convertView that ListView offers. getView creates a position's view once through
 * createView and keeps its child-view SparseArray in the view's tag. It calls bindView on that
 * request and on each later one. While PullToRefreshView.isRefreshing is set, a cached view is
 * returned without rebinding.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.obdano.multiscreenHelper.views.PullToRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ViewCacheAdapter<E> extends BaseListAdapter<E> implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    protected LayoutInflater inflater; // 子类可能有用
    protected Context context;

    public ViewCacheAdapter(Context context, List<E> list) {
        super(list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }
    /**
     * Keyed by position, not by item. After the list changes, the view made for a position is
     * rebound to whatever item now sits there, and createView never runs again for it.
     */
    private Map<Integer, View> viewCache = new HashMap<Integer, View>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Skipping bindView during a refresh keeps rows as they were; a position with no cached
        // view still takes the normal path below.
        if (PullToRefreshView.isRefreshing &&viewCache.get(position)!=null) {
            view = viewCache.get(position);
        }else {
            E object = getList().get(position);
            // A null item yields a null row view.
            if (object == null)
                view = null;
            else {
                SparseArray<View> viewCache;
                if (this.viewCache.get(position) == null) {
                    viewCache = new SparseArray<View>();
                    view = createView(object, viewCache);
                    // The tag carries the SparseArray, so a later call for this position gets the
                    // same child views back.
                    view.setTag(viewCache);//设置缓存
                    this.viewCache.put(position, view);
                } else {
                    view = this.viewCache.get(position);
                    viewCache = (SparseArray<View>) view.getTag();
                }
                if (viewCache != null)
                    bindView(object, view, viewCache);
            }
        }
        return view;
    }

    protected abstract View createView(E object, SparseArray<View> viewCache);

    protected abstract void bindView(E object, View view, SparseArray<View> viewCache);
}

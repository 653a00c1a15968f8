/*
 * Implements getView for list adapters with a per-row holder. It is a SparseArray from view ID to
 * child view, filled by createView when a row is first made and stored as the row view's tag.
 * Reused rows read the holder back from their tag, and bindView then fills the row from the item.
 * It also declares the scroll and item-click listener roles, which subclasses must implement.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.List;

public abstract class SparseHolderAdapter<E> extends BaseListAdapter<E> implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    protected LayoutInflater inflater;
    protected Context context;

    public SparseHolderAdapter(Context context, List<E> items) {
        super(items);
        this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public View getView(int position, View contentView, ViewGroup parent) {
        // Reads the list directly, so the position must be in range.
        E e = getList().get(position);
        View view;
        if (e == null) {
            // A null item yields a null row view.
            view = null;
        } else {
            SparseArray<View> holder;
            if (contentView == null) {
                holder = new SparseArray();
                view = createView(e, holder);
                view.setTag(holder);
            } else {
                holder = (SparseArray<View>) contentView.getTag();
                view = contentView;
            }
            // A reused view whose tag holds no holder is returned as it is, without binding.
            if (holder != null) {
                bindView(e, view, holder);
            }
        }
        return view;
    }

    protected abstract View createView(E param, SparseArray<View> holder);

    protected abstract void bindView(E param, View view, SparseArray<View> holder);
}

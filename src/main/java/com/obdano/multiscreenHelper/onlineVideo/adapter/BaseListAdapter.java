/*
 * Holds the item list behind a list-style view and answers count and item lookups without failing
 * on a null list or an index past its end. Every mutator calls notifyDataSetChanged so the
 * attached view redraws, and subclasses supply getView.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<E> extends BaseAdapter {
    private List<E> items;

    public BaseListAdapter(List<E> items) {
        this.items = items;
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int position) {
        // Returns null for a null list or a position at or beyond the size; for example, position
        // 3 on a three-item list gives null.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public List<E> getList() {
        return this.items;
    }

    public void setList(List<E> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * A null item adds nothing, but the view is still told to redraw.
     */
    public void add(E e) {
        if (e != null) {
            this.items.add(e);
        }
        this.notifyDataSetChanged();
    }

    public void addAll(List<E> e) {
        if (e != null) {
            this.items.addAll(e);
        }
        this.notifyDataSetChanged();
    }

    public void remove(int position) {
        // A position outside 0 to size minus 1 is ignored, and the redraw still happens.
        if (this.items.size() > position && position >= 0) {
            this.items.remove(position);
        }
        this.notifyDataSetChanged();
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);
}

/*
 * Mirrors an Adapter into a horizontal LinearLayout held inside the scroll view. setAdapter, and
 * every change or invalidation the adapter reports, call fillViews. fillViews discards all item
 * views, asks the adapter for a fresh view per position, and wires each view to report its
 * position to the item-click listener. The listener is read at tap time, so it may be set before
 * or after the adapter.
 */
package com.obdano.multiscreenHelper.onlineVideo.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of the adapter's item views that starts at the left edge (unlike
 * android.widget.Gallery, which centres the selected item) and scrolls when wider than the view.
 * A tap on an item reports its position.
 */
public class AlignLeftGallery extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The only direct child of this scroll view, since a HorizontalScrollView hosts just one. Item
     * views go in here, and the container's wrap-content width is what lets the strip scroll.
     */
    private final LinearLayout container;
    private Adapter adapter;
    private OnItemClickListener itemClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public AlignLeftGallery(Context context) {
        this(context, null);
    }

    public AlignLeftGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        // Unregisters from the old adapter first, so its later changes no longer rebuild this
        // strip.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillViews();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void fillViews() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so each rebuild creates every item view anew instead of
            // reusing old ones.
            View child = adapter.getView(i, null, container);
            if (child == null) {
                continue;
            }
            // Copied into a final local so each click listener keeps its own position.
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(child);
        }
        // Returns to the left edge after each rebuild, whatever the previous scroll offset was.
        scrollTo(0, 0);
    }
}

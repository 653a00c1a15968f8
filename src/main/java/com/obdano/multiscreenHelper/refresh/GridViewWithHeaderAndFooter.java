/*
 * Wraps the caller's ListAdapter in HeaderFooterAdapter, which lays positions out in order: header
 * rows, then the caller's items, then (when footers exist) empty cells that finish the last item
 * row, then footer rows. Each header or footer row is as many cells wide as there are columns. The
 * column count for this mapping is re-read from the grid after each measure. A change to it, to
 * the header or footer lists, or to the caller's data reaches the grid as a data change, so the
 * grid asks for every position again. Headers and footers sit in FullWidthLayout containers
 * measured to the grid's inner width, and the cells beside them are invisible RowFillers that copy
 * the height of the row's first cell.
 */
package com.obdano.multiscreenHelper.refresh;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that, like a ListView, takes header views above its items and footer views below
 * them (for example the paging helper's "load more" footer). Each header or footer fills a
 * whole row across all columns: the grid's adapter is wrapped so that such a row is one
 * full-width cell followed by empty cells of the same height. The wrapped positions of the
 * caller's items are shifted by getHeaderViewCount() * getNumColumns() (by nothing when no
 * header was added); header and footer cells cannot be clicked.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * One header or footer: the caller's view, the full-width container that is actually handed to
     * the grid, and the item data and enabled flag reported for its position.
     */
    private static class FixedViewInfo {
        View view;
        ViewGroup viewContainer;
        Object data;
        boolean isSelectable;
    }

    private final List<FixedViewInfo> headerViewInfos = new ArrayList<FixedViewInfo>();
    private final List<FixedViewInfo> footerViewInfos = new ArrayList<FixedViewInfo>();
    private HeaderFooterAdapter wrapper;
    private ListAdapter originalAdapter;
    /**
     * The count last passed to setNumColumns; it stays AUTO_FIT until then, so getColumnsNow falls
     * back on the grid's own count or on 1.
     */
    private int numColumns = AUTO_FIT;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With AUTO_FIT the grid knows its column count only after measuring, so the count is
        // re-checked here. A refresh is requested only when the count actually changed, so
        // repeated measures with the same count cause no data change.
        if (wrapper != null && wrapper.setNumColumns(getColumnsNow())) {
            wrapper.notifyDataSetChanged();
        }
    }

    private int getColumnsNow() {
        int n = getNumColumns();
        if (n > 0) {
            return n;
        }
        // Whatever the source, the count is at least 1, because the wrapper divides by it.
        return numColumns > 0 ? numColumns : 1;
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, false);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // Adding after setAdapter refreshes the wrapper at once; adding before setAdapter simply
        // waits for it.
        headerViewInfos.add(makeInfo(v, data, isSelectable));
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void addFooterView(View v) {
        addFooterView(v, null, false);
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        footerViewInfos.add(makeInfo(v, data, isSelectable));
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    private FixedViewInfo makeInfo(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        FullWidthLayout container = new FullWidthLayout(getContext());
        // A view can have only one parent, so it leaves any current parent before entering the
        // full-width container.
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // The caller's height is kept and the width is forced to match, so the FullWidthLayout's
        // width decides how wide the view is.
        int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
        container.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        return info;
    }

    public boolean removeHeaderView(View v) {
        return removeInfo(headerViewInfos, v);
    }

    public boolean removeFooterView(View v) {
        return removeInfo(footerViewInfos, v);
    }

    private boolean removeInfo(List<FixedViewInfo> infos, View v) {
        for (int i = 0; i < infos.size(); i++) {
            // Matched by identity against the caller's view, not its container; only the first
            // match is removed.
            if (infos.get(i).view == v) {
                infos.remove(i);
                if (wrapper != null) {
                    wrapper.notifyDataSetChanged();
                }
                return true;
            }
        }
        return false;
    }

    public int getHeaderViewCount() {
        return headerViewInfos.size();
    }

    public int getFooterViewCount() {
        return footerViewInfos.size();
    }

    /** The adapter given to setAdapter (getAdapter() returns the wrapping one). */
    public ListAdapter getOriginalAdapter() {
        return originalAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrapper != null) {
            // The old wrapper stops listening to its adapter, so changes there no longer reach
            // this grid.
            wrapper.release();
        }
        originalAdapter = adapter;
        if (adapter == null) {
            wrapper = null;
            super.setAdapter(null);
            return;
        }
        wrapper = new HeaderFooterAdapter(adapter);
        // The column count is set before the grid sees the wrapper, so the grid's first getCount
        // already uses it.
        wrapper.setNumColumns(getColumnsNow());
        super.setAdapter(wrapper);
    }

    /** Makes a header or footer span the grid's full width, from its left padding. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid offers each cell one column's width. Once the grid has a measured width,
            // this replaces that offer with the grid's full inner width, so the container reaches
            // across the row's other cells.
            int full = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (full > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(full, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The empty cells beside a full-width row; as tall as the row's first cell. */
    private static class RowFiller extends View {
        View rowView;

        RowFiller(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Until its row's first cell has been measured, the filler takes height 0; its width
            // is whatever the grid offers.
            int h = rowView == null ? 0 : rowView.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
        }
    }

    private class HeaderFooterAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        private final DataSetObservable observable = new DataSetObservable();
        private DataSetObserver source;
        private int columns = 1;

        HeaderFooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Relays the caller's data changes to the wrapper's own observers, which include the
            // grid.
            adapter.registerDataSetObserver(source = new DataSetObserver() {
                @Override
                public void onChanged() {
                    observable.notifyChanged();
                }

                @Override
                public void onInvalidated() {
                    observable.notifyInvalidated();
                }
            });
        }

        private void release() {
            adapter.unregisterDataSetObserver(source);
        }

        boolean setNumColumns(int n) {
            // Never below 1, so the divisions and modulos by columns stay defined.
            n = Math.max(1, n);
            if (columns == n) {
                return false;
            }
            columns = n;
            return true;
        }

        void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        private int headerCells() {
            return headerViewInfos.size() * columns;
        }

        /** The caller's items padded to a whole row, so footers start on a new row. */
        private int paddedItemCells() {
            int count = adapter.getCount();
            if (footerViewInfos.isEmpty()) {
                return count;
            }
            // Rounds the item count up to whole rows: 7 items in 3 columns leave remainder 1 and
            // give 9 cells, the last 2 of them fillers.
            int rem = count % columns;
            return rem == 0 ? count : count + (columns - rem);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            // Example: 1 header, 7 items, 1 footer and 3 columns give 3 + 9 + 3 = 15 positions.
            // Items sit at 3..9, fillers at 10..11 and the footer at 12..14.
            return headerCells() + paddedItemCells() + footerViewInfos.size() * columns;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return headerViewInfos.isEmpty() && footerViewInfos.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int h = headerCells();
            if (position < h) {
                // Only a row's first cell (column 0) can be enabled, and only if its info was
                // added as selectable; the other cells of the row never are.
                return position % columns == 0 && headerViewInfos.get(position / columns).isSelectable;
            }
            int p = position - h;
            if (p < adapter.getCount()) {
                return adapter.isEnabled(p);
            }
            // f below 0 means a filler after the items; from 0 upward, f counts cells within the
            // footer rows.
            int f = p - paddedItemCells();
            if (f >= 0 && f % columns == 0) {
                return footerViewInfos.get(f / columns).isSelectable;
            }
            return false;
        }

        @Override
        public Object getItem(int position) {
            int h = headerCells();
            if (position < h) {
                // Column 0 carries the header's data; the other cells of its row return null.
                return position % columns == 0 ? headerViewInfos.get(position / columns).data : null;
            }
            int p = position - h;
            if (p < adapter.getCount()) {
                return adapter.getItem(p);
            }
            int f = p - paddedItemCells();
            if (f >= 0 && f % columns == 0) {
                return footerViewInfos.get(f / columns).data;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            int p = position - headerCells();
            if (p >= 0 && p < adapter.getCount()) {
                return adapter.getItemId(p);
            }
            // Header, filler and footer cells all return id -1.
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int h = headerCells();
            if (position < h) {
                // position / columns picks the header row and position % columns the cell within
                // it; in 3 columns, position 4 is row 1, cell 1.
                return fixedCell(headerViewInfos.get(position / columns), position % columns, convertView);
            }
            int p = position - h;
            if (p < adapter.getCount()) {
                return adapter.getView(p, convertView, parent);
            }
            int f = p - paddedItemCells();
            if (f < 0) {
                // the empty cells that complete the last row of items
                RowFiller filler = convertView instanceof RowFiller ? (RowFiller) convertView
                        : new RowFiller(getContext());
                // position minus its column gives the row's first position, and subtracting
                // getFirstVisiblePosition turns that into a child index. If that cell has no child
                // on screen, getChildAt gives null and the filler measures 0 tall.
                View rowFirst = getChildAt(position - (position % columns) - getFirstVisiblePosition());
                filler.rowView = rowFirst;
                return filler;
            }
            return fixedCell(footerViewInfos.get(f / columns), f % columns, convertView);
        }

        private View fixedCell(FixedViewInfo info, int column, View convertView) {
            if (column == 0) {
                // Column 0 always returns the same container object, never convertView; the other
                // cells reuse a RowFiller when the grid offers one.
                return info.viewContainer;
            }
            RowFiller filler = convertView instanceof RowFiller ? (RowFiller) convertView
                    : new RowFiller(getContext());
            filler.rowView = info.viewContainer;
            return filler;
        }

        @Override
        public int getItemViewType(int position) {
            int p = position - headerCells();
            if (p >= 0 && p < adapter.getCount()) {
                return adapter.getItemViewType(p);
            }
            // Header, footer and filler cells are marked as ignored, so the grid does not recycle
            // them into item views.
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            // Counts as empty only when there are no items and no headers or footers, so the
            // grid's empty view stays hidden while headers show.
            return adapter.isEmpty() && headerViewInfos.isEmpty() && footerViewInfos.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }
}

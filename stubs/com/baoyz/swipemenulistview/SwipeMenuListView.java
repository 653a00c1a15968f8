/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview.SwipeMenuListView): a
 * small working ListView whose rows swipe open. Each row view of the adapter is put in a row that
 * holds, behind its right edge, the menu that the SwipeMenuCreator fills for it. Dragging a row to
 * the left slides the menu in (released past half of the menu's width it opens, else it closes),
 * dragging it back closes it; a touch anywhere else while a row is open closes that row. A click
 * on a menu button is reported to the OnMenuItemClickListener with the row's adapter position, its
 * menu and the button's index, and then the row closes. The start and end of each swipe are
 * reported to the OnSwipeListener. Vertical drags scroll the list and taps click rows as usual.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    private static final String TAG = "SwipeMenuListView";

    private static final int MODE_NONE = 0;
    private static final int MODE_SWIPE = 1;
    private static final int MODE_SCROLL = 2;
    private static final int MODE_SWALLOW = 3;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;

    private ListAdapter innerAdapter;
    private final DataSetObserver closeOnChange = new DataSetObserver() {
        @Override
        public void onChanged() {
            closeOpenRowNow();
        }

        @Override
        public void onInvalidated() {
            closeOpenRowNow();
        }
    };

    private SwipeMenuLayout openRow;
    private SwipeMenuLayout touchRow;
    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private int startOffset;

    /** Told when a menu button is clicked; returns whether it handled the click. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** Told when a row starts being swiped and when the finger leaves it. */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        closeOpenRowNow();
        // Rows already on screen get their menus from the new creator.
        if (innerAdapter != null) {
            invalidateViews();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (innerAdapter != null) {
            innerAdapter.unregisterDataSetObserver(closeOnChange);
        }
        closeOpenRowNow();
        innerAdapter = adapter;
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        adapter.registerDataSetObserver(closeOnChange);
        super.setAdapter(new MenuAdapter(adapter));
    }

    private void closeOpenRowNow() {
        if (openRow != null) {
            openRow.closeNow();
            openRow = null;
        }
    }

    void onMenuButtonClick(SwipeMenuLayout row, int index) {
        boolean handled = false;
        if (onMenuItemClickListener != null) {
            handled = onMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        }
        if (!handled) {
            Log.d(TAG, "menu button " + index + " of row " + row.getPosition() + " not handled");
        }
        row.close();
        if (openRow == row) {
            openRow = null;
        }
    }

    private SwipeMenuLayout rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchRow = rowAt(downX, downY);
                mode = MODE_NONE;
                if (openRow != null && !(touchRow == openRow && openRow.isOnMenu(downX))) {
                    // A touch outside the open row's buttons only closes that row.
                    openRow.close();
                    openRow = null;
                    mode = MODE_SWALLOW;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_NONE) {
                    decide(ev);
                }
                if (mode == MODE_SWIPE) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == MODE_SWALLOW) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mode = MODE_NONE;
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_NONE) {
                    decide(ev);
                }
                if (mode == MODE_SWIPE) {
                    touchRow.setOffset(startOffset - (int) (ev.getX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == MODE_SWIPE) {
                    endSwipe();
                    return true;
                }
                mode = MODE_NONE;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Decides from the drag so far whether it swipes a row or scrolls the list. */
    private void decide(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
            mode = MODE_SCROLL;
        } else if (Math.abs(dx) > touchSlop) {
            boolean canSwipe = touchRow != null && touchRow.hasMenu()
                    && (dx < 0 || touchRow.isOpen());
            if (!canSwipe) {
                mode = MODE_SCROLL;
                return;
            }
            mode = MODE_SWIPE;
            startOffset = touchRow.getOffset();
            // The list stops treating this touch as a press or a scroll.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            requestDisallowInterceptTouchEvent(true);
            if (onSwipeListener != null) {
                onSwipeListener.onSwipeStart(touchRow.getPosition());
            }
        }
    }

    private void endSwipe() {
        mode = MODE_NONE;
        SwipeMenuLayout row = touchRow;
        if (row.getOffset() * 2 > row.getMenuWidth()) {
            row.open();
            openRow = row;
        } else {
            row.close();
            if (openRow == row) {
                openRow = null;
            }
        }
        if (onSwipeListener != null) {
            onSwipeListener.onSwipeEnd(row.getPosition());
        }
    }

    /** Puts each row view of the app's adapter in a row with its swipe menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row;
            if (convertView instanceof SwipeMenuLayout) {
                row = (SwipeMenuLayout) convertView;
                if (row == openRow) {
                    openRow = null;
                }
                row.closeNow();
                row.setContent(adapter.getView(position, row.getContent(), parent));
            } else {
                row = new SwipeMenuLayout(getContext(), SwipeMenuListView.this);
                row.setContent(adapter.getView(position, null, parent));
            }
            int viewType = adapter.getItemViewType(position);
            if (row.needsMenu(menuCreator, viewType)) {
                SwipeMenu menu = new SwipeMenu(getContext(), viewType);
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row.setMenu(menu, menuCreator);
            }
            row.setPosition(position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}

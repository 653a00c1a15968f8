/*
 * Wraps the caller's adapter in MenuAdapter, whose getView puts each row view inside a SwipeRow
 * that holds the menu cells. A menu is built once, when a new row is made. onInterceptTouchEvent
 * records each down with startTouch and, through decideTouch, locks the gesture as a swipe or a
 * scroll. onTouchEvent then slides the touched row, or asks for more items, and on release settles
 * the row open or shut. Shared fields tie this together: touchState and touchRow last for one
 * gesture, and openRow names the open row. Starting a touch on another row, tapping a menu cell or
 * rebinding the row clears openRow.
 */
package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.obdano.multiscreenHelper.onlineVideo.data.MenuCreateCallback;
import com.obdano.multiscreenHelper.onlineVideo.data.MenuGroup;
import com.obdano.multiscreenHelper.onlineVideo.data.MenuItem2;

import java.util.List;

/**
 * A ListView whose rows slide left to show a menu (for example "delete") made by a
 * {@link MenuCreateCallback}: a sideways drag opens a row's menu (one row at a time), a tap on
 * a menu item reports (row position, menu, item index) to the MenuItemClickListener and closes
 * the row. Pulling up past the end of the list asks the OnSwipeListener to LoadMore once per
 * pull.
 */
public class SwipeMenuListView extends ListView {

    public interface MenuItemClickListener {
        void onMenuItemClick(int position, MenuGroup menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);

        /** The list was pulled up past its last row. */
        void LoadMore();
    }

    /**
     * A gesture starts as NONE and stays NONE until it crosses the slop. decideTouch then sets
     * SWIPE or SCROLL, which holds until the next down or release resets it.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;

    private MenuCreateCallback menuCreator;
    private MenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int touchState = TOUCH_NONE;
    /**
     * The adapter position under the down point, or INVALID_POSITION when the down hits no row.
     */
    private int touchPosition = INVALID_POSITION;
    /**
     * Null when the down hit no row or the child there is not a SwipeRow. Both the swipe branch
     * and the release branch check it.
     */
    private SwipeRow touchRow;
    /**
     * Closing another row at each down keeps this pointing to at most one row.
     */
    private SwipeRow openRow;
    /**
     * Lets a drag on a row that is already open continue from its open offset instead of jumping
     * back to zero.
     */
    private int rowStartOffset;
    /**
     * Cleared at each down, so LoadMore is asked at most once per gesture.
     */
    private boolean loadMoreAsked = false;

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

    public void setMenuCreator(MenuCreateCallback creator) {
        this.menuCreator = creator;
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter passes through unwrapped; any other adapter is wrapped so getView can add
        // the swipe rows.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Closes the row whose menu is open. */
    public void smoothCloseMenu() {
        if (openRow != null) {
            openRow.setOffset(0);
            openRow = null;
        }
    }

    private SwipeRow rowAt(int position) {
        // Turns an adapter position into a child index. For example, with first visible position
        // 10, position 12 is child 2; off-screen positions give null.
        int index = position - getFirstVisiblePosition();
        if (index < 0 || index >= getChildCount()) {
            return null;
        }
        View child = getChildAt(index);
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only records the down and never intercepts it, so rows and menu cells still receive it.
        // Calling super keeps ListView's own tracking of the gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            super.onInterceptTouchEvent(ev);
            return false;
        }
        // Once a move counts as a swipe, the list takes over the rest of the gesture. The child
        // under the finger then gets ACTION_CANCEL and the later events reach onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && decideTouch(ev) == TOUCH_SWIPE) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_NONE;
        loadMoreAsked = false;
        // pointToPosition gives INVALID_POSITION when the point is on no row, and then touchRow
        // stays null.
        touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        touchRow = touchPosition == INVALID_POSITION ? null : rowAt(touchPosition);
        // The touched row is left open if it is already open, so it can be dragged shut.
        if (openRow != null && openRow != touchRow) {
            smoothCloseMenu();
        }
        // The starting offset is 0 when no row was touched.
        rowStartOffset = touchRow == null ? 0 : touchRow.getOffset();
    }

    private int decideTouch(MotionEvent ev) {
        if (touchState == TOUCH_NONE) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // Vertical movement is tested first, so a diagonal drag with dy above dx scrolls. With
            // slop 16, dx 20 and dy 10 swipe when the row has a menu, while dx 20 and dy 25
            // scroll. A move under the slop, or a sideways drag on a row with no menu, stays NONE
            // and is tested again at the next move.
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                touchState = TOUCH_SCROLL;
            } else if (Math.abs(dx) > touchSlop && touchRow != null && touchRow.hasMenu()) {
                // The state leaves NONE only once per gesture, so onSwipeStart fires at most once.
                touchState = TOUCH_SWIPE;
                if (swipeListener != null) {
                    swipeListener.onSwipeStart(touchPosition);
                }
            }
        }
        return touchState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // If the intercept pass already recorded this down and found a row, its state is
                // kept. Otherwise the down is recorded here.
                if (touchRow == null) {
                    startTouch(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (decideTouch(ev) == TOUCH_SWIPE && touchRow != null) {
                    // The offset grows as the finger moves left of the down point. With start 0,
                    // downX 300 and x 220 it is 80. With start 140 on an open row, moving right by
                    // 60 gives 80. setOffset clamps the result to 0 through the menu width.
                    int offset = (int) (rowStartOffset + (downX - ev.getX()));
                    touchRow.setOffset(offset);
                    // Keeps outer parents from taking the drag. Returning true skips ListView's
                    // scrolling for this move.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                // Asks for more only on a scroll gesture that has gone up more than three slops
                // from the down point (48 px with slop 16), and only while the last row is fully
                // in view.
                if (touchState == TOUCH_SCROLL && ev.getY() < downY - touchSlop * 3 && !loadMoreAsked
                        && atEnd() && swipeListener != null) {
                    loadMoreAsked = true;
                    swipeListener.LoadMore();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The row settles open once it is past half the menu width. With a menu of 140, an
                // offset of 80 opens it fully, while 60 shuts it.
                if (touchState == TOUCH_SWIPE && touchRow != null) {
                    if (touchRow.getOffset() > touchRow.getMenuWidth() / 2) {
                        touchRow.setOffset(touchRow.getMenuWidth());
                        openRow = touchRow;
                    } else {
                        touchRow.setOffset(0);
                        if (openRow == touchRow) {
                            openRow = null;
                        }
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchPosition);
                    }
                    touchState = TOUCH_NONE;
                    touchRow = null;
                    // the row does not take the release as a click
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                // For a scroll or an unclassified tap, the state is reset and ListView handles the
                // release as usual, including item clicks and flings.
                touchState = TOUCH_NONE;
                touchRow = null;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * True only when the adapter has rows, the last one is visible, and its bottom is inside the
     * bottom padding. An empty list never counts as at the end.
     */
    private boolean atEnd() {
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (getLastVisiblePosition() < adapter.getCount() - 1) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        return last != null && last.getBottom() <= getHeight() - getPaddingBottom();
    }

    private void onMenuItemTapped(SwipeRow row, int index) {
        // The position is looked up at tap time, so a recycled row reports the item it shows now.
        // An invalid position skips the listener, but the row still closes.
        int position = getPositionForView(row);
        if (menuItemClickListener != null && position != INVALID_POSITION) {
            menuItemClickListener.onMenuItemClick(position, row.menu, index);
        }
        row.setOffset(0);
        if (openRow == row) {
            openRow = null;
        }
    }

    /** One row: the adapter's view with the menu to its right, slid left by the offset. */
    private class SwipeRow extends ViewGroup {
        /**
         * Child 0 is the caller's row view; menuLayout comes after it. setContent keeps that
         * order.
         */
        View content;
        final MenuGroup menu;
        final LinearLayout menuLayout;
        /**
         * How far the content is slid left, in px, kept by setOffset between 0 and getMenuWidth.
         */
        private int offset = 0;

        SwipeRow(Context context, View content, MenuGroup menu) {
            super(context);
            this.menu = menu;
            menuLayout = new LinearLayout(context);
            menuLayout.setOrientation(LinearLayout.HORIZONTAL);
            buildMenu(context);
            addView(menuLayout);
            setContent(content);
        }

        void setContent(View view) {
            // Giving the same view again changes nothing. A different view replaces the old
            // content.
            if (content == view) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            // A view may have only one parent, so addView would throw if the view were still
            // attached elsewhere.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, 0);
        }

        private void buildMenu(Context context) {
            List<MenuItem2> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                MenuItem2 item = items.get(i);
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER);
                Drawable bg = item.getBackground();
                if (bg != null) {
                    cell.setBackgroundDrawable(bg);
                }
                if (item.getIcon() != null) {
                    ImageView icon = new ImageView(context);
                    icon.setImageDrawable(item.getIcon());
                    cell.addView(icon);
                }
                if (!TextUtils.isEmpty(item.getTitle())) {
                    TextView title = new TextView(context);
                    title.setText(item.getTitle());
                    title.setGravity(Gravity.CENTER);
                    // A title color of 0 and a size of 0 or less leave the TextView's defaults in
                    // place.
                    if (item.getTitleColor() != 0) {
                        title.setTextColor(item.getTitleColor());
                    }
                    if (item.getTitleSize() > 0) {
                        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    }
                    cell.addView(title);
                }
                cell.setClickable(true);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each cell captures its own index, which is its place in getMenuItems and
                        // is passed to the click listener.
                        onMenuItemTapped(SwipeRow.this, index);
                    }
                });
                // An item width of 0 or less falls back to 70 dp, which is 140 px at density 2.
                int width = item.getWidth() > 0 ? item.getWidth()
                        : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                        getResources().getDisplayMetrics());
                menuLayout.addView(cell, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
        }

        boolean hasMenu() {
            // A row whose MenuGroup has no items is never swiped, because decideTouch requires
            // this.
            return menuLayout.getChildCount() > 0;
        }

        /**
         * Sums the widths from the cell layout params rather than measured widths, so the value is
         * known before any layout. Two cells of 70 dp at density 2 give 280.
         */
        int getMenuWidth() {
            int w = 0;
            for (int i = 0; i < menuLayout.getChildCount(); i++) {
                w += ((LinearLayout.LayoutParams) menuLayout.getChildAt(i).getLayoutParams()).width;
            }
            return w;
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int value) {
            // With a menu of 140, a value of 200 becomes 140 and a value of -30 becomes 0.
            offset = Math.max(0, Math.min(getMenuWidth(), value));
            // The slide is applied in onLayout, so a new layout pass is needed for it to show.
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content takes the full row width and its own height rule. The menu is then
            // forced to that height and to the sum of its cell widths.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0,
                            content.getLayoutParams() == null ? LayoutParams.WRAP_CONTENT
                                    : content.getLayoutParams().height));
            int height = content.getMeasuredHeight();
            menuLayout.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            // With width 720 and offset 140, the content spans -140 to 580 and the menu 580 to
            // 720. At offset 0 the menu sits at 720 to 860, outside the row.
            content.layout(-offset, 0, width - offset, content.getMeasuredHeight());
            menuLayout.layout(width - offset, 0, width - offset + menuLayout.getMeasuredWidth(),
                    menuLayout.getMeasuredHeight());
        }
    }

    /** Wraps each row of the caller's adapter in a SwipeRow. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row hands its old content to the caller's adapter as the convert view, so
            // the caller can reuse it.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                // The view type is set before the creator runs, so the creator can build a
                // different menu for each type. A recycled row keeps its menu, since ListView
                // returns convert views of the same item view type.
                MenuGroup menu = new MenuGroup(getContext());
                menu.setViewType(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(getContext(), content, menu);
            } else {
                row.setContent(content);
                // A rebound row starts closed. The field is set directly because the list lays the
                // returned row out anyway.
                row.offset = 0;
            }
            // A row that was open but now shows another item is closed, so it no longer counts as
            // the open row.
            if (row == openRow) {
                openRow = null;
            }
            return row;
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
            // Observers go to the wrapped adapter, so the caller's notifyDataSetChanged reaches
            // the list directly.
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

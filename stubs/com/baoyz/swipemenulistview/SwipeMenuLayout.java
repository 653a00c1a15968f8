/*
 * Part of the swipe-menu list stand-in (not a library class): one row of a SwipeMenuListView - the
 * adapter's own row view with the row's menu buttons behind its right edge. The offset (0 closed,
 * the menu's width open) moves the row left and the menu in from the right; open and close slide
 * it there.
 */
package com.baoyz.swipemenulistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

class SwipeMenuLayout extends ViewGroup {

    private static final long SLIDE_MILLIS = 200;

    private final SwipeMenuListView list;
    private final LinearLayout menuView;
    private View content;
    private SwipeMenu menu;
    private SwipeMenuCreator menuCreator;
    private int position;
    private int offset;
    private int menuWidth;
    private ValueAnimator slide;

    SwipeMenuLayout(Context context, SwipeMenuListView list) {
        super(context);
        this.list = list;
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        addView(menuView);
    }

    View getContent() {
        return content;
    }

    void setContent(View view) {
        if (view == content) {
            return;
        }
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, 0);
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    SwipeMenu getMenu() {
        return menu;
    }

    /** True when the menu was not yet made by this creator for this kind of row. */
    boolean needsMenu(SwipeMenuCreator creator, int viewType) {
        return menu == null || menuCreator != creator || menu.getViewType() != viewType;
    }

    void setMenu(SwipeMenu menu, SwipeMenuCreator creator) {
        this.menu = menu;
        this.menuCreator = creator;
        menuView.removeAllViews();
        menuWidth = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            FrameLayout button = new FrameLayout(getContext());
            button.setBackground(item.getBackground());
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.getIcon());
                button.addView(icon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.onMenuButtonClick(SwipeMenuLayout.this, index);
                }
            });
            int width = Math.max(0, item.getWidth());
            menuView.addView(button, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            menuWidth += width;
        }
        setOffset(0);
    }

    /** True when the row has a menu to swipe open. */
    boolean hasMenu() {
        return menuWidth > 0;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    int getOffset() {
        return offset;
    }

    boolean isOpen() {
        return offset > 0;
    }

    /** True when x (in the list's coordinates) falls on the menu buttons. */
    boolean isOnMenu(float x) {
        return isOpen() && x >= getLeft() + getWidth() - offset;
    }

    void setOffset(int newOffset) {
        offset = Math.max(0, Math.min(menuWidth, newOffset));
        placeChildren();
    }

    void open() {
        slideTo(menuWidth);
    }

    void close() {
        slideTo(0);
    }

    void closeNow() {
        if (slide != null) {
            slide.cancel();
        }
        setOffset(0);
    }

    private void slideTo(final int target) {
        if (slide != null) {
            slide.cancel();
        }
        slide = ValueAnimator.ofInt(offset, target);
        slide.setDuration(SLIDE_MILLIS);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setOffset(target);
            }
        });
        slide.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (content != null) {
            LayoutParams lp = content.getLayoutParams();
            int lpHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
            height = content.getMeasuredHeight();
        }
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren();
    }

    private void placeChildren() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (content != null) {
            content.layout(-offset, 0, width - offset, height);
        }
        menuView.layout(width - offset, 0, width - offset + menuWidth, height);
        invalidate();
    }
}

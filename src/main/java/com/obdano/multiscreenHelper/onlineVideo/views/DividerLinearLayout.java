/*
 * Draws a styled divider drawable between the children of a LinearLayout. The constructor reads
 * the divider, its padding and the show-dividers flags from a style, and setDividerDrawable caches
 * the drawable's intrinsic size. During measurement, a child that follows a non-GONE sibling gets
 * a margin equal to that size, which reserves room for the divider. onDraw then paints the
 * drawable into those gaps: horizontal lines when the orientation is vertical, vertical lines
 * otherwise. hasDividerBeforeChild is the one rule that both measuring and drawing use.
 */
package com.obdano.multiscreenHelper.onlineVideo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that draws the divider given by a style between its children.
 */
class DividerLinearLayout extends LinearLayout {

    /**
     * These values match LinearLayout's HORIZONTAL and VERTICAL, so they can be compared directly
     * with getOrientation().
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * Same bit as LinearLayout.SHOW_DIVIDER_MIDDLE; it is tested as a mask, so a combined value
     * such as 6 (middle plus end) still enables middle dividers.
     */
    private static final int SHOW_MIDDLE_DIVIDER = 2;

    /**
     * The order matters: the TypedArray is read by position, with 0 for the drawable, 1 for the
     * flags and 2 for the padding.
     */
    private static final int[] DIVIDER_ATTRS = {
            android.R.attr.divider,
            android.R.attr.showDividers,
            android.R.attr.dividerPadding
    };

    /**
     * Kept here because setDividerDrawable below does not call super, so all divider drawing is
     * done by this class.
     */
    private Drawable divider;
    private int dividerWidth;
    private int dividerHeight;
    private int showDividers;
    private int dividerPadding;

    public DividerLinearLayout(Context context, int styleId) {
        super(context);

        // styleId is passed as the default style attribute, so it is resolved through the
        // context's theme; there is no XML attribute set.
        TypedArray a = context
                    .obtainStyledAttributes(null, DIVIDER_ATTRS,styleId, 0);
        Drawable divider = a.getDrawable(0);
        int dividerPadding = a.getDimensionPixelSize(2, 0);
        int showDividers = a.getInteger(1, 0);
        setDividerDrawable(divider);
        this.dividerPadding = dividerPadding;
        this.showDividers = showDividers;
        // Raw pixel padding, not dp. It also narrows the divider lines, because their bounds
        // subtract getPaddingLeft and getPaddingRight.
        setPadding(33, 0, 33, 0);
        a.recycle();

    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // Setting the same drawable again returns here, so it causes no relayout.
        if (divider == this.divider) {
            return;
        }
        this.divider = divider;
        if (divider != null) {
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // A ViewGroup skips onDraw while willNotDraw is set, so drawing is turned on only when
        // there is a divider to paint.
        setWillNotDraw(divider == null);
        // The divider size feeds the child margins set during measurement, so a new size needs a
        // fresh layout pass.
        requestLayout();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
                                           int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LayoutParams params = (LayoutParams) child.getLayoutParams();
        // Reserves the divider's thickness as a margin on the side facing the previous child. For
        // example, with a vertical layout and a 2px divider, child 1 after a visible child 0 gets
        // topMargin 2, and the divider is later drawn in exactly that gap.
        if (hasDividerBeforeChild(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }
        final int count = getChildCount();
        if (index == count - 1 && hasDividerBeforeChild(count)) {
            if (orientation == VERTICAL) {
                params.bottomMargin = dividerHeight;
            } else {
                params.rightMargin = dividerWidth;
            }
        }

        super.measureChildWithMargins(child, parentWidthMeasureSpec,
                widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider != null) {
            if (getOrientation() == VERTICAL) {
                drawVerticalDividers(canvas);
            } else {
                drawHorizontalDividers(canvas);
            }
        }
        // Dividers are painted before super.onDraw; the children are drawn later, in dispatchDraw,
        // so they appear above the dividers.
        super.onDraw(canvas);
    }

    private void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChild(i)) {
                    final LayoutParams params = (LayoutParams) child
                            .getLayoutParams();
                    // Subtracting the reserved margin places the divider at the start of the gap
                    // that measureChildWithMargins opened above this child.
                    final int top = child.getTop() - params.topMargin;
                    drawHorizontalDivider(canvas, top);
                }
            }
        }
        if (hasDividerBeforeChild(count)) {
            final View child = getChildAt(count - 1);
            int bottom = 0;
            if (child == null) {
                bottom = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                bottom = child.getBottom();
            }
            drawHorizontalDivider(canvas, bottom);
        }
    }

    private void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChild(i)) {
                    final LayoutParams params = (LayoutParams) child
                            .getLayoutParams();
                    final int left = child.getLeft() - params.leftMargin;
                    drawVerticalDivider(canvas, left);
                }
            }
        }
        if (hasDividerBeforeChild(count)) {
            final View child = getChildAt(count - 1);
            int right = 0;
            if (child == null) {
                right = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                right = child.getRight();
            }
            drawVerticalDivider(canvas, right);
        }
    }

    private void drawHorizontalDivider(Canvas canvas, int top) {
        // The line spans the content width minus dividerPadding on both sides. For example, with
        // width 400, padding 33 and dividerPadding 10, it runs from x=43 to x=357 and is
        // dividerHeight tall.
        divider.setBounds(getPaddingLeft() + dividerPadding, top,
                getWidth() - getPaddingRight() - dividerPadding, top
                        + dividerHeight);
        divider.draw(canvas);
    }

    private void drawVerticalDivider(Canvas canvas, int left) {
        // Mirrors drawHorizontalDivider on the other axis: a strip dividerWidth wide that covers
        // the content height, inset by dividerPadding at top and bottom.
        divider.setBounds(left, getPaddingTop() + dividerPadding, left
                        + dividerWidth,
                getHeight() - getPaddingBottom() - dividerPadding);
        divider.draw(canvas);
    }

    /**
     * Determines whether a divider should be drawn at a particular position.
     *
     * @param childIndex The index of the child to check.
     * @return true if the divider should be shown.
     */
    private boolean hasDividerBeforeChild(int childIndex) {
        // No divider comes before the first child or past the last index.
        if (childIndex == 0 || childIndex == getChildCount()) {
            return false;
        }
        if ((showDividers & SHOW_MIDDLE_DIVIDER) == 0) {
            return false;
        }
        // GONE children are skipped when looking back, so a divider appears only after some
        // earlier child that takes part in layout. For example, with children [GONE, VISIBLE,
        // VISIBLE], index 1 gets no divider and index 2 does.
        boolean hasVisibleViewBefore = false;
        for (int i = childIndex - 1; i >= 0; i--) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                hasVisibleViewBefore = true;
                break;
            }
        }
        return hasVisibleViewBefore;
    }
}

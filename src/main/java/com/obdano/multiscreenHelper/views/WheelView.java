package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.obdano.multiscreenHelper.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel (year / month / day, province / city): the items of a
 * {@link WheelAdapter} are drawn one under another, the one in the middle is the current item,
 * in large dark text between two lines, the others small and grey. A drag or fling turns the
 * wheel; it always comes to rest on an item, and then the OnFinishScrollListener hears the new
 * current item. A cyclic wheel wraps round from the last item to the first.
 * <p>
 * The text sizes in px are public fields; callers set them under two names
 * (LARGE_TEXT_SIZE / SMALL_TEXT_SIZE and largeTextSize / smallTextSize); the size last set
 * under either name is used (the newer of the two is picked when the wheel is drawn).
 */
public class WheelView extends View {

    /** Told the current item each time the wheel comes to rest. */
    public interface OnFinishScrollListener {
        void OnFinishScroll(int currentItem);
    }

    private static final int DEFAULT_LARGE = 36;
    private static final int DEFAULT_SMALL = 23;

    /** Text size of the current item in px. */
    public int LARGE_TEXT_SIZE = 0;
    /** Text size of the other items in px. */
    public int SMALL_TEXT_SIZE = 0;
    /** Text size of the current item in px (second name). */
    public int largeTextSize = 0;
    /** Text size of the other items in px (second name). */
    public int smallTextSize = 0;

    private int lastLarge = -1;
    private int lastLarge2 = -1;
    private int lastSmall = -1;
    private int lastSmall2 = -1;
    private int largeSize;
    private int smallSize;

    private int visibleItems = 5;
    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean cyclic = false;

    /** How far the wheel is turned off the current item, in px (positive: towards later items). */
    private float offset = 0;
    private float lastY;
    private boolean dragging = false;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private int lastScrollerY;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private final Paint largePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnFinishScrollListener finishListener;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        largeSize = (int) (DEFAULT_LARGE * density / 1.5f);
        smallSize = (int) (DEFAULT_SMALL * density / 1.5f);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        largePaint.setColor(Color.parseColor("#222222"));
        largePaint.setTextAlign(Paint.Align.CENTER);
        smallPaint.setColor(Color.parseColor("#999999"));
        smallPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#1E88E5"));
        linePaint.setStrokeWidth(Math.max(1, density));
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        offset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count | 1);
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes index the current item at once (clamped, or wrapped on a cyclic wheel). */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else {
                index = Math.max(0, Math.min(count - 1, index));
            }
        }
        scroller.forceFinished(true);
        offset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void setOnFinishScrollingListeing(OnFinishScrollListener listener) {
        this.finishListener = listener;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void resolveTextSizes() {
        // whichever name was changed last wins
        if (LARGE_TEXT_SIZE != lastLarge && LARGE_TEXT_SIZE > 0) {
            largeSize = LARGE_TEXT_SIZE;
        }
        if (largeTextSize != lastLarge2 && largeTextSize > 0) {
            largeSize = largeTextSize;
        }
        if (SMALL_TEXT_SIZE != lastSmall && SMALL_TEXT_SIZE > 0) {
            smallSize = SMALL_TEXT_SIZE;
        }
        if (smallTextSize != lastSmall2 && smallTextSize > 0) {
            smallSize = smallTextSize;
        }
        lastLarge = LARGE_TEXT_SIZE;
        lastLarge2 = largeTextSize;
        lastSmall = SMALL_TEXT_SIZE;
        lastSmall2 = smallTextSize;
        largePaint.setTextSize(largeSize);
        smallPaint.setTextSize(smallSize);
    }

    private int getItemHeight() {
        resolveTextSizes();
        return (int) (largeSize * 1.8f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = getItemHeight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        int width = (int) (largeSize * 4f) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            boolean middle = Math.abs(y - centerY) < itemHeight / 2f;
            Paint p = middle ? largePaint : smallPaint;
            float baseline = y - (p.ascent() + p.descent()) / 2f;
            canvas.drawText(text, centerX, baseline, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getY();
                lastY = event.getY();
                if (!dragging) {
                    dragging = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                scrollBy(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float vy = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(vy) > minFlingVelocity) {
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, (int) -vy, 0, 0, -100000, 100000);
                    dragging = true;
                    invalidate();
                } else {
                    snap();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Turns the wheel by dy px, moving the current item as whole items pass the middle. */
    private void scrollBy(float dy) {
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        offset += dy;
        while (offset >= itemHeight / 2f) {
            if (!cyclic && currentItem >= count - 1) {
                offset = Math.min(offset, itemHeight / 2f);
                break;
            }
            moveCurrent(1, count);
            offset -= itemHeight;
        }
        while (offset <= -itemHeight / 2f) {
            if (!cyclic && currentItem <= 0) {
                offset = Math.max(offset, -itemHeight / 2f);
                break;
            }
            moveCurrent(-1, count);
            offset += itemHeight;
        }
        invalidate();
    }

    private void moveCurrent(int step, int count) {
        int old = currentItem;
        currentItem = ((currentItem + step) % count + count) % count;
        for (OnWheelChangedListener l : changingListeners) {
            l.onChanged(this, old, currentItem);
        }
    }

    /** Lets the wheel come to rest on the item in the middle. */
    private void snap() {
        if (Math.abs(offset) >= 1) {
            lastScrollerY = 0;
            scroller.startScroll(0, 0, 0, (int) -offset, 200);
            dragging = true;
            invalidate();
        } else {
            offset = 0;
            finishScrolling();
        }
    }

    private void finishScrolling() {
        boolean wasDragging = dragging;
        dragging = false;
        invalidate();
        if (wasDragging) {
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
        if (finishListener != null) {
            finishListener.OnFinishScroll(currentItem);
        }
    }

    @Override
    public void computeScroll() {
        if (!dragging || velocityTracker != null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            postInvalidate();
            // a fling that ran into the end of a wheel that does not wrap stops there
            if (!cyclic && (currentItem == 0 || currentItem == getItemsCount() - 1)
                    && Math.abs(offset) >= getItemHeight() / 2f - 1) {
                scroller.forceFinished(true);
            }
        } else if (Math.abs(offset) >= 1) {
            snap();
        } else {
            offset = 0;
            finishScrolling();
        }
    }
}

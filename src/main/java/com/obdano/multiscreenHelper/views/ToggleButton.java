package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round knob, green and knob right when on.
 * {@link #setToggle(boolean)} shows a state without telling the listener;
 * {@link #toggle(View)} and a tap flip it and tell the listener.
 */
public class ToggleButton extends View implements View.OnClickListener {

    public interface OnToggleChanged {
        /** @param view the view given to setOnToggleChanged */
        void onToggle(boolean on, View view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int onColor = Color.parseColor("#4CD964");
    private int offColor = Color.parseColor("#CCCCCC");
    private int knobColor = Color.WHITE;
    private boolean toggleOn = false;
    private OnToggleChanged listener;
    private View listenerView;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(this);
    }

    /** Shows on or off; the listener is not told. */
    public void setToggle(boolean on) {
        toggleOn = on;
        invalidate();
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void setToggleOn() {
        setToggle(true);
    }

    public void setToggleOff() {
        setToggle(false);
    }

    /** Flips the state and tells the listener, with view as its view. */
    public void toggle(View view) {
        toggleOn = !toggleOn;
        invalidate();
        if (listener != null) {
            listener.onToggle(toggleOn, view != null ? view : (listenerView != null ? listenerView : this));
        }
    }

    /** Flips the state and tells the listener. */
    public void toggle() {
        toggle(listenerView != null ? listenerView : this);
    }

    /** @param view handed back to the listener with each change */
    public void setOnToggleChanged(OnToggleChanged listener, View view) {
        this.listener = listener;
        this.listenerView = view;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = (int) (50 * density + 0.5f);
        int h = (int) (30 * density + 0.5f);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        paint.setColor(toggleOn ? onColor : offColor);
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float knobRadius = radius * 0.85f;
        float cx = toggleOn ? left + w - radius : left + radius;
        paint.setColor(knobColor);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }
}

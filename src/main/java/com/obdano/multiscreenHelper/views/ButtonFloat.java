/*
 * Draws a round button by itself. onMeasure asks for a 56 dp square. onTouchEvent sets pressedNow
 * and redraws. onDraw paints a shadow circle shifted down, then the body circle in the normal or
 * pressed colour, then the icon sized to the radius. The icon comes from android:src in the layout
 * or from setDrawable.
 */
package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The round floating button (remote control / device list / shared media): a filled circle
 * with an icon in its middle. The icon is changed with {@link #setDrawable(Drawable)}; it
 * darkens while pressed.
 */
public class ButtonFloat extends View {

    private static final int DEFAULT_SIZE_DP = 56;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = Color.parseColor("#1E88E5");
    private int pressedColor = Color.parseColor("#1565C0");
    private Drawable drawable;
    private boolean pressedNow = false;

    public ButtonFloat(Context context) {
        this(context, null);
    }

    public ButtonFloat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonFloat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowPaint.setColor(0x33000000);
        setClickable(true);
        if (attrs != null) {
            // Only a resource reference in android:src is read; if the attribute is missing or is
            // not a reference, the result is 0 and no icon is set.
            int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            if (src != 0) {
                drawable = getResources().getDrawable(src);
            }
        }
    }

    /** Shows d as the button's icon. */
    public void setDrawable(Drawable d) {
        // Passing the same instance again returns without a redraw.
        if (drawable == d) {
            return;
        }
        drawable = d;
        invalidate();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /** The colour of the circle. */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        // The pressed colour is each channel scaled to four fifths, for example (30,136,229) gives
        // (24,108,183). Color.rgb sets full alpha, so the pressed circle is always opaque.
        pressedColor = Color.rgb(Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 3.0 this is 56 × 3 + 0.5 = 168 px, rounded to the nearest pixel. resolveSize
        // lets an exact spec, or a smaller at-most spec, override it.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedNow = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedNow = false;
                invalidate();
                break;
            default:
                break;
        }
        // The super call still does the normal click handling; the pressed colour only adds to it.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius = Math.min(w, h) / 2f;
        // The shadow offset is a fourteenth of the radius. In a 168 px view the radius is 84 and
        // the offset is 6, so both circles have radius 78 and the shadow sits 6 px lower.
        float shadow = radius / 14f;
        canvas.drawCircle(w / 2f, h / 2f + shadow, radius - shadow, shadowPaint);
        circlePaint.setColor(pressedNow ? pressedColor : backgroundColor);
        canvas.drawCircle(w / 2f, h / 2f, radius - shadow, circlePaint);
        if (drawable != null) {
            // The icon is a centred square 1.1 times the radius: at radius 84 it is 92 px wide and
            // starts at (168 − 92) / 2 = 38.
            int icon = (int) (radius * 1.1f);
            int left = (w - icon) / 2;
            int top = (h - icon) / 2;
            drawable.setBounds(left, top, left + icon, top + icon);
            drawable.draw(canvas);
        }
    }
}

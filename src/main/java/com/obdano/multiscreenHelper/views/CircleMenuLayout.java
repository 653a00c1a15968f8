package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The round D-pad of the key mode: menu items set out evenly on a circle, clockwise from the
 * right (with four items: right, down, left, up), and a round OK button in the middle.
 * A tap on an item reports its index, a tap on the middle reports itemCenterClick.
 */
public class CircleMenuLayout extends ViewGroup {

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    /** Item size as a part of the layout's diameter. */
    private static final float ITEM_SIZE = 1 / 4f;
    /** Centre button size as a part of the layout's diameter. */
    private static final float CENTER_SIZE = 1 / 3f;
    /** Distance of an item's centre from the middle, as a part of the radius. */
    private static final float ITEM_DISTANCE = 0.68f;

    private OnMenuItemClickListener listener;
    private final CenterButton centerButton;
    private int itemCount = 0;

    public CircleMenuLayout(Context context) {
        this(context, null);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        centerButton = new CenterButton(context);
        centerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.itemCenterClick(v);
                }
            }
        });
        addView(centerButton);
    }

    /**
     * Puts one item per icon on the circle, clockwise from the right.
     * @param texts an optional label under each icon (null for none)
     */
    public void setMenuItemIconsAndTexts(Drawable[] icons, String[] texts) {
        // keep the centre button, drop the old items
        removeAllViews();
        addView(centerButton);
        itemCount = icons == null ? 0 : icons.length;
        for (int i = 0; i < itemCount; i++) {
            final int pos = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(icons[i]);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setDuplicateParentStateEnabled(true);
            item.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            if (texts != null && i < texts.length && texts[i] != null) {
                TextView label = new TextView(getContext());
                label.setText(texts[i]);
                label.setGravity(Gravity.CENTER);
                item.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            item.setClickable(true);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.itemClick(v, pos);
                    }
                }
            });
            addView(item);
        }
        requestLayout();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (260 * getResources().getDisplayMetrics().density);
        int w = resolveSize(defaultSize, widthMeasureSpec);
        int h = resolveSize(defaultSize, heightMeasureSpec);
        int d = Math.min(w, h);
        setMeasuredDimension(d, d);
        int itemSize = (int) (d * ITEM_SIZE);
        int centerSize = (int) (d * CENTER_SIZE);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = child == centerButton ? centerSize : itemSize;
            int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            child.measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int d = Math.min(r - l, b - t);
        float cx = (r - l) / 2f;
        float cy = (b - t) / 2f;
        float distance = d / 2f * ITEM_DISTANCE;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (child == centerButton) {
                child.layout((int) (cx - cw / 2f), (int) (cy - ch / 2f), (int) (cx + cw / 2f), (int) (cy + ch / 2f));
                continue;
            }
            double angle = Math.toRadians(360.0 / Math.max(itemCount, 1) * index);
            float x = (float) (cx + distance * Math.cos(angle));
            float y = (float) (cy + distance * Math.sin(angle));
            child.layout((int) (x - cw / 2f), (int) (y - ch / 2f), (int) (x + cw / 2f), (int) (y + ch / 2f));
            index++;
        }
    }

    /** The round OK button in the middle; lighter while pressed. */
    private static class CenterButton extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CenterButton(Context context) {
            super(context);
            setClickable(true);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            setContentDescription("OK");
        }

        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            paint.setColor(isPressed() ? Color.parseColor("#42A5F5") : Color.parseColor("#1E88E5"));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
            textPaint.setTextSize(r * 0.6f);
            canvas.drawText("OK", getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }
}

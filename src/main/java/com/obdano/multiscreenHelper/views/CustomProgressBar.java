package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;

/**
 * The "loading" block shown in place of a list while it loads: a spinner with a line of text
 * ({@link R.string#loading} unless set otherwise). Shown and hidden with setVisibility.
 */
public class CustomProgressBar extends LinearLayout {

    private final ProgressBar spinner;
    private final TextView label;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        spinner = new ProgressBar(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                getResources().getDisplayMetrics());
        addView(spinner, new LayoutParams(size, size));
        label = new TextView(context);
        label.setText(R.string.loading);
        label.setTextColor(0xFF888888);
        label.setPadding(size / 3, 0, 0, 0);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void setText(int resId) {
        label.setText(resId);
    }

    public TextView getTextView() {
        return label;
    }

    public ProgressBar getProgressBar() {
        return spinner;
    }
}

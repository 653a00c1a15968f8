package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * A TextView that echoes what was just typed to the TV: each new text shows it at full
 * strength, and once nothing was added for {@link #SHOW_TIME} ms it fades out and is cleared.
 */
public class FadingTextView extends TextView {

    /** How long the text stays after the last addition, in ms. */
    public static final long SHOW_TIME = 2000;
    /** How long the fade takes, in ms. */
    public static final long FADE_TIME = 600;

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(FADE_TIME);
            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FadingTextView.super.setText("", BufferType.NORMAL);
                    setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(fade);
        }
    };

    public FadingTextView(Context context) {
        super(context);
    }

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void append(CharSequence text, int start, int end) {
        super.append(text, start, end);
        showAndScheduleFade();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (text != null && text.length() > 0) {
            showAndScheduleFade();
        }
    }

    private void showAndScheduleFade() {
        removeCallbacks(fadeOut);
        Animation running = getAnimation();
        if (running != null) {
            running.setAnimationListener(null);
        }
        clearAnimation();
        setVisibility(View.VISIBLE);
        postDelayed(fadeOut, SHOW_TIME);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(fadeOut);
        super.onDetachedFromWindow();
    }
}

/*
 * A ProgressBar that draws centred text over itself and ignores all touches. The text is a
 * percentage, or a waiting message while progress is zero or below. setProgress builds the text
 * before passing the value on. onDraw measures and centres the text, but draws it only when init
 * found a text size above the paint's default.
 */
package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;

public class MyProgress extends ProgressBar {
    String text;
    TextPaint textPaint;
    Rect textBounds = new Rect();

    public MyProgress(Context context) {
        super(context);
        init(context, null);
    }

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The text is built before super stores the value, so any redraw that super triggers
        // already shows the new text.
        setText(progress);
        super.setProgress(progress);
    }
    
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
        // Consuming every touch keeps the bar from reacting to taps, and those touches do not fall
        // through to the parent.
        return true;  
    }

    /**
     * 重载onDraw()方法，绘制文本百分比
     * @see android.view.View#onDraw(android.graphics.Canvas)
     **/
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new TextPaint has a 12 px text size, so text is drawn only when init read a larger
        // size from the attributes.
        if(textPaint.getTextSize() > 12){
    		textPaint.getTextBounds(text, 0, text.length(), textBounds);
    		// Text bounds are relative to the baseline, so centerY is negative. For example, with
    		// width 300, height 40 and bounds centre (20, -7), the text is drawn at x=130 with
    		// baseline y=27.
    		int x = getWidth() / 2 - textBounds.centerX();
    		int y = getHeight() / 2 - textBounds.centerY();
    		canvas.drawText(text, x, y, textPaint);
        }
    }

    /**
     * 初始化属性，包括文字的颜色,大小等
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        textPaint = new TextPaint();
        textPaint.setColor(Color.rgb(83, 115, 99));
        Resources res = getResources();
        // The display density is stored on the paint as its density.
        float textSize = res.getDisplayMetrics().density;
        textPaint.density = textSize;

        TypedArray appearence = context.obtainStyledAttributes(attrs, R.styleable.TextAppearance);
        // An absent attribute yields 0, which leaves the paint at its default size and so hides
        // the text in onDraw.
        int textSize1 = appearence.getDimensionPixelSize(0, 0);
        if (textSize1 != 0 && textSize1 != textPaint.getTextSize()) {
            textPaint.setTextSize(textSize1);
            requestLayout();
        }
        appearence.recycle();
    }

    /**
     * 根据进度刷新文本
     */
    private void refreshText() {
        setText(getProgress());
    }

    /**
     * 设置文本
     * @param progress progress<=0 时显示等待提示文本, progress>0 时显示百分比
     */
    private void setText(int progress) {
    	// The waiting string comes from the application context, so MyApplication.instance must
    	// already be set.
    	if(progress <= 0){
    		text = MyApplication.instance.getApplicationContext().getString(R.string.tv_download_progress_waiting);
    	} else {
    		// Integer math that truncates. For example, max 200 and progress 51 gives 5100/200 =
    		// 25, shown as "25%". getMax must be nonzero whenever progress is positive.
    		text = String.valueOf(progress * 100 / getMax()) + "%";
    	}
    }
}

/*
 * RecyclerView whose height is always measured against a very large AT_MOST limit, ignoring the
 * height the parent allows.
 */
package com.obdano.multiscreenHelper.onlineVideo.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class InnerRecycleView extends RecyclerView {

	public InnerRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public InnerRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InnerRecycleView(Context context) {
		super(context);
	}
	
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size within the bits MeasureSpec leaves beside the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}

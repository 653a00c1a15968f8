/*
 * Sizes the RecyclerView to the full width of its width spec and to the height of its first item,
 * so the list takes one row's height instead of filling its parent. With no items it falls back to
 * the default measurement.
 */
package com.obdano.multiscreenHelper.onlineVideo.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EpisodeLayoutManager extends LinearLayoutManager {

	public EpisodeLayoutManager(Context context) {
		super(context);
	}

	/**
	 * RecyclerView 的宽高会根据这个方法计算.如果不重写该方法 ，宽高都是 MATCH_PARENT
	 */
	@Override
	public void onMeasure(RecyclerView.Recycler recycler,
			RecyclerView.State state, int widthSpec, int heightSpec) {
		if (state.getItemCount() == 0) {
			// nothing to take a height from yet (no episodes loaded)
			super.onMeasure(recycler, state, widthSpec, heightSpec);
			return;
		}
		// The first item is measured with the RecyclerView's own specs, and the resulting height
		// becomes the list's height.
		View view = recycler.getViewForPosition(0);
		if (view != null) {
			view.measure(widthSpec, heightSpec);
			setMeasuredDimension(View.MeasureSpec.getSize(widthSpec),
					view.getMeasuredHeight());
		}
	}
}

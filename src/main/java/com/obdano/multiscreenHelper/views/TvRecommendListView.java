/*
 * List view whose header, footer and key-dispatch overrides all pass straight to ListView, so it
 * behaves like a plain ListView while giving one place to change those calls.
 */
package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

public class TvRecommendListView extends ListView {

	public TvRecommendListView(Context context) {
		super(context);
	}

	public TvRecommendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable ) {
		super.addHeaderView(v, data, isSelectable);
	}

	@Override
	public void addHeaderView(View v) {
		super.addHeaderView(v);
	}

	@Override
	public boolean removeHeaderView(View v) {
		return super.removeHeaderView(v);
	}

	@Override
	public void addFooterView(View v, Object data, boolean isSelectable ) {
		super.addFooterView(v, data, isSelectable);
	}

	@Override
	public void addFooterView(View v) {
		super.addFooterView(v);
	}

	@Override
	public boolean removeFooterView(View v) {
		return super.removeFooterView(v);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning the parent's result keeps normal key-driven focus movement and item selection.
		return super.dispatchKeyEvent(event);
	}
}

/*
 * Grid view that, unless it is scrollable, measures itself tall enough to lay out every item, and
 * that suppresses item clicks after a touch that moved too much. onTouchEvent records the largest
 * batch of historical move points seen since the last ACTION_DOWN. performItemClick reads and
 * clears that value and rejects the click when it exceeds 50. The scrollable flag comes from the
 * first attribute of the MyGridView styleable and defaults to false. Touch events are also passed
 * to a GestureDetector whose handler declines flings.
 */
package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.obdano.multiscreenHelper.R;

public class TurnPageGridView extends GridView {

	private static final String TAG = "TurnPageGridView";

	private GestureHandler gestureHandler;

	private GestureDetector gestureDetector; // 手势分析

	private int pageStep = 10;

	private int pageThreshold = 50;

	private OnPageChangeListener pageChangeListener; // 翻页后监听

	private int currentPage = 0; // 当前显示的页面

	private int pageCount = 1;

	private boolean scrollable = false; // 是否可以上下滚动

	private static final int CLICK_THRESHOLD = 50;

	private int historySize;

	public TurnPageGridView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public TurnPageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public TurnPageGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.MyGridView);
		// Index 0 of the MyGridView styleable; onMeasure reads this flag to decide whether the
		// grid is expanded to its full height.
		scrollable = ta.getBoolean(0, false);
		ta.recycle();

		gestureHandler = new GestureHandler();
		// Created on every constructor path, so onTouchEvent can always forward events to it.
		gestureDetector = new GestureDetector(gestureHandler);
	}

	public void setPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {

		// Read and then reset, so each click is judged only by the touch that produced it; e.g. a
		// peak of 60 history points swallows the click and returns true as if it had been handled.
		int size = historySize;
		historySize = 0;

		// 移动过多时不视为点击
		if (size > CLICK_THRESHOLD) {
			return true;
		}

		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// 记录移动过程中最大的历史点数，用于区分点击和滑动
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press starts the peak count again from zero.
			historySize = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Keeps the peak history size across all moves of a gesture; it is cleared when a new
			// gesture starts and by performItemClick.
			if (ev.getHistorySize() > historySize) {
				historySize = ev.getHistorySize();
			}
			break;
		default:
			break;
		}

		// 将触摸数据交给手势分析器处理
		gestureDetector.onTouchEvent(ev);

		// The detector's result is ignored; the parent still handles scrolling and item selection.
		return super.onTouchEvent(ev);
	}

	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Returning false leaves flings unconsumed by the detector.
			return false;
		}

	}

	/**
	 * 重置页面参数
	 */
	public void cleanUp() {
		// Restores the initial state: the first page of a single page.
		currentPage = 0;
		pageCount = 1;
	}

	/**
	 * 设置总页数和当前页
	 */
	public void setParameters(int pageCount, int currentPage, int pageSize) {
		this.pageCount = pageCount;
		this.currentPage = currentPage;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Scrollable grids measure normally and scroll within the height they are given.
		if (scrollable) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {

			/*
			 * 以最大高度测量，使所有item完全展开
			 */
			int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			// Integer.MAX_VALUE >> 2 is the largest size that fits the size bits of a MeasureSpec,
			// and AT_MOST lets the grid report the height of all its rows, so it has nothing left
			// to scroll itself.
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

	/**
	 * 翻页监听接口
	 */
	public interface OnPageChangeListener {
		public void onChangePage(int currentPage, int pageCount);
	}

	public boolean isScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
}

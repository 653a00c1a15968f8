/*
 * Adapts a GridViewWithHeaderAndFooter to the MVCHelper view-handler contract. handleSetAdapter
 * first lets an optional load-more view attach its footer through FooterViewProvider, then
 * installs the adapter. setOnScrollBottomListener routes two signals into the same bottom check
 * that calls onScorllBootom: the scroll settling and a selection change. Both methods cast
 * contentView, so they work only when the content view is that grid type.
 */
package com.obdano.multiscreenHelper.refresh;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.ILoadViewFactory;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.viewhandler.ViewHandler;

public class GridFooterHelper implements ViewHandler {

	@Override
	public boolean handleSetAdapter(View contentView, IDataAdapter<?> adapter, ILoadViewFactory.ILoadMoreView footViewInterface, View.OnClickListener onClickListener) {
		GridViewWithHeaderAndFooter absListView = (GridViewWithHeaderAndFooter) contentView;
		boolean setLoadMore = false;
		// Without a load-more view no footer is wired and false is returned, so the return value
		// reports whether load-more was set up.
		if (footViewInterface != null) {
			// init runs before setAdapter, so any footer it adds through the provider is already
			// in the grid when the adapter is attached.
			footViewInterface.init(new FooterViewProvider(absListView), onClickListener);
			setLoadMore = true;
		}
		absListView.setAdapter((ListAdapter) adapter);
		return setLoadMore;
	}

	@Override
	public void setOnScrollBottomListener(View contentView, MVCHelper.OnScrollBottomListener onScorllBootomListener) {
		GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) contentView;
		// Each setter replaces whatever scroll or selection listener was set on this grid before.
		gridView.setOnScrollListener(new BottomScrollListener(onScorllBootomListener));
		gridView.setOnItemSelectedListener(new BottomItemSelectedListener(onScorllBootomListener));
	}

	private class FooterViewProvider implements ILoadViewFactory.FootViewAdder {
		private GridViewWithHeaderAndFooter grid;

		public FooterViewProvider(GridViewWithHeaderAndFooter grid) {
			this.grid = grid;
		}

		@Override
		public View addFootView(int layoutRes) {
			// Inflated with the grid as parent but not attached, so the layout params come from
			// the grid; attaching is left to addFootView(View).
			View footView = LayoutInflater.from(grid.getContext()).inflate(layoutRes, grid, false);
			return addFootView(footView);
		}

		@Override
		public View addFootView(View footView) {
			grid.addFooterView(footView);
			return footView;
		}

		@Override
		public View getContentView() {
			return grid;
		}

	}

	private class BottomItemSelectedListener implements AdapterView.OnItemSelectedListener {
		private MVCHelper.OnScrollBottomListener listener;

		public BottomItemSelectedListener(MVCHelper.OnScrollBottomListener listener) {
			this.listener = listener;
		}

		// 选中项为最后一项时视为滚动到底部
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Fires when the last visible position is the final one: with 20 entries and last
			// visible index 19, 19 + 1 == 20 triggers the callback.
			if (parent.getLastVisiblePosition() + 1 == parent.getCount()) {
				if (listener != null) {
					listener.onScorllBootom();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	private static class BottomScrollListener implements AbsListView.OnScrollListener {
		private MVCHelper.OnScrollBottomListener listener;

		public BottomScrollListener(MVCHelper.OnScrollBottomListener listener) {
			this.listener = listener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Checked only when scrolling settles to idle, so the callback fires once per stop at
			// the bottom rather than on every scroll frame.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() + 1 == view.getCount()) {
					if (listener != null) {
						listener.onScorllBootom();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}

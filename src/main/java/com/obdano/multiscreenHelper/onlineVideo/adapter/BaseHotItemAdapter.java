/*
 * Maps typed ListItem beans to rows. Each item's type ordinal is its view type. createView
 * inflates that type's layout and hands the view to the subclass's findViews to fill the holder,
 * and the untyped bindView hook forwards to bindData with the same holder. The view type count is
 * read from getTypeCount once, in the constructor.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.obdano.multiscreenHelper.onlineVideo.data.ListItem;

import java.util.List;

public abstract class BaseHotItemAdapter<E extends ListItem> extends
		SparseHolderAdapter {

	private int viewTypeCount = 1;

	@Override
	protected View createView(Object bean, SparseArray holder) {
		return createView((E) bean, holder);
	}

	@Override
	protected void bindView(Object bean, View convertView, SparseArray holder) {
		bindData((E) bean, convertView, holder);
	}

	public BaseHotItemAdapter(Context context, List list) {
		super(context, list);
		viewTypeCount = getTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// ListView requires this ordinal to lie between 0 and getViewTypeCount() - 1.
		return ((E) getList().get(position)).getType().getOrdinal();
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	protected View createView(E bean, SparseArray<View> holder) {
		View convertView = inflater.inflate(bean.getType().getLayoutId(), null);
		findViews(bean, convertView, holder);
		
		return convertView;
	}

	protected abstract int getTypeCount();

	protected abstract void findViews(E bean, View convertView,
                                     SparseArray<View> holder);

	protected abstract void bindData(E bean, View convertView,
                                     SparseArray<View> holder);

}

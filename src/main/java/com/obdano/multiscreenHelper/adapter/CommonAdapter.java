/*
 * Base list adapter that leaves only row binding to subclasses. getView gets a holder for layoutId
 * from CommonViewHolder.get, hands it to convert together with the position's item, and returns
 * the holder's view. A null dataList counts as zero rows and makes getItem return null.
 */
package com.obdano.multiscreenHelper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter
{
	protected Context context;
	protected List<T> dataList;
	private int layoutId;
	
	public CommonAdapter(Context context, List<T> dataList, int layoutId)
	{
		this.context = context;
		this.dataList = dataList;
		this.layoutId = layoutId;
	}
	
	@Override
	public int getCount()
	{
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public T getItem(int position)
	{
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CommonViewHolder viewHolder = CommonViewHolder.get(convertView, position, context, parent, layoutId);
		convert(viewHolder, getItem(position));
		return viewHolder.getmConvertView();
	}

	/**
	 * Runs for every row shown, including recycled ones, so it should set each view it touches.
	 */
	public abstract void convert(CommonViewHolder vHolder, T item);

}

/*
 * Contract for an indicator bound to a ViewPager. It receives page-change callbacks itself, can
 * forward them to another listener, and refreshes on notifyDataSetChanged.
 */
package com.obdano.multiscreenHelper.views;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);


	public void setCurrentItem(int item);


	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();

}

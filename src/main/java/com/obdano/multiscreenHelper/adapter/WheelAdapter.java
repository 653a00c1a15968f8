/*
 * Contract for wheel data: item text by index, item count and maximum length.
 */
package com.obdano.multiscreenHelper.adapter;

public interface WheelAdapter {
	
	public String getItem(int index);
	
	public int getItemsCount();
	
	public int getMaximumLength();
    
}

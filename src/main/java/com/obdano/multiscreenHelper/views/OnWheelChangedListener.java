package com.obdano.multiscreenHelper.views;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
	
	/**
	 * Called when the current wheel position changes.
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

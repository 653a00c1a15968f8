/*
 * Wraps one constant of enum type E with int ordinal and length values and a settable layout ID.
 */
package com.obdano.multiscreenHelper.onlineVideo.callback;

public interface EnumValueHolder<E extends Enum<E>>{
	public int getOrdinal();
	public int getLength();
	public int getLayoutId();
	public void setLayoutId(int layoutId);
	public E get();
}

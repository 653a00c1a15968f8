/*
 * Serves the elements of an array as strings to a wheel through WheelAdapter. It also stores a
 * maximum length, which is UNLIMITED_LENGTH (-1) unless given. getLength, setLength and
 * getMaximumLength all share that one field.
 */
package com.obdano.multiscreenHelper.adapter;

public class ArrayWheelAdapter<T> implements WheelAdapter {
	
	public static final int UNLIMITED_LENGTH = -1;
	
	private T items[];
	
	private int maxLength; 
	
	public ArrayWheelAdapter(T items[], int maxLength) {
		this.items = items;
		this.maxLength = maxLength;
	}
	
	public ArrayWheelAdapter(T items[]) {
		this(items, UNLIMITED_LENGTH);
	}

	/**
	 * An index outside 0 to length-1 returns null instead of throwing, so probing past either end
	 * is allowed.
	 */
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return maxLength;
	}
	
	public T[] getItems() {
		return items;
	}
	
	public void setItems(T items[]) {
		this.items = items;
	}
	
	public int getLength() {
		return maxLength;
	}
	
	public void setLength(int length) {
		this.maxLength = length;
	}
}

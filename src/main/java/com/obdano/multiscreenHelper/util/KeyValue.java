/*
 * A key and value fixed by the constructor; fastjson serializes it through its getters.
 */
package com.obdano.multiscreenHelper.util;

public class KeyValue {

	public KeyValue(String key,Object value) {
		this.key = key;
		this.value = value;
	}
	
	private String key;
	private Object value;

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}

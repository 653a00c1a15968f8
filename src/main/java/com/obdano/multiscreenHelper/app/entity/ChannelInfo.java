/*
 * Immutable holder for one channel string set at construction.
 */
package com.obdano.multiscreenHelper.app.entity;

public class ChannelInfo{
	private String channel;

	public ChannelInfo(String channel) {
		super();
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}
	
	
}

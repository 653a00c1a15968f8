/*
 * An empty class with no fields, so an instance can convey nothing beyond its own type.
 */
package com.obdano.multiscreenHelper.intelligentControl.playback;

public class DevConnectEvent {

	public DevConnectEvent() {
	}
}

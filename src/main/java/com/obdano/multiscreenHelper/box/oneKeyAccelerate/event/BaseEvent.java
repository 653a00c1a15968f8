/*
 * Base for events built from a command code and a JSON response string; each subclass shown parses
 * that string in its own parse method, called from its constructor.
 */
package com.obdano.multiscreenHelper.box.oneKeyAccelerate.event;

import com.alibaba.fastjson.JSONObject;
import com.obdano.multiscreenHelper.util.Logger;

public abstract class BaseEvent {

	public static final String TAG = "CommonToolsEvent";
	private int cmd;
	protected String data;

	public BaseEvent(int cmd, String data) {
		this.cmd = cmd;
		this.data = data;

	}

	public int getCmd() {
		return cmd;
	}

	protected abstract void parse();

	/**
	 * Logs the command in hex with the parsed JSON, or a note when parsing gave null.
	 */
	protected void logResponse(JSONObject jo) {
		if (jo != null) {
			Logger.debug(TAG,
					"cmd: " + Integer.toHexString(cmd) + " " + jo.toString());
		} else {
			Logger.debug(TAG, "cmd: " + Integer.toHexString(cmd) + "jo is null");
		}
	}
}

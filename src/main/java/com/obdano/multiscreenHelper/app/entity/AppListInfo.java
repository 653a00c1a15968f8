/*
 * Holder for one page of an app list response: command, success flag, server address, total and
 * current counters, and the entries.
 */
package com.obdano.multiscreenHelper.app.entity;

import java.util.ArrayList;
import java.util.List;

public class AppListInfo {
	private String cmd;
	private String successful;
	private String serverAddr;
	private int total;
	private int current;
	/**
	 * Public and starts as an empty list, so callers add to it directly instead of going through a
	 * setter.
	 */
	public List<AppInfo2> appList = new ArrayList<AppInfo2>();

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getSuccessful() {
		return successful;
	}

	public void setSuccessful(String successful) {
		this.successful = successful;
	}

	public String getServeraddr() {
		return serverAddr;
	}

	public void setServeraddr(String serveraddr) {
		this.serverAddr = serveraddr;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

}

/*
 * Value holder for a host's IP, MAC and device name. The no-argument constructor sets all three to
 * empty strings, so the getters return non-null values unless a setter or the three-argument
 * constructor supplies null.
 */
package com.obdano.multiscreenHelper.install.ipscanner;

public class HostInfo {

	private String ipAddress;

	private String macAddress;

	private String deviceName;

	public HostInfo(String ip, String mac, String deviceName) {
		this.ipAddress = ip;
		this.macAddress = mac;
		this.deviceName = deviceName;
	}

	public HostInfo() {
		this.ipAddress = String.valueOf("");
		this.macAddress = String.valueOf("");
		this.deviceName = String.valueOf("");
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
}

/*
 * Mutable record for one host found by the scanner: name, MAC, IP, the adbdIsOpen flag, when it
 * was detected, and an install state code. The constructor sets detectTime to the creation time,
 * which SubnetScanner uses to skip hosts seen in the last 30 seconds. installType starts at 0 and
 * is rewritten by DeviceScanThread with 202, 201 and 212.
 */
package com.obdano.multiscreenHelper.install.ipscanner;

public class DeviceRecord {

	private String name;

	private String mac;

	private String ip;

	private int adbdIsOpen;

	private long detectTime = -1;

	private int installType;

	public DeviceRecord(String name, String mac, String ip, int adbdIsOpen) {
		this.name = name;
		this.mac = mac;
		this.ip = ip;
		this.adbdIsOpen = adbdIsOpen;
		this.detectTime = System.currentTimeMillis();
	}

	public int getAdbdIsOpen() {
		return adbdIsOpen;
	}

	public void setAdbdIsOpen(int adbdIsOpen) {
		this.adbdIsOpen = adbdIsOpen;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public long getdetectTime() {
		return detectTime;
	}

	public void setdetectTime(long detectTime) {
		this.detectTime = detectTime;
	}

	public int getInstallType() {
		return installType;
	}

	public void setInstallType(int installType) {
		this.installType = installType;
	}

}

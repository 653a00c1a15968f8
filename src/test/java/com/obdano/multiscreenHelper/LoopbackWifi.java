package com.obdano.multiscreenHelper;

import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;

/**
 * The phone's Wi-Fi in every Robolectric run (robolectric.properties): address 127.0.0.1 on
 * 127.0.0.0/8, so discovery, the IP scan and broadcasts (127.255.255.255) stay on this machine
 * and find the TV stand-in at 127.0.0.2. A test may still set other values.
 */
@Implements(WifiManager.class)
public class LoopbackWifi extends ShadowWifiManager {

	static final int PHONE_IP = 0x0100007F; // 127.0.0.1, first octet in the lowest byte

	@Implementation
	@Override
	protected WifiInfo getConnectionInfo() {
		WifiInfo info = super.getConnectionInfo();
		if (info != null && info.getIpAddress() == 0) {
			try {
				shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
			} catch (java.net.UnknownHostException e) {
				throw new IllegalStateException(e);
			}
		}
		return info;
	}

	@Implementation
	@Override
	protected DhcpInfo getDhcpInfo() {
		DhcpInfo dhcp = super.getDhcpInfo();
		if (dhcp == null) {
			dhcp = new DhcpInfo();
			dhcp.ipAddress = PHONE_IP;
			dhcp.netmask = 0x000000FF; // 255.0.0.0
			setDhcpInfo(dhcp);
		}
		return dhcp;
	}
}

/*
 * Finds devices on the local network by UDP broadcast. run opens a UdpClient on listenPort with
 * receiveListener, sends the fixed probe packet twice to the broadcast address on sendPort, waits
 * four seconds and then stops listening. Each reply whose first 12 bytes equal expectedReply puts
 * its sender in deviceMap with the value "[108]", the same ip → code-array form that
 * DeviceScanThread produces.
 */
package com.obdano.multiscreenHelper.install;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.network.UdpClient;
import com.obdano.multiscreenHelper.util.Logger;

import obdano.network.udp.multicast.search.NetworkUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WukongScanThread extends Thread {

	private final String logTag = WukongScanThread.class.getSimpleName();

	private int sendPort = 12305;

	private int listenPort = 12819;

	private String broadcastAddress;

	private volatile boolean scanning = false;

	/**
	 * Created on the first received packet, so it stays null when nothing replies; read it after
	 * isScanning turns false.
	 */
	private Map<String, String> deviceMap;

	private UdpClient udpClient;

	// udp协议包数据
	private byte[] probePacket = new byte[] { 0x00, 0x00, (byte) 0xb8, 0x13,
			0x01, 0x33, 0x02, (byte) 0x9e, 0x00, 0x00, 0x08, 0x19, 0x00, 0x00,
			0x00, (byte) 0xe8, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	// 有效果包
	private byte[] expectedReply = new byte[] { 0x00, 0x00, (byte) 0xb8, 0x13,
			0x01, 0x33, 0x02, (byte) 0x9e, 0x00, 0x00, 0x08, 0x20 };

	private byte[] receiveBuffer = new byte[12];

	@Override
	public void run() {
		scanning = true;
		sendProbes();
		try {
			// This wait is the window in which replies are collected, before stopListening is
			// called.
			sleep(4000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stopListening();
		scanning = false;
	}

	// 发送udp探测包
	private void sendProbes() {
		if (udpClient == null) {
			udpClient = new UdpClient(listenPort, receiveListener);
		}
		broadcastAddress = NetworkUtils.getBroadcastAddress(MyApplication.instance
				.getApplicationContext());
		udpClient.send(probePacket, broadcastAddress, sendPort);
		udpClient.send(probePacket, broadcastAddress, sendPort);
	}

	private void stopListening() {
		if (udpClient != null) {
			udpClient.stopListen();
		}
	}

	private UdpClient.PacketListener receiveListener = new UdpClient.PacketListener() {

		@Override
		public void receive(byte[] data, String ip, int port) {
			if (deviceMap == null) {
				deviceMap = new ConcurrentHashMap<String, String>();
			}
			// Only the first 12 bytes are compared; a packet shorter than 12 bytes makes arraycopy
			// throw.
			System.arraycopy(data, 0, receiveBuffer, 0, 12);
			if (Arrays.equals(receiveBuffer, expectedReply)) {
				deviceMap.put(ip, "[108]");
				Logger.debug(logTag + " find wukong:" + ip + " map size:" + deviceMap.size());
			}
		}
	};

	public boolean isScanning() {
		return scanning;
	}

	public Map<String, String> getDeviceMap() {
		return deviceMap;
	}

}

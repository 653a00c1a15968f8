/*
 * Runs one SSDP discovery round on its own thread. It sends an M-SEARCH for the given search
 * target to the multicast group twice from a fresh UDP socket, then listens until the timeout
 * passes, handing each reply's sender IP and text to the listener on this thread. scanning is set
 * when run starts and cleared after the socket closes, so other threads can poll isScanning.
 */
package com.obdano.multiscreenHelper.network;

import android.util.Log;

import com.obdano.multiscreenHelper.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class SsdpSearchThread extends Thread {
	private final String TAG = SsdpSearchThread.class.getSimpleName();

	private String searchTarget;
	/**
	 * volatile so isScanning sees the updates made by the thread running run.
	 */
	private volatile boolean scanning = false;
	private Long timeoutMillis;
	private DiscoveryListener listener;

	public interface DiscoveryListener {
		void discovery(String ip, String ssdpMsg);
	}

	public SsdpSearchThread(String searchTarget, long timeout, DiscoveryListener discoveryListener) {
		this.searchTarget = searchTarget;
		timeoutMillis = timeout;
		listener = discoveryListener;
	}

	@Override
	public void run() {
		scanning = true;
		DatagramSocket socket = null;
		try {
			InetAddress ssdpAddress = InetAddress.getByName("239.255.255.250");
			String ssdpMessage = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\n" +
					"MAN: \"ssdp:discover\"\r\n" +
					"MX: 5\r\n" +
					"ST: " + searchTarget + "\r\n" +
					"Server: android\r\n\r\n";
			socket = new DatagramSocket();
			socket.setReuseAddress(true);
			// The one-second receive timeout lets the loop recheck the overall deadline at least
			// once a second even when no reply arrives.
			socket.setSoTimeout(1000);
			DatagramPacket ssdpPacket = new DatagramPacket(ssdpMessage.getBytes(), ssdpMessage.length(), ssdpAddress, 1900);
			// Sent twice because a UDP datagram can be lost; replies to both arrive on the same
			// socket.
			socket.send(ssdpPacket);
			socket.send(ssdpPacket);
			Log.d(TAG, "send ssdp message. local port " + socket.getLocalPort());

			long startTime = System.currentTimeMillis();
			long currentTime = System.currentTimeMillis();
			DatagramPacket responseReceive;
			// With a 5000 ms timeout this makes about five idle one-second waits, and the last
			// receive can end up to a second past the deadline.
			while (currentTime - startTime < timeoutMillis) {
				// Replies longer than 512 bytes are cut to 512, so the listener can receive
				// partial headers.
				responseReceive = new DatagramPacket(new byte[512], 512);
				try {
					socket.receive(responseReceive);
					Logger.debug(TAG + " receive a message from "
							+ responseReceive.getAddress().getHostAddress() + " length " + responseReceive.getLength());
					// Decoded with the platform default charset, which is UTF-8 on Android.
					String receiveMessage = new String(responseReceive.getData(), responseReceive.getOffset(), responseReceive.getLength());
					// Called on this scanning thread once per datagram; repeated replies from the
					// same device are not filtered.
					if (null != listener) {
						listener.discovery(responseReceive.getAddress().getHostAddress(), receiveMessage);
					}
				} catch (SocketTimeoutException e) {
					Logger.debug(TAG + " SocketTimeoutException" + e.getMessage());
				}
				currentTime = System.currentTimeMillis();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null)
				socket.close();
		}
		scanning = false;
	}

	public boolean isScanning() {
		return scanning;
	}
}

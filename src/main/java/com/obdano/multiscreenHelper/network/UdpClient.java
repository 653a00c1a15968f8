/*
 * Shares one DatagramSocket between a background listener and send calls, all guarded by the
 * instance lock. The constructor starts listenTask at once. That task opens the socket on the
 * given port, or on any free port, and receives with a 1 s timeout so the stopped flag is checked
 * about once a second. Each packet goes to the PacketListener, and the socket is closed when the
 * loop ends. stopListen only sets the flag. A later send reopens the socket and restarts
 * listening. Multicast sends use a separate socket that exists only for one call.
 */
package com.obdano.multiscreenHelper.network;

import android.util.Log;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * UDP 收发，以及多播发送
 */
public class UdpClient {

	private static final String TAG = UdpClient.class.getSimpleName();
	/**
	 * Datagrams longer than 2048 bytes are cut to this size when received, and the excess is
	 * discarded.
	 */
	private final int RECEIVE_BUFFER_SIZE = 2048;

	private DatagramSocket socket = null;
	private int port;
	private PacketListener listener;
	/**
	 * The flag is volatile because callers write it while the listener thread reads it.
	 */
	private volatile boolean stopped;
	private Thread thread = null;

	/**
	 * 
	 * @param port ==0 using random port
	 * @param listener
	 */
	public UdpClient(int port, PacketListener listener) {
		this.port = port;
		this.listener = listener;
		stopped = false;
		thread = new Thread(listenTask);
		thread.start();
	}

	/**
	 * Returns buffer.length when the datagram was handed to the socket, and -1 when the socket is
	 * null or the send or name lookup fails.
	 */
	public int send(byte[] buffer, String ipAddress, int port) {
		int length=-1;
		InetAddress remoteAddr;
		try {
			DatagramSocket s;
			synchronized (this) {
			openSocket();
			// Sending after stopListen resumes listening. closeSocket nulls thread, so a new
			// thread starts only once the old loop has fully exited; otherwise clearing the flag
			// keeps the old loop running, or closeSocket starts a new one.
			if (stopped) {
				stopped = false;
				if (thread == null) {
					thread = new Thread(listenTask);
					thread.start();
				}
			}
			// The socket is captured under the lock, so the send uses the socket that openSocket
			// prepared even if closeSocket nulls the field afterwards.
			s = socket;
			}
			remoteAddr = InetAddress.getByName(ipAddress);
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length, remoteAddr, port);
			if(s != null){
				s.send(packet);
				length = buffer.length;
				
				Log.i(TAG, "data had been send to ["+ipAddress+":"+port+"],length: "+ packet.getLength());
				Log.d(TAG, "data had been send :"+new String(packet.getData()).trim());
			}else{
				Log.d(TAG, "send failed, cause by socket is null.");
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return length;
	}

	/**
	 * listen
	 */
	private void listen() {
		Log.d(TAG, "start listen");
		openSocket();
		while (!stopped) {
			try {
				Log.d(TAG, "wait for receive message.");
				byte[] buffer = new byte[RECEIVE_BUFFER_SIZE];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				if (packet.getLength() > 0) {
					String fromIP = packet.getAddress().toString().split("/")[1];
					int port = packet.getPort();
					Log.e(TAG, "recv packet [" + fromIP + ":" + port + "] " + new String(packet.getData()).trim());
					// The listener receives the whole 2048-byte buffer, not only
					// packet.getLength() bytes. Each packet gets a fresh buffer, so the listener
					// may keep the array.
					listener.receive(packet.getData(), fromIP, port);
				}
			} catch (SocketTimeoutException e) {
				// ignore
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "stop listen");
		closeSocket();
	}

	public void stopListen() {
		stopped = true;
	}

	private synchronized void openSocket() {
		if (socket == null) {
			try {
				Log.d(TAG, "create a new socket.");
				socket = new DatagramSocket(null);
				socket.setReuseAddress(true);
				socket.setBroadcast(true);
				socket.setSoTimeout(1000);
				if(port==0){
					socket.bind(null);
				}else {
					socket.bind(new InetSocketAddress(port));
				}
			} catch (BindException e) {
				Log.d(TAG, " bind port failed.");
				try {
					socket.bind(null);
				} catch (SocketException e1) {
					e1.printStackTrace();
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "local port :"+socket.getLocalPort());
		}
	}

	private synchronized void closeSocket() {
		// If send cleared stopped after the loop exited, a new listener thread takes over the
		// still-open socket instead of closing it.
		if (!stopped) {
			thread = new Thread(listenTask);
			thread.start();
			return;
		}
		if (socket != null) {
			socket.close();
			socket = null;
			Log.e(TAG, "close udpsocket");
		}
		stopped = true;
		thread = null;
	}

	public boolean isRunning() {
		return stopped;
	}

	public interface PacketListener {
		void receive(byte[] packet, String fromIP, int port);
	}

	public Runnable listenTask = new Runnable() {
		@Override
		public void run() {
			listen();
		}
	};

	/**
	 * Opens a multicast socket on port 12120 with a 2 s timeout and joins group 224.0.0.32. It
	 * returns null if any step throws.
	 */
	private MulticastSocket createMulticastSocket() {
		MulticastSocket mc = null;

		InetAddress mGroup;
		try {
			mGroup = InetAddress.getByName("224.0.0.32");
			mc = new MulticastSocket(12120);
			mc.setSoTimeout(2000);// 2s
			mc.joinGroup(mGroup);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mc;
	}

	/**
	 * 发送多播
	 *
	 * @param data
	 */
	public void sendMulticast(byte[] data) {
		MulticastSocket mc = createMulticastSocket();
		InetAddress mGroup;
		try {
			mGroup = InetAddress.getByName("224.0.0.32");
			int mPort = 12120;
			DatagramPacket dp = new DatagramPacket(data, data.length, mGroup,
					mPort);
			// The same datagram is sent twice in a row. If mc is null, the NullPointerException is
			// caught by the handler below.
			mc.send(dp);
			mc.send(dp);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mc != null) {
				mc.close();
			}
		}
	}


}

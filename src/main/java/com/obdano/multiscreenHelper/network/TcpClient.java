/*
 * Wraps one blocking TCP socket. createConnect resolves the host, connects with a 5 s timeout,
 * sets the socket options and marks the client connected. If a listener was given, it also starts
 * a ReaderThread that calls readData in a loop while connected and passes each chunk it receives
 * to the listener. sendData writes and flushes whole buffers and closes the connection if a write
 * fails. closeConnect clears the connected flag, which ends the reader loop after its current
 * read, and nulls every stream. The static helpers convert between hex, strings and big-endian
 * 4-byte ints.
 */
package com.obdano.multiscreenHelper.network;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 一个连接一个tcpclient
 */
public class TcpClient {

	private final String TAG = TcpClient.class.getSimpleName();
	private static final int CONNECT_TIMEOUT = 5000;
	/**
	 * A SocketTimeoutException is an IOException, so 15 s with no data makes readData mark the
	 * client disconnected and close the stream.
	 */
	private static final int READ_TIMEOUT = 15 * 1000;
	
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private DataOutputStream dataOutputStream;
	private DataInputStream dataInputStream;
	
	/**
	 * This size is both the read chunk and the socket buffer hint. One read delivers at most 1460
	 * bytes, so a larger message reaches the listener in several pieces.
	 */
	private static final int BUFFER_SIZE = 1460;
	/**
	 * Only the reader thread uses this buffer. readData copies each chunk out of it before calling
	 * the listener, so the buffer can be reused for the next read.
	 */
	private byte[] readBuffer = new byte[BUFFER_SIZE];	
	
	private boolean connected = false;	//默认未连接
	private ReceiveListener listener;

	public TcpClient(ReceiveListener receivedListener) {
		this.listener = receivedListener;
	}

	public boolean createConnect(String server, int port) {
		// When the client is already connected, this returns true without reconnecting, even if
		// server or port differ from the current connection.
		if(!connected) {
			Log.i(TAG, "socket connect to: " + server + ":" + port);
			try {
				InetAddress addr = InetAddress.getByName(server);
				socket = new Socket();
				SocketAddress sockaddr = new InetSocketAddress(addr, port);
				socket.connect(sockaddr, CONNECT_TIMEOUT);
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
				dataOutputStream = new DataOutputStream(outputStream);
				dataInputStream = new DataInputStream(inputStream);
				socket.setTcpNoDelay(true);
				socket.setKeepAlive(true);
				socket.setSoTimeout(READ_TIMEOUT);
				socket.setReceiveBufferSize(BUFFER_SIZE);
				socket.setSendBufferSize(BUFFER_SIZE);
				Log.d(TAG, "create tcp connect success.");
				connected=true;
				//create reader thread
				if(listener != null) {
					new ReaderThread().start();
				}
			} catch (UnknownHostException e) {
				Log.i(TAG, "create socket, UnknownHostException\t" + e.getMessage());
			} catch (SocketTimeoutException e2) {
				Log.i(TAG, "createConnect, SocketTimeoutException:" + e2.getMessage());
			} catch (SocketException e2) {
				Log.i(TAG, "createConnect, SocketException:" + e2.getMessage());
			} catch (IOException e) {
				Log.i(TAG, "createConnect, Exception:" + e.getMessage());
			} finally {
				// Any failure after the socket was created leaves connected false, so the partly
				// opened socket is closed and every field is reset to null.
				if(!connected) {
					closeConnect();
				}
			}
		}
		return connected;
	}

	/**
	 * 关闭
	 */
	public void closeConnect() {
		// The flag is cleared first so the reader loop stops once its blocking read returns.
		connected = false;
		try {
			if (socket != null) {
				if (!(socket.isClosed() && !socket.isConnected())) {// 连接没关闭
					dataOutputStream.flush();
					dataInputStream.close();
					dataOutputStream.close();
					if (!socket.isInputShutdown()) {
						socket.shutdownInput();
					}
					if (!socket.isOutputShutdown()) {
						socket.shutdownOutput();
					}
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "close socket, Exception\t" + e.getMessage());
		}finally{
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
					Log.i(TAG, "closeConnect");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The fields are nulled even if closing failed, so a later sendData returns false
			// instead of writing to a dead stream.
			clearStreams();
		}
	}

	/**
	 * 发送数据
	 * @param buffer
	 */
	public boolean sendData(byte[] buffer) {
		boolean sendOk = false;
		try {
			if (dataOutputStream != null) {
				dataOutputStream.write(buffer, 0, buffer.length);
				dataOutputStream.flush();
				Log.d(TAG, "socket had been sent.");
				Log.d(TAG, "send data:" + new String(buffer).trim());
				sendOk = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "send socket, Exception\t" + e.getMessage());
			closeConnect();
		}
		return sendOk;
	}

	/**
	 * 阻塞读取
	 */
	private void readData() {
		// The stream is read through a local copy because closeConnect on another thread can null
		// the field while this read is blocked.
		DataInputStream readStream = dataInputStream;
		try {
			if(readStream != null) {
				int lenRecv = readStream.read(readBuffer);
				if(lenRecv > 0) {
					Log.i(TAG, "reader recv data len :"+ lenRecv);
					byte[] data = new byte[lenRecv];
					System.arraycopy(readBuffer, 0, data, 0, lenRecv);
					if(listener!=null){
						listener.receive(data);
					}
					connected = true;
				} else if(lenRecv < 0) {
					throw new EOFException("end of stream");
				}
			}
		} catch (IOException e) {
			connected = false;
			Log.e(TAG, "read socket, Exception\t" +e.getMessage());
			e.printStackTrace();
			// Closing the stream also closes its socket.
			try {
				readStream.close();
			} catch (IOException closeError) {
				Log.i(TAG, "close socket, Exception\t" + closeError.getMessage());
			}
		}
	}

	/**
	 * Probes a server by connecting and closing at once. If this client is already connected,
	 * createConnect returns true and the existing connection is then closed.
	 */
	public boolean isAvailable(String ip, int port) {
		boolean available = false;
		available = createConnect(ip, port);
		if (available) {
			closeConnect();
		}
		return available;
	}

	public boolean isOnline() {
		return connected;
	}
	
	private void clearStreams() {
		socket = null;
		inputStream = null;
		outputStream = null;
		dataOutputStream = null;
		dataInputStream = null;
	}
	
	public interface ReceiveListener {
		void receive(byte[] readData);
	}

	/**
	 * Decodes a copy of the bytes with the platform default charset.
	 */
	private static String bytesToString(byte[] bytes) {
		byte[] b = new byte[bytes.length];
		System.arraycopy(bytes, 0, b, 0, bytes.length);
		return new String(b);
	}

	/**
	 * Each byte becomes two lowercase hex digits, padded with a zero when needed, e.g. {0x0A,
	 * 0xFF} gives "0aff".
	 */
	public static String byte2hex(byte[] data) {
		String s="";
		for (int i=0; i<data.length; i++) {
			String str = Integer.toHexString(data[i] & 0xFF);
			if(str.length() == 1){
				str="0"+str;
			}
			s = s + str;
		}
		return s;
	}
	private class ReaderThread extends Thread{
		@Override
		public void run() {
			Log.d(TAG, "start listener");
			// The flag is checked only between reads, so the loop ends after a blocked read
			// returns, fails or times out.
			while (connected) {
				readData();
			}
		}
	}

	/**
	 * Reads the first 4 bytes as a big-endian int, so b needs at least 4 elements. Example: {0, 0,
	 * 1, 2} gives 1*256 + 2 = 258.
	 */
	public static int byteArrayToInt(byte[] b) {
		return   b[3] & 0xFF |
				(b[2] & 0xFF) << 8 |
				(b[1] & 0xFF) << 16 |
				(b[0] & 0xFF) << 24;
	}

	/**
	 * The inverse of byteArrayToInt, most significant byte first. Example: 258 gives {0, 0, 1, 2}.
	 */
	public static byte[] int2byte(int i) {
		byte[] bt = new byte[4];
		bt[0] = (byte)((i>>24)&0xFF);
		bt[1] = (byte)((i>>16)&0xFF);
		bt[2] = (byte)((i>>8)&0xFF);
		bt[3] = (byte)(i&0xFF);
		return  bt;
	}
}

/*
 * Provides the shared UDP receive and send machinery for the mobile and TV box channels. start
 * creates the socket through NetworkUtils with a 1000 ms receive timeout and calls the subclass's
 * kryoRregister. It then launches a daemon thread whose loop hands each datagram longer than 4
 * bytes to the subclass's ParseUdpDataPacket while holding the serializer's lock. Outgoing data
 * goes through sendAuxiliaryPacket, which either Kryo-serializes an object or sends a raw byte
 * array. start must run before any send, because the socket only exists after it.
 */
package obdano.module.auxiliary;

import com.esotericsoftware.kryo.Kryo;

import obdano.network.adds.KryoSerialization;
import obdano.network.adds.Serialization;
import obdano.network.udp.multicast.search.NetworkUtils;
import obdano.server.MessageListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/*
 * 抽象类
 * 主要功能函数：
 * 	1、使用broadcast model的方式创建socket绑定port到本地
 * 	2、处理接收到并反序列化后的数据包
 * 	3、将serializer序列化至非空的byte buffer数据包，并利用socket发送
 * 	4、数据包的Kryo类数据注册
 * */
abstract class AuxiliaryChannel implements Runnable {

	/**
	 * Milliseconds that socket.receive blocks before throwing SocketTimeoutException, which the
	 * loop swallows so it polls again.
	 */
	private static final int receiveTimeout = 1000;
	/**
	 * Static, so one lock is shared by every channel instance in the process and no two sends from
	 * any channels overlap.
	 */
	private static Object sendLock = new Object();
	/**
	 * Volatile because start writes it on the caller's thread while the receive thread and senders
	 * read it.
	 */
	private volatile DatagramSocket socket;
	private int port = -1;
	private boolean running = true;

	protected MessageListener listener = null;

	private Thread thread = null;
	private String failureReason = "";

	private byte[] receiveBuffer = null;
	/* 用于KRYO数据的序列化与反序列化 */
	protected Serialization serializer = null;

	/**
	 * Caps both incoming datagrams, since DatagramPacket discards bytes beyond its buffer, and the
	 * Kryo write buffer for outgoing packets.
	 */
	private final int bufferSize = 2048; // kryo protocol serialize buffer 2k

	/* 构造函数 */
	public AuxiliaryChannel(int receivePort, MessageListener listener) {
		this.port = receivePort;
		this.listener = listener;
		serializer = new KryoSerialization(true);

	}

	@Override
	public void run() {
		// A null socket means creation in start failed, and the thread exits without receiving
		// anything.
		if (socket == null) {
			System.err.println("AuxiliaryBase CreateBroadUdpSocket failed, reason: "+ failureReason);
			return;
		}

		while (running) {
			try {
				Thread.sleep(10);
				receiveBuffer = new byte[bufferSize];

				DatagramPacket dpRx = new DatagramPacket(receiveBuffer,
						receiveBuffer.length);
				socket.receive(dpRx);

				if (dpRx != null) {
					int dataLength = dpRx.getLength();
					// Datagrams of 4 bytes or fewer are dropped; the subclass gets the full
					// 2048-byte array but only dataLength bytes are valid.
					if (dataLength > 4) {
						synchronized (serializer) {
							ParseUdpDataPacket(dpRx.getAddress().toString()
									.split("/")[1], dpRx.getPort(), dataLength,
									receiveBuffer);
						}
					}
					receiveBuffer = null;
				}

			} catch (SocketTimeoutException ignore) {

			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}// endwhile
	}

	/**
	 * Only the first call creates the socket and thread; later calls do nothing. Types are
	 * registered before the thread starts, so the first packet is read with all classes known.
	 */
	public void start(String threadName) {
		if (this.thread == null) {
			socket = NetworkUtils.CreateBroadUdpSocket(port, receiveTimeout,
					failureReason);
			kryoRregister();
			this.thread = new Thread(this, threadName);
			this.thread.setDaemon(true);
			this.thread.start();
			

		}
	}

	/*
	 * 发送辅助数据包 :可发送KRYO序列化数据和二进制数据
	 */
	public int sendAuxiliaryPacket(Object data, AuxiliaryModule.UdpDataType fmt,
			String strRemoteListenAddress, int DstPort) {
		int retVal = 0;

		// fmt picks the encoding; the result is 0 on success and -1 when the send path throws.
		switch (fmt) {
		case KRYO:
			retVal = sendKryoPacket(data, strRemoteListenAddress, DstPort);
			break;

		case BIN:
			retVal = sendBytesPacket(data, strRemoteListenAddress, DstPort);
			break;

		default:
			break;
		}
		return retVal;
	}

	private int sendKryoPacket(Object data, String strRemoteListenAddress, int dstPort) {
		int retVal = 0;
		try {
			// A new 2048-byte direct buffer is used per call. After flip the limit equals the
			// bytes written, so a 37-byte serialization yields a 37-byte datagram.
			ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize); // 序列化buffer
			synchronized (serializer) {
				serializer.write(buffer, data);
			}
			buffer.flip();
			byte[] SendByteArray = new byte[buffer.limit()];
			buffer.get(SendByteArray);

			DatagramPacket dpTx = new DatagramPacket(SendByteArray,
					SendByteArray.length,
					InetAddress.getByName(strRemoteListenAddress), dstPort);
			// Any exception, including serialization overflow or an unresolvable host, is printed
			// and turned into -1.
			synchronized (AuxiliaryChannel.sendLock) {
				socket.send(dpTx);
			}

		} catch (Exception exp) {
			exp.printStackTrace();
			retVal = -1;
		}
		return retVal;
	}

	private int sendBytesPacket(Object data, String strRemoteListenAddress, int dstPort) {
		int retVal = 0;
		try {
			// data must be a byte[]; anything else throws ClassCastException, which is caught and
			// returned as -1.
			byte[] SendByteArray = (byte[]) data;
			DatagramPacket dpTx = new DatagramPacket(SendByteArray,
					SendByteArray.length,
					InetAddress.getByName(strRemoteListenAddress), dstPort);
			synchronized (AuxiliaryChannel.sendLock) {
				socket.send(dpTx);
			}

		} catch (Exception exp) {
			exp.printStackTrace();
			retVal = -1;
		}
		return retVal;
	}

	// 数据包的Kyro数据类注册
	protected Kryo getKryo() {
		// The cast holds because the constructor always assigns a KryoSerialization.
		return ((KryoSerialization) serializer).getKryo();
	}

	/**
	 * Called on the receive thread with the serializer lock held; aryByte is the full receive
	 * buffer and only its first dataLength bytes are valid.
	 */
	public abstract void ParseUdpDataPacket(String strRemoteIpAddress,
			int remotePort, int dataLength, byte[] aryByte);

	/**
	 * Called once from start before the receive thread starts; subclasses register their classes
	 * on getKryo() here.
	 */
	public abstract void kryoRregister();

}

package obdano.network.udp.multicast.discovery;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.minlog.Log;

import obdano.network.constants.NetworkConstants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Receives Kryo-serialized objects over UDP: either the multicast group
 * (NetworkConstants.MDNS_IPV4_ADDRESS : PORT_DISCOVERY_MDNS) on the interface of the local IP, or
 * broadcasts and direct datagrams on PORT_DISCOVERY_RESPONSE. Its socket is also the one that a
 * Transmitter sends through, so that answers come back to it.
 * <p>
 * On a loopback address the broadcast socket is bound to that address, so that several devices
 * (127.0.0.1, 127.0.0.2, ...) can share one machine and still answer each other directly.
 */
public class DiscoveryChannel implements Runnable {

	private static final int RECEIVE_TIMEOUT_MS = 1000;
	private static final int MAX_DATAGRAM = 64 * 1024;

	private final String localIp;
	private final boolean multicast;
	private final Kryo kryo = new Kryo();
	private DiscoveryListener listener;
	private MulticastSocket multicastSocket;
	private DatagramSocket broadcastSocket;
	private Thread thread;
	private volatile boolean running = false;

	public DiscoveryChannel(String localIp) {
		this(localIp, false);
	}

	public DiscoveryChannel(String localIp, boolean multicast) {
		this.localIp = localIp;
		this.multicast = multicast;
	}

	public void setDisoveryListener(DiscoveryListener listener) {
		this.listener = listener;
	}

	public Kryo getKryo() {
		return kryo;
	}

	public MulticastSocket getMulticastSocket() {
		return multicastSocket;
	}

	public DatagramSocket getBroadcastSocket() {
		return broadcastSocket;
	}

	public void enable() throws DiscoveryException {
		enable(false);
	}

	/**
	 * Opens the socket and starts receiving.
	 *
	 * @param notify whether the listener hears onDiscoveryStarted
	 */
	public synchronized void enable(boolean notify) throws DiscoveryException {
		if (running) {
			return;
		}
		try {
			InetAddress local = localIp == null ? null : InetAddress.getByName(localIp);
			if (multicast) {
				multicastSocket = new MulticastSocket(null);
				multicastSocket.setReuseAddress(true);
				multicastSocket.bind(new InetSocketAddress(NetworkConstants.PORT_DISCOVERY_MDNS));
				NetworkInterface networkInterface = interfaceOf(local);
				if (networkInterface != null) {
					multicastSocket.setNetworkInterface(networkInterface);
				}
				multicastSocket.setTimeToLive(1);
				multicastSocket.setSoTimeout(RECEIVE_TIMEOUT_MS);
				multicastSocket.joinGroup(InetAddress.getByName(NetworkConstants.MDNS_IPV4_ADDRESS));
			} else {
				broadcastSocket = new DatagramSocket(null);
				broadcastSocket.setReuseAddress(true);
				broadcastSocket.setBroadcast(true);
				if (local != null && local.isLoopbackAddress()) {
					broadcastSocket.bind(new InetSocketAddress(local, NetworkConstants.PORT_DISCOVERY_RESPONSE));
				} else {
					broadcastSocket.bind(new InetSocketAddress(NetworkConstants.PORT_DISCOVERY_RESPONSE));
				}
				broadcastSocket.setSoTimeout(RECEIVE_TIMEOUT_MS);
			}
		} catch (IOException e) {
			closeSockets();
			throw new DiscoveryException("cannot open the " + (multicast ? "multicast" : "broadcast")
					+ " discovery channel on " + localIp, e);
		}
		running = true;
		thread = new Thread(this, multicast ? "MulticastDiscovery" : "BroadcastDiscovery");
		thread.setDaemon(true);
		thread.start();
		if (notify && listener != null) {
			listener.onDiscoveryStarted();
		}
	}

	public void disable() {
		disable(false);
	}

	/**
	 * Stops receiving and closes the socket.
	 *
	 * @param notify whether the listener hears onDiscoveryStopped
	 */
	public synchronized void disable(boolean notify) {
		if (!running) {
			return;
		}
		running = false;
		closeSockets();
		if (notify && listener != null) {
			listener.onDiscoveryStopped();
		}
	}

	@Override
	public void run() {
		DatagramSocket socket = multicast ? multicastSocket : broadcastSocket;
		byte[] buffer = new byte[MAX_DATAGRAM];
		while (running) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (SocketTimeoutException ignore) {
				continue;
			} catch (IOException e) {
				if (running && !socket.isClosed() && listener != null) {
					listener.onDiscoveryError(-463, e);
				}
				break;
			}
			Object object;
			try {
				object = kryo.readClassAndObject(new Input(packet.getData(), packet.getOffset(), packet.getLength()));
			} catch (RuntimeException e) {
				// not one of ours
				if (Log.DEBUG)
					Log.debug("DiscoveryChannel", "unreadable datagram from " + packet.getAddress() + ": " + e);
				continue;
			}
			if (listener != null) {
				listener.onIntentDiscovered(packet.getAddress(), object);
			}
		}
	}

	private void closeSockets() {
		if (multicastSocket != null) {
			multicastSocket.close();
		}
		if (broadcastSocket != null) {
			broadcastSocket.close();
		}
	}

	/**
	 * The interface that holds the address; for a loopback address that no interface lists
	 * (127.0.0.2), the loopback interface.
	 */
	private static NetworkInterface interfaceOf(InetAddress local) throws SocketException {
		if (local == null || local.isAnyLocalAddress()) {
			return null;
		}
		NetworkInterface networkInterface = NetworkInterface.getByInetAddress(local);
		if (networkInterface == null && local.isLoopbackAddress()) {
			networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
		}
		return networkInterface;
	}
}

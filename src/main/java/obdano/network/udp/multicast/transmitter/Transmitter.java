package obdano.network.udp.multicast.transmitter;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;

import obdano.network.constants.NetworkConstants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Sends Kryo-serialized objects over UDP, through the socket of a discovery channel: to the
 * multicast group (NetworkConstants.MDNS_IPV4_ADDRESS : PORT_DISCOVERY_MDNS), or to a broadcast
 * or direct address on PORT_DISCOVERY_RESPONSE.
 */
public class Transmitter {

	private static final int MAX_DATAGRAM = 64 * 1024;

	private final Kryo kryo = new Kryo();
	private final boolean multicast;
	private String address;
	private int port;
	private DatagramSocket socket;

	/**
	 * A transmitter to the multicast group (true), or to the limited broadcast address (false).
	 */
	public Transmitter(boolean multicast) {
		this.multicast = multicast;
		if (multicast) {
			address = NetworkConstants.MDNS_IPV4_ADDRESS;
			port = NetworkConstants.PORT_DISCOVERY_MDNS;
		} else {
			address = NetworkConstants.BROADCAST_ADDRESS;
			port = NetworkConstants.PORT_DISCOVERY_RESPONSE;
		}
	}

	/**
	 * A transmitter to a broadcast or direct address.
	 */
	public Transmitter(String address) {
		this(false);
		this.address = address;
	}

	public Kryo getKryo() {
		return kryo;
	}

	public void setMulticastSocket(MulticastSocket socket) {
		this.socket = socket;
	}

	public void setDatagramSocket(DatagramSocket socket) {
		this.socket = socket;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void transmit(Object object) throws TransmitterException {
		transmit(false, object);
	}

	/**
	 * @param broadcast whether the socket may send to a broadcast address
	 */
	public synchronized void transmit(boolean broadcast, Object object) throws TransmitterException {
		if (socket == null || socket.isClosed()) {
			throw new TransmitterException("no open socket to send through");
		}
		if (address == null) {
			throw new TransmitterException("no address to send to");
		}
		Output output = new Output(256, MAX_DATAGRAM);
		kryo.writeClassAndObject(output, object);
		byte[] data = output.toBytes();
		try {
			if (broadcast && !multicast) {
				socket.setBroadcast(true);
			}
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address), port));
		} catch (IOException e) {
			throw new TransmitterException("cannot send to " + address + ":" + port, e);
		}
	}
}

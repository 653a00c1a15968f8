package obdano.network.adds;

import java.net.InetSocketAddress;

/**
 * One end of a KryoNet link as the modules see it: a thin wrapper that delegates to the
 * KryoNet connection (on the client side that is the client itself).
 */
public class Connection {

	private final com.esotericsoftware.kryonet.Connection connection;

	public Connection(com.esotericsoftware.kryonet.Connection connection) {
		this.connection = connection;
	}

	public int getID() {
		return connection.getID();
	}

	public InetSocketAddress getRemoteAddressTCP() {
		return connection.getRemoteAddressTCP();
	}

	public boolean isConnected() {
		return connection.isConnected();
	}

	public void close() {
		connection.close();
	}

	public int sendTCP(Object object) {
		return connection.sendTCP(object);
	}

	public int sendUDP(Object object) {
		return connection.sendUDP(object);
	}
}

/*
 * Runs a Kryo TCP server on its own daemon thread and tracks live connections by ID. start
 * launches run, which creates, starts and binds the server on the given port. It then hands
 * connect, receive and disconnect events to the ServerListener. Subclasses choose the serialized
 * classes through registerKryoClass. The connections map is filled on connect and emptied on
 * disconnect, so other threads can look up or close a peer by ID.
 */
package obdano.server;

import obdano.network.adds.Connection;
import obdano.network.adds.KryoListener;
import obdano.network.adds.KryoServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseServer implements Runnable {

	private Thread serverThread = null;
	private KryoServer server = null;
	private int port = -1;
	private ServerListener listener = null;
	private Object lock = new Object();
	/**
	 * Keyed by Kryo connection ID; holds only peers whose connected event has arrived and whose
	 * disconnected event has not.
	 */
	private Map<Integer, Connection> connections = new ConcurrentHashMap<Integer, Connection>();

	public BaseServer(int port, ServerListener listener) {
		this.port = port;
		this.listener = listener;
	}

	@Override
	public void run() {
		server = new KryoServer();
		server.start();
		try {
			// Classes are registered before bind so the server can decode traffic from the first
			// client on.
			registerKryoClass(server);
			server.bind(port);
			server.addListener(new KryoListener() {
				@Override
				public void received(Connection connection, Object object) {
					if ((object != null || connection != null) && listener != null) {
						listener.onHandler(connection.getID(), object);
					}
				}

				@Override
				public void disconnected(Connection connection) {
					if (connection != null) {
						synchronized (lock) {
							try {
								connections.remove(Integer.valueOf(connection.getID()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (listener != null) {
							listener.onDisconnected(connection.getID(), server.getTcpErrorReason());
						}
					}
				}

				@Override
				public void connected(Connection connection) {
					if (connection != null) {
						synchronized (lock) {
							try {
								connections.put(connection.getID(), connection);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						InetSocketAddress address = connection.getRemoteAddressTCP();
						if (address != null) {
							String ip = address.getAddress().getHostAddress();
							if (ip != null && listener != null) {
								listener.onConnected(ip, address.getPort(), connection.getID());
							}
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start(String threadName) {
		// Repeat calls are ignored, so each instance gets at most one server thread.
		if (serverThread == null) {
			serverThread = new Thread(this,threadName);
			serverThread.setDaemon(true);
			serverThread.start();
		}
	}

	public int getPort() {
		return port;
	}

	public boolean querySvrState() {
		// False until run has created the server.
		return server == null ? false : server.getSvrRuningState();
	}

	public Connection GetDevConnection(int connectId) {
		if (connectId < 0) {
			return null;
		}
		Connection connection = null;
		synchronized (lock) {
			try {
				connection = connections.get(connectId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A negative, unknown or no longer connected ID gives null, so callers get only a
		// connection that was connected at lookup time.
		if (connection == null || !connection.isConnected()) {
			return null;
		}
		return connection;
	}

	/**
	 * True only when a live connection was found and asked to close; its map entry goes away in
	 * the disconnected callback.
	 */
	public boolean closeConnectionById(int connectId) {
		Connection conn = GetDevConnection(connectId);
		if (conn == null) {
			return false;
		} else {
			conn.close();
			return true;
		}
	}

	public abstract void registerKryoClass(KryoServer server);
}

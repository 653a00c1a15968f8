/*
 * Callbacks from TcpClient, each naming the host and port it targets.
 */
package obdano.server;

public interface ClientListener {
	void connected(String host, int port);

	void disconnected(String host, int port, String reason);

	void received(String host, int port, Object packet);
}

/*
 * Callback for one packet tagged with host, port and connection ID.
 */
package obdano.server;

public interface MessageListener {
	void received(String host, int port, int connectId, Object packet);
}

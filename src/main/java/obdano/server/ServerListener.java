/*
 * Server event callbacks; connect and disconnect default to no-ops, and onHandler must be
 * supplied.
 */
package obdano.server;

public abstract class ServerListener {
	public void onDisconnected(int remoteAppId, String reason) {

	}

	public void onConnected(String ip, int port, int connectId) {

	}

	public abstract void onHandler(int connectId, Object object);
}

/*
 * Callbacks for received heartbeat objects and for clients connecting or disconnecting.
 */
package obdano.module.heartbeat;

public interface HeartbeatListener {

	public void receive(Object object);

	public void connected(String IP, int ID);
	
	public void disconnected(String IP, int ID, String reasource);

}

/*
 * Adapts KryoNet's Listener to the module's Connection wrapper. The final overrides wrap each
 * KryoNet connection and call the matching overloads, which subclasses override and which do
 * nothing by default. Keep-alive messages are replaced by the shared KeepAlive.INSTANCE.
 */
package obdano.network.adds;

import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;

/**
 * KryoNet listener whose callbacks take {@link Connection}. A KryoNet keep-alive reaches
 * {@link #received(Connection, Object)} as {@link KeepAlive}.
 */
public abstract class KryoListener extends Listener {

	public void connected(Connection connection) {
	}

	public void disconnected(Connection connection) {
	}

	public void received(Connection connection, Object object) {
	}

	@Override
	public final void connected(com.esotericsoftware.kryonet.Connection connection) {
		connected(new Connection(connection));
	}

	@Override
	public final void disconnected(com.esotericsoftware.kryonet.Connection connection) {
		disconnected(new Connection(connection));
	}

	@Override
	public final void received(com.esotericsoftware.kryonet.Connection connection, Object object) {
		// Each callback gets a new wrapper, so compare Connections by getID, not by identity.
		received(new Connection(connection), object instanceof FrameworkMessage.KeepAlive ? KeepAlive.INSTANCE : object);
	}
}

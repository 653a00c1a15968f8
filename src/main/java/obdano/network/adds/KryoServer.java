package obdano.network.adds;

import com.esotericsoftware.kryonet.Server;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * KryoNet server with the same buffer sizes as {@link KryoClient}, which reports whether it is
 * bound and serving, and the reason of its last failure.
 */
public class KryoServer extends Server {

	private volatile boolean bound = false;
	private volatile String tcpErrorReason = "";

	public KryoServer() {
		super(KryoClient.WRITE_BUFFER_SIZE, KryoClient.OBJECT_BUFFER_SIZE);
	}

	@Override
	public void bind(InetSocketAddress tcpPort, InetSocketAddress udpPort) throws IOException {
		super.bind(tcpPort, udpPort);
		bound = true;
	}

	@Override
	public void update(int timeout) throws IOException {
		try {
			super.update(timeout);
		} catch (IOException | RuntimeException e) {
			tcpErrorReason = String.valueOf(e.getMessage());
			throw e;
		}
	}

	@Override
	public void close() {
		bound = false;
		super.close();
	}

	public boolean getSvrRuningState() {
		Thread thread = getUpdateThread();
		return bound && thread != null && thread.isAlive();
	}

	public String getTcpErrorReason() {
		return tcpErrorReason;
	}
}

package obdano.network.adds;

import com.esotericsoftware.kryonet.Client;

import java.io.IOException;
import java.net.InetAddress;

/**
 * KryoNet client with buffers large enough for what the modules send (an app list XML can
 * outgrow KryoNet's 2048-byte default) and the reason of the last TCP failure.
 */
public class KryoClient extends Client {

	static final int WRITE_BUFFER_SIZE = 512 * 1024;
	static final int OBJECT_BUFFER_SIZE = 256 * 1024;
	private static final int KEEP_ALIVE_MS = 8000;

	private volatile String tcpErrorReason = "";

	public KryoClient() {
		super(WRITE_BUFFER_SIZE, OBJECT_BUFFER_SIZE);
	}

	public void setTcpKeepAlive(boolean keepAlive) {
		setKeepAliveTCP(keepAlive ? KEEP_ALIVE_MS : 0);
	}

	public String getTcpErrorReason() {
		return tcpErrorReason;
	}

	@Override
	public void connect(int timeout, InetAddress host, int tcpPort, int udpPort) throws IOException {
		tcpErrorReason = "";
		try {
			super.connect(timeout, host, tcpPort, udpPort);
		} catch (IOException e) {
			tcpErrorReason = String.valueOf(e.getMessage());
			throw e;
		}
	}

	@Override
	public void update(int timeout) throws IOException {
		try {
			super.update(timeout);
		} catch (java.nio.channels.ClosedSelectorException e) {
			// dispose() closed the selector while this update thread still ran: report it as a
			// closed connection (Client.run closes and ends) instead of killing the thread
			tcpErrorReason = "selector closed";
			throw new IOException("selector closed", e);
		} catch (IOException | RuntimeException e) {
			tcpErrorReason = String.valueOf(e.getMessage());
			throw e;
		}
	}
}

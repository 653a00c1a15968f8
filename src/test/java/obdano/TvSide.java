package obdano;

import obdano.module.auxiliary.AuxiliaryModule;
import obdano.network.protocol.DiscoveryInfo;
import obdano.server.MessageListener;
import obdano.server.ServerListener;
import obdano.server.ServerManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The TV side of the library on this machine, as 127.0.0.2, started once per JVM (its modules
 * are process-wide). What each of its listeners receives is queued for the tests to read.
 */
final class TvSide {

	static final String TV_IP = "127.0.0.2";
	static final String PHONE_IP = "127.0.0.1";
	static final String BROADCAST = "127.255.255.255";

	/**
	 * Every remote or heartbeat packet is queued here as it is, keep-alives included.
	 */
	static final BlockingQueue<Object> heartbeat = new LinkedBlockingQueue<>();
	/**
	 * Entries are {connectId, packet} so that a test can reply to the same connection.
	 */
	static final BlockingQueue<Object[]> media = new LinkedBlockingQueue<>();
	static final BlockingQueue<Object[]> multiple = new LinkedBlockingQueue<>();
	static final BlockingQueue<Object> auxiliary = new LinkedBlockingQueue<>();

	private static ServerManager manager;
	private static DiscoveryInfo info;

	/**
	 * synchronized together with the null check makes the setup run once, even when test classes
	 * start it from different threads.
	 */
	static synchronized ServerManager start() {
		if (manager == null) {
			info = new DiscoveryInfo();
			info.setDevName("Living room TV");
			info.setSerialNumber("TV-0001");
			info.setSoftVersion("2.4");
			info.setProtocolVersion("6.0");
			info.setPlatform("test");
			info.setLocalIp(TV_IP);
			manager = ServerManager.getInstance(TV_IP);
			manager.initMgr(info, BROADCAST, queueTo(heartbeat), pairTo(media), pairTo(multiple));
			// The auxiliary channel uses fixed port 8066, unlike the servers whose ports are read
			// from the business info.
			new AuxiliaryModule().startTvAuxiliaryChannel(8066, new MessageListener() {
				@Override
				public void received(String host, int port, int connectId, Object packet) {
					auxiliary.add(packet);
				}
			});
		}
		return manager;
	}

	static DiscoveryInfo info() {
		// Calling start first means info is filled in before it is returned.
		start();
		return info;
	}

	private static ServerListener queueTo(final BlockingQueue<Object> queue) {
		return new ServerListener() {
			@Override
			public void onHandler(int connectId, Object object) {
				queue.add(object);
			}
		};
	}

	/** queues {connectId, object}, skipping KryoNet's keep-alives */
	private static ServerListener pairTo(final BlockingQueue<Object[]> queue) {
		return new ServerListener() {
			@Override
			public void onHandler(int connectId, Object object) {
				if (!(object instanceof obdano.network.adds.KeepAlive)) {
					queue.add(new Object[] {connectId, object});
				}
			}
		};
	}

	/**
	 * Holds only static state, so it is never instantiated.
	 */
	private TvSide() {
	}
}

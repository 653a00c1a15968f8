/*
 * Keeps one Kryo TCP connection to a fixed host and port on a daemon thread and ends it after a
 * stretch of inactivity. start runs the loop, which makes a single connection attempt and then
 * polls the link every 3 s until stop is requested. A daemon Timer checks lastActiveTime every 10
 * s and calls stop once that time is 10 s or more old. Sends and non-keep-alive receives refresh
 * that time. On exit the client is torn down and the ClientListener gets a final disconnected
 * call.
 */
package obdano.server;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.minlog.Log;

import obdano.network.adds.Connection;
import obdano.network.adds.KeepAlive;
import obdano.network.adds.KryoClient;
import obdano.network.adds.KryoListener;
import obdano.network.adds.KryoSerialization;
import obdano.network.adds.Serialization;

import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TcpClient implements Runnable {

	private KryoClient client = null;
	private int port = -1;
	private String host = null;
	private ClientListener listener = null;
	private boolean connected = false;
	private Thread thread = null;
	/**
	 * Volatile because the timer thread, network callbacks and the loop all read or set it; once
	 * true it is never reset, so an instance cannot be run again.
	 */
	private volatile boolean stopRequested = false;
	private KryoListener netListener;
	private final int timeoutMs = 10 * 1000;
	/**
	 * Refreshed by the loop start, connect, sendPacketByTcp and non-keep-alive receives; only the
	 * timer task reads it.
	 */
	private long lastActiveTime;
	private Serialization transport;
	private Timer timer;
	private TimerTask timeoutTask;

	public TcpClient(String host, int port, ClientListener listener) {
		super();
		this.host = host;
		this.port = port;
		this.listener = listener;
		transport = new KryoSerialization(true);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer(true);
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		timeoutTask = new TimerTask() {

			@Override
			public void run() {
				// 判断是否超期
				long dt = System.currentTimeMillis() - lastActiveTime;
				// Checked every 10 s, so idle time before stop is between 10 and 20 s: last
				// activity 1 s after scheduling gives dt 9 at the 10 s check and 19 at the 20 s
				// check, which stops.
				if (dt >= timeoutMs) {
					stop();
				}

			}
		};
	}

	@Override
	public void run() {
		try {
			// Set before the first timer run, which fires at once, so that run sees dt near 0 and
			// does not stop the client.
			lastActiveTime = System.currentTimeMillis();
			timer.schedule(timeoutTask, 0, timeoutMs);
			while (!stopRequested) {
				if (!connected) {
					// client stays non-null after the first attempt, so connectClient runs at most
					// once per thread; a failed attempt ends the loop through stop.
					if (client == null) {
						connectClient();
					}
				} else {
					try {
						Thread.sleep(3000);
						connected = client.isConnected();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (Log.INFO)
				Log.info("TcpClient", "TcpClient:" + thread.getName() + " quit!");
			// Teardown closes the client, stops the timer, then tells the listener; clearing
			// listener afterwards keeps later network callbacks from reaching it.
			closeClient();
			timer.cancel();
			timeoutTask.cancel();
			if (listener != null) {
				listener.disconnected(host, port, "client " + (timeoutMs / 1000) + "s time out!");
			}
			listener = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void closeClient() {
		if (client != null) {
			try {
				if (netListener != null)
					client.removeListener(netListener);
				client.stop();
				client.dispose();

				client = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通过tcp发送数据包给连接在同一个网络的中指定的客户端
	 *
	 * @param packet
	 *            需要发送的数据包
	 * @return 当调用发生异常时，返回负值，其它返回发送数据包的大小(byte为单位)
	 */
	public int sendPacketByTcp(Object packet) {

		// Without a live connection nothing is sent and a fixed negative code comes back; a send
		// counts as activity for the idle timeout.
		if (client == null || !client.isConnected()) {
			return -581;
		}
		lastActiveTime = System.currentTimeMillis();
		return client.sendTCP(packet);
	}

	public void start(String threadName) {
		if (thread == null) {
			thread = new Thread(this,threadName);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void stop() {
		if (!stopRequested) {
			stopRequested = true;
		}
	}

	public boolean isConnect() {
		return client == null ? false : client.isConnected();
	}

	private void connectClient() {
		client = new KryoClient();

		client.setTcpKeepAlive(true);

		client.start();

		// For consistency, the classes to be sent over the network are
		// registered by the same method for both the client and server.

		kryoRregister(client);
		try {
			netListener = new KryoListener() {
				// Called when the client connected to the server.
				@Override
				public void connected(Connection connection) {
					if (connection != null) {
						connected = true;
						lastActiveTime = System.currentTimeMillis();
						if (listener != null) {
							listener.connected(host, port);
						}
					}
				}

				// Called when the client disconnected to the server.
				@Override
				public void disconnected(Connection connection) {
					if (connection != null) {
						if (listener != null) {
							if (client != null)
								listener.disconnected(host, port, client.getTcpErrorReason());
						}
						// Any disconnect ends this client for good; there is no reconnect.
						stop();
					}
				}

				// Called when the client receives an object from the server.
				@Override
				public void received(Connection connection, Object object) {
					if (connection == null) {
						return;
					}

					if (listener != null) {
						listener.received(host, port, object);
					}

					// keep-alive packets do not count as activity
					if (!(object instanceof KeepAlive)) {
						lastActiveTime = System.currentTimeMillis();
					}
				}
			};

			client.addListener(netListener);
			// Blocks for up to timeoutMs (10 s) while connecting; on success connected is set so
			// the loop switches to polling.
			client.connect(timeoutMs, InetAddress.getByName(host), port);
			connected = true;

		} catch (Exception e) {
			if (listener != null) {
				listener.disconnected(host, port, e.getMessage());
			}
			stop();
		}
	}

	public abstract void kryoRregister(KryoClient client);

	public Kryo getKryo() {
		// The cast holds because the constructor always creates a KryoSerialization.
		return ((KryoSerialization) transport).getKryo();
	}
}

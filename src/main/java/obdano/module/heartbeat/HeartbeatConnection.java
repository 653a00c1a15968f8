/*
 * Keeps one KryoNet client link to a heartbeat server, with TCP on the given port and UDP on
 * port+1, alive on a daemon thread. run connects once, then every 3 s re-reads the link state
 * while connected, and retries through reConnect while not. KryoListener callbacks and connect or
 * reconnect failures update the volatile connected flag and forward to the HeartbeatListener. stop
 * only sets a flag; the loop ends on a later pass and close disposes the client on that thread.
 */
package obdano.module.heartbeat;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.minlog.Log;

import obdano.network.adds.Connection;
import obdano.network.adds.KryoClient;
import obdano.network.adds.KryoListener;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;
import obdano.network.udp.multicast.search.NetworkUtils;

import java.net.InetAddress;

class HeartbeatConnection implements Runnable {

	private Thread thread = null;
	/**
	 * Volatile because stop sets it from another thread while run reads it.
	 */
	private volatile boolean stopped = false;
	private int port = -1;
	private String host = null;
	private HeartbeatListener listener = null;
	private KryoClient client = null;
	/**
	 * Written by the loop thread and by KryoNet's update thread through the listener.
	 */
	private volatile boolean connected = false;
	private KryoListener kryoListener = null;

	public HeartbeatConnection(String host, int tcpPort, HeartbeatListener listener) {
		this.host = host;
		this.port = tcpPort;
		this.listener = listener;
	}

	@Override
	public void run() {

        while (!stopped) {
			
			if(!connected){
				// The first pass builds the client; later passes reuse it through reconnect.
				if(client == null)
					connect();
				else
					reConnect();
			}
			else{
			try {
				Thread.sleep(3000);
				// Any drop is noticed within about 3 s and triggers reConnect on the next pass.
				connected = client.isConnected();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt does not end the loop; only stop does.
				continue;
			}
			}
		}
        if (Log.INFO)Log.info("HeartbeatClient", "HeartbeatClient:" + thread.getName() + " quit!");
        close();
	}

	public void start() {
		// A second start call does nothing, so one connection never runs two loops.
		if (this.thread == null) {
			this.thread = new Thread(this, "HeartbeatClient" + this.hashCode());
			this.thread.setDaemon(true);
			this.thread.start();
		}
	}

	public void stop() {
		if (!stopped) {
			stopped = true;
		}
	}

	/**
	 * Waits 3 s before each attempt. On failure it reports the exception message; when
	 * NetworkUtils classifies the error as containing "research", it waits 9 s more, so attempts
	 * come 3 s or 12 s apart.
	 */
	public void reConnect(){
		if(!stopped){
			String errorType = "";
			if(client != null){	
				try {
					Thread.sleep(3000);
					client.reconnect();
					// The flag is set as soon as reconnect returns, without waiting for the
					// connected callback.
					connected = true;
				} catch (Exception e) {
					if (listener != null)
						listener.disconnected(host, port, e.getMessage());
					connected = false;
					errorType = NetworkUtils.decideActionFromSocketError(e.getMessage());
				}
				try {
					if(errorType.contains("research"))
						Thread.sleep(9*1000);
				} catch (Exception e) {}
			}else {
				return;
			}
		}
	}
	
	/**
	 * Returns -352 when the link is down, -373 when there is no client or the send throws, and
	 * otherwise the value of client.sendUDP.
	 */
	public int sendRemotePacketByUDP(Object object) {
		try {
			if (client != null) {
				if (client.isConnected() == false)
					return -352;
				else
					return client.sendUDP(object);
			}
		} catch (Exception e) {
			if (Log.WARN) Log.warn("HeartbeatClient", "sendRemotePacketByUDP failed", e);
		}
		return -373;
	}

	private void close() {
		if (client != null) {
			try {
				// The listener is removed before stopping, so the shutdown does not reach the
				// HeartbeatListener as a disconnect.
				if (kryoListener != null)
					client.removeListener(kryoListener);
				client.stop();
				client.dispose();
				client = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void connect() {
		client = new KryoClient();
		client.setTcpKeepAlive(true);
		// Starts KryoNet's update thread, which delivers the listener callbacks below.
		client.start();
		Kryo kryo = client.getKryo();
		// The server must register these same classes in the same order, or the class IDs will not
		// match.
		kryo.register(RemoteControlInfo.class);
		kryo.register(Volume.class);
		kryo.register(AppOperationResult.class);
		kryo.register(MediaPlayState.class);
		kryo.register(StateHold.class);

		try {
			kryoListener = new KryoListener() {
				@Override
				public void connected(Connection connection) {
					if (connection == null)
						return;
					connected = true;
					try {
						if (listener != null)
							listener.connected(host, port);
					} catch (Exception e) {
					}
				}

				@Override
				public void disconnected(Connection connection) {
					if (connection == null)
						return;
					connected = false;
					try {
						if (listener != null)
							listener.disconnected(host, port, client.getTcpErrorReason());
					} catch (Exception e) {
					}
				}

				@Override
				public void received(Connection connection, Object object) {
					try {
						// The object is forwarded when either value is non-null, keep-alives
						// included.
						if (object != null || connection != null) {
							if (listener != null)
								listener.receive(object);
						}
					} catch (Exception e) {
					}
				}
			};
			client.addListener(kryoListener);

			// 10 s timeout; UDP uses port+1.
			client.connect(10000, InetAddress.getByName(host), port, port + 1);
			connected = true;
		} catch (Exception e) {
			if (listener != null)
				listener.disconnected(host, port, e.getMessage());
			connected = false;
			e.printStackTrace();
		}
	}
}

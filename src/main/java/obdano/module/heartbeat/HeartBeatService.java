/*
 * Runs either a TV-side heartbeat server or a phone-side heartbeat client.
 * startHeartbeatAndRemoteSvr scans the given IP for a free port, then starts a HeartbeatServer on
 * it. querySvrInfo reports that port and the next one. startHeartbeatClient swaps any existing
 * HeartbeatConnection in the static list for one new connection, and the static
 * sendRemotePacketByUDP sends through that connection. The list is shared across instances and
 * guarded by clientsLock.
 */
package obdano.module.heartbeat;

import com.esotericsoftware.minlog.Log;

import obdano.module.auxiliary.AuxiliaryModule;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.util.PortScanner;
import obdano.server.ServerListener;
import obdano.server.ServiceStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HeartBeatService implements ServiceStatus {

	/**
	 * Class-wide flag: once any instance has started a server, later start calls on any instance
	 * return 0 without scanning.
	 */
	private static boolean started = false;
	/**
	 * startHeartbeatClient clears this list and adds one entry under clientsLock, so that method
	 * leaves exactly one connection in it.
	 */
	private static List<HeartbeatConnection> clients = new ArrayList<>();
	private static Object clientsLock = new Object();

	private int serverPort = -1;
	private HeartbeatServer server = null;
	/**
	 * The default listener only logs events; startHeartbeatClient replaces it with a caller's
	 * non-null listener.
	 */
	private HeartbeatListener listener = new HeartbeatListener() {

		@Override
		public void receive(Object object) {
		}

		@Override
		public void disconnected(String IP, int ID, String reasource) {
			String errorType = reasource.toLowerCase();
			if (Log.ERROR)
				Log.error("HeartbeatModule", "IP:" + IP + " Port: " + ID
						+ " disconnected, reason " + errorType);
		}

		@Override
		public void connected(String IP, int ID) {
			if (Log.INFO)
				Log.info("HeartbeatModule", "IP:" + IP + " Port: " + ID
						+ " connected");
		}
	};

	/**
	 * Returns 0 on success or when a server is already started, -150 for a null IP, and -151 when
	 * no port turned up within 30 one-second polls. Log.set changes the process-wide minlog level.
	 */
	public int startHeartbeatAndRemoteSvr(String IP, ServerListener svrListener) {
		int retVal = 0;
		Log.set(Log.LEVEL_DEBUG);
		if (!started) {
			if (IP == null)
				retVal = -150;
			else {
				PortScanner portScanner = PortScanner.getInstance(IP);
				try {
					portScanner.startScan(8601, 9600);
					for (int i = 0; i < 30; i++) {
						Thread.sleep(1000);
						if (portScanner.getScanRes()) {
							serverPort = portScanner.getPort();
							break;
						}
					}
					// Scanning stops whether a port was found or time ran out. An exception skips
					// straight to the port check, with serverPort still -1 unless it had been set.
					portScanner.stopScan();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (serverPort < 0)
					retVal = -151;
				else {
					server = new HeartbeatServer(serverPort, svrListener);
					server.start();
					started = true;
				}
			}
		}
		return retVal;
	}

	@Override
	public String querySvrInfo() {
		// Port 8601 gives "8601|8602", matching the client's TCP port and UDP port+1. Before any
		// start it gives "-1|0".
		return serverPort + "|" + (serverPort + 1);
	}

	public int queryOnlineResult(String ip) {
		if (ip == null)
			return -150;
		else {
			// -1100 means this instance never started a server.
			return (server == null ? -1100 : server.queryOnlineResult(ip));
		}
	}

	@Override
	public boolean querySvrState() {
		// A service that was never started reports true, not false.
		if (started == true)
			return (server == null ? false : server.querySvrState());
		else
			return true;
	}

	public int sendStateRecoveryPacketByUDP(Object object) { // to all
		if (server == null) {
			return -1100;
		}
		if (object == null) {
			return -1100;
		}
		return server.sendStateRecoveryPacketByUDP(object);
	}

	public int sendStateRecoveryPacketByUDP(Object object, String ip) {// to one
		// A negative online result is returned as is; otherwise the AuxiliaryModule result
		// replaces it.
		int retVal = queryOnlineResult(ip);
		if (retVal < 0) {
			if (Log.INFO)
				Log.info("HeartbeatModule", "queryOnlineResult, ret " + retVal);
		} else {
			AuxiliaryModule aux = new AuxiliaryModule();
			retVal = aux.syncAuxiliaryPacketToMoblie(object, ip);
		}
		return retVal;
	}

	/**
	 * Returns 0 once the connection thread is started, which happens before any link exists, so 0
	 * does not mean connected.
	 */
	public int startHeartbeatClient(String IP, int serverPort,
			HeartbeatListener listener) {
		Log.set(Log.LEVEL_DEBUG);
		if (IP == null)
			return -150;
		if (serverPort < 0)
			return -151;

		// 注册hbListener
		if (listener != null) {
			this.listener = null;
			// The replacement is kept for later calls that pass a null listener.
			this.listener = listener;
		}

		// 清除旧的连接，建立新的连接
		synchronized (clientsLock) {
			Iterator<HeartbeatConnection> e = clients.iterator();
			while (e.hasNext()) {
				HeartbeatConnection client = e.next();
				if (client != null)
					client.stop();
				e.remove();
			}

			HeartbeatConnection client = new HeartbeatConnection(IP, serverPort,
					this.listener);
			client.start();
			clients.add(client);
		}
		return 0;
	}

	public void stopConn() {
		
		if(clients!= null){
			synchronized (clientsLock) {
				Iterator<HeartbeatConnection> e = clients.iterator();
				while (e.hasNext()) {
					HeartbeatConnection client = e.next();
					if (client != null){
						client.stop();
						e.remove();
					}
				}
			}
		}
		
	}
	
	/**
	 * Only the first non-null connection is used. Returns 0 when there is none, -1100 for null
	 * info, and otherwise that connection's code (-352 not connected, -373 no client or failed
	 * send).
	 */
	public static int sendRemotePacketByUDP(RemoteControlInfo info) {
		if (info != null) {
			synchronized (clientsLock) {
				Iterator<HeartbeatConnection> e = clients.iterator();
				while (e.hasNext()) {
					HeartbeatConnection client = e.next();
					if (client != null) {
						return client.sendRemotePacketByUDP(info);
					}
				}
			}
			return 0;
		}
		return -1100;
	}
}

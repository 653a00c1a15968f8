/*
 * Runs a KryoServer on its own daemon thread. run creates and starts the server, registers five
 * protocol classes, binds port and port+1, and attaches callbacks. Connected clients are kept in a
 * list guarded by clientsLock and matched by remote IP for online queries and per-IP UDP sends.
 * server stays null until run reaches its first line, so queries before then return error codes or
 * send nothing.
 */
package obdano.module.heartbeat;

import obdano.network.adds.Connection;
import obdano.network.adds.KryoListener;
import obdano.network.adds.KryoServer;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;
import obdano.server.ServerListener;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class HeartbeatServer implements Runnable {
	
    private Thread thread = null;
    /**
     * Makes stop act only once.
     */
    private boolean stopped = false;
    private KryoServer server = null;
    private int port = -1;
    private ServerListener listener = null;
    private Object clientsLock = new Object();
    /**
     * May hold several entries with the same IP; entries are added on connect and removed by
     * connection ID on disconnect.
     */
    private List<ClientConnection> clients = new ArrayList<ClientConnection>();
    /**
     * Limits onConnected to the first connection over this object's lifetime; nothing sets it back
     * to true.
     */
    private boolean firstConnect = true;

    public HeartbeatServer(int serverPort, ServerListener listener){
		this.port = serverPort;
		this.listener = listener;
	}
    
	@Override
	public void run() {

		// Created on the server thread rather than in the constructor.
		server = new KryoServer();

		server.start();
		
		try {
			server.getKryo().register(RemoteControlInfo.class);
			server.getKryo().register(Volume.class);
			server.getKryo().register(AppOperationResult.class);
			server.getKryo().register(MediaPlayState.class);
			server.getKryo().register(StateHold.class);

			// The classes are registered before bind.
			server.bind(port, port+1);
			server.addListener(new KryoListener() {
				@Override
				public void received(Connection connection,  Object object)  {
					if (object != null || connection != null) {
						// Objects of other types are not forwarded.
						if (object instanceof RemoteControlInfo) {
							if (listener != null)
								listener.onHandler(connection.getID(), object);
						}
					}
				}
				
				@Override
				public void connected(Connection client) {
					if (client == null)
						return;
					// A client without a TCP address or IP is neither tracked nor reported.
					InetSocketAddress panAddress = client.getRemoteAddressTCP();
					if(panAddress == null)
						return;
					String remoteIP = panAddress.getAddress().getHostAddress();
					if(remoteIP == null)
						return;
					synchronized (clientsLock) {
						try {
							clients.add(new ClientConnection(remoteIP, client));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (firstConnect && listener != null) {
					    listener.onConnected(remoteIP, panAddress.getPort(), client.getID());
					    firstConnect = false;
					}
				}

				@Override
				public void disconnected(Connection client) {
					if (client == null)
						return;
					synchronized (clientsLock) {
						try {
							Iterator<ClientConnection> e = clients.iterator();
							while (e.hasNext()) {
								ClientConnection connection = e.next();
								if (connection != null) {
									// Compares by connection ID, removing every entry that belongs
									// to the disconnecting client.
									if(connection.connection.getID() == client.getID())
										e.remove();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

    public void start(){
        if(this.thread == null){
        	this.thread = new Thread(this, "HeartbeatSvr");
        	this.thread.setDaemon(true);
        	this.thread.start();
        }
    }
    
    public void stop(){
        if(!this.stopped){
        	this.stopped = true ;
        	if(server != null)
        		server.stop();
        }
    }
    
    public boolean querySvrState(){
    	// false until run has created the server.
    	return (server == null ? false : server.getSvrRuningState());
	}
    
	/**
	 * Returns 0 if any tracked client's IP matches ignoring case, and -372 if none matches, the
	 * server is null, or an exception occurs.
	 */
	public int queryOnlineResult(String ip){
		try {
			if(server == null)
				return -372;
			else {
				synchronized (clientsLock) {
					try {
						Iterator<ClientConnection> e = clients.iterator();
						while (e.hasNext()) {
							ClientConnection connection = e.next();
							if (connection != null) {
								if (connection.address.equalsIgnoreCase(ip)) {
									return 0;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return -372;
			}
		} catch (Exception e) {
			return -372;
		}
	}
	
	
    /**
     * Returns -373 if sendToAllUDP throws, and 0 otherwise, including when the server is null and
     * nothing is sent.
     */
    public int sendStateRecoveryPacketByUDP(Object object) {// to all
    	try {
    		if(server != null)
				server.sendToAllUDP(object);
		} catch (Exception e) {
			return -373;
		}
		
		return 0;
	}

    /**
     * Sends to every entry whose IP matches, so duplicate entries each receive the object. The
     * first exception returns -373; with no match the result is still 0.
     */
    public int sendStateRecoveryPacketByUDP(Object object, String ip) {// to one
    	try {
    		if(server != null){
    		synchronized (clientsLock) {
			try {
				Iterator<ClientConnection> e = clients.iterator();
				ClientConnection connection;
				while (e.hasNext()){
					connection = e.next();
					if (connection != null) {
						if (connection.address.equalsIgnoreCase(ip)) {
							connection.connection.sendUDP(object);
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				return -373;
			}
    		
    		}
    	}
		} catch (Exception e) {
			return -373;
		}
		return 0;
	}
    
    /**
     * Pairs the remote IP captured at connect time with its connection, for lookups by IP.
     */
    private class ClientConnection{
		String address;
		Connection connection;
		
		public ClientConnection(String address, Connection connection){
			this.address = address;
			this.connection = connection;
		}
	}
}

/*
 * Finds TVs that answer a UDP JSON handshake and records each as installable with code "[106]".
 * run() broadcasts the FINDSP search twice to port 1980 from a UdpClient listening on 10778. It
 * then waits eight seconds while replies arrive and stops listening afterwards. Replies drive a
 * per-host exchange: a FINDSP reply gets one CONNECTSP, an accepted CONNECTSP gets a version
 * query, and a version reply adds the host to tvpiMap and sends DISCONNECTSP. getmTVPIMap returns
 * null until the first host is recorded.
 */
package com.obdano.multiscreenHelper.install;

import android.text.TextUtils;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.network.UdpClient;
import com.obdano.multiscreenHelper.util.Logger;

import obdano.network.udp.multicast.search.NetworkUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**扫描可以安装TVPI的电视
 */
public class TvpiScannerTask extends Thread{
	private final String tag = TvpiScannerTask.class.getSimpleName();
	
	private final String SEARCH_COMMAND = "{\"cmd\":\"FINDSP\",\"param\":\"\",\"type\":\"search\"}";
	private final String CONNECT_COMMAND = "{\"cmd\":\"CONNECTSP\",\"param\":\"{\\\"clientName\\\":\\\"W960\\\",\\\"servicesName\\\":\\\"ServerService\\\",\\\"version\\\":\\\"5.05.179791\\\"}\",\"type\":\"connect\"}";
	private final String VERSION_COMMAND = "{\"cmd\":\"SKY_COMMAND_APPSTORE_MOBILE_GET_VERSION\",\"mode\":\"sync\",\"param\":\"{\\\"id\\\":\\\"";
	private final String VERSION_COMMAND_SUFFIX = "\\\"}\",\"session\":\"tianci_appstore\",\"type\":\"command\"}";
	
	private final int SEARCH_PORT = 1980;
	
	private UdpClient sender;
	/**
	 * Ensures CONNECTSP goes to each host only once, even though the search is sent twice.
	 */
	private Set<String> foundHosts;
	/**
	 * A concurrent map, since it may be read through getmTVPIMap while replies are still being
	 * recorded.
	 */
	private Map<String, String> tvpiMap;
	private final int LISTEN_PORT = 10778;
	
	private String broadcastAddress;
	
	private volatile boolean scanning = false;
	
	public TvpiScannerTask() {
		
	}
	
	public void run() {
		scanning = true;
		sendSearch();
		try {
			// An interrupt ends the wait early, but listening is still stopped and scanning
			// cleared.
			sleep(8000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stopListening();
		scanning = false;
	}
	
	
	private UdpClient.PacketListener receiver = new UdpClient.PacketListener() {

		@Override
		public void receive(byte[] data, String host, int port) {
			// Decoded with the platform default charset and trimmed before matching.
			String response = new String(data).trim();
			
			onReceive(host, port, response);
		}

	};
	
	
	
	private void sendSearch() {
		if (sender == null) {
			sender = new UdpClient(LISTEN_PORT, receiver);
		}
		
		broadcastAddress = NetworkUtils.getBroadcastAddress(MyApplication.instance.getApplicationContext());
		sender.send(SEARCH_COMMAND.getBytes(), broadcastAddress, SEARCH_PORT);
		// A duplicate send is harmless: repeated FINDSP replies are filtered by foundHosts.
		sender.send(SEARCH_COMMAND.getBytes(), broadcastAddress, SEARCH_PORT);
	}
	
	private void onReceive(String fromHost, int port, String response) {
		if(!TextUtils.isEmpty(response) && response.contains("\"cmd\":\"FINDSP\"")) {
			if(foundHosts == null) {
				foundHosts = new HashSet<String>();
			}
			
			if (!foundHosts.contains(fromHost)) {
				foundHosts.add(fromHost);
				// CONNECTSP goes to the search port, while later messages go back to the port the
				// reply came from.
				sender.send(CONNECT_COMMAND.getBytes(), fromHost, SEARCH_PORT);
			}
			
		} else if (!TextUtils.isEmpty(response) && 
				response.contains("\"cmd\":\"CONNECTSP\"")) {
			if (response.contains("accepted")) {
				// Each query carries a fresh random UUID as its id; since it is sent twice,
				// duplicate version replies just overwrite the same map entry.
				String command = VERSION_COMMAND + UUID.randomUUID().toString() + VERSION_COMMAND_SUFFIX;
				sender.send(command.getBytes(), fromHost, port);
				sender.send(command.getBytes(), fromHost, port);
			} else {
				Logger.debug(tag + " connect tv pi error." + response);
			}
		} else if (!TextUtils.isEmpty(response) && 
				response.contains("\"cmd\":\"SKY_COMMAND_APPSTORE_MOBILE_GET_VERSION\"")) {
			if (tvpiMap == null) {
				tvpiMap = new ConcurrentHashMap<String, String>();
			}
			
			// Recorded only after the version reply, not on discovery, so hosts that refuse
			// CONNECTSP are never listed.
			tvpiMap.put(fromHost, "[106]");
			
			Logger.debug(tag + " find tv pi:" + fromHost + " map size:" + tvpiMap.size());
			
			String command = "{\"cmd\":\"DISCONNECTSP\",\"param\":\"\",\"type\":\"connect\"}";
			sender.send(command.getBytes(), fromHost, port);
		}
	}
	
	private void stopListening() {
		if (sender != null) {
			sender.stopListen();
		}
	}
	
	public boolean isScanning() {
		return scanning;
	}
	
	public Map<String, String> getmTVPIMap() {
		return tvpiMap;
	}
}

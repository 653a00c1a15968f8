package com.obdano.multiscreenHelper.install.ipscanner;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.util.Logger;

import obdano.network.util.TextUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the reachable hosts of the phone's /24 subnet. scan() returns at once: the 254 host
 * addresses are split among SubnetScanner workers that ping them and put a DeviceRecord for each
 * reachable host into the shared cache (getScanData), keyed by the IP as a long. DeviceScanThread
 * polls that cache and probes each host for the install methods.
 */
public class IpScanner {

	private static final String TAG = "IpScanner";

	/** adbd's network port, probed by AdbInstaller.isAvailable. */
	private static final int ADB_PORT = 5555;

	private static final int PORT_TIMEOUT_MS = 1500;

	/** Hosts per SubnetScanner worker; each unreachable host can take up to 4 s. */
	private static final int HOSTS_PER_WORKER = 8;

	private static final int WORKERS = 16;

	private static IpScanner instance;

	private final Map<Long, DeviceRecord> scanData = new ConcurrentHashMap<Long, DeviceRecord>();

	private ExecutorService executor;

	private IpScanner() {
	}

	public static synchronized IpScanner getInstance() {
		if (instance == null) {
			instance = new IpScanner();
		}
		return instance;
	}

	/**
	 * Starts scanning the phone's subnet in the background. A scan still running is left to finish
	 * instead of starting a second one. Does nothing when the phone has no IPv4 address.
	 */
	public synchronized void scan(Context context) {
		if (executor != null && !executor.isTerminated()) {
			Logger.debug(TAG, "scan already running");
			return;
		}
		String localIp = getLocalIp(context);
		if (localIp == null) {
			Logger.debug(TAG, "no local ip, scan skipped");
			return;
		}
		String baseIp = localIp.substring(0, localIp.lastIndexOf('.'));
		Logger.debug(TAG, "scan subnet " + baseIp + ".1-254 from " + localIp);
		executor = Executors.newFixedThreadPool(WORKERS);
		for (int start = 1; start <= 254; start += HOSTS_PER_WORKER) {
			int count = Math.min(HOSTS_PER_WORKER, 255 - start);
			executor.execute(new SubnetScanner(baseIp, start, count));
		}
		// lets the workers finish, then the pool ends and a new scan may start
		executor.shutdown();
	}

	/**
	 * @return the live cache of found hosts (IP as long to record); safe to iterate while a scan
	 *         adds to it.
	 */
	public Map<Long, DeviceRecord> getScanData() {
		return scanData;
	}

	public void insertCacheData(Long ipLong, DeviceRecord device) {
		if (ipLong == null || device == null) {
			return;
		}
		scanData.put(ipLong, device);
	}

	/**
	 * The same key as the TV-link library uses for discovered devices.
	 */
	public static long getStringIpToLong(String ip) {
		return TextUtil.getStringIpToLong(ip);
	}

	/**
	 * @return true when the host accepts a TCP connection on the adb port (5555).
	 */
	public static boolean scanPort(String ip) {
		if (ip == null || ip.length() == 0) {
			return false;
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, ADB_PORT), PORT_TIMEOUT_MS);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * The phone's IPv4 address as the rest of the app sees it (MyApplication.getLocalIpAddress);
	 * without the application, the Wi-Fi address if there is one, else the first non-loopback
	 * IPv4 address of any interface; null if there is none.
	 */
	private static String getLocalIp(Context context) {
		if (MyApplication.instance != null) {
			String ip = MyApplication.instance.getLocalIpAddress();
			if (isUsableIp(ip)) {
				return ip;
			}
		}
		try {
			if (context != null) {
				WifiManager wifi = (WifiManager) context.getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				if (wifi != null) {
					WifiInfo info = wifi.getConnectionInfo();
					int ip = info == null ? 0 : info.getIpAddress();
					if (ip != 0) {
						return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff)
								+ "." + ((ip >> 24) & 0xff);
					}
				}
			}
		} catch (Exception e) {
			Logger.debug(TAG, "wifi ip: " + e.getMessage());
		}
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null
					&& en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> addrs = nif.getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Logger.debug(TAG, "interface ip: " + e.getMessage());
		}
		return null;
	}

	private static boolean isUsableIp(String ip) {
		return ip != null && ip.indexOf('.') > 0 && !ip.startsWith("0.");
	}
}

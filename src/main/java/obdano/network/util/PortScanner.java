/*
 * Picks a port number for a service by probing a host. getInstance(String) creates the shared
 * scanner. startScan resolves the host, clamps the range to 7500..18500 and hands one
 * PortSearchTask to a thread pool. That task walks ports upward, writes the first port whose TCP
 * connect fails into the volatile port field and sets scanResult. Until the task finishes, getPort
 * returns the range midpoint, so callers should check getScanRes. stopScan shuts the pool down,
 * and the next startScan creates a new one.
 */
package obdano.network.util;

import com.esotericsoftware.minlog.Log;
import obdano.network.udp.multicast.search.NetworkUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/****
 * 自动分配端口,扫描端口
 */

public class PortScanner {

	/**
	 * Created lazily by startScan and dropped by stopScan, so a start after a stop gets a fresh
	 * pool.
	 */
	private ExecutorService executor = null;

	/**
	 * Pool size is the processor count times this, though each startScan submits only one task.
	 */
	private final int threadMultiplier = 3;

	private InetAddress address = null;// 扫描一下 ip;

	private volatile int port = 11778; // 默认为：11778, 扫描到可用端口之后，就变为可用端口

	private String host = null;

	/**
	 * Reset to false on each startScan and set to true only when a task finds a port.
	 */
	private volatile boolean scanResult = false;

	private PortScanner(String host) throws IOException {

		this.host = host;
		instance = this;
	}

	public int getPort() {
		return port;
	}

	public boolean getScanRes() {
		return scanResult;
	}

	public void startScan(int startPort, int endPort) throws Exception {

		if (executor == null) {
			executor = Executors.newFixedThreadPool(Runtime.getRuntime()
					.availableProcessors() * threadMultiplier);
		}
		scanResult = false;
		// Host resolution errors propagate to the caller before port is touched.
		address = resolveHost();

		if (address != null) {

			if (startPort < 7500) {
				startPort = 7500;
			}

			if (endPort > 18500) {
				endPort = 18500;
			}

			// Example: 7000 and 20000 clamp to 7500 and 18500, giving 13000 until the task
			// overwrites it.
			port = (startPort + endPort) / 2; // 默认初始化端口

			/**** 随机从1到20 找个端口出来 */
			int radNum = NetworkUtils.getRandomByDate(1, 20);

			// The search starts radNum ports above startPort, so with radNum 5 and startPort 7500
			// the first probe is 7505.
			PortSearchTask task = new PortSearchTask(address, radNum
					+ startPort, endPort);
			executor.execute(task);

		} else {
			// No clamping happens on this path, so the midpoint uses the raw bounds.
			port = (startPort + endPort) / 2; // 默认初始化端口
		}

	}

	/**** 关闭线程池 */
	public void stopScan() throws Exception {

		// Tasks already submitted still run to completion after shutdown.
		executor.shutdown();
		executor = null;
	}

	/**** 验证host是否是一个机器名或者 ip,如果是机器名将调用DNS进行验证 *** */
	private InetAddress resolveHost() throws Exception {
		return InetAddress.getByName(host);
	}

	// 检测该端口是否被用
	public boolean checkPortIsUse(int port) {
		// Binding a ServerSocket and closing it at once tests the port locally. Any failure to
		// bind counts as in use, and a negative port returns false without a check.
		boolean isUsed = false;
		if (port >= 0) {
			try {
				new ServerSocket(port).close();
				if (Log.DEBUG)
					Log.debug("ScanPort", port + " port not use");
			} catch (Exception e) {
				isUsed = true;
			}
		}
		return isUsed;
	}

	/****
	 * 从7500~18500内寻找可用端口
	 *
	 */
	public void mainServiceTest(String[] args) {

		// Runs the full-range search on its own thread, outside the pool, against the address
		// stored by the last startScan.
		PortSearchTask task = new PortSearchTask(address, 7500, 18500);
		new Thread(task).start();

	}

	/***
	 * 在指定范围内查找可用端口
	 */
	private class PortSearchTask implements Runnable {

		private InetAddress address;
		private int startPort;
		private int endPort;

		public PortSearchTask(InetAddress address, int startPort, int endPort) {
			this.address = address;
			this.startPort = startPort;
			this.endPort = endPort;
		}

		@Override
		public void run() {
			// Searches against the resolved IP text, not the original host name.
			searchPort(address.getHostAddress(), startPort, endPort);
		}

		/****
		 * 从minPort到maxPort依次尝试连接,第一个连接不上的端口作为可用端口
		 * 
		 * @param host
		 * @param minPort
		 * @param maxPort
		 */
		public void searchPort(String host, int minPort, int maxPort) {

			boolean connectResult = false;

			Socket socket = null;

			// The upper bound is exclusive, so maxPort itself is never probed.
			for (int i = minPort; i < maxPort; i++) {

				try {
					try {
						socket = new Socket(host, i);
						connectResult = socket.isConnected();

					} catch (IOException e) {
						connectResult = false;
					}
					if (connectResult) {
						// A successful connect means something listens there, so the socket is
						// closed and the next port is tried.
						socket.close();
					} else {
						// A port that refuses the connection is taken as free for this service.
						port = i;
						if (Log.DEBUG) {
							Log.debug("ScanPort", "ip " + host + "port " + i
									+ " is can use...");
						}
						scanResult = true;
						break;
					}
					if (Log.DEBUG) {
						Log.debug("ScanPort", "seach port from " + minPort
								+ " to " + maxPort + " skipp.. , scan one had open port is: " + port);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (i == maxPort) {

					if (Log.DEBUG) {
						Log.debug("ScanPort", "can not seach port can use !");
					}

					break;
				}

			}

		}
	}

	/**
	 * Written under the class lock in getInstance(String) and read without locking by
	 * getInstance().
	 */
	private volatile static PortScanner instance = null;

	/**
	 * Returns null until getInstance(String) has created the scanner.
	 */
	public static PortScanner getInstance() {

		return instance;
	}

	/**
	 * Double-checked creation. A null domainName never creates a scanner, and later calls ignore
	 * their argument and return the first one.
	 */
	public static PortScanner getInstance(String domainName) {
		if (PortScanner.instance == null) {
			if (domainName != null) {
				synchronized (PortScanner.class) {
					if (PortScanner.instance == null) {
						try {
							PortScanner.instance = new PortScanner(domainName);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return PortScanner.instance;

	}
}

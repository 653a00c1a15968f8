/*
 * Pings a run of consecutive hosts under one address prefix and adds each one that answers to the
 * IpScanner cache. Hosts are checked one after another with a four-second timeout, so baseIp
 * "a.b.c", startHost 1 and count 64 cover a.b.c.1 to a.b.c.64 and can take up to about 256
 * seconds. Hosts cached less than 30 seconds ago are skipped.
 */
package com.obdano.multiscreenHelper.install.ipscanner;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SubnetScanner implements Runnable {

	private String baseIp;

	private Integer startHost;

	private Integer count;

	private List<InetAddress> results;

	public SubnetScanner(String baseIp, Integer startHost, Integer count) {
		this.baseIp = baseIp;
		this.startHost = startHost;
		this.count = count;
		this.results = new LinkedList<InetAddress>();
	}

	@Override
	public void run() {
		Map<Long, DeviceRecord> devices = IpScanner.getInstance().getScanData();

		for (int i = startHost; i < startHost + count; i++) {
			String scanIp = baseIp + "." + i;
			try {
				DeviceRecord device = devices.get(IpScanner.getStringIpToLong(scanIp));
				if (device != null) {

					// skip hosts detected within the last 30 seconds
					if ((System.currentTimeMillis() - device.getdetectTime()) < 30000L) {
						System.out.println("break scan ip:" + scanIp);
						continue;
					}

				}
				InetAddress inetAddress = InetAddress.getByName(scanIp);
				// Hosts that time out or throw are left out of both results and the cache.
				if (inetAddress.isReachable(4000)) {
					results.add(inetAddress);
					addResults(inetAddress);
					System.out.println(scanIp + " is reachable");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public List<InetAddress> getResults() {
		return results;
	}

	public void addResults(InetAddress inetAddress) {
		String ip = inetAddress.getHostAddress();
		// Each hit becomes a fresh record with the current time as detectTime, null name, empty
		// MAC and adbdIsOpen 0.
		DeviceRecord device = new DeviceRecord(null, "", ip, 0);
		Long ipLong = IpScanner.getStringIpToLong(ip);
		IpScanner.getInstance().insertCacheData(ipLong, device);
	}
}

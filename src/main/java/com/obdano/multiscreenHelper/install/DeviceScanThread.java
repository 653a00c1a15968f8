/*
 * Probes the devices found by the shared IP scanner to learn which install methods each one
 * supports. run first resets every cached record to state 202. For about five seconds (ten rounds,
 * 500 ms apart) it then copies newly seen records from IpScanner and submits a ProbeTask for each
 * one not yet probed or in progress. Afterwards it waits for every task, keeps each non-empty
 * answer in results as ip → JSON array of install codes, clears the scanning flag and posts
 * PageInfo(2, 1) on the default EventBus. The records are IpScanner's own objects, so the state
 * codes written here are shared with other holders.
 */
package com.obdano.multiscreenHelper.install;

import android.os.SystemClock;

import com.obdano.multiscreenHelper.install.ipscanner.DeviceRecord;
import com.obdano.multiscreenHelper.install.ipscanner.IpScanner;
import com.obdano.multiscreenHelper.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class DeviceScanThread extends Thread {

	private static final String logTag = DeviceScanThread.class.getSimpleName();

	private volatile boolean scanning = false;

	/**
	 * Null until run starts and filled only after all probes finish, so read it once isScanning
	 * turns false.
	 */
	private Map<String, String> results;

	/**
	 * Records keyed by numeric IP; a key already present is not replaced by later rounds.
	 */
	private Map<Long, DeviceRecord> devices;

	public void run() {
		super.run();
		scanDevices();
	}

	private void scanDevices() {
		scanning = true;
		if (results == null) {
			results = new ConcurrentHashMap<String, String>();
		}
		if (devices == null) {
			devices = new HashMap<Long, DeviceRecord>();
		}
		int times = 10;
		results.clear();
		List<Future<Map<String, String>>> futureList = new ArrayList<Future<Map<String, String>>>();
		ExecutorService executor = Executors.newCachedThreadPool();
		prepareScan();
		while (times-- > 0) {
			SystemClock.sleep(500);
			Map<Long, DeviceRecord> tempDevices = IpScanner.getInstance().getScanData();
			if (tempDevices != null && !tempDevices.isEmpty()) {
				for (Long key : tempDevices.keySet()) {
					if (!devices.containsKey(key)) {
						devices.put(key, tempDevices.get(key));
					}
				}
			}

			Logger.debug(logTag + " scanner installDevices map size:" + devices.size());

			// Setting 201 right after submitting stops later rounds from submitting the same
			// device again while its probe still runs.
			for (Long key : devices.keySet()) {
				DeviceRecord deviceRecord = devices.get(key);
				// 212: already probed, 201: probe in progress
				if (deviceRecord.getInstallType() == 212
						|| deviceRecord.getInstallType() == 201) {
					continue;
				}
				Future<Map<String, String>> future = executor
						.submit(new ProbeTask(deviceRecord));
				futureList.add(future);
				deviceRecord.setInstallType(201);
			}

		}
		// shutdown accepts no new tasks but lets running probes finish; the loop below blocks in
		// get until each task is done.
		executor.shutdown();
		for (int i = 0; i < futureList.size(); i++) {
			Future<Map<String, String>> future = futureList.get(i);
			try {
				// A task that found no install method returns null and is skipped; one that threw
				// is printed and skipped as well.
				if (future.get() != null) {
					Map<String, String> temp = future.get();
					results.putAll(temp);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		scanning = false;
		EventBus.getDefault().post(new PageInfo(2, 1));
	}

	class ProbeTask implements Callable<Map<String, String>> {

		DeviceRecord device;

		ProbeTask(DeviceRecord device) {
			this.device = device;
		}

		@Override
		public Map<String, String> call() throws Exception {
			if (device != null) {
				String ip = device.getIp();
				Logger.debug(logTag + " start scanner [" + ip + "]");
				String probeResult = probeDevice(device.getIp());
				Logger.debug(logTag + " stop  scanner [" + ip + "]:" + probeResult);
				// Set to 212 even when nothing answered, so later rounds of this scan do not probe
				// the device again.
				device.setInstallType(212);
				if (probeResult.equals("[]")) {
					return null;
				} else {

					Map<String, String> probeInfo = new HashMap<String, String>();
					probeInfo.put(device.getIp(), probeResult);
					return probeInfo;
				}
			} else {
				return null;
			}
		}

		// JSON array of the install types available on the device
		private String probeDevice(String ip) {
			// The four checks run one after another on this task's thread; e.g. if only
			// AdbInstaller and TvInstaller2 are available the result is "[107,102]", and none
			// gives "[]".
			JSONArray jsonDevices = new JSONArray();
			if (new ShafaInstaller().isAvailable(ip)) {
				jsonDevices.put(109);
			}
			if (new DbInstaller().isAvailable(ip)) {
				jsonDevices.put(110);
			}
			if (new AdbInstaller().isAvailable(ip)) {
				jsonDevices.put(107);
			}
			if (new TvInstaller2().isAvailable(ip)) {
				jsonDevices.put(102);
			}
			return jsonDevices.toString();
		}

	}

	public Map<String, String> getScannerResult() {
		return results;
	}

	public boolean isScanning() {
		return scanning;
	}

	/**
	 * Resets every record IpScanner holds, including ones probed in an earlier scan, so the rounds
	 * above probe them again.
	 */
	private void prepareScan() {
		Map<Long, DeviceRecord> preparedDevices = IpScanner.getInstance().getScanData();
		if (preparedDevices != null) {
			Logger.debug(logTag + " prepareScan map size:" + preparedDevices.size());
			for (Long key : preparedDevices.keySet()) {
				DeviceRecord deviceRecord = preparedDevices.get(key);
				deviceRecord.setInstallType(202);
			}
		}
	}
}

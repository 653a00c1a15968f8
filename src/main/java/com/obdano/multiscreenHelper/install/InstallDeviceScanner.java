/*
 * Finds TVs on the network that can take an install and turns them into DiscoveryInfo records.
 * scanner() starts four discovery sources: DeviceScanThread, an SSDP MediaRenderer search,
 * TvpiScannerTask and WukongScanThread. Each one starts only if its previous run has ended.
 * getScannerResult() reads each source's map of IP to a JSON array of install type codes. It
 * merges those maps so that an IP found by several sources carries the union of their codes. It
 * then builds one DiscoveryInfo per IP. The singleton keeps the tasks and letvMap between calls,
 * so a result shows whatever the threads have found so far.
 */
package com.obdano.multiscreenHelper.install;

import com.alibaba.fastjson.JSONArray;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.SsdpSearchThread;
import com.obdano.multiscreenHelper.util.Logger;

import obdano.network.protocol.DiscoveryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstallDeviceScanner {

	private static String tag = "InstallScanner";
	/**
	 * Volatile so that double-checked locking in getInstance publishes a fully constructed object
	 * to other threads.
	 */
	private static volatile InstallDeviceScanner instance;
	
	/**
	 * Stamped into every DiscoveryInfo by createDeviceInfo; being public static and mutable, a
	 * change affects all later results.
	 */
	public static int devAttr = 768;
	
	private DeviceScanThread scannerTask;
	
	private WukongScanThread wukongTask;
	private TvpiScannerTask tvpiTask;
	private SsdpSearchThread mediaRendererSearch;
	
	/**
	 * The same list object is returned by every getScannerResult call, so a later call clears and
	 * refills a list an earlier caller still holds.
	 */
	private List<DiscoveryInfo> results = new ArrayList<DiscoveryInfo>();
	
	/**
	 * Written from the SSDP listener callback, hence the ConcurrentHashMap created in
	 * startMediaRendererSearch; maps a host IP to "[105]".
	 */
	Map<String, String> letvMap;
	
	
	private InstallDeviceScanner() {
		
	}
	
	public static InstallDeviceScanner getInstance() {
		if (instance == null) {
			try {
				synchronized (InstallDeviceScanner.class) {
					// Second null check inside the lock stops two threads that both passed the
					// outer check from each creating an instance.
					if (instance == null) {
						instance = new InstallDeviceScanner();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	public void scanner() {
		//start scan task
		if (scannerTask == null || !scannerTask.isScanning()) {
			scannerTask = new DeviceScanThread();
			scannerTask.start();
			Logger.debug(tag + " start scannerTask.");
		} else {
			Logger.debug(tag + " scannerTask is running,needn't start again.");
		}
		
		
		//start letv search task
		startMediaRendererSearch();
		
		//start tvpi scan task
		if (tvpiTask == null || !tvpiTask.isScanning()) {
			tvpiTask = new TvpiScannerTask();
			tvpiTask.start();
			Logger.debug(tag + " start scannerTvpiTask.");
		} else {
			Logger.debug(tag + " scannerTvpiTask is running,needn't start again.");
		}
		
		//start wukong scan task
		if (wukongTask == null || !wukongTask.isScanning()) {
			wukongTask = new WukongScanThread();
			wukongTask.start();
			Logger.debug(tag + " start scannerWukongTask.");
		} else {
			Logger.debug(tag + " scannerWukongTask is running,needn't start again.");
		}
	}
	
	public List<DiscoveryInfo> getScannerResult() {
		// Starts non-null, so mergeResults only ever sees a null left side, which leaves the
		// merged map unchanged for a source that has found nothing.
		Map<String, String> mergedResult = new HashMap<String, String>();
		
		results.clear();
		if (scannerTask != null) {
			mergedResult = mergeResults(scannerTask.getScannerResult(), mergedResult);
		}
		
		if (letvMap != null) {
			// Example: scannerTask gives {"a":"[107]"} and letvMap gives {"a":"[105]"}; the merge
			// keeps the right-hand array and appends missing left codes, giving "a" ->
			// "[107,105]".
			mergedResult = mergeResults(letvMap, mergedResult);
		}
		
		if (tvpiTask != null) {
			mergedResult = mergeResults(tvpiTask.getmTVPIMap(), mergedResult);
		}
		
		if (wukongTask != null) {
			mergedResult = mergeResults(wukongTask.getDeviceMap(), mergedResult);
		}
		
		// HashMap iteration, so the order of the returned devices is unspecified.
		for (String ip : mergedResult.keySet()) {
			results.add(createDeviceInfo(ip, mergedResult.get(ip)));
		}
		
		Logger.debug(tag + " scanner install device result size:" + results.size());
		return results;
	}
	
	private DiscoveryInfo createDeviceInfo(String ip, String installType) {
		DiscoveryInfo info = new DiscoveryInfo();
		info.setDevAttr(devAttr);
		info.setDevName(MyApplication.instance.getResources().getString(R.string.device_name_default));
		info.setLocalIp(ip);
		info.setBusinessInfo("InstallType", installType);
		return info;
	}
	
	/**
	 * Neither input is modified: both are copied, shared IPs get the right array plus any left
	 * codes it lacks, and left-only IPs are added unchanged. If either side is null, right is
	 * returned as is.
	 */
	private Map<String, String> mergeResults(
			Map<String, String> left, Map<String, String> right) 
	{
		if (left == null || right == null) {
			return right;
		}
		
		Map<String, String> leftMap = new HashMap<String, String>();
		leftMap.putAll(left);
		Map<String, String> rightMap = new HashMap<String, String>();
		rightMap.putAll(right);
		for (String ip : rightMap.keySet()) {
			if (leftMap.containsKey(ip)) {
				JSONArray js = JSONArray.parseArray(rightMap.get(ip));
				
				String value = leftMap.get(ip);
				JSONArray a = JSONArray.parseArray(value);
				for (int i = 0; i < a.size(); i++) {
					int method = a.getIntValue(i);
					// Skips codes already present, so each code appears once per IP, e.g. right
					// [105] and left [105,107] yields [105,107].
					if (!js.contains(method)) {
						js.add(method);
					}
				}
				
				rightMap.put(ip, js.toJSONString());
				// Removing the shared IP here keeps the putAll below from overwriting the merged
				// array with the left-only one.
				leftMap.remove(ip);
			}
		}
		rightMap.putAll(leftMap);
		return rightMap;
	}
	
	private void startMediaRendererSearch() {
		// A new search starts only when none is running; letvMap is cleared first, so hosts from
		// an earlier search are forgotten.
		if (mediaRendererSearch == null || !mediaRendererSearch.isScanning()) {
			if (letvMap == null) {
				letvMap = new ConcurrentHashMap<String, String>();
			}

			letvMap.clear();
			mediaRendererSearch = new SsdpSearchThread("urn:schemas-upnp-org:device:MediaRenderer:1", 4000L,
					new SsdpSearchThread.DiscoveryListener() {
						@Override
						public void discovery(String fromHost, String content) {
							// A host is recorded only if the reply has a 200 status line (checked
							// case-insensitively), names the MediaRenderer type and carries the
							// "EXT: dpkk" header. It is recorded as "[105]", the code InstallTask
							// dispatches to installByLetv.
							if (content.toUpperCase().contains("HTTP/1.1 200")
									&& content.contains("urn:schemas-upnp-org:device:MediaRenderer:1")) {
								if (content.contains("EXT: dpkk")) {
									letvMap.put(fromHost, "[105]");
									
									Logger.debug(tag + " find letv:" + fromHost + " map size:" + letvMap.size());
								}
								
							}
						}
					});
			mediaRendererSearch.start();
		} 
		
	}

	
}

/*
 * Keeps operation counters as single comma-separated lines in text files under a multiscreenHelper
 * folder on external storage. Files whose names contain "Times" hold three counts: total, success
 * and failure. The other files hold 51 buckets of width 100 in consumerTime units, and the last
 * bucket catches every larger value. readFile creates the folder and a zeroed file on first
 * access. incrementTimes or incrementStage rebuilds the line, and writeFile stores it.
 */
package com.obdano.multiscreenHelper.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class StatsFileUtil {
	private static final boolean DEBUG = false;
	/**
	 * Names that contain "Times" get the three-count layout from readFile; every other name gets
	 * the 51-bucket layout.
	 */
	private static final String SEARCH_TIMES_FILE = "TvControlSearchTimes.txt";
	private static final String AUTH_TIMES_FILE = "TvControlAuthTimes.txt";
	private static final String HEARTBEAT_TIMES_FILE = "TvControlHeartBeatTimes.txt";
	private static final String CONSUMER_AUTH_FILE = "ConsumerAuth.txt";
	private static final String CONSUMER_HEARTBEAT_FILE = "ConsumerHeartbeat.txt";
	private static final String CONSUMER_SEARCH_FILE = "ConsumerSearch.txt";
	private static final String CONSUMER_BUSINESS_FILE = "ConsumerBusiness.txt";
	private static final String CONSUMER_AUTO_CONN_FILE = "ConsumerAutoConn.txt";
	private static final String ERROR_INFO_FILE = "TvControlErrorInfo.txt";

	/**
	 * Resolved once when the class loads; callers add another "/", which file paths tolerate.
	 */
	private static final String STORAGE_DIR = Environment
			.getExternalStorageDirectory() + "/multiscreenHelper/";

	// 统计记录已关闭，以下方法为空实现
	public static synchronized void saveAuthConsumer(long consumerTime) {
	}

	public static synchronized void saveHeartbeatConsumer(long consumerTime) {
	}

	public static synchronized void saveBusinessConsumer(long consumerTime) {
	}

	public static synchronized void saveSearchConsumer(long consumerTime) {
	}

	public static synchronized void saveAutoConnConsumer(long consumerTime) {
	}

	public static synchronized void saveSearchTimes(boolean result) {
	}

	public static synchronized void saveAuthTimes(boolean result) {
	}

	public static synchronized void saveHeartbeatTimes(boolean result) {
	}

	public static synchronized void saveErrorInfo(int errorType,
			String errorMsg) {
	}

	/**
	 * Accepts either a bare name or a full path: a path that already contains the external storage
	 * root is used as it is, which is how readFile's full path gets through; any existing content
	 * is overwritten.
	 */
	private static void initTimesFile(String filename) {
		String filePath = filename;
		if (!filename.contains(Environment.getExternalStorageDirectory()
				.toString())) {
			filePath = STORAGE_DIR + "/" + filename;
		}

		try {
			FileWriter file = new FileWriter(filePath);
			file.write("0,0,0");
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void initConsumerFile(String filename) {
		String filePath = filename;
		if (!filename.contains(Environment.getExternalStorageDirectory()
				.toString())) {
			filePath = STORAGE_DIR + "/" + filename;
		}

		try {
			FileWriter file = new FileWriter(filePath);
			String buffer = "0";
			// Produces "0" plus fifty ",0", i.e. 51 zero buckets, matching the 51 fields that
			// incrementStage rebuilds.
			for (int i = 0; i < 50; i++) {
				buffer += ",0";
			}
			file.write(buffer);
			Logger.debug("MultiScreenHelper", "TestFile:initConsumerFile filename:" + filePath + " :" + buffer);
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String incrementStage(String temp, long consumerTime) {
		String result = null;
		// For example, 250 gives stage 2; any stage of 51 or more falls into the else branch and
		// bumps bucket 50, so bucket 50 counts everything from 5000 up.
		int stage = (int) consumerTime / 100;
		Logger.debug("MultiScreenHelper", "TestFile:handlerConsumer time:" + consumerTime + " stage:" + stage);
		String[] strData = null;
		if (temp != null) {
			strData = temp.split(",");
		}

		if (stage < strData.length) {
			strData[stage] = String.valueOf(Integer.parseInt(strData[stage]) + 1);
		} else {
			strData[50] = String.valueOf(Integer.parseInt(strData[50]) + 1);
		}

		// Rejoins all 51 fields with a comma after each one except the last.
		for (int i = 0; i < 51; i++) {
			if (result == null) {
				result = strData[i] + ",";
			} else {
				if (i == 50) {
					result += (strData[i]);
				} else {
					result += (strData[i] + ",");
				}
			}
		}
		return result;
	}

	private static String incrementTimes(String temp, boolean result) {
		String results = null;
		String[] strData = null;
		if (temp != null) {
			strData = temp.split(",");
		}

		// The total at index 0 always goes up, then either success at index 1 or failure at index
		// 2; "4,3,1" with false becomes "5,3,2".
		strData[0] = String.valueOf(Integer.parseInt(strData[0]) + 1);
		if (result) {
			strData[1] = String.valueOf(Integer.parseInt(strData[1]) + 1);
		} else {
			strData[2] = String.valueOf(Integer.parseInt(strData[2]) + 1);
		}

		for (int i = 0; i < 3; i++) {
			if (results == null) {
				results = strData[i] + ",";
			} else {
				if (i == 2) {
					results += (strData[i]);
				} else {
					results += (strData[i] + ",");
				}
			}
		}
		return results;
	}

	/**
	 * Returns only the first line of the file, or null if reading fails.
	 */
	private static String readFile(String fileName) {
		String fileDir = STORAGE_DIR + "/" + fileName;
		File file = new File(fileDir);
		if (!file.exists()) {
			File pathFile = new File(STORAGE_DIR);
			if (!pathFile.exists()) {
				pathFile.mkdirs();
			}
			// The layout is chosen by file name alone.
			if (fileName.contains("Times")) {
				initTimesFile(fileDir);
			} else {
				initConsumerFile(fileDir);
			}
		}

		BufferedReader reader = null;
		String result = null;
		try {
			reader = new BufferedReader(new FileReader(fileDir));
			result = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Logger.debug("MultiScreenHelper", "TestFile:readFile" + " filename:" + fileName + " :" + result);
		return result;
	}

	private static void writeFile(String fileName, String content,
			boolean cumulative) {
		String filePath = fileName;
		if (!fileName.contains(Environment.getExternalStorageDirectory()
				.toString())) {
			filePath = STORAGE_DIR + "/" + fileName;
		}
		
		File pathFile = new File(STORAGE_DIR);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		
		try {
			// With cumulative false the file is replaced, which suits these single-line counter
			// files; with true the content is appended.
			FileWriter file = new FileWriter(filePath, cumulative);
			file.write(content);
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

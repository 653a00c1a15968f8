/*
 * Collects per-key text logs in memory and passes each finished log to the analytics error report.
 * A caller opens a buffer with newLogger, appends lines with putLogger, then ends it with
 * uploadLogger (print, report, drop) or removeLogger (drop only). Appends to a key with no open
 * buffer are discarded and return false. Every entry point locks the shared map, so buffers can be
 * filled from several threads.
 */
package com.obdano.multiscreenHelper.install;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import java.util.HashMap;
import java.util.Map;

public class DeviceLogger {

	private static final Map<String, StringBuilder> loggers = new HashMap<String, StringBuilder>();

	public static boolean newLogger(String ip) {
		return newLogger(ip, false);
	}

	/**
	 * Returns true only when a new buffer is created; for an existing key, isInitMessage=true
	 * keeps its lines while false clears it back to the "[key] logger message:" header.
	 */
	public static boolean newLogger(String ip, boolean isInitMessage) {
		synchronized (loggers) {
			if (ip != null && !loggers.containsKey(ip)) {
				StringBuilder sb = new StringBuilder();
				loggers.put(ip, sb.append("[").append(ip).append("]").append(" logger message:"));
				return true;
			} else if (ip != null && loggers.containsKey(ip) && !isInitMessage) {
				StringBuilder sb = loggers.get(ip);
				sb.delete(0, sb.length());
				sb.append("[").append(ip).append("]").append(" logger message:");
			}
			return false;
		}
	}

	public static boolean putLogger(String ip, String message) {
		synchronized (loggers) {
			if (loggers.containsKey(ip)) {
				StringBuilder sb = loggers.get(ip);
				String caller = callerLocation();
				sb.append("\n").append("[").append(ip).append("]\t").append(message).append(caller);
				return true;
			}
			return false;
		}
	}

	public static boolean uploadLogger(String ip) {
		synchronized (loggers) {
			if (loggers.containsKey(ip)) {
				String errorMessage = loggers.get(ip).toString();
				System.out.println(errorMessage);
				AnalyticsEvents.onReportError(MyApplication.instance, errorMessage);
				loggers.remove(ip);
				return true;
			}
			return false;
		}
	}

	public static boolean removeLogger(String ip) {
		synchronized (loggers) {
			if (loggers.containsKey(ip)) {
				loggers.remove(ip);
				return true;
			}
			return false;
		}
	}

	/**
	 * Frame 0 of the new exception's trace is this method and frame 1 is putLogger, so frame 2 is
	 * putLogger's caller, rendered like "(File.java:N)  "; a shorter trace gives "".
	 */
	private static String callerLocation() {
		String caller = "";
		Exception x = new Exception();
		if (x.getStackTrace().length > 2) {
			StackTraceElement sf = x.getStackTrace()[2];
			caller = "(" + sf.getFileName();
			caller += ":" + sf.getLineNumber() + ")  ";
		}
		return caller;
	}

}

/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss once it reaches an hour; fractions of a
 * second are dropped.
 */
package com.obdano.multiscreenHelper.util;

/***
 * 格式化时间数据
 */
public class TimeFormatUtil {

	private static final int SECONDS_PER_MINUTE = 60;
	private static final int MILLIS_PER_SECOND = 1000;

	public static String formatTime(int time) {
		int hours = 0;
		int minutes = 0;
		int seconds = 0;

		String strTime = "";
		// 计算秒数
		seconds = time / MILLIS_PER_SECOND;
		// Example: 3,725,000 ms is 3725 s, which is 62 min 5 s and then 1 h 2 min, giving
		// "01:02:05"; 65,000 ms gives "01:05".
		if (seconds >= SECONDS_PER_MINUTE) { // 满60秒，计算分钟数
			minutes = seconds / SECONDS_PER_MINUTE;
			seconds %= SECONDS_PER_MINUTE;
		}

		if (minutes >= SECONDS_PER_MINUTE) { // 计算小时数
			hours = minutes / SECONDS_PER_MINUTE;
			minutes %= SECONDS_PER_MINUTE;
		}

		// 格式化数据
		if (hours == 0) {
			strTime = String.format("%02d:%02d", minutes, seconds);
		} else {
			strTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		}

		return strTime;
	}
}

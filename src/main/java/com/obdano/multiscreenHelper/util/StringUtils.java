package com.obdano.multiscreenHelper.util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Byte lengths below are measured in GBK, where ASCII characters take one byte and most others take
 * two.
 */
public class StringUtils {
	private static String TAG = "StringUtils";

	/**
	 * @func 去掉字符串中的所有空格
	 * @param str
	 *            需要去掉空格的字符串
	 * @return 去掉所有空格的字符串
	 */
	public static String replaceBlank(String str) {
		String keywords = "";
		if (str != null) {
			// \s* also matches empty strings, which replaceAll turns into "". The net effect is
			// that all whitespace is removed. A null input returns "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			keywords = m.replaceAll("");
		}
		return keywords;
	}

	/***
	 * @func 截取指定字节长度的字符串
	 * @param str
	 *            要截取的字符串
	 * @param num
	 *            字节数
	 * @return 以指定字节截取的字符串
	 * @throws UnsupportedEncodingException
	 */
	public static String truncateString(String str, int num)
			throws UnsupportedEncodingException {
		// num below 1 gives "". A null str with num of 1 or more throws NullPointerException.
		if (num < 1) {
			str = "";
		} else if (num < str.getBytes("GBK").length) {
			String numString = new String(str.getBytes("GBK"), 0, num, "GBK");
			int numCount = 0;
			int chineseCount = 0;
			for (int i = 0; i < numString.length(); i++) {
				int numInt = str.codePointAt(i);
				if (new String(Character.toChars(numInt)).getBytes("GBK").length == 1) {
					numCount++;
					continue;
				}
				chineseCount++;
			}
			Logger.debug(TAG, "num:" + num);
			Logger.debug(TAG, "numCount:" + numCount);
			// An odd remainder means the cut splits a two-byte character, so one byte less is
			// kept. Example: "ab中文" with num=3 gives 3-2=1, which is odd, so 2 bytes are kept,
			// giving "ab".
			int yu = (num - numCount) % 2;
			Logger.debug(TAG, "%2:" + yu);
			if ((num - numCount) % 2 != 0) {
				numString = new String(str.getBytes("GBK"), 0, num - 1, "GBK");
			}
			str = numString;
		}
		return str;
	}

}

/*
 * Computes MD5 digests of strings as 32-character hex text: the two MD5Encode methods build
 * lowercase hex through toHexString and byteToHex, while MD5 uses its own uppercase nibble table.
 */
package com.obdano.multiscreenHelper.util;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * 把byte数组转化为十六进制的字符串，使用0-9,a-f
	 */
	private static String toHexString(byte[] b) {
		StringBuffer buf = new StringBuffer();
		// 遍历字节数组，将每个字节转化为两位十六进制字符串后追加
		for (int i = 0; i < b.length; i++) {
			buf.append(byteToHex(b[i]));
		}
		return buf.toString();
	}

	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	private static String byteToHex(byte b) {
		// 负数加256后转为两位十六进制
		int n = b;
		// Java bytes are signed, so negative values are moved into 0-255 first; for example -1
		// becomes 255, giving digits 15 and 15, or "ff".
		if (n < 0) {
			n = b + 256;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return HEX_DIGITS[d1] + HEX_DIGITS[d2];

	}

	/**
	 * 
	 * @param origin
	 *            原字符串
	 * @param charsetname
	 *            编码格式
	 * @return MD5的十六进制字符串
	 */
	public static String MD5Encode(String origin, String charsetname) {
		String resultString = null;
		try {
			resultString = new String(origin);
			// 获取MD5对象
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null or empty charset name falls back to the platform default encoding; an unknown
			// name throws and the method returns null.
			if (charsetname == null || "".equals(charsetname))
				resultString = toHexString(md.digest(resultString.getBytes()));
			else
				resultString = toHexString(md.digest(resultString
						.getBytes(charsetname)));
		} catch (Exception exception) {
			resultString = null;
		}
		return resultString;
	}

	public static String MD5Encode(String origin) {
		String resultString = null;
		try {
			resultString = new String(origin);

			MessageDigest md = MessageDigest.getInstance("MD5");

			resultString = toHexString(md.digest(resultString.getBytes()));
		} catch (Exception exception) {
		}
		return resultString;
	}

	public static final String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		String rspons = null;
		try {
			byte[] strTemp = s.getBytes();
			MessageDigest mds = java.security.MessageDigest.getInstance("MD5");
			mds.update(strTemp);
			byte[] md = mds.digest();
			int j = md.length;
			char[] str = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to int, so masking with 0xf after the unsigned shift
				// keeps only the high nibble; 0xAB gives A and then B, written as "AB".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			rspons = new String(str);
		} catch (Exception e) {
		}
		return rspons;
	}

	public static final String getStr(String str_public,
			String str_userparams, String str_videoguid) {
		return null;
	}

}

/*
 * Computes MD5 digests of strings and renders them as hexadecimal text. The MD5Encode overloads go
 * through bytesToHex and byteToHex using the lowercase strDigits table, while MD5 formats each
 * byte itself in uppercase. Both forms give 32 characters for the 16-byte digest.
 */
package com.obdano.multiscreenHelper.onlineVideo.utils;

import java.security.MessageDigest;

public class Md5Utils {

	private static String bytesToHex(byte[] bByte) {
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < bByte.length; i++) {
			sBuffer.append(byteToHex(bByte[i]));
		}
		return sBuffer.toString();
	}

	private static String byteToHex(byte bByte) {
		// Shifts the signed byte into 0..255 before splitting it into high and low nibbles; for
		// -1, iRet becomes 255, which gives "f" and "f".
		int iRet = bByte;
		if (iRet < 0) {
			iRet += 256;
		}
		int iD1 = iRet / 16;
		int iD2 = iRet % 16;
		return (strDigits[iD1] + strDigits[iD2]);
	}

	/**
	 * 返回形式为数字跟字符串
	 */
	public static String MD5Encode(String sSource, String sCharset) {
		String sResult = null;
		try {
			sResult = new String(sSource);
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// A null or empty charset falls back to the platform default encoding. An unknown
			// charset name lands in the catch and yields null.
			if (sCharset == null || "".equals(sCharset)) {
				sResult = bytesToHex(messageDigest.digest(sResult.getBytes()));
			} else {
				sResult = bytesToHex(messageDigest.digest(sResult.getBytes(sCharset)));
			}
		} catch (Exception ex) {
			sResult = null;

		}
		return sResult;
	}

	/**
	 * 返回形式为数字跟字符串
	 */
	public static String MD5Encode(String sSource) {
		String sResult = null;
		try {
			sResult = new String(sSource);
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// Always hashes the text in the platform default encoding.
			sResult = bytesToHex(messageDigest.digest(sResult.getBytes()));
		} catch (Exception ex) {

		}
		return sResult;
	}

	private final static String[] strDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "a", "b", "c", "d", "e", "f" };

	/**
	 * MD5加密
	 */
	public final static String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] strTemp = s.getBytes();
			MessageDigest mds = MessageDigest.getInstance("MD5");
			mds.update(strTemp);
			byte[] md = mds.digest();
			// 把每一个字节 ，放入到16进制中
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				// byte0 >>> 4 first widens the byte to an int with sign extension, so & 0xf is
				// needed to keep only the high nibble: -1 becomes 0xFFFFFFFF, shifts to 0x0FFFFFFF
				// and masks to 15, which prints as "F".
				byte byte0 = md[i];
				// 字节高四位
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				// 得到每一个字节后四位
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			// A null s makes getBytes throw, and the method then returns null.
			return null;
		}
	}

	/**
	 * 未实现，始终返回null
	 */
	public final static String getStr(String md5, String type, String key) {
		return null;
	}
}

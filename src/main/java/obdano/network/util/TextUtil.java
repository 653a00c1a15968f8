/*
 * String helpers for counting substrings, turning a binary digit string into a char, reading a
 * zero-terminated byte buffer, and converting IPv4 addresses between dotted text and a long.
 */
package obdano.network.util;

import java.net.Inet6Address;
import java.net.InetAddress;

public class TextUtil {

	// 统计str在text中不重叠出现的次数
	public static int count(String text, String str) {
		int count = 0;
		int strLength = str.length();
		int from = 0;
		while (from < text.length()) {
			int index = text.indexOf(str, from);
			if (index > -1) {
				count++;
				// Skipping past the whole match keeps matches from overlapping, so "aaaa" with
				// "aa" counts 2. The max with 1 keeps an empty str from looping forever.
				from = index + Math.max(strLength, 1);
			}
			else {
				break;
			}
		}

		return count;

	}

	public static int[] BinstrToIntArray(String binStr) {
		char[] temp = binStr.toCharArray();
		int[] result = new int[temp.length];
		for (int i = 0; i < temp.length; i++) {
			// Subtracting 48, the code of '0', maps '0' and '1' to 0 and 1. Other characters pass
			// through unchecked.
			result[i] = temp[i] - 48;
		}
		return result;
	}

	public static char BinstrToChar(String binStr) {
		int[] temp = BinstrToIntArray(binStr);
		int sum = 0;
		for (int i = 0; i < temp.length; i++) {
			// The last digit has weight 1, so "1000001" sums to 65, which is 'A'.
			sum += temp[temp.length - 1 - i] << i;
		}
		return (char) sum;
	}

	public static String ByteToString(byte[] buffer) {
		String str = "";
		int i = 0;
		int length = buffer.length;
		// Stops at the first zero byte, so {104,105,0,33} yields "hi", decoded with the platform
		// charset.
		for (i = 0; i < buffer.length; i++) {
			if (buffer[i] == 0)
				break;
		}
		length = i;
		if (length == 0)
			str = "";
		else {
			byte[] bt = new byte[length];
			System.arraycopy(buffer, 0, bt, 0, length);
			str = new String(bt);
		}
		return str;
	}

	public static long getStringIpToLong(String address) {
		if (null==address) {
			address="127.0.0.1";
		}
		try {
			InetAddress inetAddress=InetAddress.getByName(address);
			if (inetAddress instanceof Inet6Address) {
				address="127.0.0.1";
			} else {
				address=inetAddress.getHostAddress();
			}

		} catch (Exception e) {
			e.printStackTrace();
			address="127.0.0.1";
		}
		String[] ddress = address.split("[.]");
		long temAddress = 0;
		temAddress = Long.parseLong(ddress[0]) * 256 * 256 * 256
				+ Long.parseLong(ddress[1]) * 256 * 256
				+ Long.parseLong(ddress[2]) * 256 + Long.parseLong(ddress[3]);
		return temAddress;
	}

	public static String getLongIpToString(long address) {
		long[] mask = { 0x000000FF, 0x0000FF00, 0x00FF0000, 0xFF000000 };
		StringBuffer sb = new StringBuffer();
		long result = 0;
		for (int i = 0; i < 4; i++) {
			result = (address & mask[i]) >> (i * 8);
			if (i > 0)
				sb.insert(0, ".");
			sb.insert(0, Long.toString(result, 10));
		}

		return sb.toString();
	}

}

/*
 * Static helpers for the UDP discovery code: picking random local ports, deriving the Wi-Fi IP and
 * broadcast address from Android Wi-Fi state, mapping socket error text to a recovery action, and
 * opening a reusable broadcast socket. The methods share no state.
 */
package obdano.network.udp.multicast.search;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.esotericsoftware.minlog.Log;

import obdano.network.constants.ErrorCodes;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 网络相关的辅助函数
 */

public class NetworkUtils {
	/**
	 * Scales Math.random() to [0, 10000), reduces it modulo the range size and truncates. Example:
	 * 5000 to 5009 gives size 10, so 1234.56 becomes 4.56, then 5004.56, then 5004. Results never
	 * exceed beginPort + 9999.
	 */
	public static int getRandPort(int beginPort, int endPort){
		return (int)(Math.random()*10000 % (endPort - beginPort + 1) + beginPort);
	}
	
	public static int getRandomByDate(int beginPort, int endPort){

		// Seeds Random with today's date read as an eight-digit number, so every call on one day
		// returns the same port; 10000 is the seed if parsing fails.
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date()); 
		long lSeed = 10000;
		try{
			lSeed = Long.parseLong(date);
		}
		catch(Exception e){
			
		}
		Random random = new Random(lSeed);
		// endPort must be positive for nextInt. Example: range 100 to 199 and a draw of 350 gives
		// 350 % 100 + 100 = 150.
		int varInt = random.nextInt(endPort);
		
		return (varInt % (endPort - beginPort + 1)) + beginPort;
	}
	
	// 随机生成一个可用的本地端口，最多尝试5次，失败返回0
	public static int getRandPortEx(int beginPort, int endPort){
		
		int nTryTimes = 5;
		int nFinalPort = 0;
		for (int i = 0; i < nTryTimes; i++){
			DatagramSocket socket = null;
			int nPort = getRandPort(beginPort, endPort);
			try {
				// Binding only probes the port: the socket is closed in finally, so the returned
				// port is not held.
				socket = new DatagramSocket(new InetSocketAddress(nPort));
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}finally{
				if (socket !=null)
					socket.close();
			}
			nFinalPort = nPort;
			return nFinalPort;
		}	
		System.out.println("getRandPortEx failed!");
		return nFinalPort;
	}	
		
	/**
	 * 根据当前设备的网络情况得到广播地址
	 * 
	 * @param context
	 * @return String
	 */
	
	public static String getBroadcastAddress(Context context) {

		String address = "255.255.255.255";
		if (context == null)
			return address;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A missing WifiManager returns null, while the other fallbacks return 255.255.255.255.
		if (wifi == null)
			return null;
		DhcpInfo dhcp = wifi.getDhcpInfo();

		if (dhcp == null)
			return address;

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);

		try {
			address = InetAddress.getByAddress(quads).getHostAddress();
			if (Log.INFO) {
				Log.info("NetWorkInfo", "BroadcastAddress: " + address);
			}
		} catch (UnknownHostException e) {
			address = "255.255.255.255";
		}
		return address;
	}

	public static String getWiFiIpAddress(Context context) {

		String ipAddrStr = null;

		// context is not checked here, so it must be non-null; octets are printed low byte first.
		WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi_service == null)
			return null;
		WifiInfo wifiinfo = wifi_service.getConnectionInfo();
		if (wifiinfo == null)
			return null;
		int ipAddr = wifiinfo.getIpAddress();
		ipAddrStr = String.format("%d.%d.%d.%d", (ipAddr & 0xff), (ipAddr >> 8 & 0xff), (ipAddr >> 16 & 0xff),
				(ipAddr >> 24 & 0xff));
		if (Log.INFO) {
			Log.info("NetWorkInfo", "WiFiIpAddress: " + ipAddrStr);
		}
		return ipAddrStr;
	}

	public static String getLocalMacAddress(Context context) {
		// No null checks: context, the WifiManager and its connection info must all be present.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static String decideActionFromSocketError(String errorMsg){
		if (errorMsg == null) {
			return "";
		}
		String []pErrMsgInfo = null;
		// Lists are checked in order and the first substring hit decides; since only the message
		// is lowercased, only lowercase entries can match.
		String sErrMsg = errorMsg.toLowerCase();
		
		pErrMsgInfo = ErrorCodes.SOCKET_ERROR_MESSAGES;
		for (String errMsgInfo : pErrMsgInfo) {
			if (sErrMsg.contains(errMsgInfo))
				return "reconnect";
		}

		pErrMsgInfo = ErrorCodes.SOCKET_ABORT_MESSAGES;
		for (String errMsgInfo : pErrMsgInfo) {
			if (sErrMsg.contains(errMsgInfo))
				return "reconnect";
		}

		pErrMsgInfo = ErrorCodes.HOST_ERROR_MESSAGES;
		for (String errMsgInfo : pErrMsgInfo) {
			if (sErrMsg.contains(errMsgInfo))
				return "research and connect";
		}
		
		return "";
	}
	
	public static DatagramSocket CreateBroadUdpSocket(int portNum, int millTimeout, String pIPAddr) {

		DatagramSocket dsc = null;
		try {
			// Created unbound so SO_REUSEADDR is set before bind; it then binds to the wildcard
			// address on portNum.
			DatagramSocket unbound = new DatagramSocket(null);
			try {
				unbound.setReuseAddress(true);
				unbound.bind(new InetSocketAddress(portNum));
			} catch (IOException e) {
				// Closes the socket on a failed bind before rethrowing; the outer catch then
				// returns null.
				unbound.close();
				throw e;
			}
			dsc = unbound;
			if (dsc == null) {
				return null;
			}

			// If either setting fails, the bound socket is still returned without it. A timeout of
			// 0 lets receives block without limit.
			dsc.setSoTimeout(millTimeout);
			dsc.setBroadcast(true); // 设置广播模式
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
		
		return dsc;
	}
	
	
}

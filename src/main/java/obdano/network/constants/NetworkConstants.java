/*
 * Holds the network addresses, ports and limits shared by the services. MDNS_IPV4_ADDRESS and
 * MDNS_IPV6_ADDRESS are the standard mDNS multicast groups. The media scan range 9601 to 10600 and
 * the multiple scan range 10601 to 11600 are adjacent and do not overlap, so the two services
 * never scan the same port.
 */
package obdano.network.constants;

/**
 * <p>Title: NetworkConstants</p>
 * <p>Description: 系统网络基本变量</p>
 */
public class NetworkConstants {

	/**
	 * mDNS IPv4地址 
	 */
	public static final String MDNS_IPV4_ADDRESS = "224.0.0.251";
	/**
	 * mDNS IPv6地址 
	 */
	public static final String MDNS_IPV6_ADDRESS = "FF02::FB";
	/**
	 * 广播地址 
	 */
	public static final String BROADCAST_ADDRESS = "255.255.255.255";
	/**
	 * mDNS端口 
	 */
	public static final int PORT_DISCOVERY_MDNS = 10775;
	/**
	 * 响应端口
	 */
	public static final int PORT_DISCOVERY_RESPONSE = 10776;
	
	
	/**
	 * 发现设备第2个UDP端口
	 */
	public static final int PORT_DISCOVERY_SHORT = 8055;
	
	
	/**
	 * 发现设备第3个UDP端口
	 */
	public static final int PORT_DISCOVERY_ALT = 8066;
	
	
	/**
	 * A bare count, with no unit in its name.
	 */
	public static final int CONNECT_RETRY_LIMIT = 50;
	

	/**
	 * 公共端口基础
	 */
	public static final int PORT_BASE=10000;
	
	/**
	 * Not where MediaService starts scanning; it uses PORT_MEDIA_SCAN_FIRST to
	 * PORT_MEDIA_SCAN_END.
	 */
	public static final int PORT_MEDIA_SCAN_START=7601;
	
	/**
	 * 控制服务端口
	 */
	public static final int PORT_CONTROL_A=8600;
	
	/**
	 * 控制服务端口
	 */
	public static final int PORT_CONTROL_B=8601;
	
	/**
	 * 媒体服务端口
	 */
	public static final int PORT_MEDIA_SCAN_BASE=9600;
	
	/**
	 * 媒体服务起始扫描端口
	 */
	public static final int PORT_MEDIA_SCAN_FIRST=9601;
	
	/**
	 * 媒体服务结束扫描端口
	 */
	public static final int PORT_MEDIA_SCAN_END=10600;

	/**
	 * 多点服务起始扫描端口
	 */
	public static final int PORT_MULTIPLE_SCAN_START=10601;
	

	/**
	 * 多点服务结束扫描端口
	 */
	public static final int PORT_MULTIPLE_SCAN_END=11600;
	
	
	/**
     * 超时 ms
     */
    public static final  int TIMEOUT_MS = 3000;
	
}

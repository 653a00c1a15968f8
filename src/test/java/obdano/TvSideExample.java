package obdano;

import obdano.network.protocol.DiscoveryInfo;
import obdano.server.ServerListener;
import obdano.server.ServerManager;

/**
 * Example: starts the TV side of the library on this machine (ServerManager with the heartbeat,
 * media and multiple servers, advertised over UDP multicast on the loopback interface) and prints
 * what each listener receives. Run: mvn -q test-compile exec:java@tv-side-example
 */
public class TvSideExample {

	public static void main(String[] args) throws Exception {
		String ip = args.length > 0 ? args[0] : "127.0.0.2";
		DiscoveryInfo info = new DiscoveryInfo();
		info.setDevName("Example TV");
		info.setSerialNumber("EXAMPLE-1");
		info.setSoftVersion("1.0");
		info.setProtocolVersion("6.0");
		info.setLocalIp(ip);
		ServerManager manager = ServerManager.getInstance(ip);
		manager.initMgr(info, "127.255.255.255", printer("remote"), printer("media"), printer("multiple"));
		System.out.println("TV side up on " + ip + ", ports " + info.getBusinessInfo());
		Thread.sleep(Long.MAX_VALUE);
	}

	private static ServerListener printer(final String channel) {
		return new ServerListener() {
			@Override
			public void onConnected(String ip, int port, int connectId) {
				System.out.println(channel + ": phone " + ip + ":" + port + " connected as " + connectId);
			}

			@Override
			public void onHandler(int connectId, Object object) {
				System.out.println(channel + " from " + connectId + ": " + com.alibaba.fastjson.JSON.toJSONString(object));
			}
		};
	}
}

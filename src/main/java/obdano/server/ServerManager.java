/*
 * Process-wide coordinator that starts the device's network services and advertises them over
 * multicast. initMgr starts the heartbeat/remote, media and multiple services in that order and
 * copies each service's reported port into the DiscoveryInfo. It then starts multicast search and
 * announcement with that info, and finally the ModuleWatchdog. Each init method registers its
 * module with the watchdog, which ends the process if a registered module stops running.
 * Discovered server-type devices are answered with this device's info and kept in
 * discoveredDevices.
 */
package obdano.server;

import com.esotericsoftware.minlog.Log;

import obdano.module.auth.AuthModule;
import obdano.module.heartbeat.HeartBeatService;
import obdano.module.media.MediaService;
import obdano.module.multiple.MultipleService;
import obdano.network.constants.DeviceAttr;
import obdano.network.protocol.DiscoveryInfo;
import obdano.network.udp.multicast.discovery.DiscoveryListener;
import obdano.network.udp.multicast.search.DeviceSearch;
import obdano.network.util.TextUtil;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerManager implements ModuleProvider {

	/**
	 * Volatile for the double-checked creation in getInstance.
	 */
	private static volatile ServerManager instance = null;
	private DeviceSearch multicastSender;
	private DiscoveryListener discoveryListener;
	/**
	 * Makes initMgr run once; it is set before any service starts, so a second call does not retry
	 * a failed start.
	 */
	private boolean started = false;
	private String bindAddress = null;
	private AuthModule authModule = null;
	private HeartBeatService heartBeatModule = null;
	private MediaService mediaModule = null;
	private MultipleService multipleModule = null;
	private ModuleWatchdog moduleWatchdog = new ModuleWatchdog();
	/**
	 * Keyed by the numeric form of each device's advertised local IP, so a repeat announcement
	 * replaces the older entry.
	 */
	private Map<Long, DiscoveryInfo> discoveredDevices = new ConcurrentHashMap<Long, DiscoveryInfo>();
	private Object lock = new Object();

	private ServerManager(String bindAddress) {
		// Only the first getInstance call reaches here; a null address makes the services bind to
		// loopback.
		if (bindAddress == null) {
			this.bindAddress = "127.0.0.1";
		} else {
			this.bindAddress = bindAddress;
		}
	}

	/**
	 * bindAddress is used only when the instance is first built; later calls return the same
	 * instance and ignore it.
	 */
	public static ServerManager getInstance(String bindAddress) {
		if (instance == null) {
			try {
				synchronized (ServerManager.class) {
					if (instance == null) {
						instance = new ServerManager(bindAddress);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}


	@Override
	public int initMulticast(DiscoveryInfo info,String taskName) {
		multicastSender = new DeviceSearch(taskName);
		multicastSender.setDeviceInfo(info, true);
		discoveryListener = new DiscoveryListener() {
			@Override
			public void onDiscoveryStarted() {
			}

			@Override
			public void onDiscoveryStopped() {
			}

			@Override
			public void onDiscoveryError(int errorCode, Exception ex) {
			}

			@Override
			public void onIntentDiscovered(InetAddress ia, Object obj) {
				if (obj instanceof DiscoveryInfo) {
					DiscoveryInfo devInfo = (DiscoveryInfo) obj;
					// Only devices marking themselves SERVER are answered and recorded.
					if (devInfo.getDevAttr() == DeviceAttr.SERVER) {
						String deviceIp = devInfo.getLocalIp();
						// The packet's source address wins over the advertised IP, so the reply
						// goes to where the announcement came from.
						if (ia != null) {
							if (ia.getHostAddress() != null) {
								deviceIp = ia.getHostAddress();
							}
						}
						multicastSender.transmitDevice(deviceIp);

						DiscoveryInfo deviceInfo = (DiscoveryInfo) obj;
						synchronized (lock) {
							try {
								// The key uses the advertised IP, not the source address chosen
								// above.
								discoveredDevices.put(TextUtil.getStringIpToLong(deviceInfo.getLocalIp()),
										deviceInfo);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		multicastSender.startSearchListener(discoveryListener);
		multicastSender.startSearch();
		multicastSender.transmitDevice();
		// Returns 0 on every path.
		return 0;
	}

	@Override
	public int initAuth() {
		authModule = new AuthModule();
		// The module is added to the watchdog whether or not its start succeeds; the same holds
		// for the other init methods.
		moduleWatchdog.addModule(authModule);
		return authModule.startMd5AuthSvr(bindAddress);
	}

	@Override
	public int initHeartBeatAndRemote(ServerListener listener) {
		heartBeatModule = new HeartBeatService();
		moduleWatchdog.addModule(heartBeatModule);
		return heartBeatModule.startHeartbeatAndRemoteSvr(bindAddress, listener);
	}

	@Override
	public int initMedia(ServerListener listener) {
		mediaModule = new MediaService();
		moduleWatchdog.addModule(mediaModule);
		return mediaModule.startMediaSvr(bindAddress, listener);
	}

	@Override
	public int initMultiple(ServerListener listener) {
		multipleModule = new MultipleService();
		moduleWatchdog.addModule(multipleModule);
		return multipleModule.startMultipleSvr(bindAddress, listener);
	}

	public void initMgr(DiscoveryInfo info, String threadName, ServerListener heartBeatListener,
			ServerListener mediaListener, ServerListener multipleListener) {
		if (started) {
			return;
		}
		started = true;
		// Heartbeat is the only required service: a negative result returns before media,
		// multiple, multicast and the watchdog start.
		int ret = initHeartBeatAndRemote(heartBeatListener);
		if (ret < 0) {
			if (Log.INFO)
				Log.info("SvrMgr", " initHeartBeat errorId: " + ret);
			return;
		} else {
			if (Log.INFO)
				Log.info("SvrMgr", " initHeartBeat sucessful");

			// heartbeat info has the form "heartbeatPort|remotePort"
			String info1 = getHeartBeatAndRemote().querySvrInfo();
			if (info1 != null && info1.length() > 0) {
				// For "9000|9001", Heartbeat gets 9000 and REMOTE gets 9001.
				info.setBusinessInfo("Heartbeat", Integer.parseInt(info1.split("\\|")[0]));
				String remoteInfo = info1.split("\\|")[1];
				info.setBusinessInfo(DeviceAttr.REMOTE, Integer.parseInt(remoteInfo));
			}
		}

		ret = initMedia(mediaListener);
		// Unlike heartbeat, a media or multiple failure is only logged and setup goes on.
		if (ret < 0) {
			if (Log.INFO)
				Log.info("SvrMgr", " initMedia errorId: " + ret);
		}
		if (Log.INFO)
			Log.info("SvrMgr", " initMedia sucessful");

		// The media and multiple services report their port as one integer string, parsed as it
		// stands.
		String mediaPort = getMedia().querySvrInfo();
		if (mediaPort != null && mediaPort.length() > 0) {
			info.setBusinessInfo("Media", Integer.parseInt(mediaPort));
		}

		ret = initMultiple(multipleListener);
		if (ret < 0) {
			if (Log.INFO)
				Log.info("SvrMgr", " initMultiple errorId: " + ret);
		}
		if (Log.INFO)
			Log.info("SvrMgr", " initMultiple sucessful");

		String multiplePort = getMultiple().querySvrInfo();
		if (multiplePort != null && multiplePort.length() > 0) {
			info.setBusinessInfo("Multiple", Integer.parseInt(multiplePort));
		}

		// Multicast starts last so the announced info already holds every service port set above.
		ret = initMulticast(info,threadName);
		if (ret < 0) {
			if (Log.INFO)
				Log.info("SvrMgr", " initMulticast errorId: " + ret);
		}
		if (Log.INFO)
			Log.info("SvrMgr", " initMulticast sucessful");
		// Checks every 3000 ms after a wait of 60 intervals (180 s).
		moduleWatchdog.start( 3000);
	}

	@Override
	public HeartBeatService getHeartBeatAndRemote() {
		return heartBeatModule;
	}

	@Override
	public MediaService getMedia() {
		return mediaModule;
	}

	@Override
	public MultipleService getMultiple() {
		return multipleModule;
	}

	@Override
	public AuthModule getAuth() {
		return authModule;
	}

}

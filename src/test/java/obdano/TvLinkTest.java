package obdano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import obdano.module.auth.AuthCallback;
import obdano.module.auth.AuthModule;
import obdano.module.auxiliary.AuxiliaryModule;
import obdano.module.heartbeat.HeartbeatCallback;
import obdano.module.heartbeat.HeartbeatClient;
import obdano.module.media.MediaClient;
import obdano.module.multiple.MultipleClient;
import obdano.network.constants.DeviceAttr;
import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.DiscoveryInfo;
import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.protocol.Volume;
import obdano.network.udp.multicast.discovery.DiscoveryListener;
import obdano.network.udp.multicast.search.DeviceSearch;
import obdano.server.ClientListener;
import obdano.server.MessageListener;
import obdano.server.ServerManager;

import org.junit.BeforeClass;
import org.junit.Test;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** L1 and L2: the phone's clients against the TV side of the library, over loopback. */
public class TvLinkTest {

	/**
	 * This is the same process-wide ServerManager that TvSide.start returns; it is kept here to
	 * send from the TV side.
	 */
	private static ServerManager tv;
	/**
	 * The TV's advertised ports (Heartbeat, Media, Multiple and the remote key) are parsed once
	 * from its business info JSON.
	 */
	private static JSONObject ports;

	@BeforeClass
	public static void startTv() {
		tv = TvSide.start();
		ports = JSONObject.parseObject(TvSide.info().getBusinessInfo());
	}

	@Test
	public void phoneDiscoversTheTvAndReadsItsPorts() throws Exception {
		final BlockingQueue<Object[]> found = new LinkedBlockingQueue<>();
		DeviceSearch search = new DeviceSearch(TvSide.BROADCAST);
		DiscoveryInfo phone = new DiscoveryInfo();
		phone.setDevName("phone");
		phone.setSoftVersion("2.4");
		phone.setLocalIp(TvSide.PHONE_IP);
		search.setDeviceInfo(phone, false);
		search.startSearchListener(new DiscoveryListener() {
			public void onDiscoveryStarted() {
			}

			public void onDiscoveryStopped() {
			}

			public void onDiscoveryError(int errorCode, Exception ex) {
				// Errors are queued as well, so the wait ends early; the assertions that follow
				// then fail on the error entry.
				found.add(new Object[] {errorCode, ex});
			}

			public void onIntentDiscovered(InetAddress address, Object object) {
				// Only answers that describe a TV device are queued.
				if (((DiscoveryInfo) object).getDevAttr() == DeviceAttr.TV_DEVICE) {
					found.add(new Object[] {address, object});
				}
			}
		});
		try {
			search.startSearch();
			search.transmitDevice();
			Object[] answer = found.poll(5, TimeUnit.SECONDS);
			assertNotNull("the TV answered", answer);
			assertEquals(TvSide.TV_IP, ((InetAddress) answer[0]).getHostAddress());
			DiscoveryInfo tvInfo = (DiscoveryInfo) answer[1];
			assertEquals("TV-0001", tvInfo.getSerialNumber());
			JSONObject business = JSONObject.parseObject(tvInfo.getBusinessInfo());
			int heartbeat = business.getIntValue("Heartbeat");
			// The port rules the TV advertises are checked here. Heartbeat is in 8601..9600, the
			// remote port is heartbeat + 1, media is at least 9601 and multiple is at least 10601.
			// For example, heartbeat 8605 gives remote 8606.
			assertTrue(heartbeat >= 8601 && heartbeat <= 9600);
			assertEquals(heartbeat + 1, business.getIntValue(DeviceAttr.REMOTE));
			assertTrue(business.getIntValue("Media") >= 9601);
			assertTrue(business.getIntValue("Multiple") >= 10601);
		} finally {
			search.stopListener();
		}
	}

	@Test
	public void keysMouseMovesAndTextReachTheTvOverUdp() throws Exception {
		final BlockingQueue<String> events = new LinkedBlockingQueue<>();
		HeartbeatClient phone = new HeartbeatClient();
		phone.startHeartbeatClient(TvSide.PHONE_IP, ports.getIntValue("Heartbeat"), new HeartbeatCallback() {
			public void receive(Object object) {
			}

			public void connected(String ip, int port) {
				events.add("connected");
			}

			public void disconnected(String ip, int port, String reason) {
			}
		});
		try {
			assertEquals("connected", events.poll(10, TimeUnit.SECONDS));
			// Clearing the queue drops anything queued earlier, so the three polls below see only
			// these packets.
			TvSide.heartbeat.clear();
			assertTrue(HeartbeatClient.sendRemotePacketByUDP(remote(4099, 19, null)) > 0);
			assertTrue(HeartbeatClient.sendRemotePacketByUDP(remote(4100, 0, "{\"motion\":2,\"x\":5,\"y\":-3,\"z\":0}")) > 0);
			assertTrue(HeartbeatClient.sendRemotePacketByUDP(remote(4105, 0, "hello")) > 0);
			// The packets are read back in the order they were sent, so the test relies on UDP
			// over loopback keeping that order.
			RemoteControlInfo key = (RemoteControlInfo) TvSide.heartbeat.poll(5, TimeUnit.SECONDS);
			RemoteControlInfo mouse = (RemoteControlInfo) TvSide.heartbeat.poll(5, TimeUnit.SECONDS);
			RemoteControlInfo text = (RemoteControlInfo) TvSide.heartbeat.poll(5, TimeUnit.SECONDS);
			assertEquals(19, key.getRemotekey());
			assertEquals(4100, mouse.getCmd());
			assertEquals(-3, JSONObject.parseObject(mouse.getRemoteKeyName()).getIntValue("y"));
			assertEquals("hello", text.getRemoteKeyName());
		} finally {
			phone.stopConn();
		}
	}

	@Test
	public void mediaCommandsReachTheTvAndItsPlayStateComesBack() throws Exception {
		Link link = new Link();
		MediaClient phone = new MediaClient(TvSide.PHONE_IP, ports.getIntValue("Media"), link);
		phone.start();
		try {
			assertEquals("connected", link.events.poll(10, TimeUnit.SECONDS));
			MediaPlay play = new MediaPlay();
			play.setCmd(8193);
			play.setPlayUrl("http://127.0.0.1:8086/video.mp4");
			assertTrue(phone.sendMediaPacketByTcp(play) > 0);
			Volume volume = new Volume();
			volume.setCmd(4114);
			volume.setCurVolume(7);
			assertTrue(phone.sendVolumePacket(volume) > 0);

			// Each entry is {connectId, packet}, as TvSide.pairTo builds it; the connectId in
			// first[0] is used below to reply to this phone.
			Object[] first = TvSide.media.poll(5, TimeUnit.SECONDS);
			Object[] second = TvSide.media.poll(5, TimeUnit.SECONDS);
			assertEquals("http://127.0.0.1:8086/video.mp4", ((MediaPlay) first[1]).getPlayUrl());
			assertEquals(7, ((Volume) second[1]).getCurVolume());

			MediaPlayState state = new MediaPlayState();
			state.setCurrentPos(1500);
			state.setMaxDuration(60000);
			// The TV pushes a play state to the phone's connection, which checks the TV-to-phone
			// direction of the link.
			assertTrue(tv.getMedia().sendMediaPacketByTCP((Integer) first[0], state) > 0);
			MediaPlayState back = (MediaPlayState) link.received.poll(5, TimeUnit.SECONDS);
			assertEquals(1500, back.getCurrentPos());
			assertEquals(60000, back.getMaxDuration());
		} finally {
			phone.stop();
		}
	}

	@Test
	public void anAppListLargerThanKryoNetsDefaultBufferComesBackWhole() throws Exception {
		Link link = new Link();
		MultipleClient phone = new MultipleClient(TvSide.PHONE_IP, ports.getIntValue("Multiple"), link);
		phone.start();
		try {
			assertEquals("connected", link.events.poll(10, TimeUnit.SECONDS));
			AppOperationInfo query = new AppOperationInfo();
			query.setCmd(20481);
			query.setOptType(3);
			assertTrue(phone.sendAppOperationInfoPacket(query) > 0);
			Object[] asked = TvSide.multiple.poll(5, TimeUnit.SECONDS);
			assertEquals(20481, ((AppOperationInfo) asked[1]).getCmd());

			// The list is 200 entries of 54 fixed characters plus twice the digits of i (490
			// digits in all), plus 13 for the wrapping tags. That gives 11793 characters, well
			// above the 8192 the next line requires.
			StringBuilder xml = new StringBuilder("<apps>");
			for (int i = 0; i < 200; i++) {
				xml.append("<app><name>App ").append(i).append("</name><pkg>com.example.app").append(i).append("</pkg></app>");
			}
			xml.append("</apps>");
			assertTrue(xml.length() > 4 * 2048);
			AppOperationResult list = new AppOperationResult();
			list.setCmd(20482);
			list.setAppXml(xml.toString());
			assertTrue(tv.getMultiple().sendMultiplePacketByTCP((Integer) asked[0], list) > 0);
			AppOperationResult back = (AppOperationResult) link.received.poll(5, TimeUnit.SECONDS);
			assertEquals(20482, back.getCmd());
			// The whole string must arrive in one packet, unchanged.
			assertEquals(xml.toString(), back.getAppXml());
		} finally {
			phone.stop();
		}
	}

	@Test
	public void theAuthHandshakeReachesBindOk() throws Exception {
		assertEquals(0, tv.initAuth());
		// The text querySvrInfo returns starts with the auth port, before the first '|'.
		int port = Integer.parseInt(tv.getAuth().querySvrInfo().split("\\|")[0]);
		// the auth server binds on its own thread
		for (int i = 0; i < 50 && !tv.getAuth().querySvrState(); i++) {
			Thread.sleep(100);
		}
		final BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
		assertEquals(0, new AuthModule().toMakeMd5Auth(TvSide.PHONE_IP, port, new AuthCallback() {
			public void authSuccess(String key) {
				outcome.add("ok " + key);
			}

			public void authError(int errorId, String errorMessage) {
				outcome.add("error " + errorId);
			}
		}));
		// The long wait covers the whole handshake; a null result means neither callback fired.
		String result = outcome.poll(25, TimeUnit.SECONDS);
		assertNotNull(result);
		assertTrue(result, result.startsWith("ok "));
	}

	@Test
	public void anAuxiliaryMessageIsDeliveredAndAckedOnce() throws Exception {
		final BlockingQueue<Object> phoneGot = new LinkedBlockingQueue<>();
		new AuxiliaryModule().startMoblieAuxiliaryChannel(new MessageListener() {
			public void received(String host, int port, int connectId, Object packet) {
				phoneGot.add(packet);
			}
		});
		// Gives the phone's auxiliary channel 300 ms to start before the TV sends to it.
		Thread.sleep(300);
		MediaPlayState state = new MediaPlayState();
		state.setPlayState(2);
		long started = System.currentTimeMillis();
		assertEquals(0, new AuxiliaryModule().syncAuxiliaryPacketToMoblie(state, TvSide.PHONE_IP));
		// an ack ends the resending after the first try instead of the third
		assertTrue(System.currentTimeMillis() - started < 2500);
		assertEquals(2, ((MediaPlayState) phoneGot.poll(1, TimeUnit.SECONDS)).getPlayState());
		// A second copy arriving within 500 ms would mean the packet was resent even though it was
		// acked.
		assertNull("sent once", phoneGot.poll(500, TimeUnit.MILLISECONDS));
	}

	/**
	 * Builds a remote-control packet; name may be null, as it is for a plain key press.
	 */
	private static RemoteControlInfo remote(int cmd, int key, String name) {
		RemoteControlInfo info = new RemoteControlInfo();
		info.setCmd(cmd);
		info.setRemotekey(key);
		info.setRemoteKeyName(name);
		return info;
	}

	/** what a phone-side TCP client hears */
	static class Link implements ClientListener {
		/**
		 * Entries are "connected" or "disconnected " followed by the reason, in the order the
		 * client reported them.
		 */
		final BlockingQueue<String> events = new LinkedBlockingQueue<>();
		final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

		public void connected(String host, int port) {
			events.add("connected");
		}

		public void disconnected(String host, int port, String reason) {
			events.add("disconnected " + reason);
		}

		public void received(String host, int port, Object packet) {
			// Keep-alives are dropped so that a poll on received returns only real replies.
			if (!(packet instanceof obdano.network.adds.KeepAlive)) {
				received.add(packet);
			}
		}
	}
}

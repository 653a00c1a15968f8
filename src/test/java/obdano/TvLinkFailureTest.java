/*
 * Checks how the phone's link to the TV behaves when things go wrong, using the in-process TV from
 * TvSide and the Link listener from TvLinkTest. One test checks that the port scanner skips a port
 * that is in use. Another starts a MediaClient against a port where nothing listens. The last has
 * the TV close a live media connection and checks that the phone hears about it.
 */
package obdano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import obdano.module.media.MediaClient;
import obdano.network.protocol.MediaPlay;
import obdano.network.udp.multicast.search.NetworkUtils;
import obdano.network.util.PortScanner;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/** The rules that the TV link rests on: port scanning, a TV that does not answer, a TV that goes away. */
public class TvLinkFailureTest {

	@Test
	public void eachPortScanSkipsPortsInUseAndReportsOnlyItsOwnResult() throws Exception {
		PortScanner scanner = PortScanner.getInstance(TvSide.PHONE_IP);
		// The assertions expect each scan to try its start port plus this same offset first. For
		// example, with an offset of 7 the first scan gives 12007; with 13007 held open, the
		// second gives 13008.
		int offset = NetworkUtils.getRandomByDate(1, 20);
		assertEquals(12000 + offset, scan(scanner, 12000, 12100));

		// Holding this socket open makes the scanner's first candidate busy, so it has to move on
		// to the next port.
		ServerSocket busy = new ServerSocket(13000 + offset);
		try {
			assertEquals("the port in use is skipped", 13000 + offset + 1, scan(scanner, 13000, 13100));
		} finally {
			busy.close();
		}
	}

	/**
	 * Polls for a result for up to 50 × 100 ms (5 s), then reads the port. stopScan sits in
	 * finally so that a failed assertion still stops the scanner before the next scan on the same
	 * instance.
	 */
	private static int scan(PortScanner scanner, int start, int end) throws Exception {
		scanner.startScan(start, end);
		try {
			for (int i = 0; i < 50 && !scanner.getScanRes(); i++) {
				Thread.sleep(100);
			}
			assertTrue(scanner.getScanRes());
			return scanner.getPort();
		} finally {
			scanner.stopScan();
		}
	}

	@Test
	public void aClientOfATvThatDoesNotAnswerReportsTheDisconnect() throws Exception {
		int nobody;
		// Binding to port 0 gets a free port from the OS; closing it right away leaves a port on
		// which nothing should be listening.
		ServerSocket probe = new ServerSocket(0);
		nobody = probe.getLocalPort();
		probe.close();
		TvLinkTest.Link link = new TvLinkTest.Link();
		MediaClient phone = new MediaClient(TvSide.PHONE_IP, nobody, link);
		phone.start();
		String event = link.events.poll(10, TimeUnit.SECONDS);
		assertNotNull(event);
		// Link records "disconnected " plus the reason, so a longer string proves that a non-empty
		// reason was passed.
		assertTrue(event, event.startsWith("disconnected") && event.length() > "disconnected ".length());
		assertFalse(phone.isConnect());
		// A negative return is the expected result when sending while not connected.
		assertTrue(phone.sendMediaPacketByTcp(new MediaPlay()) < 0);
	}

	@Test
	public void whenTheTvDropsThePhoneThePhoneHearsIt() throws Exception {
		// The TV's media port is read from the JSON business info that it advertises.
		int port = JSONObject.parseObject(TvSide.info().getBusinessInfo()).getIntValue("Media");
		TvLinkTest.Link link = new TvLinkTest.Link();
		MediaClient phone = new MediaClient(TvSide.PHONE_IP, port, link);
		phone.start();
		assertEquals("connected", link.events.poll(10, TimeUnit.SECONDS));
		MediaPlay play = new MediaPlay();
		play.setCmd(8205);
		// The queue is cleared first so that a leftover entry from another test can't supply the
		// wrong connection id.
		TvSide.media.clear();
		// This packet gives the TV a received message that carries the phone's TV-side connection
		// id.
		assertTrue(phone.sendMediaPacketByTcp(play) > 0);
		Object[] got = TvSide.media.poll(5, TimeUnit.SECONDS);
		// The TV closes the connection by that id; the phone should then report a disconnect with
		// no action of its own.
		assertTrue(TvSide.start().getMedia().closeConnectionById((Integer) got[0]));
		String event = link.events.poll(10, TimeUnit.SECONDS);
		assertNotNull(event);
		assertTrue(event, event.startsWith("disconnected"));
		assertFalse(phone.isConnect());
	}
}

/*
 * Drives the phone app's device list, IP ping page, remote-control modes, playback page and
 * first-run tips under Robolectric against TvStandin, and checks each effect on the TV's recorded
 * keys, text, cursor and media position and on the app's screens and preferences. A class-wide
 * setup starts the TvStandin services once. Before each test the phone is put on Wi-Fi and the
 * main service is bound, and the app connects on its own, so most tests begin with waitOnline.
 * Tests that need a disconnected start stop the heartbeat and wait until the manager reports
 * offline. Because the app works on its own threads and over the network, results are polled with
 * until, which settles the app between checks, and key codes are compared sorted rather than in
 * arrival order.
 */
package com.obdano.multiscreenHelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdano.multiscreenHelper.AppRun;
import com.obdano.multiscreenHelper.DeviceActivity;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.PingActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.install.ipscanner.IpScanner;
import com.obdano.multiscreenHelper.intelligentControl.ControlActivity;
import com.obdano.multiscreenHelper.intelligentControl.IntelligentTipActivity;
import com.obdano.multiscreenHelper.intelligentControl.NSDialogActivity;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.network.TvConnectionManager;
import com.obdano.multiscreenHelper.util.SharedPrefsHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import obdano.network.protocol.DiscoveryInfo;
import standin.tv.TvStandin;

/**
 * J2 find and connect a TV, J3 connect by IP, J5 remote control, J6 playback control, J7 first-run
 * tips - against the TV stand-in at 127.0.0.2 - and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest {

	/**
	 * Must match exactly what the device list shows and what the connected notification's text2
	 * holds, since both are compared with contains or equals.
	 */
	static final String TV_NAME = "客厅电视 (stand-in)";
	/**
	 * The serial the app saves on connecting; the auto-connect test swaps it out to check that a
	 * TV with another serial is not taken.
	 */
	static final String TV_SERIAL = "STANDIN-TV-0001";

	@BeforeClass
	public static void standins() throws Exception {
		AppRun.startStandins();
	}

	/**
	 * The phone is on Wi-Fi (LoopbackWifi gives it the address; Robolectric's connectivity says
	 * mobile data by default, where the device list offers only the Wi-Fi settings).
	 */
	static NetworkInfo wifiOn() {
		// Both the Wi-Fi slot and the active network get the same connected info, so code asking
		// either way sees Wi-Fi. The info is returned so the auto-connect test can reuse it in
		// broadcasts and restore it as the active network.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		return wifi;
	}

	@Before
	public void phone() {
		// Wi-Fi is set before the service is bound, so whatever the service does at start already
		// sees a Wi-Fi connection.
		wifiOn();
		AppRun.bindMainService();
	}

	/**
	 * Checks cond up to 80 times with AppRun.settle(250) between checks, so at most 80 × 250 =
	 * 20000 ms are passed to settle. The final assertTrue checks once more, so a condition that
	 * turns true on the last settle still passes, and one that never does fails with the message
	 * what.
	 */
	static void until(String what, BooleanSupplier cond) {
		for (int i = 0; i < 80 && !cond.getAsBoolean(); i++) {
			AppRun.settle(250);
		}
		assertTrue(what, cond.getAsBoolean());
	}

	static TvConnectionManager manager() {
		// Read from the application singleton on every call rather than cached, so each helper
		// sees the manager the current application holds.
		return MyApplication.instance.deviceManager;
	}

	static void waitOnline() {
		until("connected to the TV stand-in", () -> manager().getDevOnlineState());
	}

	static void disconnect() {
		// Stopping the heartbeat is how these tests drop the connection; the wait then holds until
		// the manager itself reports offline, so the next step starts disconnected.
		manager().stopHeartbeat();
		until("offline", () -> !manager().getDevOnlineState());
	}

	/**
	 * Counts every arrival of the code in the TvStandin's received list, repeats included, so
	 * tests can check that a key came once, never, or several times while held.
	 */
	static int count(int key) {
		int n = 0;
		for (int k : TvStandin.get().keys) {
			if (k == key) n++;
		}
		return n;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static MotionEvent touch(long down, long at, int action, float x, float y) {
		// A single-pointer event with meta state 0. Callers keep down fixed across one gesture and
		// advance at for each step.
		return MotionEvent.obtain(down, at, action, x, y, 0);
	}

	// ------------------------------------------------------------------ J2

	@Test
	public void j2DeviceListFindsTheTvRunsTheIpScanAndATapConnectsWithTheConnectedNotification() {
		waitOnline(); // the auto-connect of the start
		// Dropping the start-up connection means the later waitOnline can only pass through the
		// tap on the list.
		disconnect();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared so that the later check sees the notification of this connection, not one left
		// from the start-up connect.
		nm.cancelAll();
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.dev_list);
		// The list counts as loaded only when it is visible, has an adapter with items, and the
		// screen text includes the TV name.
		until("the TV is listed", () -> lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null
				&& lv.getAdapter().getCount() > 0 && AppRun.screen(list).contains(TV_NAME));
		assertTrue(AppRun.screen(list).contains(TvStandin.TV_IP));
		// The scan data is keyed by the address as a long, so the TV's dotted address is converted
		// with the same getStringIpToLong before the lookup.
		until("the IP scan found the TV's address",
				() -> IpScanner.getInstance().getScanData().containsKey(IpScanner.getStringIpToLong(TvStandin.TV_IP)));
		// Scans all items and keeps the last one whose name matches; pos stays -1 if none does,
		// and the next assert rejects that.
		int pos = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (TV_NAME.equals(((DiscoveryInfo) lv.getAdapter().getItem(i)).getDevName())) pos = i;
		}
		assertTrue(pos >= 0);
		shadowOf(lv).performItemClick(pos);
		waitOnline();
		// isFinishing turning true shows that the list closed itself after connecting.
		until("the list closes once connected", list::isFinishing);
		assertEquals(TvStandin.TV_IP, manager().getmDevInfo().getLocalIp());
		assertEquals(TV_SERIAL, SharedPrefsHelper.getDevSerialNum(MyApplication.instance));
		until("the connected notification is up", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		android.app.Notification shown = shadowOf(nm).getAllNotifications().get(0);
		Context app = RuntimeEnvironment.getApplication();
		// The custom contentView is applied into a throwaway FrameLayout so that its inflated
		// text2 can be read.
		View content = shown.contentView.apply(app, new android.widget.FrameLayout(app));
		assertEquals(TV_NAME, ((TextView) content.findViewById(R.id.text2)).getText().toString());
	}

	@Test
	public void autoConnectTakesOnlyTheTvOfTheSavedSerialAndReconnectsWhenWifiComesBack() {
		waitOnline();
		assertEquals(TV_SERIAL, SharedPrefsHelper.getDevSerialNum(MyApplication.instance));
		disconnect();
		// another TV was the last one: the stand-in is found but not taken
		SharedPrefsHelper.saveDevSerialNum("ANOTHER-TV-9", MyApplication.instance);
		// The search may still see the TvStandin, but with the saved serial changed, 6000 ms of
		// settling must end with no connection.
		manager().autoConnectDev();
		AppRun.settle(6000);
		assertFalse("a TV of another serial is not auto-connected", manager().getDevOnlineState());

		// the stand-in was the last TV; Wi-Fi goes and comes back
		SharedPrefsHelper.saveDevSerialNum(TV_SERIAL, MyApplication.instance);
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = wifiOn();
		// the sticky state the receiver gets when it is registered (Robolectric delivers none)
		app.sendBroadcast(wifiState(wifi));
		AppRun.settle(300);
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		// The active network is cleared before the disconnected broadcast, so anything that
		// queries connectivity while handling it sees no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(wifiState(down));
		AppRun.settle(300);
		// Losing Wi-Fi empties the static discoveredDevices; the following 4000 ms check that
		// nothing reconnects while Wi-Fi is down.
		assertTrue(TvConnectionManager.discoveredDevices.isEmpty());
		AppRun.settle(4000);
		assertFalse("no reconnect while the Wi-Fi is down", manager().getDevOnlineState());
		// The active network is restored before the connected broadcast; waitOnline proves the
		// reconnect, and the serial check proves it went to the saved TV.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(wifiState(wifi));
		waitOnline();
		assertEquals(TV_SERIAL, manager().getmDevInfo().getSerialNumber());

		// a start with auto-connect switched off; a drop that asks for a new search still finds the TV
		SharedPrefsHelper.saveAutoConnect(false, app);
		manager().autoConnectDev();
		AppRun.settle(300);
		// (a drop comes later than the end of the search that found the TV)
		until("the last search has ended", () -> field(manager(), "searchClient") == null);
		// The drop is simulated by calling the heartbeat listener directly with the TV's address.
		// The inner listener is created on the current manager, so it acts on that instance. Since
		// auto-connect is off, reaching waitOnline shows that this path searches again whatever
		// the setting.
		manager().stopHeartbeat();
		manager().new HeartbeatListener().disconnected(TvStandin.TV_IP, 0, "No route to host");
		waitOnline();
		// Auto-connect is switched back on once the drop has been checked.
		SharedPrefsHelper.saveAutoConnect(true, app);
	}

	static Intent wifiState(NetworkInfo info) {
		// The up and down states both go through this one builder and differ only in the
		// NetworkInfo extra.
		Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		i.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
		return i;
	}

	// ------------------------------------------------------------------ J3

	@Test
	public void j3PingTheTvsAddressThenConnectToIt() {
		waitOnline();
		disconnect();
		PingActivity ping = Robolectric.buildActivity(PingActivity.class).setup().get();
		TextView button = (TextView) ping.findViewById(R.id.txt_check_btn);
		TextView tips = (TextView) ping.findViewById(R.id.txt_tips);
		((EditText) ping.findViewById(R.id.et_input)).setText(TvStandin.TV_IP);
		// The first click pings the typed address. Success shows as the button label changing to
		// the connect text, and the second click then connects.
		button.performClick();
		String connect = ping.getString(R.string.attempt_connect);
		until("the ping answered", () -> connect.contentEquals(button.getText()));
		assertEquals(ping.getString(R.string.ping_success), tips.getText().toString());
		button.performClick();
		until("connected", () -> manager().getDevOnlineState());
		until("on to the main screen", () -> {
			// peekNextStartedActivity leaves the intent queued, so polling it again and again does
			// not consume it.
			Intent next = shadowOf(ping).peekNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
		assertEquals(TvStandin.TV_IP, manager().getmDevInfo().getLocalIp());
		assertEquals(ping.getString(R.string.attempt_connect_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pingRejectsAnEmptyOrMalformedAddressAndReportsAnAddressWithNoTv() {
		waitOnline();
		disconnect();
		PingActivity ping = Robolectric.buildActivity(PingActivity.class).setup().get();
		TextView button = (TextView) ping.findViewById(R.id.txt_check_btn);
		TextView tips = (TextView) ping.findViewById(R.id.txt_tips);
		EditText input = (EditText) ping.findViewById(R.id.et_input);
		View error = ping.findViewById(R.id.img_error_ip);
		String start = button.getText().toString();
		// Each bad input (empty, three parts, a leading 0, an octet of 256, letters) must show the
		// error mark and the correct-IP toast and leave the button label as it started, so the
		// page does not move on.
		for (String bad : new String[] {"", "127.0.0", "0.1.2.3", "127.0.0.256", "tv.local.x.y"}) {
			input.setText(bad);
			// Reset before each click so that getTextOfLatestToast reports this input's toast, not
			// the previous one.
			ShadowToast.reset();
			button.performClick();
			AppRun.settle(100);
			assertEquals(bad, View.VISIBLE, error.getVisibility());
			assertEquals(bad, ping.getString(R.string.input_correct_ip), ShadowToast.getTextOfLatestToast());
			assertEquals(bad, start, button.getText().toString());
		}
		// 127.0.0.3 answers a ping (loopback) but runs no TV: the connect attempt fails
		input.setText("127.0.0.3");
		// Typing a new address hides the error mark left by the last bad input before any click.
		assertEquals(View.GONE, error.getVisibility());
		button.performClick();
		String connect = ping.getString(R.string.attempt_connect);
		until("the ping answered", () -> connect.contentEquals(button.getText()));
		button.performClick();
		String failed = ping.getString(R.string.attempt_connect_failed);
		until("the attempt failed", () -> failed.contentEquals(tips.getText()));
		// A failed connect leaves the page on check-again, with the manager offline and no
		// activity started, so the main screen is not opened on failure.
		assertEquals(ping.getString(R.string.check_again), button.getText().toString());
		assertFalse(manager().getDevOnlineState());
		assertNull(shadowOf(ping).peekNextStartedActivity());
	}

	// ------------------------------------------------------------------ J5

	static ControlActivity control(ActivityController<ControlActivity> c) {
		// setup() takes the activity through create, start and resume and makes it visible before
		// it is returned.
		return c.setup().get();
	}

	static Fragment fragment(ControlActivity a, String tag) {
		// A tag that was never added gives null, and the mode-kept test relies on that.
		return a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void j5KeyModeSendsDpadOkHomeBackMenuPowerAfterConfirmationAndVolume() {
		waitOnline();
		ControlActivity remote = control(Robolectric.buildActivity(ControlActivity.class));
		AppRun.settle(300);
		shadowOf(remote).clickMenuItem(R.id.key_mode);
		AppRun.settle(300);
		Fragment keys = fragment(remote, "SmartControlFragment");
		assertTrue("key mode shown", keys != null && keys.isVisible());
		View root = keys.getView();
		ViewGroup circle = (ViewGroup) root.findViewById(R.id.id_menulayout);
		TvStandin tv = TvStandin.get();
		// Cleared so the list holds only the keys of this test.
		tv.keys.clear();
		// the circle's items, clockwise from the right: right, down, left, up; then the centre OK
		for (int i = 1; i <= 4; i++) {
			circle.getChildAt(i).performClick();
		}
		// Child 0 is the centre OK, clicked after the four arrows.
		circle.getChildAt(0).performClick();
		// The first page of key buttons is held in a private fragment field, read by reflection.
		View firstPage = field(keys, "firstPage");
		firstPage.findViewById(R.id.home).performClick();
		firstPage.findViewById(R.id.back).performClick();
		firstPage.findViewById(R.id.menu).performClick();
		root.findViewById(R.id.img_voice_up).performClick();
		root.findViewById(R.id.img_voice_down).performClick();
		// Ten clicks give ten codes: four arrows, OK, home, back, menu and the two volume keys.
		// Using >= means an extra arrival does not stall the wait.
		until("the TV got the keys", () -> tv.keys.size() >= 10);
		// each key is its own UDP packet, sent from its own thread: compared in order of code
		java.util.List<Integer> got = new java.util.ArrayList<>(tv.keys);
		java.util.Collections.sort(got);
		// The sorted list must hold exactly these ten distinct codes, one per click.
		assertEquals("[28, 102, 103, 105, 106, 108, 114, 115, 139, 158]", got.toString());

		// power asks first; cancel sends nothing, OK puts the TV to standby
		boolean standby = tv.standby();
		root.findViewById(R.id.power_btn_keyboard).performClick();
		// getNextStartedActivity removes the intent from the queue, so the same intent is reused
		// to build the dialog once for each answer.
		Intent ask = shadowOf(remote).getNextStartedActivity();
		assertEquals(NSDialogActivity.class.getName(), ask.getComponent().getClassName());
		NSDialogActivity dialog = Robolectric.buildActivity(NSDialogActivity.class, ask).setup().get();
		assertEquals(remote.getString(R.string.ns_sleep_tips),
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.txt_btn_cancle).performClick();
		assertTrue(dialog.isFinishing());
		AppRun.settle(500);
		// 116 is not among the ten codes above, so a zero count after 500 ms shows that cancel
		// sent nothing.
		assertEquals(0, count(116));
		dialog = Robolectric.buildActivity(NSDialogActivity.class, ask).setup().get();
		dialog.findViewById(R.id.txt_btn_ok).performClick();
		until("the TV got power", () -> count(116) == 1);
		assertEquals(!standby, tv.standby());
	}

	@Test
	public void volumeLongPressRepeatsUntilTheFingerLifts() {
		waitOnline();
		ControlActivity remote = control(Robolectric.buildActivity(ControlActivity.class));
		shadowOf(remote).clickMenuItem(R.id.key_mode);
		AppRun.settle(300);
		View up = fragment(remote, "SmartControlFragment").getView().findViewById(R.id.img_voice_up);
		TvStandin tv = TvStandin.get();
		tv.keys.clear();
		// The press and its release share one down time, so both belong to one gesture.
		long t = SystemClock.uptimeMillis();
		up.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 5, 5));
		// The long click starts the repeat, and 1500 ms are settled while the finger stays down.
		up.performLongClick();
		AppRun.settle(1500);
		up.dispatchTouchEvent(touch(t, t + 1500, MotionEvent.ACTION_UP, 5, 5));
		// The 600 ms after lifting let packets already sent arrive before counting.
		AppRun.settle(600);
		int repeated = count(115);
		assertTrue("volume up repeated while held: " + repeated, repeated >= 4);
		AppRun.settle(800);
		// The count must not grow over a further 800 ms, and 114 must never arrive, so only the
		// held key repeats.
		assertEquals("no more once lifted", repeated, count(115));
		assertEquals(0, count(114));
	}

	@Test
	public void volumeLongPressInMouseModeEndsWhenTheTouchIsCancelled() {
		waitOnline();
		ControlActivity remote = control(Robolectric.buildActivity(ControlActivity.class));
		shadowOf(remote).clickMenuItem(R.id.mouse_mode);
		AppRun.settle(300);
		View up = remote.findViewById(R.id.voice_up_mouse);
		long t = SystemClock.uptimeMillis();
		up.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 5, 5));
		up.performLongClick();
		AppRun.settle(600);
		// The touch ends with ACTION_CANCEL instead of ACTION_UP. Keys are not cleared, so only
		// the difference between the two counts is checked.
		up.dispatchTouchEvent(touch(t, t + 600, MotionEvent.ACTION_CANCEL, 5, 5));
		AppRun.settle(600);
		int sent = count(115);
		AppRun.settle(800);
		assertEquals("no more once cancelled", sent, count(115));
	}

	@Test
	public void j5MouseAndGestureModesTextInputAndTheModeIsKept() {
		waitOnline();
		ActivityController<ControlActivity> c = Robolectric.buildActivity(ControlActivity.class);
		ControlActivity remote = control(c);
		TvStandin tv = TvStandin.get();

		// gesture mode: a swipe to the right, a swipe up, a tap
		shadowOf(remote).clickMenuItem(R.id.gesture_mode);
		AppRun.settle(300);
		Fragment gesture = fragment(remote, "GestureControlFragment");
		assertTrue(gesture.isVisible());
		View pad = gesture.getView().findViewById(R.id.gestureControlView);
		tv.keys.clear();
		// A swipe right keeps y at 300 while x goes from 100 to 300. The swipe up goes from y 400
		// to 150, because screen y shrinks upward. The tap is a down and an up at one point 50 ms
		// apart.
		swipe(pad, 100, 300, 300, 300);
		swipe(pad, 200, 400, 200, 150);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 150, 150));
		pad.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 150, 150));
		until("the TV got the gestures", () -> tv.keys.size() >= 3);
		java.util.List<Integer> got = new java.util.ArrayList<>(tv.keys);
		java.util.Collections.sort(got);
		assertEquals("right, up, OK", "[28, 103, 106]", got.toString());

		// text input into the TV's field
		gesture.getView().findViewById(R.id.tvremoteInputMothodButton_gesture).performClick();
		EditText edit = (EditText) gesture.getView().findViewById(R.id.inputMothodEdit);
		edit.setText("hello");
		until("the TV's input field has the text", () -> "hello".equals(tv.inputText()));
		assertTrue(tv.texts.contains("hello"));

		// mouse mode: a drag on the touch pad moves the TV's cursor right and down
		shadowOf(remote).clickMenuItem(R.id.mouse_mode);
		AppRun.settle(300);
		Fragment mouse = fragment(remote, "MouseHomeFragment");
		assertTrue(mouse.isVisible());
		assertFalse(gesture.isVisible());
		View touchPad = mouse.getView().findViewById(R.id.mouseSimulateView);
		// The cursor is read as x and y before the drag so that the direction can be checked after
		// it.
		int[] before = tv.cursor();
		tv.mouseEvents.clear();
		t = SystemClock.uptimeMillis();
		touchPad.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 100));
		// Six moves 30 ms apart, each 40 right and 20 down, end at (340, 220), the same point as
		// the release.
		for (int i = 1; i <= 6; i++) {
			touchPad.dispatchTouchEvent(touch(t, t + 30 * i, MotionEvent.ACTION_MOVE, 100 + 40 * i, 100 + 20 * i));
		}
		touchPad.dispatchTouchEvent(touch(t, t + 210, MotionEvent.ACTION_UP, 340, 220));
		until("the TV got mouse moves", () -> !tv.mouseEvents.isEmpty());
		AppRun.settle(500);
		// The first mouse event's text serves as the failure message, and it must carry
		// "motion":1.
		assertTrue(tv.mouseEvents.get(0), tv.mouseEvents.get(0).contains("\"motion\":1"));
		int[] after = tv.cursor();
		assertTrue("cursor moved right and down", after[0] > before[0] && after[1] > before[1]);

		// the mode is kept for the next time
		c.pause().stop().destroy();
		ControlActivity again = control(Robolectric.buildActivity(ControlActivity.class));
		AppRun.settle(300);
		assertTrue(fragment(again, "MouseHomeFragment").isVisible());
		assertNull(fragment(again, "SmartControlFragment"));
		assertNull(fragment(again, "GestureControlFragment"));
	}

	@Test
	public void textInsertedBeforeTheEndLandsInPlaceOnTheTv() {
		waitOnline();
		ControlActivity remote = control(Robolectric.buildActivity(ControlActivity.class));
		shadowOf(remote).clickMenuItem(R.id.gesture_mode);
		AppRun.settle(300);
		View view = fragment(remote, "GestureControlFragment").getView();
		view.findViewById(R.id.tvremoteInputMothodButton_gesture).performClick();
		EditText edit = (EditText) view.findViewById(R.id.inputMothodEdit);
		TvStandin tv = TvStandin.get();
		// Checks are relative to what the TV field already holds, so the test does not depend on
		// text left there before.
		String before = tv.inputText();
		edit.setText("ab");
		until("the TV's field got ab", () -> tv.inputText().equals(before + "ab"));
		// Inserting at index 0 rather than appending: the TV field must then read x before ab, not
		// after it.
		edit.getText().insert(0, "x");
		until("the TV's field got xab", () -> tv.inputText().equals(before + "xab"));
		// Clearing must remove only what this test typed.
		edit.setText("");
		until("the TV's field is as before", () -> tv.inputText().equals(before));
	}

	static void swipe(View v, float x1, float y1, float x2, float y2) {
		// One down at the start, four moves at quarter steps 10 ms apart, and an up at the end
		// point at +50 ms. For (100,300) to (300,300), the moves reach x = 150, 200, 250 and 300.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, x1, y1));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(touch(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4));
		}
		v.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, x2, y2));
	}

	// ------------------------------------------------------------------ J6

	@Test
	public void j6TheProgressPageShowsTheTvsPlayPositionAndSeeksIt() throws Exception {
		waitOnline();
		TvStandin tv = TvStandin.get();
		// the TV plays a 10-minute video shared from the phone (as the box's share does)
		File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
		dir.mkdirs();
		File clip = new File(dir, "trip.mp4");
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(4096);
		// An mvhd box whose last two ints, 1000 and 600000, are a time scale and a duration in its
		// units: 600000 / 1000 = 600 seconds. That is the bar maximum of 600 and the 00:10:00
		// total the page must show.
		b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(600000);
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(b.array());
		}
		// The clip is shared to the TV as local video through a local HTTP address on port 8086
		// followed by the file's absolute path.
		ProtocolCommands.sendMediaPlay("local_video", "http://127.0.0.1:8086" + clip.getAbsolutePath());
		until("the TV plays it", () -> tv.media().playState() == 1);

		ControlActivity remote = control(Robolectric.buildActivity(ControlActivity.class));
		shadowOf(remote).clickMenuItem(R.id.key_mode);
		AppRun.settle(300);
		Fragment keys = fragment(remote, "SmartControlFragment");
		// The progress page is another private fragment field, read by reflection.
		View page = field(keys, "thirdPage");
		TextView time = (TextView) page.findViewById(R.id.pro_time);
		TextView name = (TextView) page.findViewById(R.id.pro_name);
		SeekBar bar = (SeekBar) page.findViewById(R.id.pro_seek);
		until("the page shows the TV's position", () -> time.getText().toString().endsWith("/00:10:00"));
		assertEquals("trip.mp4", name.getText().toString());
		assertEquals(600, bar.getMax());
		long tvSeconds = tv.media().position() / 1000;
		// The TV position is in milliseconds and is turned into seconds. A gap of up to 3 s is
		// allowed because the TV keeps playing between the reads.
		assertTrue(bar.getProgress() + " vs " + tvSeconds, Math.abs(bar.getProgress() - tvSeconds) <= 3);

		// drag to 5:00
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// The listener is driven by hand: start tracking, set 300 (seconds, since the maximum 600
		// stands for 600 s), then stop tracking so the seek is sent.
		drag.onStartTrackingTouch(bar);
		bar.setProgress(300);
		drag.onStopTrackingTouch(bar);
		// 300000 ≤ position < 310000 ms allows for up to ten seconds of playback after the jump.
		until("the TV jumped to 5:00", () -> tv.media().position() >= 300000 && tv.media().position() < 310000);
		// The prefix 00:05:0 accepts 00:05:00 through 00:05:09.
		until("the page follows", () -> time.getText().toString().startsWith("00:05:0"));
	}

	// ------------------------------------------------------------------ J7

	@Test
	public void j7FirstRunTipsShowOnceStepByStep() {
		waitOnline();
		ControlActivity remote = control(Robolectric.buildActivity(ControlActivity.class));
		AppRun.settle(300);
		// On the first run the tips are the next activity the remote starts.
		Intent tip = shadowOf(remote).getNextStartedActivity();
		assertNotNull("the tips open on the first run", tip);
		assertEquals(IntelligentTipActivity.class.getName(), tip.getComponent().getClassName());
		IntelligentTipActivity tips = Robolectric.buildActivity(IntelligentTipActivity.class, tip).setup().get();
		View overlay = tips.findViewById(R.id.tip_view);
		int[] steps = {R.id.device_tip, R.id.mode_tip, R.id.key_tip};
		// At step s only steps[s] may be visible and the others must be GONE; a tap on the overlay
		// advances, and after the third tap the activity must finish.
		for (int s = 0; s < steps.length; s++) {
			for (int id : steps) {
				assertEquals("step " + s, id == steps[s] ? View.VISIBLE : View.GONE, tips.findViewById(id).getVisibility());
			}
			overlay.performClick();
		}
		assertTrue("the last tap closes the tips", tips.isFinishing());
		// the remote's own overlay hint is hidden while the TV is online
		Fragment shown = fragment(remote, "GestureControlFragment");
		assertEquals(View.GONE, shown.getView().findViewById(R.id.tipsView_control).getVisibility());

		// not again on the next start of the remote
		ControlActivity again = control(Robolectric.buildActivity(ControlActivity.class));
		AppRun.settle(300);
		Intent next = shadowOf(again).getNextStartedActivity();
		// On the second start either nothing was started or something other than the tips.
		assertTrue(next == null || !IntelligentTipActivity.class.getName().equals(next.getComponent().getClassName()));
	}
}

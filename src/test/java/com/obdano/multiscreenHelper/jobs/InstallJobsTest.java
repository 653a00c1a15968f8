/*
 * Drives the app's install flow for the TV-side app under Robolectric, against a TvStandin box
 * that is started without that app. The class setup and the box are shared by the whole JVM. Tests
 * therefore run in name order and build on each other: a sees every install method fail at an
 * address that runs none of the needed software, b installs the app by tapping the box in the
 * device list, and c depends on b's install, so a manual install there only opens the app. Each
 * test first turns Wi-Fi on.
 */
package com.obdano.multiscreenHelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdano.multiscreenHelper.AppRun;
import com.obdano.multiscreenHelper.DeviceActivity;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.install.InstallManualActivity;
import com.obdano.multiscreenHelper.network.TvConnectionManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import obdano.network.protocol.DiscoveryInfo;
import standin.server.StandinServer;
import standin.tv.TvStandin;

/**
 * J4: installing the TV-side app onto a TV that lacks it. The TV stand-in runs without the TV-side
 * app (its own JVM: the stand-in is once per JVM): of the phone's install methods only its app
 * market (Wukong) answers; the others fail as on a box without that software.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the box is one per JVM: the failures before the install
public class InstallJobsTest {

	@BeforeClass
	public static void standins() throws Exception {
		// as AppRun.startStandins, but a box without the TV-side app
		if (StandinServer.getPort() <= 0) {
			StandinServer.start(0);
		}
		StandinServer.proxyThisJvm();
		TvStandin.startWithoutTvApp();
	}

	@Before
	public void phone() {
		ControlJobsTest.wifiOn();
	}

	/**
	 * Polls cond every 250 ms, at most seconds*4 times, and stops at the first true. It then
	 * evaluates cond once more so the assertion reports the final state. For example, seconds 150
	 * allows up to 600 settles, about 150 s.
	 */
	static void until(String what, int seconds, BooleanSupplier cond) {
		for (int i = 0; i < seconds * 4 && !cond.getAsBoolean(); i++) {
			AppRun.settle(250);
		}
		assertTrue(what, cond.getAsBoolean());
	}

	@Test
	public void a_everyInstallMethodFailsOnABoxWithoutItsSoftware() {
		// 127.0.0.3 answers on loopback but runs none of the software the methods need
		InstallManualActivity page = Robolectric.buildActivity(InstallManualActivity.class).setup().get();
		EditText ip = (EditText) page.findViewById(R.id.install_ip_text);
		TextView button = (TextView) page.findViewById(R.id.install_manual_btn);
		TextView result = (TextView) page.findViewById(R.id.install_result_text);
		TextView tip = (TextView) page.findViewById(R.id.install_result_tip);

		// an address that is none is refused
		ip.setText("127.0.0");
		// Three octets are not a dotted IPv4 address. The page only toasts the correct-IP hint,
		// starts nothing, and leaves the button enabled.
		button.performClick();
		AppRun.settle(200);
		assertEquals(page.getString(R.string.input_correct_ip), ShadowToast.getTextOfLatestToast());
		assertTrue(button.isEnabled());

		ip.setText("127.0.0.3");
		button.performClick();
		// The button disables as soon as a valid address is submitted, so this is what blocks a
		// second install while the first runs.
		assertFalse("no second install while one runs", button.isEnabled());
		String fail = page.getString(R.string.install_fail);
		// contentEquals compares the result text without converting it, so each poll is cheap. The
		// wait allows up to 150 s for the failure string.
		until("every method failed", 150, () -> fail.contentEquals(result.getText()));
		assertEquals(page.getString(R.string.install_fail_mes), tip.getText().toString());
		assertTrue("may try again", button.isEnabled());
		// Test b needs the box still without the package, so the failed attempts must not have
		// installed it.
		assertFalse(TvStandin.get().apps().isInstalled(TvStandin.TV_APP_PACKAGE));
	}

	@Test
	public void b_j4TheDeviceListOffersTheBoxForInstallAndATapInstallsTheTvApp() {
		TvStandin tv = TvStandin.get();
		assertFalse(tv.tvSideRunning());
		assertFalse(tv.apps().isInstalled(TvStandin.TV_APP_PACKAGE));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ControlJobsTest.wifiOn();
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.dev_list);
		// A one-element array lets the lambda record the matching row index, because a lambda
		// cannot assign a captured local.
		int[] pos = {-1};
		until("the box is offered for install", 40, () -> {
			// The adapter can be null until discovery fills the list, so each poll rechecks it. A
			// row matches only when it has the box's IP and the installDevAttr mark.
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
				DiscoveryInfo d = (DiscoveryInfo) lv.getAdapter().getItem(i);
				if (TvStandin.TV_IP.equals(d.getLocalIp()) && d.getDevAttr() == DeviceActivity.installDevAttr) {
					pos[0] = i;
					return true;
				}
			}
			return false;
		});
		String methods = ((DiscoveryInfo) lv.getAdapter().getItem(pos[0])).getBusinessInfo();
		assertTrue(methods, methods.contains("108")); // the box's market answered the probe
		shadowOf(lv).performItemClick(pos[0]);
		// After the tap, the waits run in a fixed order: the list finishes, the package is
		// installed, the TV side is running, then the app is online. Each later state needs the
		// earlier one.
		until("the list closes", 10, list::isFinishing);
		until("the TV installed the TV-side app", 150, () -> tv.apps().isInstalled(TvStandin.TV_APP_PACKAGE));
		until("the TV-side app runs", 30, tv::tvSideRunning);
		until("the app connects to it", 60, () -> MyApplication.instance.deviceManager.getDevOnlineState());
		assertEquals(main.getString(R.string.open_app_success), MyApplication.instance.connectedIp);
	}

	@Test
	public void c_aManualInstallOntoTheBoxThatNowRunsTheTvAppOnlyOpensIt() {
		TvStandin tv = TvStandin.get();
		// This holds only when b has already run in this JVM; run alone, c fails here.
		assertTrue("after b: the box has the TV-side app", tv.tvSideRunning());
		// The manual page is opened only after the discovered-device set is non-empty.
		until("the app finds the TV", 30, () -> !TvConnectionManager.discoveredDevices.isEmpty());
		InstallManualActivity page = Robolectric.buildActivity(InstallManualActivity.class).setup().get();
		((EditText) page.findViewById(R.id.install_ip_text)).setText(TvStandin.TV_IP);
		page.findViewById(R.id.install_manual_btn).performClick();
		// The page finishes on its own once it reports that the app opened; the texts are then
		// read from the finished page.
		until("the page reports the app opened and closes", 30, page::isFinishing);
		assertEquals(page.getString(R.string.install_end),
				((TextView) page.findViewById(R.id.install_result_text)).getText().toString());
		assertEquals(page.getString(R.string.open_app_success),
				((TextView) page.findViewById(R.id.install_result_tip)).getText().toString());
	}
}

/*
 * Drives the app's start in Robolectric. AppRun.startStandins runs once before the class.
 * startFromLauncher builds WelcomeActivity, lets it hand over, and builds MainActivity from the
 * very Intent that was started. The tests then check the first tab and where the floating button
 * leads, which depends on MyApplication.instance.deviceManager's online state: ControlActivity
 * while a TV is online, DeviceActivity otherwise.
 */
package com.obdano.multiscreenHelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdano.multiscreenHelper.AppRun;
import com.obdano.multiscreenHelper.DeviceActivity;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.WelcomeActivity;
import com.obdano.multiscreenHelper.intelligentControl.ControlActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the start, from the launcher to MainActivity and its floating remote button. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@BeforeClass
	public static void standins() throws Exception {
		AppRun.startStandins();
	}

	private static MainActivity startFromLauncher() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Settling lets the welcome screen's pending work run before the started Intent is read;
		// without it getNextStartedActivity could still be null.
		AppRun.settle(1200);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertNotNull("the welcome screen moves on", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// Building from next rather than a fresh Intent keeps whatever extras the welcome screen
		// put on it.
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void startShowsTheVideoTabFirstAndTheFloatingButtonOpensTheRemoteOnceTheTvIsOnline() {
		MainActivity main = startFromLauncher();
		assertEquals(1, MainActivity.currentTab);
		assertNotNull(main.findViewById(R.id.mes_tab_pager));
		// the app connects by itself to the TV it finds (auto-connect is on by default)
		for (int i = 0; i < 40 && !MyApplication.instance.deviceManager.getDevOnlineState(); i++) {
			AppRun.settle(250);
		}
		// The poll gives up after 40 rounds of settle(250), so a TV that never comes online fails
		// here with the message instead of hanging.
		assertTrue("auto-connected to the TV stand-in", MyApplication.instance.deviceManager.getDevOnlineState());
		main.findViewById(R.id.float_button).performClick();
		assertEquals(ControlActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withNoTvOnlineTheFloatingButtonOpensTheDeviceList() {
		MainActivity main = startFromLauncher();
		// Stopping the heartbeat is what takes the device offline here; the settle lets that
		// change land before the click reads the state.
		MyApplication.instance.deviceManager.stopHeartbeat();
		AppRun.settle(300);
		main.findViewById(R.id.float_button).performClick();
		assertEquals(DeviceActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}

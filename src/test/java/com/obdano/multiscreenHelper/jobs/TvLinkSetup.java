package com.obdano.multiscreenHelper.jobs;

import com.obdano.multiscreenHelper.AppRun;
import com.obdano.multiscreenHelper.MyApplication;

/** The set-up and tear-down that the job tests which link to the TV stand-in share. */
final class TvLinkSetup {

	private TvLinkSetup() {
	}

	/**
	 * EventBus is process-wide and its main-thread poster stays "active" when the looper was reset
	 * with one of its messages pending (at the end of the previous test): nothing reaches the
	 * main thread again until the poster gets a message. One is sent to it here.
	 */
	static void restartEventBusPoster() {
		try {
			java.lang.reflect.Field f = de.greenrobot.event.EventBus.class.getDeclaredField("mainThreadPoster");
			f.setAccessible(true);
			android.os.Handler poster = (android.os.Handler) f.get(de.greenrobot.event.EventBus.getDefault());
			poster.sendMessage(poster.obtainMessage());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The next test starts another application in this JVM while this one's TV link lives on;
	 * its later drop would post the process-wide "connection closed" event that ends the next
	 * test's share. The link is closed now (call it @After), while its event can only reach this test.
	 */
	static void closeTheTvLink() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			MyApplication.instance.deviceManager.stopHeartbeat();
			AppRun.settle(300);
		}
	}
}

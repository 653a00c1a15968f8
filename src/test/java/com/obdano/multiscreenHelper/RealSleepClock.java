package com.obdano.multiscreenHelper;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The app's threads wait for the network with SystemClock.sleep; Robolectric's clock would only
 * jump ahead, so a poll for a TV's answer ended before the answer could come. In Robolectric runs
 * (robolectric.properties) SystemClock.sleep waits on the wall clock; the main looper's clock
 * moves on with AppRun.settle.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

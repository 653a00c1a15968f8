package com.obdano.multiscreenHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * A device never calls Application.onTerminate, but Robolectric calls it after every test, and
 * MyApplication's ends the process (appExit). In Robolectric runs (robolectric.properties) the
 * process is kept.
 */
@Implements(MyApplication.class)
public class KeepProcessOnTerminate extends ShadowApplication {

	@Implementation
	protected void onTerminate() {
	}
}

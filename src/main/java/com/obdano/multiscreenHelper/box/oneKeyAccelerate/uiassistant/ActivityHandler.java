/*
 * Handler base that holds its activity through a weak reference, so queued messages don't keep the
 * activity alive; activityRef.get() can return null.
 */
package com.obdano.multiscreenHelper.box.oneKeyAccelerate.uiassistant;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {

	protected WeakReference<Activity> activityRef = null;

	public ActivityHandler(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

}

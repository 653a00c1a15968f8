/*
 * Turns a matching broadcast into an event-bus notice: every received action is logged, and only
 * the video-notice action posts a VideoNoticeEvent that allows showing.
 */
package com.obdano.multiscreenHelper.onlineVideo.checkupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdano.multiscreenHelper.util.Logger;

import de.greenrobot.event.EventBus;

public class AlarmBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.error("onReceive", intent.getAction());
		// Comparing from the constant side means a null action simply fails the test.
		if("com.konka.MultiScreen.microEyeshot.services.action_video_notice".equals(intent.getAction())){
			
			EventBus.getDefault().post(new VideoNoticeEvent(true));
		}
	}

}

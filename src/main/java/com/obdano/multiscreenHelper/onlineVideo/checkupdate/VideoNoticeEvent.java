/*
 * Carries one flag on the event bus telling subscribers whether a video notice may be shown.
 */
package com.obdano.multiscreenHelper.onlineVideo.checkupdate;

public class VideoNoticeEvent {

	private boolean canShow = false;

	public VideoNoticeEvent(boolean canShow) {
		this.canShow = canShow;
	}

	public boolean isCanShow() {
		return canShow;
	}

	public void setCanShow(boolean canShow) {
		this.canShow = canShow;
	}
}

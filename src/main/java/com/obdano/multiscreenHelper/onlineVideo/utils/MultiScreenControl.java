/*
 * Offers static entry points whose bodies are all empty, so each call returns at once with no
 * effect.
 */
package com.obdano.multiscreenHelper.onlineVideo.utils;

import android.view.MotionEvent;

public class MultiScreenControl {
	private static final String TAG = "MultiScreenControl";

	public static void requestBusiness() {
	}

	public static void requestRequestPlatformInfo() {
	}

	public static void requestDoubleWayTV() {
	}

	public static void requestFeedbackTvInfo() {
	}

	public static void imageTouch(MotionEvent ev, int left, int uping) {
	}

	public static void touchUp() {
	}

	public static void showAndHideTouch(boolean isShow) {
	}

	public static void queryTvUpdate() {
	}

	public static void requestPlayerInfo() {
	}

}

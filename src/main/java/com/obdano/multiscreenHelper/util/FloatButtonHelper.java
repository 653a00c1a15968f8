/*
 * Chooses the floating button's picture from the connection and media-sharing state, routes its
 * clicks, records click statistics and runs a four-frame loading animation. floatButtonLoading
 * stores the button and context in static fields, sets the volatile loading flag and starts a
 * FloatLoadingThread that sends message 1 to FloatLoadingHandler every 200 ms; the handler calls
 * updateLoadingFrame, which draws the next frame. loadingCancel clears the flag and the thread
 * reference, so the loop ends at its next check and frames still queued draw nothing. onDestroy
 * drops the static references that a closing screen owns.
 */
package com.obdano.multiscreenHelper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obdano.multiscreenHelper.DeviceActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.intelligentControl.ControlActivity;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.entity.PlayStateReporter;
import com.obdano.multiscreenHelper.views.ButtonFloat;

import de.greenrobot.event.EventBus;

public class FloatButtonHelper {
	/**
	 * These static fields are shared by every screen, so the last call to floatButtonLoading
	 * decides which button and context the animation draws on.
	 */
	private static ButtonFloat floatButton;
	private static Context context;
	private static int loadingFrame;
	private static FloatLoadingHandler handler;
	/**
	 * Volatile so the animation thread sees changes made on other threads at its next loop check.
	 */
	private static volatile FloatLoadingThread loadingThread;
	private static volatile boolean loading = false;

	public static void floatButtonClick(Activity context) {
		// While a connection attempt is under way, a click posts a TimedMessage with the target
		// address and 0 on EventBus instead of opening a screen.
		if (MyApplication.instance.connecting) {
			EventBus.getDefault().post(
					new TimedMessage(MyApplication.instance.connectedIp, 0));
		} else {
			// 判断连接状态
			if (MyApplication.instance.deviceManager != null
					&& MyApplication.instance.deviceManager.getDevOnlineState()) {
				// An online device opens the control screen; anything else opens the device
				// connection screen.
				Intent intent = new Intent();
				intent.setClass(context, ControlActivity.class);
				context.startActivity(intent);
			} else {
				// 没有连接,跳转到设备连接界面
				Intent intent = new Intent();
				intent.setClass(context, DeviceActivity.class);
				context.startActivity(intent);
			}
		}
	}

	/***
	 * 设置浮标按钮的图片
	 * 
	 * @param context
	 * @param buttonFloat
	 */
	public static void floatBtnChange(Context context, ButtonFloat buttonFloat) {
		if (context == null || buttonFloat == null) {
			return;
		}
		// Exceptions are printed and swallowed, so a failed lookup leaves the previous picture in
		// place.
		try {

			// Checks run in this order: online with media shared, online with the animation
			// already running, online and idle, connecting, then disconnected.
			if (MyApplication.instance != null
					&& MyApplication.instance.deviceManager != null
					&& MyApplication.instance.deviceManager.getDevOnlineState()) {
				// 控制链接正常
				if (PlayStateReporter.mediaShared) {
					// Cancelling first turns any queued frame messages into no-ops, so they cannot
					// overwrite the static picture set next.
					loadingCancel();
					// 共享正常
					buttonFloat.setDrawable(context.getResources().getDrawable(
							R.drawable.float_video));
				} else {
					if (loading) {
						// 带loading动画
						floatButtonLoading(context, buttonFloat);
					} else {
						loadingCancel();
						buttonFloat.setDrawable(context.getResources()
								.getDrawable(R.drawable.float_control));
					}
				}

			} else if (MyApplication.instance != null
					&& MyApplication.instance.connecting) {
				// 循环装载中状态
				floatButtonLoading(context, buttonFloat);
			} else {
				// 链接断开
				loadingCancel();
				buttonFloat.setDrawable(context.getResources().getDrawable(
						R.drawable.float_not_conn));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void floatButtonLoading(Context context,
			ButtonFloat buttonFloat) {
		// Rebinding happens even when loading is already running, so a running animation moves to
		// the newest button.
		FloatButtonHelper.floatButton = buttonFloat;
		FloatButtonHelper.context = context;
		// Only the first call while idle starts a thread, so later calls do not stack threads.
		if (!loading) {
			loading = true;
			// Clearing mediaShared makes the next floatBtnChange on an online device take the
			// branch that keeps the animation running.
			PlayStateReporter.mediaShared = false;
			// The no-argument Handler constructor binds to the Looper of the calling thread, so
			// the first start must run on a thread with a Looper, such as the main thread; later
			// starts reuse this handler.
			if (handler == null) {
				handler = new FloatLoadingHandler();
			}
			// An older thread now sees loadingThread != this and exits, so only the newest thread
			// sends frames.
			loadingThread = null;
			loadingThread = new FloatLoadingThread();
			loadingThread.start();
		}

	}

	/**
	 * Uses the application context and the button held by VideoDetailActivity; setting
	 * loadingFrame to 1 makes floatloading2 the next frame drawn.
	 */
	public static void floatButtonLoading() {
		context = MyApplication.instance.getApplicationContext();
		floatButton = VideoDetailActivity.floatButton;
		loadingFrame = 1;
		floatButtonLoading(context, floatButton);

	}

	/**
	 * The thread is not interrupted; it ends after its current sleep of up to 200 ms.
	 */
	public static void loadingCancel() {
		loading = false;
		loadingThread = null;
	}

	/**
	 * The frame advances only when something was drawn: frame 3 draws floatloading4, then (3 + 1)
	 * % 4 gives 0.
	 */
	private static synchronized void updateLoadingFrame() {
		if (loading && context != null && floatButton != null) {
			switch (loadingFrame) {
			case 0:
				floatButton.setDrawable(context.getResources().getDrawable(
						R.drawable.floatloading1));
				break;
			case 1:
				floatButton.setDrawable(context.getResources().getDrawable(
						R.drawable.floatloading2));
				break;
			case 2:
				floatButton.setDrawable(context.getResources().getDrawable(
						R.drawable.floatloading3));
				break;
			case 3:
				floatButton.setDrawable(context.getResources().getDrawable(
						R.drawable.floatloading4));
				break;
			default:
				break;
			}
			loadingFrame = (loadingFrame + 1) % 4;
		}
	}

	/****
	 * 清除浮标按钮的引用
	 * 
	 * @param context
	 * @param buttonFloat
	 */
	public static void onDestroy(Context context, ButtonFloat buttonFloat) {
		// A reference is cleared only when it belongs to the caller, so closing an older screen
		// keeps a newer screen's button.
		if (FloatButtonHelper.context == context) {
			FloatButtonHelper.context = null;
		}
		if (FloatButtonHelper.floatButton == buttonFloat) {
			FloatButtonHelper.floatButton = null;
		}
	}

	/*****
	 * 浮标按钮的点击统计
	 * 
	 * @param activity
	 */
	public static void UmengRecord(Context activity) {

		// The click event is recorded before the null check; the state events follow only for a
		// non-null activity.
		AnalyticsEvents.onMobclickAgentEvent(activity, "Float_Button_Click");// 浮标点击的按钮
		if (activity != null) {
			try {
				// Shared media is checked before the online state. Every state except connecting
				// sends two events, one labelled with the screen's class name and one with a fixed
				// string resource; the connecting state sends only the second.
				if (PlayStateReporter.mediaShared) {
					AnalyticsEvents.onMobclickAgentEvent(
							activity,
							"Float_Button_State",
							activity.getResources().getString(
									R.string.umeng_floatbutton_play),
							activity.getClass().toString());
					AnalyticsEvents.onMobclickAgentEvent(
							activity,
							"Float_Button_State",
							activity.getResources().getString(
									R.string.umeng_floatbutton_play),
							activity.getResources().getString(
									R.string.umeng_into));
				} else {
					// 判断连接状态
					if (MyApplication.instance.deviceManager != null
							&& MyApplication.instance.deviceManager
									.getDevOnlineState()) {
						AnalyticsEvents.onMobclickAgentEvent(
								activity,
								"Float_Button_State",
								activity.getResources().getString(
										R.string.umeng_floatbutton_remote),
								activity.getClass().toString());
						AnalyticsEvents.onMobclickAgentEvent(
								activity,
								"Float_Button_State",
								activity.getResources().getString(
										R.string.umeng_floatbutton_remote),
								activity.getResources().getString(
										R.string.umeng_into));
					} else {
						if (MyApplication.instance.connecting) {
							AnalyticsEvents.onMobclickAgentEvent(
									activity,
									"Float_Button_State",
									activity.getResources().getString(
											R.string.umeng_floatbutton_installing),
									activity.getResources().getString(
											R.string.umeng_into));

						} else {
							AnalyticsEvents.onMobclickAgentEvent(
									activity,
									"Float_Button_State",
									activity.getResources().getString(
											R.string.umeng_floatbutton_unconnect),
									activity.getClass().toString());
							AnalyticsEvents.onMobclickAgentEvent(
									activity,
									"Float_Button_State",
									activity.getResources().getString(
											R.string.umeng_floatbutton_unconnect),
									activity.getResources().getString(
											R.string.umeng_into));
						}
					}
				}
			} catch (Exception e) {
				// Any failure is printed here, so it does not reach the caller.
				e.printStackTrace();
			}
		}
	}

	static class FloatLoadingThread extends Thread {
		@Override
		public void run() {
			super.run();
			// One frame message every 200 ms while loading is true and this is the current thread.
			while (loading && loadingThread == this) {
				// Messages are sent only once the handler exists; floatButtonLoading creates it
				// before starting the thread.
				if (FloatButtonHelper.handler != null) {
					FloatButtonHelper.handler.sendEmptyMessage(1);
					try {
						// An interrupt is printed, and the loop carries on to its next check.
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		};
	}

	static class FloatLoadingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Message 1 is the only message this handler acts on; it draws the next loading frame
			// on the handler's thread.
			case 1:
				updateLoadingFrame();
				break;
			default:
				break;
			}

		}
	}

}

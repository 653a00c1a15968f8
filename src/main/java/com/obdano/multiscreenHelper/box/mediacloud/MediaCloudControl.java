/*
 * Turns playback actions on the phone into remote commands for the connected screen. Each static
 * method checks that the application, its device manager and an online device are present, then
 * passes the request to ProtocolCommands. playFile builds a share URL from the phone's local IP
 * address and SHARE_PORT and picks a fixed type string from the media type. It sends either a
 * plain play command when pos is zero or less, or one that carries pos as the resume point. Unlike
 * the other methods, playFile throws when the application or device manager is missing and reports
 * through its return value whether the device was online.
 */
package com.obdano.multiscreenHelper.box.mediacloud;

import android.util.Log;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.box.mediacloud.MediaInfo.MediaType;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.SharedPrefsHelper;

/**
 * 云盘控制
 * 
 */
public class MediaCloudControl {
	private static String LOG_TAG = MediaCloudControl.class.getSimpleName();
	// 播放端端口
	public static final String SHARE_PORT = "8086";

	/**
	 * 播放某个文件
	 * 
	 * @param mediaInfo 媒体信息
	 * @param pos 播放的位置
	 * @return true 分享播放成功，false 分享播放失败
	 * @throws Exception 服务未绑定时
	 */
	public static boolean playFile(MediaInfo mediaInfo, int pos, int videoType) throws Exception {
		// Stays false unless the online branch is reached, so an offline device yields false
		// rather than an exception.
		boolean needShare = false;

		// A missing application instance or device manager is raised as an exception instead of
		// being returned as false.
		if (MyApplication.instance == null || MyApplication.instance.deviceManager == null) {
			throw new Exception("multiService no bind exception");
		} else {
			Logger.debug("MultiScreenHelper", LOG_TAG + " position:" + pos);
			// 设备在线时才分享
			if (MyApplication.instance.deviceManager.getDevOnlineState()) {
				needShare = true;
				// A pos of zero or less starts from the beginning through the two-argument
				// sendMediaPlay. A positive pos, such as 42, goes to the three-argument overload
				// as the resume point.
				if (pos <= 0) {
					// Each media type maps to a fixed type string sent with the URL: "image",
					// "music" or "local_video".
					if (mediaInfo.getType() == MediaType.IMAGE) {
						boolean yuanTu = SharedPrefsHelper.getYuanTu(MyApplication.instance);
						Logger.debug(LOG_TAG, "playFile starttime:" + System.currentTimeMillis());
						String url = null;
						// When getYuanTu returns true the full file URL is shared; otherwise the
						// thumbnail URL is shared, built from the same IP and port.
						if (yuanTu) {
							url = mediaInfo.getShareUrl(MyApplication.instance.getLocalIpAddress(), SHARE_PORT);
						} else {
							url = mediaInfo.getThumbShareUrl(MyApplication.instance.getLocalIpAddress(),
									SHARE_PORT);
						}

						ProtocolCommands.sendMediaPlay("image", url);
						Log.i("MultiScreenHelper", LOG_TAG + ":image url:" + url);

						Logger.debug(LOG_TAG, "share file " + url);
						Logger.debug(LOG_TAG, "playFile endtime:" + System.currentTimeMillis());
					} else if (mediaInfo.getType() == MediaType.AUDIO) {
						String url = mediaInfo.getShareUrl(MyApplication.instance.getLocalIpAddress(), SHARE_PORT);
						ProtocolCommands.sendMediaPlay("music", url);
						Log.i("MultiScreenHelper", LOG_TAG + ":audio url:" + url);
					} else if (mediaInfo.getType() == MediaType.VIDEO) {
						String url = mediaInfo.getShareUrl(MyApplication.instance.getLocalIpAddress(), SHARE_PORT);
						ProtocolCommands.sendMediaPlay("local_video", url);
						Log.i("MultiScreenHelper", LOG_TAG + ":video url:" + url);
					} else {
						Log.i("MultiScreenHelper", LOG_TAG + ":there are something wrong.");
					}
				} else {
					// Uses the same URL selection as the branch above, but every command also
					// carries pos.
					if (mediaInfo.getType() == MediaType.IMAGE) {
						boolean yuanTu = SharedPrefsHelper.getYuanTu(MyApplication.instance);
						Logger.debug(LOG_TAG, "playFile starttime:" + System.currentTimeMillis());
						String url = null;
						if (yuanTu) {
							url = mediaInfo.getShareUrl(MyApplication.instance.getLocalIpAddress(), SHARE_PORT);
						} else {
							url = mediaInfo.getThumbShareUrl(MyApplication.instance.getLocalIpAddress(),
									SHARE_PORT);
						}

						ProtocolCommands.sendMediaPlay("image", url, pos);
						Log.i("MultiScreenHelper", LOG_TAG + ":resume image url:" + url);

					} else if (mediaInfo.getType() == MediaType.AUDIO) {
						String url = mediaInfo.getShareUrl(MyApplication.instance.getLocalIpAddress(), SHARE_PORT);
						ProtocolCommands.sendMediaPlay("music", url, pos);
						Log.i("MultiScreenHelper", LOG_TAG + ":resume audio url:" + url);
					} else if (mediaInfo.getType() == MediaType.VIDEO) {
						String url = mediaInfo.getShareUrl(MyApplication.instance.getLocalIpAddress(), SHARE_PORT);
						ProtocolCommands.sendMediaPlay("local_video", url, pos);
						Log.i("MultiScreenHelper", LOG_TAG + ":resume video url:" + url);
					} else {
						Log.i("MultiScreenHelper", LOG_TAG + ":there are something wrong.");
					}
				}
			} else {
				// When the device is offline, nothing is sent and the method returns false.
				Log.d("MultiScreenHelper", LOG_TAG + ":share failed. cause by device is disconnect.");
				needShare = false;
			}
		}

		return needShare;
	}

	/**
	 * 退出多媒体
	 */
	public static void mediaQuit() {
		// This method and the remaining controls do nothing when the application, device manager
		// or online device is missing, instead of throwing as playFile does.
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			if (MyApplication.instance.deviceManager.getDevOnlineState()) {
				ProtocolCommands.exitPlay();
			}
		}
	}

	/**
	 * 暂停媒体播放
	 * 
	 * @param type 传音乐类型
	 */
	public static void pause(String type) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			if (MyApplication.instance.deviceManager.getDevOnlineState()) {
				// The caller's type string is passed through unchanged, so pause and resume must
				// be given the same value that matches the shared media.
				ProtocolCommands.pause(type);
			}
		}
	}

	/**
	 * 恢复播放
	 * 
	 * @param type 传音乐类型
	 */
	public static void resume(String type) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			if (MyApplication.instance.deviceManager.getDevOnlineState()) {
				// Resuming is sent as ProtocolCommands.play; there is no separate resume command
				// here.
				ProtocolCommands.play(type);
			}
		}
	}

	/**
	 * seek指定播放位置
	 * @param type 媒体类型
	 * 
	 * @param progress seek位置
	 */
	public static void seek(String type, int progress) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			if (MyApplication.instance.deviceManager.getDevOnlineState()) {
				// The progress value is forwarded as given, with no clamping against the media
				// length.
				ProtocolCommands.seek(type, progress);
			}
		}
	}

	/**
	 * 向左旋转
	 */
	public static void leftRotation() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			if (MyApplication.instance.deviceManager.getDevOnlineState()) {
				// Rotation is sent only while the device is online, and the result is not reported
				// back.
				ProtocolCommands.leftRotation();
			}
		}
	}

	/**
	 * 向右旋转
	 */
	public static void rightRotation() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			if (MyApplication.instance.deviceManager.getDevOnlineState()) {
				ProtocolCommands.rightRotation();
			}
		}
	}
}

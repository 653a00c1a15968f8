/*
 * Static helpers that turn user actions into protocol objects and hand them to the application's
 * device manager. Remote keys, mouse moves and text input go out through sendRemoteUdpData; media,
 * volume, tool, app-management and TV-info commands each go through their matching TCP send
 * method. Every sending method first checks that MyApplication.instance and its deviceManager
 * exist and does nothing otherwise, so calls made before the device manager is set up are dropped.
 * Each call builds a fresh object, sets a numeric command code and only the fields that command
 * uses, then sends it at once, keeping no state between calls. Named-key, numeric-key and mouse
 * sends also trigger a short vibration through vibrateIfEnabled.
 */
package com.obdano.multiscreenHelper.network;

import android.content.Context;
import android.os.Vibrator;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.SharedPrefsHelper;

import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.protocol.Volume;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolCommands {
	/**
	 * 发送智能遥控指令
	 * <p/>
	 */
	public static void sendIntellCmd(String keyname) {
		// A null name sends nothing. A name that matches no token still sends a 4099 packet, with
		// the key and key name left unset.
		if (keyname == null)
			return;
		RemoteControlInfo rc = new RemoteControlInfo();
		rc.setCmd(4099);
		// Matching uses contains, and the first branch that hits wins, so if a name holds two
		// tokens the earlier branch decides; the name sent is always the bare token, not the
		// caller's string.
		if (keyname.contains("rck_left") == true) {
			rc.setRemotekey(105);
			rc.setRemoteKeyName("rck_left");
		} else if (keyname.contains("rck_right") == true) {
			rc.setRemotekey(106);
			rc.setRemoteKeyName("rck_right");
		} else if (keyname.contains("rck_up") == true) {
			rc.setRemotekey(103);
			rc.setRemoteKeyName("rck_up");
		} else if (keyname.contains("rck_down") == true) {
			rc.setRemotekey(108);
			rc.setRemoteKeyName("rck_down");
		} else if (keyname.contains("rck_ok") == true) {
			rc.setRemotekey(28);
			rc.setRemoteKeyName("rck_ok");
		} else if (keyname.contains("rck_vol_add") == true) {
			rc.setRemotekey(115);
			rc.setRemoteKeyName("rck_vol_add");
		} else if (keyname.contains("rck_vol_sub") == true) {
			rc.setRemotekey(114);
			rc.setRemoteKeyName("rck_vol_sub");
		} else if (keyname.contains("rck_home") == true) {
			rc.setRemotekey(102);
			rc.setRemoteKeyName("rck_home");
		} else if (keyname.contains("rck_back") == true) {
			rc.setRemotekey(158);
			rc.setRemoteKeyName("rck_back");
		} else if (keyname.contains("rck_power") == true) {
			rc.setRemotekey(116);
			rc.setRemoteKeyName("rck_power");
		} else if (keyname.contains("rck_source") == true) {
			rc.setRemotekey(471);
			rc.setRemoteKeyName("rck_source");
		} else if (keyname.contains("rck_menu") == true) {
			rc.setRemotekey(139);
			rc.setRemoteKeyName("rck_menu");
		}

		// The vibration follows the send and happens only when the device manager exists.
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			MyApplication.instance.deviceManager.sendRemoteUdpData(rc);
			vibrateIfEnabled();
		}
	}

	/**
	 * Sends the raw key code under the same command code as the name-based overload, with no key
	 * name set.
	 */
	public static void sendIntellCmd(int key) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			RemoteControlInfo rc = new RemoteControlInfo();
			rc.setCmd(4099);
			rc.setRemotekey(key);
			MyApplication.instance.deviceManager.sendRemoteUdpData(rc);
			vibrateIfEnabled();
		}
	}

	/**
	 * 发送鼠标指令
	 */
	public static void sendMouseCmd(int motion, int X, int Y, int Z) {
		// The four values are packed as JSON text into the key-name field under command 4100; for
		// example motion 1, x 5, y -3, z 0 becomes one JSON object holding those four fields.
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("motion", motion);
				jsonObj.put("x", X);
				jsonObj.put("y", Y);
				jsonObj.put("z", Z);

				RemoteControlInfo rc = new RemoteControlInfo();
				rc.setCmd(4100);

				Logger.debug("MultiScreenHelper", "sendMouseCmd:" + jsonObj.toString());
				rc.setRemoteKeyName(jsonObj.toString());

				MyApplication.instance.deviceManager.sendRemoteUdpData(rc);
				vibrateIfEnabled();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * 发送媒体播放指令
	 */
	public static void sendMediaPlay(String play, String vodUrl) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			MediaPlay mediaPlay = new MediaPlay();
			// Starts playback at position 0; the three-argument overload sends a different command
			// code and carries the caller's position.
			mediaPlay.setCmd(8193);
			mediaPlay.setPlayType(play);
			mediaPlay.setPlayUrl(vodUrl);
			mediaPlay.setSeekPos(0);
			MyApplication.instance.deviceManager.sendMediaTcpData(mediaPlay);
		}
	}

	public static void sendMediaPlay(String play, String vodUrl, int mobileCurrentPos) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			MediaPlay mediaPlay = new MediaPlay();
			mediaPlay.setCmd(8197);
			mediaPlay.setPlayType(play);
			mediaPlay.setPlayUrl(vodUrl);
			// The position is forwarded unchanged, with no range check.
			mediaPlay.setSeekPos(mobileCurrentPos);
			MyApplication.instance.deviceManager.sendMediaTcpData(mediaPlay);
		}
	}

	/**
	 * 发送暂停指令
	 */
	public static void pause(String playType) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			MediaPlay mediaPlay = new MediaPlay();
			// Pause and play are separate command codes, not a toggle; only the play type is set.
			mediaPlay.setCmd(8205);
			mediaPlay.setPlayType(playType);
			MyApplication.instance.deviceManager.sendMediaTcpData(mediaPlay);
		}
	}

	/**
	 * 发送播放指令
	 */
	public static void play(String playType) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			MediaPlay mediaPlay = new MediaPlay();
			mediaPlay.setCmd(8206);   // (0x200e)
			mediaPlay.setPlayType(playType);
			MyApplication.instance.deviceManager.sendMediaTcpData(mediaPlay);
		}
	}

	/**
	 * 媒体快进快退
	 *
	 * @param isFast 是否快进
	 */
	public static void forwardAndRewind(boolean isFast) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			MediaPlay mediaPlay = new MediaPlay();
			// The direction chooses the command code alone; no play type or position is sent.
			if (isFast) {
				mediaPlay.setCmd(8203);
			} else {
				mediaPlay.setCmd(8204);
			}
			MyApplication.instance.deviceManager.sendMediaTcpData(mediaPlay);
		}
	}

	/**
	 * 发送退出媒体指令
	 */
	public static void exitPlay() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			MediaPlay mediaPlay = new MediaPlay();
			// Carries only the command code.
			mediaPlay.setCmd(8196);
			MyApplication.instance.deviceManager.sendMediaTcpData(mediaPlay);
		}
	}

	/**
	 * 媒体拖拽指令
	 *
	 * @param playType
	 * @param seekPos
	 */
	public static void seek(String playType, int seekPos) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			MediaPlay mediaPlay = new MediaPlay();
			mediaPlay.setCmd(8195);
			mediaPlay.setPlayType(playType);
			// seekPos is sent as given, with no range check here.
			mediaPlay.setSeekPos(seekPos);
			MyApplication.instance.deviceManager.sendMediaTcpData(mediaPlay);
		}
	}

	/**
	 * 向左旋转
	 */
	public static void leftRotation() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			MediaPlay mediaPlay = new MediaPlay();
			mediaPlay.setCmd(8199);
			MyApplication.instance.deviceManager.sendMediaTcpData(mediaPlay);
		}
	}

	/**
	 * 向右旋转
	 */
	public static void rightRotation() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			MediaPlay mediaPlay = new MediaPlay();
			mediaPlay.setCmd(8200);
			MyApplication.instance.deviceManager.sendMediaTcpData(mediaPlay);
		}
	}

	/**
	 * 发送获取Tv音量指令
	 */
	public static void getVolume() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			Volume volume = new Volume();
			// Carries only the command code and returns nothing; any reply is not handled in this
			// method.
			volume.setCmd(4113);
			MyApplication.instance.deviceManager.sendVolumeTcpData(volume);
		}
	}

	/**
	 * 发送设置Tv音量指令
	 */
	public static void setVolume(int volume1) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			Volume volume = new Volume();
			volume.setCmd(4114);
			// The value is forwarded without clamping.
			volume.setCurVolume(volume1);
			MyApplication.instance.deviceManager.sendVolumeTcpData(volume);
		}
	}

	/**
	 * 火箭指令
	 */
	public static void aKeyToAccelerate() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			CommonTool commonTool = new CommonTool();
			// Carries only a command code; sendAccelerateInfo uses another code on the same
			// channel.
			commonTool.setCmd(25105);
			MyApplication.instance.deviceManager.sendCommonToolTcpData(commonTool);
		}
	}

	/**
	 * 发送火箭加速信息
	 */
	public static void sendAccelerateInfo() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			CommonTool commonTool = new CommonTool();
			commonTool.setCmd(25104);
			MyApplication.instance.deviceManager.sendCommonToolTcpData(commonTool);
		}
	}

	/**
	 * 发送显示本地APP
	 */
	public static void getTvDeviceInfo() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			AppOperationInfo appOperationInfo = new AppOperationInfo();
			// The option type is fixed at 1, unlike getTvAppInfo, where the caller supplies it.
			appOperationInfo.setCmd(20494);
			appOperationInfo.setOptType(1);
			MyApplication.instance.deviceManager.sendAppOperationTcpData(appOperationInfo);
		}
	}

	/**
	 * 获取TV的应用信息
	 */
	public static void getTvAppInfo(int optType) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			AppOperationInfo appOperationInfo = new AppOperationInfo();
			appOperationInfo.setCmd(20481);
			appOperationInfo.setOptType(optType);
			MyApplication.instance.deviceManager.sendAppOperationTcpData(appOperationInfo);
		}
	}

	//应用安装和应用更新
	public static void installAndUpdateApp(int alerttype, AppInfo appInfo) {
		// A null appInfo also sends nothing; name, package, download URL and both version fields
		// are copied from it.
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null && appInfo != null) {
			AppOperationInfo appOperationInfo = new AppOperationInfo();
			appOperationInfo.setCmd(20490);
			appOperationInfo.setOptType(alerttype);
			appOperationInfo.setApkName(appInfo.getName());
			appOperationInfo.setApkPkgName(appInfo.getPackageName());
			appOperationInfo.setApkUrl(appInfo.getDownLoadUrl());
			appOperationInfo.setApkVersionCode(appInfo.getVersionCode());
			appOperationInfo.setApkVersionName(appInfo.getVersion());
			MyApplication.instance.deviceManager.sendAppOperationTcpData(appOperationInfo);
		}
	}

	//卸载应用和运行应用

	public static void uninstallAndRunApp(int alerttype, String name, String packageName) {
		// alerttype is sent as the option type; name and packageName are sent as given, without
		// null checks.
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			AppOperationInfo appOperationInfo = new AppOperationInfo();
			appOperationInfo.setCmd(20491);
			appOperationInfo.setOptType(alerttype);
			appOperationInfo.setApkName(name);
			appOperationInfo.setApkPkgName(packageName);
			MyApplication.instance.deviceManager.sendAppOperationTcpData(appOperationInfo);
		}
	}

	//取消安装
	public static void cancelInstallApp(String szApkPkgName) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			AppOperationInfo appOperationInfo = new AppOperationInfo();
			// Only the package name is set alongside the command code.
			appOperationInfo.setCmd(20507);
			appOperationInfo.setApkPkgName(szApkPkgName);
			MyApplication.instance.deviceManager.sendAppOperationTcpData(appOperationInfo);
		}
	}


	/**
	 * 关闭媒体通道
	 */
	public static void closeMediaChannel() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			// Closes the device manager's media connection without sending any command first.
			MyApplication.instance.deviceManager.closeMediaTcp();
		}
	}

	/**
	 * 关闭应用管理通道
	 */
	public static void closeMultipleChannel() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			// Closes the device manager's multiple-channel connection without sending any command
			// first.
			MyApplication.instance.deviceManager.closeMultipleTcp();
		}
	}

	/**
	 * 请求Tv端进度或应用状态
	 */
	public static void getStartProgressOrState(String type) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			// type must not be null or equals throws; "Media" and "App" pick the channel, any
			// other string sends nothing, and both channels carry the same code, 0x6301.
			if (type.equals("Media")) {
				MediaPlay play = new MediaPlay();
				play.setCmd(0x6301);
				MyApplication.instance.deviceManager.sendMediaTcpData(play);
			} else if (type.equals("App")) {
				AppOperationInfo info = new AppOperationInfo();
				info.setCmd(0x6301);
				MyApplication.instance.deviceManager.sendAppOperationTcpData(info);
			}
		}
	}

	/**
	 * 停止Tv端进度或更新
	 */
	public static void getStopProgressOrState(String type) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			// Mirrors getStartProgressOrState with code 0x6302, with the same null and
			// unknown-type behaviour.
			if (type.equals("Media")) {
				MediaPlay play = new MediaPlay();
				play.setCmd(0x6302);
				MyApplication.instance.deviceManager.sendMediaTcpData(play);
			} else if (type.equals("App")) {
				AppOperationInfo info = new AppOperationInfo();
				info.setCmd(0x6302);
				MyApplication.instance.deviceManager.sendAppOperationTcpData(info);
			}
		}
	}

	/**
	 * 获取Tv反馈信息
	 */
	public static void sendGetFeedbackTvInfo() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			FeedbackTVInfo info = new FeedbackTVInfo();
			// Carries only the command code, on the feedback channel.
			info.setCmd(0x3004);
			MyApplication.instance.deviceManager.sendFeedbackTvInfoTcpData(info);
		}
	}

	/**
	 * Vibrates for 50 ms only when the device reports online and the stored shake setting is on;
	 * any exception, such as a SecurityException when the vibrate permission is missing, is
	 * printed and ignored so a send never fails because of it.
	 */
	private static void vibrateIfEnabled() {
		try {
			if (MyApplication.instance != null && MyApplication.instance.deviceManager != null
					&& MyApplication.instance.deviceManager.getDevOnlineState()) {
				Vibrator vibrator = (Vibrator) MyApplication.instance.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null && SharedPrefsHelper.getOpenShock(MyApplication.instance)) {
					vibrator.vibrate(50);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Text and single input keys share command 4106 on the UDP channel: text goes in the key-name
	 * field, a key code in the key field; neither triggers vibration.
	 */
	public static void sendInputString(String str) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			RemoteControlInfo rc = new RemoteControlInfo();
			rc.setCmd(4106);
			rc.setRemoteKeyName(str);
			MyApplication.instance.deviceManager.sendRemoteUdpData(rc);
			Logger.debug("MultiScreenHelper", "send input string :" + str);
		}
	}

	public static void sendInputKey(int key) {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			RemoteControlInfo rc = new RemoteControlInfo();
			rc.setCmd(4106);
			rc.setRemotekey(key);
			MyApplication.instance.deviceManager.sendRemoteUdpData(rc);
			Logger.debug("MultiScreenHelper", "send input string :" + key);
		}
	}

	/**
	 * Opening input sends command 4105 with no payload.
	 */
	public static void sendOpenInput() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			RemoteControlInfo rc = new RemoteControlInfo();
			rc.setCmd(4105);
			MyApplication.instance.deviceManager.sendRemoteUdpData(rc);
		}
	}

	/**
	 * Closing input sends command 4108 with no payload.
	 */
	public static void sendCloseInput() {
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			RemoteControlInfo rc = new RemoteControlInfo();
			rc.setCmd(4108);
			MyApplication.instance.deviceManager.sendRemoteUdpData(rc);
		}
	}
}

/*
 * Installs onto one target TV on its own thread by trying install methods in turn. A constructor
 * fixes the list of type codes: either parsed from a JSON array string, or every registered type
 * in hand mode. run() reads the phone's WiFi IP and calls installToDevice. That method refuses the
 * phone's own IP and succeeds at once when the target is already in
 * TvConnectionManager.discoveredDevices. Otherwise it tries the types in ascending order until one
 * does not fail. Each code maps to an installer object created on first use. Every installer
 * reports through the shared installCallback, which hides intermediate failures while
 * hasNextMethod is set, tries a connection after state 211, and records analytics events.
 */
package com.obdano.multiscreenHelper.install;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.TvConnectionManager;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.ConnectionAttempter;
import com.obdano.multiscreenHelper.util.Logger;

import obdano.network.protocol.DiscoveryInfo;
import obdano.network.udp.multicast.search.NetworkUtils;

import java.util.Arrays;

/**
 * 安装任务</br>
 */
public class InstallTask extends Thread {

	private final String tag = "InstallTask ";

	/** 安装失败 */
	public static final int RESULT_FAIL = 0;
	/** 已安装 */
	public static final int RESULT_INSTALLED = 1;
	/** 安装成功 */
	public static final int RESULT_SUCCESS = 2;
	/** 统计安装方式*/
	public static final int RESULT_BY_WAY = 3;
	/**
	 * Set in run() before installToDevice compares it with targetIp.
	 */
	private String localIp;
	private String targetIp;

	/** 是否继续 */
	private volatile boolean hasNextMethod;
	/** 安装的监听器 */
	private InstallCallback listener;
	/** 安装类型 */
	private int[] installTypes;

	/** 标志是否在运行 */
	private volatile boolean running = false;
	private Context context;
	/**
	 * Static, so it is shared by all tasks: the most recently constructed task sets it, and the
	 * static umengRecord reads it to choose the event name.
	 */
	private static boolean installedByHand;
	/** 构造方法
	 * @param targetIp 目标ip
	 * @param content 安装方式json list
	 * @param l 安装监听
	 */
	public InstallTask(String targetIp, String content, Context mContext,
			InstallCallback l) {
		this.targetIp = targetIp;
		if (l != null) {
			listener = l;
		}
		// 解析content
		installTypes = parseInstallTypes(content);
		
		context = mContext;
		
		//非手动安装
		installedByHand = false;
	}
	
	/**
	 * 小助手手动安装
	 */
	public InstallTask(String targetIp, Context mContext, InstallCallback l) {
		this.targetIp = targetIp;
		if (l != null) {
			listener = l;
		}
		// 所有安装方式
		installTypes = InstallTypeRegistry.getAllInstallType();
		
		context = mContext;
		
		//小助手手动安装
		installedByHand = true;
	}
	
	@Override
	public void run() {
		super.run();
		// The loop in installToDevice checks this before each method, so clearing it, as
		// cancelInstall does, stops further attempts.
		running = true;

		Logger.debug(tag + "start install Task run.");

		// 自己的ip
		localIp = NetworkUtils
				.getWiFiIpAddress(MyApplication.instance.getApplicationContext());
		// 安装
		installToDevice(targetIp);

		running = false;

	}

	/**
	 * 安装到某台设备上，内部串行
	 * 
	 * @param ip
	 *            目标ip
	 * @return 安装结果
	 */
	private int installToDevice(String ip) {
		// Stays RESULT_FAIL when ip is empty, and in that case nothing is reported to the
		// listener.
		int result = RESULT_FAIL;

		// 安装
		if (!TextUtils.isEmpty(ip)) {

			// 不能安装到自己设备上
			if (localIp.equals(targetIp)) {
				// hasNextMethod is still false here, so installCallback forwards this state-210
				// report and the failure to the listener.
				installCallback.installState(101, 210, -1);
				installCallback.installFail(101, 401,
						"can not install to local device.");

			} else {

				// An already-discovered target is reported as success without trying any method;
				// state 211 also triggers the connection attempt in installCallback.
				if (isDeviceInstalled(targetIp)) {
					result = RESULT_SUCCESS;

					installCallback.installState(101, 211, -1);
					installCallback.installSuccess(101);

				} else {
					installCallback.installState(101, 214, -1);

					// 升序排序
					Arrays.sort(installTypes);

					for (int i = 0, j = installTypes.length; i < j; i++) {
						if (!running) {
							break;
						}
						// For a three-entry list this is true at i=0 and i=1 and false at i=2, so
						// only the last method's state 210 and failure reach the listener.
						hasNextMethod = i < (j-1);
						int type = installTypes[i];
						result = installByType(ip, type);
						// Logs which method was attempted, whatever its outcome.
						umengRecord(type, RESULT_BY_WAY);

						// Both RESULT_SUCCESS and RESULT_INSTALLED end the loop.
						if (result != RESULT_FAIL) {
							// 成功或已安装
							break;
						} else {
							// 继续
							Logger.debug(tag + "install to [" + ip
									+ "] method:" + type + " result:" + result + " mHasNextMethod:" +hasNextMethod);
						}

					}
					
					// With no types the loop never runs, so failure is reported here with an empty
					// message.
					if(installTypes.length == 0) {
						installCallback.installState(101, 210, -1);
						installCallback.installFail(101, 401,
								"");
					}
				}
			}
		}

		return result;
	}

	/**
	 * 根据方式安装
	 * 
	 * @param ip
	 *            目标ip
	 * @param installType
	 *            方式
	 * @return 安装结果
	 */
	private int installByType(String ip, int installType) {
		// Checks discoveredDevices again before each method, so a device that shows up during the
		// loop returns RESULT_INSTALLED without running another installer.
		Logger.debug(tag + "start install to:[" + ip + "] type:"
				+ installType);
		int result = RESULT_FAIL;
		if (isDeviceInstalled(ip)) {
			Logger.debug(tag + "the device had installed");
			result = RESULT_INSTALLED;
			installCallback.installState(101, 211, -1);
			installCallback.installSuccess(101);
		} else {
			// Installer results differ by type: adb succeeds on 0 or 1, wukong on 1 or 2, xiaomi
			// and tvpi on 1, and the boolean ones on true. An unknown code counts as a failure, so
			// the loop moves on.
			switch (installType) {
			case 105:
				if (installByLetv(ip)) {
					result = RESULT_SUCCESS;
				}
				break;

			case 110:
				if (installByDangbei(ip)) {
					result = RESULT_SUCCESS;
				}
				break;

			case 107:
				int i = installByAdb(ip);
				if(i == 0||i == 1){
					result = RESULT_SUCCESS;
				}
				break;

			case 109:
				if (installByShafa(ip)) {
					result = RESULT_SUCCESS;
				}
				break;

			case 108:
				int flag = installByWukong(ip);
				if (flag == 1 || flag == 2) {
					result = RESULT_SUCCESS;
				}
				break;
			case 102:
				if (installByXiaomi(ip) == 1) {
					result = RESULT_SUCCESS;
				}
				break;

			case 106:
				int tvpiResult = installByTvpi(ip);
				if (tvpiResult == 1) {
					result = RESULT_SUCCESS;
				}
				break;

			default:
				Logger.debug(tag + "unknown install type.");
				break;
			}
		}
		
		
		return result;
	}

	/** 取消安装 */
	private void cancelInstall() {
		// Cancels only installers already created; null ones were never used in this task.
		if (wukongInstaller != null) {
			wukongInstaller.cancelInstall();
		}
		if (dangbeiInstaller != null) {
			dangbeiInstaller.cancelInstall();
		}
		if (tvpiInstaller != null) {
			tvpiInstaller.cancelInstall();
		}
		if (xiaomiInstaller != null) {
			xiaomiInstaller.cancelInstall();
		}
		if (letvInstaller != null) {
			letvInstaller.cancelInstall();
		}

		// Clearing hasNextMethod makes the next failure report reach the listener.
		running = false;
		hasNextMethod = false;
	}

	/**
	 * Each installer is created lazily and kept in a field so that cancelInstall can reach it
	 * later.
	 */
	private AdbInstaller adbInstaller;

	private int installByAdb(String ip) {
		Logger.debug(tag + "install by adb.");
		if (adbInstaller == null) {
			adbInstaller = new AdbInstaller();
		}
		int result = adbInstaller.install(ip, installCallback);
		Logger.debug(tag + "install by adb result:" + result);
		return result;
	}

	private ShafaInstaller shafaInstaller;

	private boolean installByShafa(String ip) {
		Logger.debug(tag + "install by shafa.");
		if (shafaInstaller == null) {
			shafaInstaller = new ShafaInstaller();
		}
		boolean result = shafaInstaller.install(ip, installCallback);
		Logger.debug(tag + "install by shafa result:" + result);
		return result;
	}

	private DbInstaller dangbeiInstaller;

	private boolean installByDangbei(String ip) {
		Logger.debug(tag + "install by dangbei.");
		if (dangbeiInstaller == null) {
			dangbeiInstaller = new DbInstaller();
		}
		boolean result = dangbeiInstaller.install(ip, installCallback);
		Logger.debug(tag + "install by dangbei result:" + result);
		return result;
	}

	private WukongInstaller wukongInstaller;

	private int installByWukong(String ip) {
		Logger.debug(tag + "install by wukong.");
		if (wukongInstaller == null) {
			wukongInstaller = new WukongInstaller();
		}
		int result = wukongInstaller.install(ip, context, installCallback);
		Logger.debug(tag + "install by wukong result:" + result);
		return result;
	}

	private TvInstaller2 xiaomiInstaller;

	private int installByXiaomi(String ip) {
		Logger.debug(tag + "install by xiaomi.");
		if (xiaomiInstaller == null) {
			xiaomiInstaller = new TvInstaller2();
		}
		int result = xiaomiInstaller.install(ip, installCallback);
		Logger.debug(tag + "install by xiaomi result:" + result);
		return result;
	}

	private TvAppInstaller tvpiInstaller;

	private int installByTvpi(String ip) {
		Logger.debug(tag + "install by tvpi.");
		if (tvpiInstaller == null) {
			tvpiInstaller = new TvAppInstaller();
		}
		int result = tvpiInstaller.install(ip, installCallback);
		Logger.debug(tag + "install by tvpi result:" + result);
		return result;
	}

	private TvInstaller letvInstaller;

	private boolean installByLetv(String ip) {
		Logger.debug(tag + "install by letv.");
		if (letvInstaller == null) {
			// Only this installer receives the context at construction; installByWukong passes it
			// on each call instead.
			letvInstaller = new TvInstaller(context);
		}
		boolean result = letvInstaller.install(ip, installCallback);
		Logger.debug(tag + "install by letv result:" + result);
		return result;
	}

	/**
	 * 
	 * 判断该设备是否这已经安装好了
	 * 
	 * @param fromHost
	 *            设备IP地址
	 * @return
	 */
	private boolean isDeviceInstalled(String fromHost) {
		// Returns false for a null host or an empty or null device list; otherwise it matches on
		// each entry's local IP.
		if (fromHost != null && TvConnectionManager.discoveredDevices != null
				&& !TvConnectionManager.discoveredDevices.isEmpty()) {
			for (DiscoveryInfo info : TvConnectionManager.discoveredDevices) {
				if (info != null && info.getLocalIp().equals(fromHost)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 解析安装方式json list
	 * 
	 * @return
	 */
	private int[] parseInstallTypes(String installTypes) {
		// Example: "[105,107]" gives {105,107}; null input or a null parse result gives an empty
		// array.
		int[] results = new int[0];
		if (installTypes != null) {
			JSONArray js = JSONArray.parseArray(installTypes);
			if (js != null) {
				results = new int[js.size()];
				for (int i = 0, j = js.size(); i < j; i++) {
					results[i] = js.getIntValue(i);
				}
			}
		}
		return results;
	}

	/**
	 * Shared by every installer this task creates, and runs on whichever thread the installer
	 * calls it from.
	 */
	private InstallCallback installCallback = new InstallCallback() {

		@Override
		public void installState(int deviceType, int state, int code) {
			// Every state reaches the listener except 210 while another method is still to be
			// tried.
			if (listener != null && !(state == 210 && hasNextMethod)) {
				listener.installState(deviceType, state, code);
			}

			// 状态211时尝试连接
			if (state == 211) {
				// 等待一秒
				SystemClock.sleep(1000);

				// 尝试connect tv
				ConnectionAttempter attempter = new ConnectionAttempter();
				attempter.attemptConnect(targetIp);
			}
		}

		@Override
		public void installFail(int deviceType, int errorCode, String errorMsg) {
			// Failures of non-final methods are dropped; the analytics event is sent only when a
			// listener exists.
			if (!hasNextMethod) {
				if (listener != null) {
					listener.installFail(deviceType, errorCode, errorMsg);
					AnalyticsEvents.onMobclickAgentEvent(context,
							"Install_Result",
							"Result", MyApplication.instance
									.getApplicationContext().getResources()
									.getString(R.string.install_fail));
				}
			}
		}

		@Override
		public void installSuccess(int deviceType) {
			// Success is always forwarded, whatever hasNextMethod says.
			if (listener != null) {
				listener.installSuccess(deviceType);
				AnalyticsEvents.onMobclickAgentEvent(context,
						"Install_Result",
						"Result", MyApplication.instance
								.getApplicationContext().getResources()
								.getString(R.string.install_success));

			}
		}
	};

	public boolean isRunning() {
		return running;
	}
	/**友盟统计
	 * @param installType 安装方式id
	 * @param state RESULT_FAIL安装失败 RESULT_INSTALLED已安装 
	 * RESULT_SUCCESS 安装成功 RESULT_BY_WAY安装方式顺序
	 */
	public static void umengRecord(int installType, int state) {
		String method = "";
		switch (installType) {
		case 102:
			method = MyApplication.instance.getApplicationContext()
					.getResources().getString(R.string.install_umeng_xiaomi);
			break;
		case 105:
			method = MyApplication.instance.getApplicationContext()
					.getResources().getString(R.string.install_umeng_kankna);
			break;
		case 106:
			method = MyApplication.instance.getApplicationContext()
					.getResources().getString(R.string.install_umeng_tvpi);
			break;
		case 107:
			method = MyApplication.instance.getApplicationContext()
					.getResources().getString(R.string.install_umeng_adb);
			break;
		case 108:
			method = MyApplication.instance.getApplicationContext()
					.getResources().getString(R.string.install_umeng_wukong);
			break;
		case 109:
			method = MyApplication.instance.getApplicationContext()
					.getResources().getString(R.string.install_umeng_shafa);
			break;
		case 110:
			method = MyApplication.instance.getApplicationContext()
					.getResources().getString(R.string.install_umeng_dangbei);
			break;
		}
		String way = installedByHand?"Install_Way_Byhand":"Install_Way";
		if (state == RESULT_FAIL) {
			AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance
					.getApplicationContext(), way, method,
					MyApplication.instance.getApplicationContext()
							.getResources().getString(R.string.install_fail));
		} else if (state == RESULT_SUCCESS) {
			AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance
					.getApplicationContext(), way, method,
					MyApplication.instance.getApplicationContext()
							.getResources().getString(R.string.install_success));
		} else if (state == RESULT_INSTALLED) {
			AnalyticsEvents
					.onMobclickAgentEvent(
							MyApplication.instance.getApplicationContext(),
							way,
							method,
							MyApplication.instance.getApplicationContext()
									.getResources()
									.getString(R.string.install_installed));
		} else if (state == RESULT_BY_WAY) {
			AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance
					.getApplicationContext(), way,
					MyApplication.instance.getApplicationContext()
							.getResources().getString(R.string.install_umeng_way), method);
		}
	}
}

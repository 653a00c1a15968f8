/*
 * Static entry points that turn UI requests into TV-side actions. List refreshes go through the
 * shared apkDownloadManager, while install, uninstall, cancel and device-info requests are sent
 * straight through ProtocolCommands.
 */
package com.obdano.multiscreenHelper.app.util;

import android.util.Log;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.util.Logger;

public class TvAssistantControl {

	private static final String TAG = "TvAssistantControl";

    /** 刷新电视应用列表数据*/
    public static void sendRequestUpdate(int type){
        Logger.debug("MultiScreenHelper", "sendRequestUpdate type:" + type);

        // Type 1 calls getUpdateApk, type 2 calls getTvApk(false) and type 3 calls
        // getUninstallData; any other value only produces the debug log.
        switch (type) {
            case 1:
                MyApplication.apkDownloadManager.getUpdateApk();
                break;
            case 2:
                MyApplication.apkDownloadManager.getTvApk(false);
                break;
            case 3:
                MyApplication.apkDownloadManager.getUninstallData();
                break;
            default:
                break;
        }
    }
	public static void installApk(int type, AppInfo appInfo) {
        // The null check guards only the log line; appInfo is passed to installAndUpdateApp
        // whether or not it is null.
        if (appInfo != null) {
            Log.i("MultiScreenHelper", "installApk name:" + appInfo.getName() + " url:" + appInfo.getDownLoadUrl() + " pkgName:"
                    + appInfo.getPackageName() + " version:" + appInfo.getVersion() + " versionCode:" + appInfo.getVersionCode()
                    + " type:" + type);
        }

        ProtocolCommands.installAndUpdateApp(type, appInfo);
	}

	public static void unInstallApk(String packageName, String name, int type){
		// The argument order differs from this method's signature: type comes first, then package
		// name, then name.
		ProtocolCommands.uninstallAndRunApp(type, packageName, name);
	        Log.i("MultiScreenHelper", "unInstallApk apkName:"+ packageName +" type:"+type);
    }

	public static void cancelApkInstall(String packageName) {
		ProtocolCommands.cancelInstallApp(packageName);

	}

	public static void requestDeviceInfo() {
		ProtocolCommands.getTvDeviceInfo();
	}


    public static boolean isSupportTvAssistant() {
        // Returns true unconditionally; no device state is consulted.
        boolean isSupport = true;
        return isSupport;
    }
}

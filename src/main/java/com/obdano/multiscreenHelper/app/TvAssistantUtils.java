package com.obdano.multiscreenHelper.app;

/**
 * TV assistant control stub: every request is a no-op and the assistant is reported as unsupported.
 */
public class TvAssistantUtils {
    private static final String TAG = "TvAssistantControl";


    public static void sendRequestUpdate(int type) {
    }

    /**
     * 安装
     */
    public static void installApk(String showName, String newVersionName, String newVersionCode, String packageName, String oldVersionName, int oldVersionCode) {
    }

    /**
     * 卸载
     */
    public static void unInstallApk(String showName, String packageName, int userId) {
    }


    /* 取消安装 */
    public static void cancelApkInstall(String showName, String packageName) {
    }

    /** 获取设备信息 */
    public static void requestDeviceInfo() {
    }


    /**
     * Always false, and every other method here has an empty body, so requests made through this
     * class have no effect.
     */
    public static boolean isSupportTvAssistant() {
        return false;
    }

}

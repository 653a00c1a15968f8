/*
 * Stores update-check state in a private SharedPreferences file: the version code and name from
 * the last server check, the time of that check, and the DownloadManager id of the update
 * download. UpdateManager reads it to decide whether an automatic check is due and whether to hint
 * at a newer version that is already known. Every write uses commit(), which writes synchronously.
 */
package com.obdano.multiscreenHelper.update;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePrefs {

    public static final String PREFS_NAME = "update_prefs";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_DATE = "date_name";
    public static final String KEY_DOWNLOAD_ID = "download_id";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final long ONE_DAY_MILLIS = 24L * 60L * 60L * 1000L;

    /**
     * Refreshed from storage on each isVersionCodeNewer call.
     */
    public static int latestVersionCode = 0;
    public static String latestVersionName = null;

    /**
     * With no stored date, the default equals now, so the first call stores now and returns false.
     * A check is due only once more than 24 hours have passed since the stored date.
     */
    public static boolean isNeedToPoint(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long lastTime = sp.getLong(KEY_DATE, now);
        if (lastTime == now) {
            updateDate(context, now);
        }

        if (now - lastTime > ONE_DAY_MILLIS) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isVersionCodeNewer(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        latestVersionCode = sp.getInt(KEY_VERSION_CODE, 0);
        latestVersionName = sp.getString(KEY_VERSION_NAME, "");
        // Seeds the installed version when nothing is stored. latestVersionName is not reloaded,
        // so on this first call it is still "" and the method returns false.
        if (latestVersionCode == 0) {
            updateVersion(context, UpdateUtil.getVerCode(context), UpdateUtil.getVerName(context));
        }

        if (!"".equals(latestVersionName)) {
            return UpdateUtil.getVersionUpdate(latestVersionName, UpdateUtil.getVerName(context),
                    latestVersionCode, UpdateUtil.getVerCode(context));
        }
        return false;
    }

    public static void updateVersion(Context context, int versionCode, String versionName) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putInt(KEY_VERSION_CODE, versionCode);
        spEditor.putString(KEY_VERSION_NAME, versionName);
        spEditor.commit();
    }

    public static void updateDate(Context context, Long versionDate) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putLong(KEY_DATE, versionDate);
        spEditor.commit();
    }

    public static void updateDownloadId(Context context, Long downloadId) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putLong(KEY_DOWNLOAD_ID, downloadId);
        spEditor.commit();
    }

    /**
     * Returns -1 when no download was recorded, which isDownloading treats as no download.
     */
    public static Long getDownloadId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getLong(KEY_DOWNLOAD_ID, -1);
    }

}

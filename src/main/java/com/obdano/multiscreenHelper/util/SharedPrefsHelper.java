/*
 * Stores app settings and small records as key-value pairs in several SharedPreferences files
 * through static save/get pairs, and each call opens its file by name with MODE_PRIVATE. Tip flags
 * live in the SHOW_TIPS file, switch-like settings in SHARE_SAVE_INFOS_FILE, and download ids in
 * APP_DOWNLOAD_ID. Each media type has its own directory file (PHOTO_DIR, MUSIC_DIR and
 * VIDEO_DIR), all using the key SH_DIR, and the device serial lives in CONNECT_DEVICE_INFO. Every
 * save does nothing when context is null and writes with commit(), which blocks until the write
 * finishes; its result is ignored. Every getter returns a fixed fallback for a null context, and
 * that fallback can differ from the default used when the key is absent.
 */
package com.obdano.multiscreenHelper.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdano.multiscreenHelper.update.UpdateUtil;

import java.util.Map;
import java.util.Set;

/**
 * @func 操作Android的SharePreferences文件
 */
public class SharedPrefsHelper {
    private static final String TAG = "SharePreferences";
    /******** 文件名*****************/
    private static final String SHARE_SAVE_INFOS_FILE = "share_save_infos";// 存储类似于标记一样的数据的SharedPreferences的文件名
    /**
     * This is a file name, not a key: the file's keys are app names and its values are download
     * ids saved as longs.
     */
    private static final String APP_DOWNLOAD_ID = "app_download_id";// 保持存储下载过的app的id
    /**
     * PHOTO_DIR, MUSIC_DIR and VIDEO_DIR each name a separate file, and all three hold their path
     * under the single key SH_DIR.
     */
    public static final String PHOTO_DIR = "PhotoDir";// 保存图片的共享目录
    public static final String MUSIC_DIR = "MusicDir";// 保存音频文件的共享目录
    public static final String VIDEO_DIR = "VideoDir";// 保存视频文件的共享目录
    public static final String SH_DIR = "sh_dir";// 保存共享目录名称
    /**
     * Used as a file name; SHOW_HOME_TIPS and SHOW_MEDIA_PREVIEW_TIPS are keys inside that file.
     */
    public static final String SHOW_TIPS = "show_tips";
    public static final String SHOW_HOME_TIPS = "show_home_tips";
    public static final String SHOW_MORE_FUNCTION_TIPS = "show_more_function_tips";
    public static final String SHOW_MORE_BUTTON_TIPS = "show_more_button_tips";
    public static final String SHOW_MEDIA_PREVIEW_TIPS = "show_media_preview_tips";
    public static final String IS_ACTIVATED_ASSISTANT = "is_activated_assistant";//判断是否已激活语音助手

    /******* 存储key **********/
    private static final String IS_OPEN = "is_open";
    /**
     * Written next to the media tip flag in saveMediaTip; none of the getters here read it.
     */
    private static final String VERSION_NAME = "versionName";
    private static final String AUTO_CONNECT = "auto_connect";
    private static final String OPEN_NOTIFICATION = "open_notification";
    private static final String OPEN_SHOCK = "open_shock";
    private static final String YUAN_TU = "yuan_tu";
    private static final String VIDEO_NOTIFY = "video_notify";
    private static final String MSG_PUSH = "msg_push";
    private static final String APP_NEW_OR_NOT = "app_new_or_not";
    /**
     * A file name; DEVICE_SERIAL_NUMBER is the only key written to it here.
     */
    private static final String CONNECT_DEVICE_INFO = "connect_device_info";// 保持连接设备的信息
    private static final String DEVICE_SERIAL_NUMBER = "device_serial_number";// 保存连接的设备序列号

    /*** 显示Tips的标记 *****/
    public static void saveHomeTipsState(boolean ismousetips, Context context) {
        // A null context skips both the write and the log lines.
        if (context != null) {
            Logger.debug("MySharedPreferences", "show_mouse_tips = "
                    + ismousetips);
            SharedPreferences prefs = context.getSharedPreferences(SHOW_TIPS,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(SHOW_HOME_TIPS, ismousetips).commit();
            Logger.debug(TAG, "save share data ok");
        }
    }

    /**
     * Returns false both when context is null and when the flag was never saved, so a caller
     * cannot tell the two cases apart.
     */
    public static boolean getHomeTipsState(Context context) {
        boolean share_value = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SHOW_TIPS,
                    Context.MODE_PRIVATE);
            share_value = prefs.getBoolean(SHOW_HOME_TIPS, false);
            Logger.debug(TAG, "get show_mouse_tips data = " + share_value);
        }
        return share_value;
    }

    /**
     * @func 保存当前的连接模式，是否是自动连接
     * @param autoConnectionValue 是否自动连接设备
     * @param context
     */
    public static void saveAutoConnect(boolean autoConnectionValue,
                                       Context context) {
        // Writes into the shared settings file; a null context leaves the stored value unchanged.
        if (context != null) {
            Logger.debug("MySharedPreferences", "auto = " + autoConnectionValue);
            SharedPreferences prefs = context.getSharedPreferences(SHARE_SAVE_INFOS_FILE,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(AUTO_CONNECT, autoConnectionValue).commit();
            Logger.debug(TAG, "save share data ok");
        }
    }

    public static boolean getAutoConnect(Context context) {
        boolean share_value = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARE_SAVE_INFOS_FILE,
                    Context.MODE_PRIVATE);
            // An absent key reads as true, so auto-connect is on until saveAutoConnect(false) is
            // called; only a null context yields false.
            share_value = prefs.getBoolean(AUTO_CONNECT, true);
            Logger.debug(TAG, "get auto data = " + share_value);
        }
        return share_value;
    }

    /***
     * 开启通知
     * @param open_notification
     * @param context
     */
    public static void saveOpenNotification(boolean open_notification, Context context) {
        // A null context is ignored; otherwise the flag is committed synchronously under
        // OPEN_NOTIFICATION.
        if (context != null) {
            Logger.debug("MySharedPreferences", "open notification= " + open_notification);
            SharedPreferences prefs = context.getSharedPreferences(SHARE_SAVE_INFOS_FILE,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(OPEN_NOTIFICATION, open_notification)
                    .commit();
        }
    }

    public static boolean getOpenNotification(Context context) {
        boolean share_value = false;
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SHARE_SAVE_INFOS_FILE,
                            Context.MODE_PRIVATE);
            // Defaults to true when never saved, so false comes back only after saving false or
            // for a null context.
            share_value = preferences.getBoolean(OPEN_NOTIFICATION, true);
            Logger.debug(TAG, "get open notification data = " + share_value);
        }
        return share_value;
    }

    /***
     * 开启震动
     * @param open_shock
     * @param context
     */
    public static void saveOpenShock(boolean open_shock, Context context) {
        // Stored under OPEN_SHOCK in the shared settings file.
        if (context != null) {
            Logger.debug("MySharedPreferences", "open shock= " + open_shock);
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARE_SAVE_INFOS_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(OPEN_SHOCK, open_shock).commit();
        }
    }

    public static boolean getOpenShock(Context context) {
        boolean share_value = false;
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SHARE_SAVE_INFOS_FILE,
                            Context.MODE_PRIVATE);
            // Unlike the notification setting, this one defaults to false when absent, so it stays
            // off until it is saved as true.
            share_value = preferences.getBoolean(OPEN_SHOCK, false);
            Logger.debug(TAG, "get open shock data = " + share_value);
        }
        return share_value;
    }

    /***
     * 开启原图
     * @param yuantu
     * @param context
     */
    public static void saveYuanTu(boolean yuantu, Context context) {
        // Stores the YUAN_TU flag in the shared settings file.
        if (context != null) {
            Logger.debug("MySharedPreferences", "yuan tu= " + yuantu);
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARE_SAVE_INFOS_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(YUAN_TU, yuantu).commit();
        }
    }

    public static boolean getYuanTu(Context context) {
        boolean share_value = false;
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SHARE_SAVE_INFOS_FILE,
                            Context.MODE_PRIVATE);
            // An absent key and a null context both give false.
            share_value = preferences.getBoolean(YUAN_TU, false);
            Logger.debug(TAG, "get yuan tu data = " + share_value);
        }
        return share_value;
    }

    /***
     * 开启视频通知
     * @param videonotify
     * @param context
     */
    public static void saveVideoNotify(boolean videonotify, Context context) {
        // Stored under VIDEO_NOTIFY in the shared settings file.
        if (context != null) {
            Logger.debug("MySharedPreferences", "videonotify= " + videonotify);
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARE_SAVE_INFOS_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(VIDEO_NOTIFY, videonotify).commit();
        }
    }

    public static boolean getVideoNotify(Context context) {
        boolean share_value = false;
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SHARE_SAVE_INFOS_FILE,
                            Context.MODE_PRIVATE);
            // Defaults to true when never saved; a null context gives false.
            share_value = preferences.getBoolean(VIDEO_NOTIFY, true);
            Logger.debug(TAG, "get video notify data = " + share_value);
        }
        return share_value;
    }

    /***
     * 开启消息推送
     * @param msgpush
     * @param context
     */
    public static void saveMsgPush(boolean msgpush, Context context) {
        // Stored under MSG_PUSH in the shared settings file.
        if (context != null) {
            Logger.debug("MySharedPreferences", "msgpush= " + msgpush);
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARE_SAVE_INFOS_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(MSG_PUSH, msgpush).commit();
        }
    }

    public static boolean getMsgPush(Context context) {
        boolean share_value = false;
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(SHARE_SAVE_INFOS_FILE,
                            Context.MODE_PRIVATE);
            // Same defaults as getVideoNotify: true when absent, false for a null context.
            share_value = preferences.getBoolean(MSG_PUSH, true);
            Logger.debug(TAG, "get msg push data = " + share_value);
        }
        return share_value;
    }

    /**
     * @func 存储下载应用时给定的标记，及其下载id
     * @param context
     */
    public static void saveDownLoadId(Context context, String app_name, Long id) {
        // app_name becomes the key and id is unboxed for putLong, so a null id throws
        // NullPointerException; saving again under the same name replaces the earlier id.
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(APP_DOWNLOAD_ID,
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(app_name, id).commit();
            Logger.debug(TAG, "SaveDownLoadId ok");
        }
    }

    /**
     * @func 根据app_id 获取DownLoadId
     * @param context
     * @return app_id对应的下载id，如果不存在，则返回-1
     */
    public static Long getDownLoadId(Context context, String app_name) {
        // -1 is returned both when the name has no entry and when context is null. Example: after
        // saveDownLoadId(ctx, "42", 7L), getDownLoadId(ctx, "42") gives 7 and getDownLoadId(ctx,
        // "43") gives -1.
        Long DownLoadID = Long.valueOf(-1);
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(APP_DOWNLOAD_ID,
                            Context.MODE_PRIVATE);
            DownLoadID = preferences.getLong(app_name, -1);
            Logger.debug(TAG, "GetDownLoadId id: " + DownLoadID);
        }
        return DownLoadID;
    }

    /**
     * @func 根据下载id，获取该应用的app_id
     * @param context
     * @return 根据下载id，获取该应用的app_id，如果找不到则返回-1
     */
    public static Long getDownloadAppId(Context context, Long DownloadID) {
        // Works as the reverse of getDownLoadId: it scans every entry and returns the first key
        // whose stored value equals DownloadID, parsed as a Long. It returns -1 when nothing
        // matches or context is null.
        Long RetID = Long.valueOf(-1);
        if (context != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(APP_DOWNLOAD_ID,
                            Context.MODE_PRIVATE);
            Map<String, ?> datas = preferences.getAll();
            Set<String> keys = datas.keySet();
            for (String s : keys) {
                Object value = datas.get(s);
                // Long.equals matches only another Long with the same value, which is what putLong
                // stores; for example, entry "42" -> 7 with DownloadID 7 returns 42.
                if (value.equals(DownloadID)) {
                    // The key must be a decimal number for Long.valueOf, or a
                    // NumberFormatException reaches the caller. If several keys hold the same id,
                    // the map's iteration order decides which one is returned.
                    RetID = Long.valueOf(s);
                    break;
                }
            }
            Logger.debug(TAG, "GetDownLoadId id: " + RetID);
        }
        return RetID;
    }

    /*******
     * 分别用于存储图片、音频、视频 共享路径的MAP
     */
    public static void saveSharedImageDir(Context context, String sharepath) {
        // Each media type has its own file, so the three paths never overwrite each other even
        // though they share one key.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    PHOTO_DIR, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SH_DIR, sharepath).commit();
            Logger.debug(TAG, "save photo dir ok");
        }
    }

    /**
     * Writes the audio directory into the MUSIC_DIR file.
     */
    public static void saveSharedAudioDir(Context context, String sharepath) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    MUSIC_DIR, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SH_DIR, sharepath).commit();
            Logger.debug(TAG, "save music dir ok");
        }
    }

    /**
     * Writes the video directory into the VIDEO_DIR file.
     */
    public static void saveSharedVideoDir(Context context, String sharepath) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    VIDEO_DIR, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SH_DIR, sharepath).commit();
            Logger.debug(TAG, "save video dir ok");
        }
    }

    /**
     * Returns "" when no path was saved and null when context is null, so callers must handle
     * both.
     */
    public static String getSharedImageDir(Context context) {
        String share_dir = null;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    PHOTO_DIR, Context.MODE_PRIVATE);
            share_dir = preferences.getString(SH_DIR, "");
            Logger.debug(TAG, "image shared dir: " + share_dir);
        }
        return share_dir;
    }

    /**
     * Same contract as getSharedImageDir, read from the MUSIC_DIR file.
     */
    public static String getSharedAudioDir(Context context) {
        String share_dir = null;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    MUSIC_DIR, Context.MODE_PRIVATE);
            share_dir = preferences.getString(SH_DIR, "");
            Logger.debug(TAG, "audio shared dir: " + share_dir);
        }
        return share_dir;
    }

    /**
     * Same contract as getSharedImageDir, read from the VIDEO_DIR file.
     */
    public static String getSharedVideoDir(Context context) {
        String share_dir = null;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    VIDEO_DIR, Context.MODE_PRIVATE);
            share_dir = preferences.getString(SH_DIR, "");
            Logger.debug(TAG, "video shared dir: " + share_dir);
        }
        return share_dir;
    }

    /**
     * @func 保存媒体预览是否显示的对提示
     */
    public static void saveMediaTip(boolean isTip, Context context) {
        if (context != null) {
            Logger.debug("MySharedPreferences", "isTip = " + isTip);
            SharedPreferences prefs = context.getSharedPreferences(SHOW_TIPS,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The flag and the current version name go through one editor and one commit, so they
            // are written together.
            editor.putBoolean(SHOW_MEDIA_PREVIEW_TIPS, isTip).putString(VERSION_NAME, UpdateUtil.getVerName(context)).commit();
            Logger.debug(TAG, "save SHOW_MEDIA_PREVIEW_TIPS data ok");
        }
    }

    public static boolean getMediaTip(Context context) {
        boolean share_value = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SHOW_TIPS,
                    Context.MODE_PRIVATE);
            // Reads only the flag; it is false when absent or when context is null.
            share_value = prefs.getBoolean(SHOW_MEDIA_PREVIEW_TIPS, false);
            Logger.debug(TAG, "get SHOW_MEDIA_PREVIEW_TIPS data = " + share_value);
        }
        return share_value;
    }

    /***
     * 保存当前连接设备的序列号
     *
     * @param serialNumber
     * @param context
     */
    public static void saveDevSerialNum(String serialNumber,
                                        Context context) {
        if (context != null) {
            Logger.debug("MySharedPreferences", "serialNumber = "
                    + serialNumber);
            SharedPreferences prefs = context.getSharedPreferences(CONNECT_DEVICE_INFO,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // SharedPreferences treats putString with a null value like remove, so saving a null
            // serial deletes the stored one.
            editor.putString(DEVICE_SERIAL_NUMBER, serialNumber).commit();
        }
    }
   
    public static String getDevSerialNum(Context context) {
        String share_value = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(CONNECT_DEVICE_INFO,
                    Context.MODE_PRIVATE);
            // Returns null both when nothing was saved and for a null context.
            share_value = prefs.getString(DEVICE_SERIAL_NUMBER, null);
            Logger.debug(TAG, "getDevSerialNum = "
                    + share_value);
        }
        return share_value;
    }
}

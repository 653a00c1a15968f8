/*
 * Stores the logged-in user's profile strings in the private "config" SharedPreferences file and
 * reads them back as a map. saveLoginInfo and getUserNameAndOpenIdAndSource use the same eight map
 * keys, so a map read back can be saved again unchanged. cleanLoginInfo is saveLoginInfo with
 * null. UserInfo opens the same file and reads several of these keys directly.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * LoginPrefs 统一存储与用户登录有关的信息
 */
public class LoginPrefs {
    /**
     * UserInfo hard-codes this file name and the userId, username, headUrl and coverid keys, so
     * renaming any of them breaks its lazy loading.
     */
    private static final String CONFIG_PREFRENCE_NAME = "config";
    private static final String SP_USERNAME_KEY = "username";
    private static final String SP_USERID_KEY = "userId";
    private static final String SP_OPENID_KEY = "openId";
    private static final String SP_SOURCE_KEY = "source";
    private static final String SP_USERHEADURL_KEY = "headUrl";
    private static final String SP_FOLLOWERS_KEY = "followersCount";
    private static final String SP_FANS_KEY = "fansCount";
    private static final String SP_USERCOVERID_KEY = "coverid";


    /**
     * 存储登录用户的信息(保存在sp里)，user为null时清空
     *
     * @param context
     * @param user    登录用户信息
     */
    public static void saveLoginInfo(Context context, Map<String, String> user) {
        SharedPreferences config = context.getSharedPreferences(CONFIG_PREFRENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        // All eight values start as empty strings, so a null user overwrites every key with an
        // empty string instead of leaving the old values behind.
        String userId = "",username = "",headUrl = "",coverId = "",followersCount = "",fansCount = "",openId = "",source = "";
        if (user != null) {
            // A key missing from the map gives null from get, and that null is passed to putString
            // unchanged. The map key nickName is stored under the preference key username.
            userId = user.get("userId");
            username = user.get("nickName");
            headUrl = user.get("headUrl");
            coverId = user.get("coverid");
            followersCount = user.get("followersCount");
            fansCount = user.get("fansCount");
            openId = user.get("openId");
            source = user.get("source");
        }
        editor.putString(SP_USERID_KEY, userId);
        editor.putString(SP_USERNAME_KEY, username);
        editor.putString(SP_USERCOVERID_KEY, coverId);
        editor.putString(SP_OPENID_KEY, openId);
        editor.putString(SP_USERHEADURL_KEY, headUrl);
        editor.putString(SP_FOLLOWERS_KEY, followersCount);
        editor.putString(SP_FANS_KEY, fansCount);
        editor.putString(SP_SOURCE_KEY, source);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * 清空保存的登录信息
     *
     * @param context
     */
    public static void cleanLoginInfo(Context context) {
        saveLoginInfo(context, null);
    }

    /**
     * 获取与当前登录用户相关的信息
     *
     * @param context
     * @return
     */
    public static Map<String, String> getUserNameAndOpenIdAndSource(Context
                                                                            context) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFRENCE_NAME, Context.MODE_PRIVATE);
        // Every read defaults to an empty string, so a key that was never written comes back as an
        // empty string.
        String userId = sp.getString(SP_USERID_KEY, "");
        String username = sp.getString(SP_USERNAME_KEY, "");
        String coId = sp.getString(SP_USERCOVERID_KEY, "");
        String openId = sp.getString(SP_OPENID_KEY, "");
        String headUrl = sp.getString(SP_USERHEADURL_KEY, "");
        String followersCount = sp.getString(SP_FOLLOWERS_KEY, "");
        String fansCount = sp.getString(SP_FANS_KEY, "");
        String source = sp.getString(SP_SOURCE_KEY, "");

        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        // Maps the username preference back to the nickName key that saveLoginInfo reads.
        map.put("nickName", username);
        map.put("headUrl", headUrl);
        map.put("coverid", coId);
        map.put("openId", openId);
        map.put("followersCount", followersCount);
        map.put("fansCount", fansCount);
        map.put("source", source);
        return map;
    }
}

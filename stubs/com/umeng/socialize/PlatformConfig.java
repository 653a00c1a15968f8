/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.PlatformConfig): the app id and key or
 * secret registered for each platform. UMShareAPI refuses to sign in with a platform that has
 * none.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> configs =
            new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        put(SHARE_MEDIA.WEIXIN, appId, appSecret);
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        put(SHARE_MEDIA.SINA, appKey, appSecret);
    }

    public static void setQQZone(String appId, String appKey) {
        put(SHARE_MEDIA.QQ, appId, appKey);
    }

    private static synchronized void put(SHARE_MEDIA platform, String id, String key) {
        configs.put(platform, new String[]{id, key});
    }

    /** True when the platform has a non-empty app id and key. */
    static synchronized boolean isConfigured(SHARE_MEDIA platform) {
        String[] config = configs.get(platform);
        return config != null && config[0] != null && config[0].length() > 0
                && config[1] != null && config[1].length() > 0;
    }
}

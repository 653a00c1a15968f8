/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.UMShareAPI): third-party sign-in with QQ,
 * Sina Weibo and WeChat. There are no platform apps or servers here: the device holds one local
 * account per platform (SharedPreferences "umeng_social_accounts": an openid made on first use,
 * and a nickname and avatar address that a test may set under "<PLATFORM>.name" /
 * "<PLATFORM>.avatar"; the nickname is otherwise made from the platform and the openid).
 * doOauthVerify authorizes that account (refused with onError when PlatformConfig has no app id
 * and key for the platform) and answers its openid and a fresh access token; getPlatformInfo then
 * answers its profile in the platform's own keys (QQ: screen_name, openid, profile_image_url;
 * WeChat: nickname, openid, headimgurl; Sina: "result", a JSON object with screen_name, id,
 * profile_image_url). Listeners are called on the UI thread after the call returns.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UMShareAPI {

    private static final String TAG = "UMShareAPI";
    private static final String PREFS = "umeng_social_accounts";
    private static final int ACTION_AUTH = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static final long TOKEN_LIFETIME_SECONDS = 7200;

    private static UMShareAPI instance;

    private final SharedPreferences accounts;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);

    private UMShareAPI(Context context) {
        accounts = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform,
                              final UMAuthListener listener) {
        if (!PlatformConfig.isConfigured(platform)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(platform, ACTION_AUTH,
                            new IllegalStateException("no app id/key set for " + platform));
                }
            });
            return;
        }
        final Map<String, String> data = new HashMap<String, String>();
        String openId = openId(platform);
        data.put("openid", openId);
        data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        data.put("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
        synchronized (authorized) {
            authorized.add(platform);
        }
        Log.d(TAG, "authorized " + platform + " account " + openId);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_AUTH, data);
            }
        });
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform,
                                final UMAuthListener listener) {
        boolean isAuthorized;
        synchronized (authorized) {
            isAuthorized = authorized.contains(platform);
        }
        if (!isAuthorized) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(platform, ACTION_GET_PROFILE,
                            new IllegalStateException(platform + " is not authorized"));
                }
            });
            return;
        }
        final Map<String, String> info;
        try {
            info = profile(platform);
        } catch (final JSONException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(platform, ACTION_GET_PROFILE, e);
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, info);
            }
        });
    }

    /** The platform screens never open here, so no result belongs to a sign-in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity result " + requestCode + "/" + resultCode + " is not a sign-in's");
    }

    private Map<String, String> profile(SHARE_MEDIA platform) throws JSONException {
        String openId = openId(platform);
        String name = accounts.getString(platform.name() + ".name",
                label(platform) + "用户" + openId.substring(0, 6));
        String avatar = accounts.getString(platform.name() + ".avatar", "");
        Map<String, String> info = new HashMap<String, String>();
        switch (platform) {
            case QQ:
                info.put("screen_name", name);
                info.put("openid", openId);
                info.put("profile_image_url", avatar);
                break;
            case WEIXIN:
                info.put("nickname", name);
                info.put("openid", openId);
                info.put("headimgurl", avatar);
                break;
            case SINA:
                JSONObject result = new JSONObject();
                result.put("screen_name", name);
                result.put("id", openId);
                result.put("profile_image_url", avatar);
                info.put("result", result.toString());
                break;
        }
        return info;
    }

    private synchronized String openId(SHARE_MEDIA platform) {
        String key = platform.name() + ".openid";
        String openId = accounts.getString(key, null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            accounts.edit().putString(key, openId).apply();
        }
        return openId;
    }

    private static String label(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return "QQ";
            case WEIXIN:
                return "微信";
            default:
                return "微博";
        }
    }

    private void post(Runnable r) {
        uiHandler.post(r);
    }
}

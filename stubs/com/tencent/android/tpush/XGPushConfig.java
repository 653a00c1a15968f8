/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushConfig): the device token
 * that XGPushManager.registerPush gave this device (null when not registered).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

    private static final String PREFS = "xg_push";
    private static final String KEY_TOKEN = "token";

    private XGPushConfig() {
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    static void setToken(Context context, String token) {
        if (token == null) {
            prefs(context).edit().remove(KEY_TOKEN).apply();
        } else {
            prefs(context).edit().putString(KEY_TOKEN, token).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushManager). There is no push
 * server: registerPush gives this device a token of its own (made once, kept until unregisterPush;
 * XGPushConfig.getToken reads it), tells the callback, and tells the app's push receiver
 * (XGPushBaseReceiver.onRegisterResult) by the broadcast it listens for; unregisterPush drops the
 * token and tells the receiver likewise. No push message is delivered by this stand-in, so
 * setPushNotificationBuilder only logs the notification style the app chose.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    private static final String TAG = "XGPushManager";

    private XGPushManager() {
    }

    public static void registerPush(Context context) {
        registerPush(context, null);
    }

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        String token = XGPushConfig.getToken(app);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            XGPushConfig.setToken(app, token);
        }
        Log.d(TAG, "registered, token " + token);
        final String registered = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(registered, 0);
                }
                app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                        .setPackage(app.getPackageName())
                        .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
                        .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0)
                        .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, registered));
            }
        });
    }

    public static void unregisterPush(Context context) {
        final Context app = context.getApplicationContext();
        XGPushConfig.setToken(app, null);
        Log.d(TAG, "unregistered");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                        .setPackage(app.getPackageName())
                        .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_UNREGISTER)
                        .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0));
            }
        });
    }

    public static void setPushNotificationBuilder(Context context, int id,
                                                  XGCustomPushNotificationBuilder builder) {
        Log.d(TAG, "notification style " + id + ": " + builder);
    }
}

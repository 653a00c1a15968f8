/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushBaseReceiver): the base of
 * the app's push receiver. No push server reaches this device, so nothing arrives by itself; what
 * does arrive is a broadcast in this stand-in's form, which onReceive turns into the callbacks:
 *  - ACTION_PUSH_MESSAGE, extras "title", "content", "custom_content": onTextMessage;
 *  - ACTION_FEEDBACK with int extra "type":
 *      1 registered (int "error_code", String "token"): onRegisterResult (XGPushManager sends it),
 *      2 unregistered ("error_code"): onUnregisterResult (XGPushManager sends it),
 *      3 tag set / 4 tag deleted ("error_code", "tag"): onSetTagResult / onDeleteTagResult,
 *      5 notification clicked or cleared (long "msg_id", "title", "content", "custom_content",
 *        "activity", long "action_type": 0 clicked, 2 cleared): onNotifactionClickedResult,
 *      6 notification shown ("msg_id", "title", "content", "custom_content"):
 *        onNotifactionShowedResult.
 * A test may also call the callbacks directly, e.g. onNotifactionClickedResult with a
 * new XGPushClickedResult(...).
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    static final String EXTRA_TYPE = "type";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_TOKEN = "token";
    static final int TYPE_REGISTER = 1;
    static final int TYPE_UNREGISTER = 2;
    private static final int TYPE_SET_TAG = 3;
    private static final int TYPE_DELETE_TAG = 4;
    private static final int TYPE_CLICKED = 5;
    private static final int TYPE_SHOWED = 6;

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
        } else if (ACTION_FEEDBACK.equals(action)) {
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            switch (type) {
                case TYPE_REGISTER:
                    onRegisterResult(context, errorCode,
                            new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
                    break;
                case TYPE_UNREGISTER:
                    onUnregisterResult(context, errorCode);
                    break;
                case TYPE_SET_TAG:
                    onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
                    break;
                case TYPE_DELETE_TAG:
                    onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
                    break;
                case TYPE_CLICKED:
                    onNotifactionClickedResult(context, new XGPushClickedResult(
                            intent.getLongExtra("msg_id", 0L), intent.getStringExtra("title"),
                            intent.getStringExtra("content"), intent.getStringExtra("custom_content"),
                            intent.getStringExtra("activity"), intent.getLongExtra("action_type", 0L)));
                    break;
                case TYPE_SHOWED:
                    onNotifactionShowedResult(context, new XGPushShowedResult(
                            intent.getLongExtra("msg_id", 0L), intent.getStringExtra("title"),
                            intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
                    break;
                default:
                    Log.w("XGPushBaseReceiver", "unknown feedback type " + type);
            }
        } else {
            Log.w("XGPushBaseReceiver", "not a push broadcast: " + intent);
        }
    }
}

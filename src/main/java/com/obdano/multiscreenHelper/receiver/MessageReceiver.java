/*
 * Receives callbacks from the XG push SDK; the only callback that does any work is a tap on a
 * notification. On a tap, the notification's custom content is parsed as JSON, and its
 * "eventstyle" value chooses one of four screens: video detail, TV app detail, the main screen
 * with an update marker, or a web page. The remaining JSON fields are copied into intent extras,
 * with defaults for some missing keys. Each launch is followed by an analytics event tagged with
 * the kind of push. The registration, message, display, unregister and tag callbacks are empty.
 */
package com.obdano.multiscreenHelper.receiver;

import android.content.Context;
import android.content.Intent;

import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.WebActivity;
import com.obdano.multiscreenHelper.app.TVApkInfoDetailActivity;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.entity.AppInfoParce;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    public static final String LOG_TAG = "TPushReceiver";


    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        System.out.println("message  :" + message);
        // Either argument being null stops handling after an error log, before any field is read.
        if (context == null || message == null) {
            Logger.error(LOG_TAG, "context == null || message == null");
            return;
        }
        if (message.getActionType() == 0L) { // 通知在通知栏被点击
            message.getActivityName();

            // Custom key-value content attached to the push; a null or empty string means nothing
            // is launched.
            String customCon = message.getCustomContent();
            // 获取自定义key-value
            if (customCon != null && customCon.length() != 0) {
                // Any JSONException in this block is printed, and the activity of that branch is
                // not started if the exception is thrown before startActivity.
                try {
                    JSONObject jsonObj = new JSONObject(customCon);

                    // isNull is true both for an absent key and for a JSON null, so either case
                    // skips the dispatch. An eventstyle that matches none of the four branches
                    // also does nothing.
                    if (!jsonObj.isNull("eventstyle")) {
                        String eventstyle = jsonObj.getString("eventstyle");
                        if ("eyeshot".equals(eventstyle)) {
                            Intent intent = new Intent(context, VideoDetailActivity.class);
                            // "url" has no default, so the extra is simply absent when the key is
                            // missing. The other extras below fall back to "", -1 or "bigvideo".
                            if (!jsonObj.isNull("url")) {
                                intent.putExtra("url", jsonObj.getString("url"));
                            }
                            if (!jsonObj.isNull("title")) {
                                intent.putExtra("title", jsonObj.getString("title"));
                            } else {
                                intent.putExtra("title", "");
                            }
                            if (!jsonObj.isNull("videoType")) {
                                intent.putExtra("videoType", VideoType.getVideoType(jsonObj.getString("videoType")).getValue());
                            } else {
                                intent.putExtra("videoType", -1);
                            }

                            if (!jsonObj.isNull("format")) {
                                intent.putExtra("format", jsonObj.getString("format"));
                            } else {
                                intent.putExtra("format", "bigvideo");
                            }


                            if (!jsonObj.isNull("videoID")) {
                                intent.putExtra("videoID", jsonObj.getString("videoID"));
                            } else {
                                intent.putExtra("videoID", "");
                            }

                            // The intent names its component class explicitly, so that class still
                            // decides which activity starts; the action is just carried along.
                            intent.setAction("com.konka.MultiScreen.microEyeshot.action_video_detail");
                            // The receiver's context is not an Activity, so NEW_TASK is needed to
                            // start an activity from it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            // Logs a "Xg_Push" event whose "type" label comes from a string
                            // resource, one resource per branch.
                            AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),"Xg_Push","type",MyApplication.instance.getResources().getString(R.string.umeng_video));

                        } else if ("tvassistant".equals(eventstyle)) {
                            Intent intent = new Intent(context, TVApkInfoDetailActivity.class);
                            // "where" picks how the app is described. For "dangbei", the id is
                            // wrapped in a parcelable AppInfo with channel "db". For "konka",
                            // separate trimmed string extras are used. With no "where" or any
                            // other value, the detail screen starts with no extras.
                            if (!jsonObj.isNull("where") && "dangbei".equals(jsonObj.getString("where"))) {
                                if (!jsonObj.isNull("appid")) {
                                    AppInfo appInfo = new AppInfo();
                                    appInfo.setId(jsonObj.getString("appid"));
                                    appInfo.setChannel("db");
                                    intent.putExtra("appinfo", new AppInfoParce(appInfo));
                                }
                            } else if (!jsonObj.isNull("where") && "konka".equals(jsonObj.getString("where"))) {
                                if (!jsonObj.isNull("appid")) {
                                    intent.putExtra("app_id", jsonObj.getString("appid"));
                                }

                                if (!jsonObj.isNull("serveraddr")) {
                                    intent.putExtra("serveraddr", jsonObj.getString("serveraddr").trim());
                                } else {
                                    // A fixed default server address is used when the push gives
                                    // none.
                                    intent.putExtra("serveraddr", "http://cdn.appstore.example");
                                }

                                if (!jsonObj.isNull("billname")) {
                                    intent.putExtra("app_name", jsonObj.getString("billname").trim());
                                } else {
                                    intent.putExtra("app_name", "");
                                }

                                if (!jsonObj.isNull("pic")) {
                                    intent.putExtra("app_icon_url", jsonObj.getString("pic").trim());
                                }
                            }

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),"Xg_Push","type",MyApplication.instance.getResources().getString(R.string.umeng_app));
                        } else if ("update".equals(eventstyle)) {
                            Intent intent = new Intent(context, MainActivity.class);
                            // CLEAR_TOP with NEW_TASK brings an existing main screen forward and
                            // finishes activities above it instead of stacking a new copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            // A marker extra telling the main screen that the launch came from an
                            // update push.
                            intent.putExtra("UpdateInfo", "XG_Receiver");
                            context.startActivity(intent);
                            AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),"Xg_Push","type",MyApplication.instance.getResources().getString(R.string.umeng_update));
                        } else if ("openurl".equals(eventstyle)) {
                            Intent intent = new Intent(context,WebActivity.class);
                            if (!jsonObj.isNull("url")) {
                                // The URL is passed under the key "loading_url"; without a "url"
                                // field the web screen gets no address extra.
                                intent.putExtra("loading_url", jsonObj.getString("url"));
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),"Xg_Push","type",MyApplication.instance.getResources().getString(R.string.umeng_url));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (message.getActionType() == 2L) { // 通知被清除

        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }
}

/*
 * Stand-in for the Umeng online-parameters SDK (com.umeng.onlineconfig.OnlineConfigAgent). There
 * is no Umeng server: the parameters are those in the SharedPreferences file
 * "umeng_online_config" (key = parameter name, value = its text; empty by default, so the app
 * takes its own defaults; a test or a developer sets e.g. "LiveShow" or "AppChannel" there).
 * updateOnlineConfig takes a fresh copy of them, as the SDK takes the server's; getConfigParams
 * answers from that copy and gives "" for a parameter that is not set, as the SDK does.
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OnlineConfigAgent {

    private static final String TAG = "OnlineConfigAgent";
    private static final String PREFS = "umeng_online_config";

    private static OnlineConfigAgent instance;

    private Map<String, ?> params;
    private boolean debugMode;

    private OnlineConfigAgent() {
    }

    public static synchronized OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    public synchronized void updateOnlineConfig(Context context) {
        params = new HashMap<String, Object>(context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll());
        if (debugMode) {
            Log.d(TAG, "online parameters: " + params.keySet());
        }
    }

    /** When on, each update and each lookup is logged. */
    public synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public synchronized String getConfigParams(Context context, String name) {
        if (params == null) {
            updateOnlineConfig(context);
        }
        Object value = params.get(name);
        String text = value == null ? "" : String.valueOf(value);
        if (debugMode) {
            Log.d(TAG, name + " = \"" + text + "\"");
        }
        return text;
    }
}

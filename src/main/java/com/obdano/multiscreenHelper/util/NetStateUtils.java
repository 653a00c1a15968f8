/*
 * Maps the active network that ConnectivityManager reports onto NetState. A missing context, a
 * missing service or no connected network gives NONE, Wi-Fi and mobile map to their own values,
 * and every other type maps to OTHER. isConnected and isWifi only compare that result.
 */
package com.obdano.multiscreenHelper.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells which kind of network the phone is on.
 */
public class NetStateUtils {

    public enum NetState {
        /** no network */
        NONE,
        /** Wi-Fi */
        WIFI,
        /** mobile data */
        MOBILE,
        /** Ethernet or another kind */
        OTHER
    }

    public static NetState getAPNType(Context context) {
        if (context == null) {
            return NetState.NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NetState.NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting or one that
        // dropped, counts as NONE, so isConnected is false then as well.
        if (info == null || !info.isConnected()) {
            return NetState.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetState.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetState.MOBILE;
            default:
                // Any type besides Wi-Fi and mobile ends here, Ethernet for example.
                return NetState.OTHER;
        }
    }

    public static boolean isConnected(Context context) {
        return getAPNType(context) != NetState.NONE;
    }

    public static boolean isWifi(Context context) {
        return getAPNType(context) == NetState.WIFI;
    }
}

/*
 * Wraps android.util.Log at five levels, and every call first checks BuildConfig.ENABLE_LOG, so
 * with that flag off nothing is written. Each level has a form that takes a tag, and all levels
 * but warn also have a form that uses DEFAULT_TAG.
 */
package com.obdano.multiscreenHelper.util;

import android.util.Log;

import com.obdano.multiscreenHelper.BuildConfig;

/**
 * The app's log: android.util.Log under one default tag, silent when
 * BuildConfig.ENABLE_LOG is off.
 */
public class Logger {

    public static final String DEFAULT_TAG = "MultiScreenHelper";

    /**
     * Every logging method checks this flag before calling Log, so turning it off silences all
     * levels at once.
     */
    public static boolean isEnabled() {
        return BuildConfig.ENABLE_LOG;
    }

    /**
     * String.valueOf turns a null message into the text "null", so a null msg is still logged.
     */
    private static String text(Object msg) {
        return String.valueOf(msg);
    }

    public static void verbose(String msg) {
        verbose(DEFAULT_TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        if (isEnabled()) {
            // A null tag falls back to DEFAULT_TAG, and the same rule holds at every level.
            Log.v(tag == null ? DEFAULT_TAG : tag, text(msg));
        }
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (isEnabled()) {
            Log.d(tag == null ? DEFAULT_TAG : tag, text(msg));
        }
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (isEnabled()) {
            Log.i(tag == null ? DEFAULT_TAG : tag, text(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (isEnabled()) {
            Log.w(tag == null ? DEFAULT_TAG : tag, text(msg));
        }
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        if (isEnabled()) {
            Log.e(tag == null ? DEFAULT_TAG : tag, text(msg));
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (isEnabled()) {
            // Log.e writes tr's stack trace after msg.
            Log.e(tag == null ? DEFAULT_TAG : tag, text(msg), tr);
        }
    }
}

/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). Nothing is sent
 * anywhere: each call is written to the device log (tag "MobclickAgent") with what the SDK would
 * have counted - the screen or page and how long it was shown, the event with its attributes and
 * the signed-in account, reported errors - so the app's analytics calls run and can be read in
 * logcat.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static final Map<String, Long> pageStarts = new HashMap<String, Long>();
    private static final Map<String, Long> screenStarts = new HashMap<String, Long>();
    private static String profileId;
    private static String profileProvider;

    protected MobclickAgent() {
    }

    /** A screen (activity) comes to the front; its time is counted until onPause. */
    public static synchronized void onResume(Context context) {
        String screen = context.getClass().getName();
        screenStarts.put(screen, SystemClock.elapsedRealtime());
        Log.d(TAG, "resume " + screen);
    }

    public static synchronized void onPause(Context context) {
        String screen = context.getClass().getName();
        Long start = screenStarts.remove(screen);
        Log.d(TAG, "pause " + screen + durationText(start));
    }

    /** A page (fragment or part of a screen) is shown; its time is counted until onPageEnd. */
    public static synchronized void onPageStart(String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
        Log.d(TAG, "page start " + page);
    }

    public static synchronized void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        Log.d(TAG, "page end " + page + durationText(start));
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId + accountText());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        // Sorted, so the same attributes always log the same way.
        Map<String, String> sorted = attributes == null
                ? new TreeMap<String, String>() : new TreeMap<String, String>(attributes);
        Log.d(TAG, "event " + eventId + " " + sorted + accountText());
    }

    /** Later events count for this account until onProfileSignOff. */
    public static synchronized void onProfileSignIn(String userId) {
        onProfileSignIn(userId, null);
    }

    /** The same, with where the account comes from (the app passes "provider:providerId"). */
    public static synchronized void onProfileSignIn(String userId, String provider) {
        profileId = userId;
        profileProvider = provider;
        Log.d(TAG, "sign in" + accountText());
    }

    public static synchronized void onProfileSignOff() {
        Log.d(TAG, "sign off" + accountText());
        profileId = null;
        profileProvider = null;
    }

    public static void reportError(Context context, Throwable error) {
        Log.w(TAG, "error report" + accountText(), error);
    }

    public static void reportError(Context context, String error) {
        Log.w(TAG, "error report" + accountText() + ": " + error);
    }

    /** The app is about to kill its process: the screens and pages still open are closed. */
    public static synchronized void onKillProcess(Context context) {
        for (Map.Entry<String, Long> e : screenStarts.entrySet()) {
            Log.d(TAG, "pause " + e.getKey() + durationText(e.getValue()));
        }
        for (Map.Entry<String, Long> e : pageStarts.entrySet()) {
            Log.d(TAG, "page end " + e.getKey() + durationText(e.getValue()));
        }
        screenStarts.clear();
        pageStarts.clear();
        Log.d(TAG, "process ends");
    }

    private static String durationText(Long start) {
        if (start == null) {
            return " (not started)";
        }
        return " after " + (SystemClock.elapsedRealtime() - start) + " ms";
    }

    private static synchronized String accountText() {
        if (profileId == null) {
            return "";
        }
        return " [account " + profileId + (profileProvider == null ? "" : " via " + profileProvider) + "]";
    }
}

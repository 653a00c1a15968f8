/*
 * Stand-in for the AppAdhoc A/B testing SDK (com.adhoc.adhocsdk.AdhocTracker). There is no
 * experiment server: the flags of this device are whatever the SharedPreferences file
 * "adhoc_experiment_flags" holds (empty by default, so every flag takes the caller's default; a
 * test or a developer sets a flag by writing it there), read at initalize. The counted stats
 * (incrementStat) are added up locally in "adhoc_stats" and logged; nothing is sent.
 */
package com.adhoc.adhocsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AdhocTracker {

    private static final String TAG = "AdhocTracker";
    private static final String FLAGS_PREFS = "adhoc_experiment_flags";
    private static final String STATS_PREFS = "adhoc_stats";

    private static ExperimentFlags flags;

    private AdhocTracker() {
    }

    /** Called once at application start: takes the flags this device runs with. */
    public static synchronized void initalize(Context context) {
        flags = ExperimentFlags.read(prefs(context, FLAGS_PREFS));
        Log.d(TAG, "experiment flags: " + flags);
    }

    /** The flags taken at initalize (read now if initalize has not run). */
    public static synchronized ExperimentFlags getExperimentFlags(Context context) {
        if (flags == null) {
            flags = ExperimentFlags.read(prefs(context, FLAGS_PREFS));
        }
        return flags;
    }

    /** Adds value to the named stat's local total. */
    public static void incrementStat(Context context, String stat, int value) {
        if (context == null) {
            Log.w(TAG, "incrementStat " + stat + " without a context; not counted");
            return;
        }
        SharedPreferences stats = prefs(context, STATS_PREFS);
        synchronized (AdhocTracker.class) {
            int total = stats.getInt(stat, 0) + value;
            stats.edit().putInt(stat, total).apply();
            Log.d(TAG, "stat " + stat + " +" + value + " = " + total);
        }
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}

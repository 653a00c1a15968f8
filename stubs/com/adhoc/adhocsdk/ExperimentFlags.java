/*
 * Stand-in for the AppAdhoc A/B testing SDK (com.adhoc.adhocsdk.ExperimentFlags): the experiment
 * flags this device runs with, as AdhocTracker read them from the local "adhoc_experiment_flags"
 * preferences. A flag that is not there (or not a boolean) gives the caller's default.
 */
package com.adhoc.adhocsdk;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ExperimentFlags {

    private final Map<String, ?> values;

    private ExperimentFlags(Map<String, ?> values) {
        this.values = values;
    }

    static ExperimentFlags read(SharedPreferences prefs) {
        return new ExperimentFlags(Collections.unmodifiableMap(
                new HashMap<String, Object>(prefs.getAll())));
    }

    public boolean getBooleanFlag(String name, boolean defaultValue) {
        Object value = values.get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = (String) value;
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                return Boolean.parseBoolean(text);
            }
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        return new TreeMap<String, Object>(values).toString();
    }
}

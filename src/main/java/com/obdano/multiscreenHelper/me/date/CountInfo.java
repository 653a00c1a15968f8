/*
 * Immutable holder for one count value kept as a string.
 */
package com.obdano.multiscreenHelper.me.date;

public class CountInfo {
    private String count;

    public String getCount() {
        return count;
    }

    public CountInfo(String count) {
        this.count = count;
    }
}

/*
 * Immutable flag telling whether something new is available.
 */
package com.obdano.multiscreenHelper.me.date;

public class NewFlag {
    private boolean haveNew;

    public NewFlag(boolean haveNew) {
        this.haveNew = haveNew;
    }

    public boolean isHaveNew() {
        return haveNew;
    }
}

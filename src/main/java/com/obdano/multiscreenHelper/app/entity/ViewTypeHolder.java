/*
 * Wraps one int type, set once at construction and read-only afterwards.
 */
package com.obdano.multiscreenHelper.app.entity;

public class ViewTypeHolder {

    private int type;

    public ViewTypeHolder(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

/*
 * Mutable wrapper around a single string identifier.
 */
package com.obdano.multiscreenHelper.me.date;

public class ItemId {
    private String id;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
}

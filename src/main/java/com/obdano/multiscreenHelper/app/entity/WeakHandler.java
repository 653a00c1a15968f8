/*
 * Base Handler that holds its owner only through a weak reference, so pending messages do not keep
 * the owner reachable.
 */
package com.obdano.multiscreenHelper.app.entity;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> ownerRef;
    private String tag;

    protected WeakHandler(T owner, String tag) {
        ownerRef = new WeakReference<>(owner);
        this.tag = tag;
    }

    /**
     * Returns null once the owner has been collected, so callers must check before use.
     */
    public T getOwner() {
        return ownerRef.get();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

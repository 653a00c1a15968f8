/*
 * Callback for a view that can be told to close itself.
 */
package com.obdano.multiscreenHelper.live.view;

public interface ClosableView {
    void close();
}

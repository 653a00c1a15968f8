/*
 * Supplies icon resource IDs by index, and how many there are.
 */
package com.obdano.multiscreenHelper.onlineVideo.callback;

public interface IconProvider {
    int getIconResId(int index);

    int getCount();
}

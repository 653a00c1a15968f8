/*
 * Flags whether an update exists and can carry a count string. count can only be set through the
 * two-argument constructor, so getmCount returns null after the one-argument constructor.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

public class UpdateInfo  {

    private boolean hasUpdate = false;
    private String count;

    public UpdateInfo(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public UpdateInfo(boolean hasUpdate,String count) {
        this.hasUpdate = hasUpdate;
        this.count = count;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getmCount() {
        return count;
    }
}

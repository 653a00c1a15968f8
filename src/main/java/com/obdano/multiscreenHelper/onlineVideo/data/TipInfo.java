/*
 * Holds a tip count and a head-image URL. The count can change after construction, but the URL has
 * no setter and stays as constructed.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

public class TipInfo {

    private int tipCount;
    private String headUrl;

    public TipInfo(int tipCount, String headUrl){
        this.tipCount = tipCount;
        this.headUrl = headUrl;
    }

    public int getTipCount() {
        return tipCount;
    }

    public void setTipCount(int tipCount) {
        this.tipCount = tipCount;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}

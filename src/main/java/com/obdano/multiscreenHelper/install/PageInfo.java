/*
 * Immutable holder of a page index, one of the three type constants, and a progress value.
 */
package com.obdano.multiscreenHelper.install;

public class PageInfo {
    public static final int TYPE_ONE = 0;
    public static final int TYPE_TWO = 1;
    public static final int TYPE_THREE = 2;

    private int page = 0;
    private int type;
    private int progress;

    /**
     * The two-argument form starts progress at 0. The three-argument form sets it explicitly.
     */
    public PageInfo(int page, int type) {
        this.page = page;
        this.type = type;
        this.progress=0;
    }
    public PageInfo(int page, int type,int progress) {
        this.page = page;
        this.type = type;
        this.progress=progress;
    }

    public int getmType(){
        return type;
    }
    public int getmPage(){
        return page;
    }
    public int getProgress(){
        return progress;
    }

}

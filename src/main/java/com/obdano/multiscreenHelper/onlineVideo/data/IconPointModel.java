/*
 * Extends the title, subtitle and content point model with an icon resource id. The no-argument
 * constructor leaves iconRes at 0; the four-argument one hands the texts to the superclass before
 * storing the icon.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.OnePointDataModel;

public class IconPointModel extends OnePointDataModel {

    private int iconRes;//图标资源id

    public IconPointModel() {
        super();
    }

    public IconPointModel(String title, String subtitle, String content, int iconRes) {
        super(title, subtitle, content);
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}

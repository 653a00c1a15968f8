/*
 * Adds a play type and an image address to the point model. getImg trims the stored address in
 * place, so the field and every later read hold the trimmed value, while null stays null.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.OnePointDataModel;

public class PlayableItem extends OnePointDataModel {

    private int playType;
    private String img;

    public int getPlaytype() {
        return playType;
    }

    public void setPlaytype(int playType) {
        this.playType = playType;
    }

    public String getImg() {
        if (img != null) {
            img = img.trim();
        }
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}

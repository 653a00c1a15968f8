/*
 * A search result entry that adds a cover image address and a lasted string to OnePointDataModel.
 */
package com.obdano.multiscreenHelper.search;

import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.OnePointDataModel;

/**
 * 搜索结果条目，在OnePointDataModel的基础上增加封面图等信息
 *
 */
public class SearchItem extends OnePointDataModel {

    /**
     * 封面图地址
     */
    private String img;

    private String lasted;

    public String getImg() {
        // The stored value is replaced by its trimmed form on read, so every later read returns
        // the same trimmed string.
        if (img != null) {
            img = img.trim();
        }
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLasted() {
        return lasted;
    }

    public void setLasted(String lasted) {
        this.lasted = lasted;
    }
}

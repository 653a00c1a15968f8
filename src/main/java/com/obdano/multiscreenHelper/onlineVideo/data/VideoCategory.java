/*
 * Extends the recommended-category type with a string type id and a last-modified string, both
 * stored as given and null until set. getLastmodify and setLastmodify touch lastModify.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.RecommendVideoCate;

/******************************************************************************
 * 内容描述：视频类型
 *****************************************************************************/
public class VideoCategory extends RecommendVideoCate {

    private String numId;//视频类型id
    private String lastModify;//最后修改

    public String getLastmodify() {
        return lastModify;
    }

    public void setLastmodify(String lastmodify) {
        this.lastModify = lastmodify;
    }

    public String getNumId() {
        return numId;
    }

    public void setNumId(String numID) {
        this.numId = numID;
    }
}

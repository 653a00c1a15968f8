/*
 * Extends CategoryBigVideoDataModel with a description, a countvi number and a source site name.
 * It is plain fields with getters and setters and no logic.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.CategoryBigVideoDataModel;

public class VideoDataModel extends CategoryBigVideoDataModel {
    private String description;
    private int countvi;
    private String fromSiteName;


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCountvi() {
        return countvi;
    }

    public void setCountvi(int countvi) {
        this.countvi = countvi;
    }

    public String getFromSiteName() {
        return fromSiteName;
    }

    public void setFromSiteName(String fromSiteName) {
        this.fromSiteName = fromSiteName;
    }



}

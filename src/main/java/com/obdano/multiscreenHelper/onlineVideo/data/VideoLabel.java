/*
 * Pairs an int label id with a label name, both stored unchanged. The id defaults to 0 and the
 * name to null, and getLabelID and setLabelID touch labelId.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

/******************************************************************************
 * 内容描述：视频标签
 *****************************************************************************/
public class VideoLabel {
    private int labelId;
    private String labelName;

    public int getLabelID() {
        return labelId;
    }

    public void setLabelID(int labelID) {
        this.labelId = labelID;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }
}

/*
 * Mutable pair of a numeric label id and its display name, read and written through getters and
 * setters.
 */
package com.obdano.multiscreenHelper.me.date;

public class LabelInfo {

    private int labelId;
    private String labelName;

    public int getLabelID() {
        return labelId;
    }

    public void setLabelID(int labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }


}

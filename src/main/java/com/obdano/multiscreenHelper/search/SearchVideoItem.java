/*
 * A video search result that adds an update time and a video number to SearchItem, both held as
 * plain strings with getters and setters.
 */
package com.obdano.multiscreenHelper.search;

/**
 * 视频搜索结果条目类，填充视频搜索列表
 * 
 */
public class SearchVideoItem extends SearchItem {

    /**
     * 视频更新时间
     */
    private String lastmodify;

    /**
     * 视频编号
     */
    private String numId;

    public String getLastmodify() {
        return lastmodify;
    }

    public void setLastmodify(String lastmodify) {
        this.lastmodify = lastmodify;
    }

    public String getNumId() {
        return numId;
    }

    public void setNumId(String numId) {
        this.numId = numId;
    }

}

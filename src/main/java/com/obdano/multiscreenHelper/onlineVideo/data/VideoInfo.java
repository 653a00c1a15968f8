/*
 * Describes one video from the cloud catalogue: names, posters, credits, counters, source details
 * and display ids. Accessors store and return values unchanged. Only desc, actor and director
 * start as empty strings and iconId as -1; every other field starts as null or 0. Several accessor
 * names differ from their fields; for example, getmWatch_count reads watchCount.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

/******************************************************************************
 * 内容描述：视频信息
 *****************************************************************************/
public class VideoInfo {
    private int numId;//视频在云端的id
    private String videoName;//视频名称
    private String verticalPoster;//图片
    private String crossPoster;//图片
    /**
     * These three start empty, but their setters accept null, so a non-null value is not
     * guaranteed once a setter has run.
     */
    private String desc = "";//视频介绍
    private String actor = "";//主演
    private String director = "";//导演
    /**
     * Public, so it can be read or written directly as well as through getLasted and setLasted.
     */
    public String lasted;//更新到
    private int heatRate;//热度
    private int source; //视频源
    private String sourceId;//源id
    private String sourceUrl;//视频源地址
    private int watchCount;//观看量
    private int commentCount;//几条评论
    private String format;
    /**
     * typeName and type are separate ints, neither checked against any set of values.
     */
    private int typeName;
    private int type;
    /**
     * Starts at -1 rather than 0, so an unset icon can be told apart from an icon set to 0.
     */
    private int iconId = -1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLasted() {
        return lasted;
    }

    public void setLasted(String lasted) {
        this.lasted = lasted;
    }

    /**
     * The m-prefixed accessors read and write watchCount, commentCount and iconId.
     */
    public int getmWatch_count() {
        return watchCount;
    }

    public void setmWatch_count(int watch_count) {
        this.watchCount = watch_count;
    }

    public int getmComment_count() {
        return commentCount;
    }

    public void setmComment_count(int comment_count) {
        this.commentCount = comment_count;
    }

    public int getmIconId() {
        return iconId;
    }

    public void setmIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getNumID() {
        return numId;
    }

    public void setNumID(int numID) {
        this.numId = numID;
    }

    public String getVideo_name() {
        return videoName;
    }

    public void setVideo_name(String video_name) {
        this.videoName = video_name;
    }

    public String getVertical_poster() {
        return verticalPoster;
    }

    public void setVertical_poster(String vertical_poster) {
        this.verticalPoster = vertical_poster;
    }

    public String getCross_poster() {
        return crossPoster;
    }

    public void setCross_poster(String cross_poster) {
        this.crossPoster = cross_poster;
    }

    public int getHeat_rate() {
        return heatRate;
    }

    public void setHeat_rate(int heat_rate) {
        this.heatRate = heat_rate;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceid() {
        return sourceId;
    }

    public void setSourceid(String sourceid) {
        this.sourceId = sourceid;
    }

    public String getSource_url() {
        return sourceUrl;
    }

    public void setSource_url(String source_url) {
        this.sourceUrl = source_url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getType_name() {
        return typeName;
    }

    public void setType_name(int type_name) {
        this.typeName = type_name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }
}

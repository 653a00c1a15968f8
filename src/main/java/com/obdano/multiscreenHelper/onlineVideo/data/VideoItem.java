/*
 * Data holder describing one video: ids, name, image, description, source fields, format, type,
 * people count, cast, and two UserBrief lists of people. It has only getters and setters.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import java.util.List;

public class VideoItem {
    private String videoID;
    private String videoName;
    /**
     * Both lists stay null until set and are returned as the same list objects that were stored,
     * so callers must check for null.
     */
    private List<UserBrief> haveSawPeople;
    private List<UserBrief> watchingPeople;
    private String videoImg;
    /**
     * desc, actor and director start as empty strings, so their getters return "" rather than null
     * unless a setter is given null. The other object fields start null and the ints start at 0.
     */
    private String desc = "";
    /**
     * source is an int, while sourceID and sourceUrl are strings. All three are set separately,
     * and nothing keeps them consistent with one another.
     */
    private int source;
    private String sourceID;
    private String sourceUrl;
    private String format;
    private int type;
    private int peopleCount;
    private String actor = "";
    private String director = "";

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public List<UserBrief> getHaveSawPeople() {
        return haveSawPeople;
    }

    public void setHaveSawPeople(List<UserBrief> haveSawPeople) {
        this.haveSawPeople = haveSawPeople;
    }

    public List<UserBrief> getWatchingPeople() {
        return watchingPeople;
    }

    public void setWatchingPeople(List<UserBrief> watchingPeople) {
        this.watchingPeople = watchingPeople;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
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

/*
 * Mutable snapshot of what a user is playing: which video and episode, its source site and
 * addresses, its durations and position, and an int play state. No accessor validates or converts,
 * so nulls and zeros pass through. getVideoID and getUserID read the videoId and userId fields
 * despite the capitalised spelling.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

/******************************************************************************
 * 内容描述：视频播放状态
 *****************************************************************************/
public class PlayStatus {
    private String userId; //用户id
    /**
     * Plain int with no allowed range enforced here; it defaults to 0.
     */
    private int playState;// 操作状态
    private String videoName;// 视频名称
    private String videoId;// 视频id
    private String currentPlayTitle;// 当前播放的视频集的标题
    private String srcSite;// 当前播放视频源
    private String mainUrl;// 当前播放视频主地址
    private String playUrl;// 当前播放视频可播放地址
    /**
     * totalDuration and currentPlayDuration have no unit or bounds fixed here and both default to
     * 0. Code that divides the current duration by the total must guard against a total of 0.
     */
    private int totalDuration;// 总时长
    /**
     * Defaults to 0 until set; this class does not fix whether episode counting starts at 0 or 1.
     */
    private int currentPlayNumber;// 当前播放集数
    private int currentPlayDuration;// 当前播放时长
    /**
     * format defaults to null and videoType to 0; neither is checked against any set of values.
     */
    private String format;
    private int videoType;

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getSrcSite() {
        return srcSite;
    }

    public void setSrcSite(String srcSite) {
        this.srcSite = srcSite;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public int getCurrentPlayNumber() {
        return currentPlayNumber;
    }

    public void setCurrentPlayNumber(int currentPlayNumber) {
        this.currentPlayNumber = currentPlayNumber;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public int getCurrentPlayDuration() {
        return currentPlayDuration;
    }

    public void setCurrentPlayDuration(int currentPlayDuration) {
        this.currentPlayDuration = currentPlayDuration;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoID() {
        return videoId;
    }

    public void setVideoID(String videoID) {
        this.videoId = videoID;
    }

    public String getCurrentPlayTitle() {
        return currentPlayTitle;
    }

    public void setCurrentPlayTitle(String currentPlayTitle) {
        this.currentPlayTitle = currentPlayTitle;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getUserID() {
        return userId;
    }

    public void setUserID(String userID) {
        this.userId = userID;
    }
}

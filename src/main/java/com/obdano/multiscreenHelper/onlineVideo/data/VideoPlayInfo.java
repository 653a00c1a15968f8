/*
 * Record of one play of a video: id, location, length, progress, title, address, site and play
 * date, all held as strings. Every field starts empty and every setter turns null into an empty
 * string, so no getter returns null. No format is checked, so length and progress are whatever
 * text the caller supplies.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

/******************************************************************************
 * 内容描述：视频播放信息
 *****************************************************************************/
public class VideoPlayInfo {

    private String videoId;
    private String videoLocation;
    private String videoLength;
    private String videoProgress;
    private String videoTitle;
    private String videoUrl;
    private String videoSite;
    private String videoPlayDate;

    /**
     * These empty defaults, together with the null handling in each setter, keep the getters from
     * returning null.
     */
    public VideoPlayInfo() {
        videoId = "";
        videoLocation = "";
        videoLength = "";
        videoProgress = "";
        videoTitle = "";
        videoUrl = "";
        videoSite = "";
        videoPlayDate = "";
    }

    public String getVideoID() {
        return videoId;
    }

    public void setVideoID(String videoID) {
        // Example: setVideoID(null) stores an empty string, while setVideoID("") stores the empty
        // string as is. Afterwards a missing id cannot be told apart from an empty one.
        if (videoID != null) {
            this.videoId = videoID;
        } else {
            this.videoId = "";
        }
    }

    public String getVideoLocation() {
        return videoLocation;
    }

    public void setVideoLocation(String videoLocation) {
        if (videoLocation != null) {
            this.videoLocation = videoLocation;
        } else {
            this.videoLocation = "";
        }
    }

    public String getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(String videoLength) {
        if (videoLength != null) {
            this.videoLength = videoLength;
        } else {
            this.videoLength = "";
        }
    }

    public String getVideoProgress() {
        return videoProgress;
    }

    public void setVideoProgress(String videoProgress) {
        if (videoProgress != null) {
            this.videoProgress = videoProgress;
        } else {
            this.videoProgress = "";
        }
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    /**
     * The parameter is named videoName, but the value is stored in videoTitle.
     */
    public void setVideoTitle(String videoName) {
        if (videoName != null) {
            this.videoTitle = videoName;
        } else {
            videoTitle = "";
        }
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String url) {
        if (url != null) {
            this.videoUrl = url;
        } else {
            videoUrl = "";
        }
    }

    public String getVideoSite() {
        return videoSite;
    }

    public void setVideoSite(String site) {
        if (site != null) {
            this.videoSite = site;
        } else {
            videoSite = "";
        }
    }

    public String getVideoPlayDate() {
        return videoPlayDate;
    }

    /**
     * The play date is kept as given text; nothing here parses or orders it.
     */
    public void setVideoPlayDate(String date) {
        if (date != null) {
            this.videoPlayDate = date;
        } else {
            videoPlayDate = "";
        }
    }
}

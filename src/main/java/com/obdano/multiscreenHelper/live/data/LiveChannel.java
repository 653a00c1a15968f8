package com.obdano.multiscreenHelper.live.data;

/**
 * 正在直播的推荐节目 (one entry of the recommendation reply, see LiveJsonParser).
 * name is the programme's title, the channel is given by its name in the platform's channel list.
 * The live screen's RecommendAdapter reads posterUrl and channelCode, the video tab's reads
 * wikiCover and channel: the setters keep each pair equal.
 */
public class LiveChannel {

    public String name;
    public String posterUrl;
    public String wikiCover;
    public String channelCode;
    public String channel;
    public String description;

    public void setPoster(String url) {
        posterUrl = url;
        wikiCover = url;
    }

    public void setChannel(String channelName) {
        channelCode = channelName;
        channel = channelName;
    }
}

/*
 * Reports playback progress: media type, current position, total duration, a state code and the
 * URL being played. Position, duration and state start at 0 and the URL at null until set.
 */
package obdano.network.protocol;

/**
 * 多媒体播放状态信息。
 */
public class MediaPlayState {
    /**
     * No accessor exists, so within this class the command code stays 16386 on every instance.
     */
    private int cmd = 16386;

    private String playType; // 媒体类型。

    private int currentPos = 0; // 当前播放位置。

    private int maxDuration = 0; // 媒体文件时长。

    private int playState = 0; // 播放状态。

    private String playUrl = null; // 播放地址。

    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }
}

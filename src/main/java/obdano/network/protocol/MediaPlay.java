/*
 * Describes a request to play media: a command code, a play type, the URL to play, a start
 * position and an auth value. Each field has a plain getter and setter; nothing here validates the
 * URL or bounds the seek position.
 */
package obdano.network.protocol;

/**
 * 媒体播放消息。
 */
public class MediaPlay {
    private int cmd;

    private String playType; // 播放类型。

    private String playUrl; // 播放地址。

    private int seekPos; // 播放起始位置，默认为0。

    private String authValue; // 认证信息。

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getSeekPos() {
        return seekPos;
    }

    public void setSeekPos(int seekPos) {
        this.seekPos = seekPos;
    }

    public String getAuthValue() {
        return authValue;
    }

    public void setAuthValue(String authValue) {
        this.authValue = authValue;
    }

}

/*
 * Carries the system volume as a current and a maximum level, plus a command code and an auth
 * value. The setters store values as given, so nothing keeps curVolume within 0 to maxVolume.
 */
package obdano.network.protocol;

/**
 * 系统音量。
 */
public class Volume {
    private int cmd;

    private int curVolume; // 当前音量。

    private int maxVolume; // 最大音量。

    private String authValue; // 认证信息。

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getCurVolume() {
        return curVolume;
    }

    public void setCurVolume(int curVolume) {
        this.curVolume = curVolume;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public String getAuthValue() {
        return authValue;
    }

    public void setAuthValue(String authValue) {
        this.authValue = authValue;
    }

}

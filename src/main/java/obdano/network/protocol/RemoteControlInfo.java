/*
 * Holds one remote-control key press as a numeric key and a key name, with a command code and an
 * auth value, all read and written through plain accessors.
 */
package obdano.network.protocol;

/**
 * 遥控信息。
 */
public class RemoteControlInfo {

    private int cmd;

    private int remoteKey;

    private String remoteKeyName;

    private String authValue;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    /**
     * The accessors for remoteKey are spelled getRemotekey and setRemotekey, with a lowercase k.
     */
    public int getRemotekey() {
        return remoteKey;
    }

    public void setRemotekey(int remoteKey) {
        this.remoteKey = remoteKey;
    }

    public String getRemoteKeyName() {
        return remoteKeyName;
    }

    public void setRemoteKeyName(String remoteKeyName) {
        this.remoteKeyName = remoteKeyName;
    }

    public String getAuthValue() {
        return authValue;
    }

    public void setAuthValue(String authValue) {
        this.authValue = authValue;
    }

}

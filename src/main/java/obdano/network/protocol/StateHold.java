/*
 * Connection keep-alive message holding a state string and an auth value; its command code stays
 * 25344 because no accessor for it exists.
 */
package obdano.network.protocol;

/**
 * 连接保持信息。
 */
public class StateHold {
    private int cmd = 25344;

    private String stateInfo;

    private String authValue;

    public String getStateInfo() {
        return stateInfo;
    }

    public void setStateInfo(String stateInfo) {
        this.stateInfo = stateInfo;
    }

    public String getAuthValue() {
        return authValue;
    }

    public void setAuthValue(String authValue) {
        this.authValue = authValue;
    }

}

/*
 * Plain holder for a command code, a tool info string and an auth value; each field has one getter
 * and one setter, and nothing here checks them.
 */
package obdano.network.protocol;

public class CommonTool {

    private int cmd;
    private String toolInfo;
    private String authValue;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getToolInfo() {
        return toolInfo;
    }

    public void setToolInfo(String toolInfo) {
        this.toolInfo = toolInfo;
    }

    public String getAuthValue() {
        return authValue;
    }

    public void setAuthValue(String authValue) {
        this.authValue = authValue;
    }

}

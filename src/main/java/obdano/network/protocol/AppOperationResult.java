package obdano.network.protocol;

/**
 * The TV's answer to an app operation: the command it answers, a result code, the install
 * progress and an XML body (app list or device info).
 */
public class AppOperationResult {

    private int cmd;

    private int result;

    private int progress;

    private String appXml;

    public AppOperationResult() {
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getAppXml() {
        return appXml;
    }

    public void setAppXml(String appXml) {
        this.appXml = appXml;
    }
}

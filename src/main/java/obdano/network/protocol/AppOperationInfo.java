/*
 * Mutable carrier for one app request: a command code, an operation type, the app's name, package
 * name, download URL, version code and version name, and an auth value, each read and written
 * through plain accessors. Nothing is validated, so fields left unset stay 0 or null.
 */
package obdano.network.protocol;

/**
 * An app operation asked of the TV: list, device info, install, uninstall, run, cancel.
 */
public class AppOperationInfo {

    private int cmd;

    private int optType;

    private String apkName;

    private String apkPkgName;

    private String apkUrl;

    /**
     * The version code is a String, not an int, so it holds whatever text the sender put in.
     */
    private String apkVersionCode;

    private String apkVersionName;

    private String authValue;

    /**
     * A public no-arg constructor, which Kryo's default instantiation needs if it deserializes
     * this class.
     */
    public AppOperationInfo() {
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getOptType() {
        return optType;
    }

    public void setOptType(int optType) {
        this.optType = optType;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getApkPkgName() {
        return apkPkgName;
    }

    public void setApkPkgName(String apkPkgName) {
        this.apkPkgName = apkPkgName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getApkVersionCode() {
        return apkVersionCode;
    }

    public void setApkVersionCode(String apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
    }

    public String getApkVersionName() {
        return apkVersionName;
    }

    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }

    public String getAuthValue() {
        return authValue;
    }

    public void setAuthValue(String authValue) {
        this.authValue = authValue;
    }
}

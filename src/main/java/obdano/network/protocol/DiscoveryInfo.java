/*
 * Carries the local device's identity for network discovery: attribute, name, versions, platform,
 * local IP, serial number and a JSON string of extra fields. Extra fields are added one key at a
 * time by parsing the stored JSON, inserting the key and writing it back as text. Equality and the
 * hash both rest on devAttr, devName, localIp and softVersion, so two announcements from one
 * device compare equal even when other fields differ.
 */
package obdano.network.protocol;

import com.alibaba.fastjson.JSONObject;

/**
 * 搜索时将本机设备相关信息封装为 DiscoveryInfo 发送。
 */
public class DiscoveryInfo {
    /**
     * No accessor exists, so within this class the command code stays 112 on every instance.
     */
    private int cmd = 112;

    private int devAttr; // 设备属性。

    private String devName; // 设备名称。

    private String protocolVersion; // 协议版本。

    private String platform; // 平台。

    private String softVersion; // 软件版本。

    private String businessInfo; // JSON格式的扩展信息。

    private String localIp;// 本机ip。

    private String serialNumber; // 设备序列号。

    public DiscoveryInfo() {
    }

    public int getDevAttr() {
        return devAttr;
    }

    public void setDevAttr(int devAttr) {
        this.devAttr = devAttr;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getBusinessInfo() {
        return businessInfo;
    }

    public void setBusinessInfo(String businessInfo) {
        this.businessInfo = businessInfo;
    }

    /**
     * Rebuilds the JSON on each call: a null businessInfo starts an empty object, otherwise the
     * stored text is parsed. An existing key gets its value replaced. Example: from null, setting
     * ("a","b") stores {"a":"b"}; then setting ("n",3) stores an object holding both keys.
     */
    public void setBusinessInfo(String key, String value) {
        JSONObject jsBusinessInfo = null;
        if (businessInfo != null)
            jsBusinessInfo = JSONObject.parseObject(businessInfo);
        else
            jsBusinessInfo = new JSONObject();

        jsBusinessInfo.put(key, value);
        businessInfo = jsBusinessInfo.toJSONString();
    }

    /**
     * Same as the String overload, but the value is stored as a JSON number rather than a string.
     */
    public void setBusinessInfo(String key, int value) {
        JSONObject jsBusinessInfo = null;
        if (businessInfo != null)
            jsBusinessInfo = JSONObject.parseObject(businessInfo);
        else
            jsBusinessInfo = new JSONObject();

        jsBusinessInfo.put(key, value);
        businessInfo = jsBusinessInfo.toJSONString();
    }
    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public boolean equals(Object obj) {
        // True only when devAttr matches and this instance's devName, localIp and softVersion are
        // non-null and equal to the other's; serialNumber, platform, protocolVersion and
        // businessInfo are ignored.
        if(obj != null && obj instanceof DiscoveryInfo){
            DiscoveryInfo info = (DiscoveryInfo) obj;
            if (this.devAttr == info.getDevAttr() && this.devName != null && devName.equals(info.getDevName())
                    && this.localIp != null
                    && this.localIp.equals(info.getLocalIp()) && this.softVersion != null && this.softVersion.equals(info.getSoftVersion())) {
                System.out.println("equals");
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = devAttr;
        result = 31 * result + (devName != null ? devName.hashCode() : 0);
        result = 31 * result + (localIp != null ? localIp.hashCode() : 0);
        result = 31 * result + (softVersion != null ? softVersion.hashCode() : 0);
        return result;
    }
}

/*
 * Plain data holder for one app's details in six string fields, each read and written through its
 * own getter and setter with no checks or conversions. Every field stays null until its setter
 * runs, and a setter stores null or empty text as given.
 */
package com.obdano.multiscreenHelper.app.entity;

public class AppInfo2 {

    private String billname;
    private String pic;
    private String appid;
    private String platformid;
    private String seat;
    private String md5value;

    public AppInfo2() {

    }

    public String getBillname() {
        return billname;
    }

    public void setBillname(String billname) {
        this.billname = billname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPlatformid() {
        return platformid;
    }

    public void setPlatformid(String platformid) {
        this.platformid = platformid;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getMd5value() {
        return md5value;
    }

    /**
     * The value is stored as passed; nothing here computes or verifies a checksum.
     */
    public void setMd5value(String md5value) {
        this.md5value = md5value;
    }
}

/*
 * Minimal user record of id, name, avatar address and activity degree, filled by the
 * three-argument constructor or by setters. Nothing is checked or defaulted: unset strings are
 * null and activeDegree is 0.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

/******************************************************************************
 * 内容描述：用户主要信息类
 *****************************************************************************/
public class UserBrief {
    private String userId;
    private String userName;
    private String headUrl;
    private int activeDegree;

    public UserBrief() {
    }

    /**
     * Leaves activeDegree at 0; only setActiveDegree can change it.
     */
    public UserBrief(String userid, String userName, String headUrl) {
        this.userId = userid;
        this.userName = userName;
        this.headUrl = headUrl;
    }

    public String getUserid() {
        return userId;
    }

    public void setUserid(String userid) {
        this.userId = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getActiveDegree() {
        return activeDegree;
    }

    public void setActiveDegree(int activeDegree) {
        this.activeDegree = activeDegree;
    }
}

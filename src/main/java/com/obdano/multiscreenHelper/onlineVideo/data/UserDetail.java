/*
 * Profile of a user for a detail view, including relationship flags and labels. Several getters
 * substitute defaults instead of returning null: id, name, avatar and cover give an empty string,
 * and the two counts give "0". An empty introduction is replaced by a fixed placeholder text.
 * Setters store what they are given without checks.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import com.obdano.multiscreenHelper.me.date.LabelInfo;

import java.util.List;

/******************************************************************************
 * 内容描述：用户详细信息
 *****************************************************************************/
public class UserDetail {
    private String userId;
    private String userName;
    private String headUrl;
    private String coverId;
    private String followersCount;
    private String fansCount;
    private int activeDegree;//活跃度
    private boolean mutualFan;//是否互粉
    private boolean loginUser;//是否是自己
    private boolean isFollowers;//是否已关注
    /**
     * sex, birthday and location start empty, but their getters return whatever was last set, null
     * included.
     */
    private String sex="";
    private String birthday="";
    private String location="";
    private String introduction="";
    private  int watchCount;
    private List labelList;

    public int getWatchCount() {
        return watchCount;
    }

    public void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIntroduction() {
        // An empty introduction is overwritten with the placeholder and kept, so every later call
        // returns the placeholder. A null introduction is returned as null.
        if ("".equals(introduction)) {
            introduction = "来早了，还没简介(∩_∩)~";
        }
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getUserid() {
        return userId == null ? "" : userId;
    }

    public void setUserid(String userid) {
        this.userId = userid;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadUrl() {
        return headUrl == null ? "" : headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getCoverid() {
        return coverId == null ? "" : coverId;
    }

    public void setCoverid(String coverId) {
        this.coverId = coverId;
    }

    /**
     * Counts are kept as strings: a null count reads as "0", but an empty string is returned
     * unchanged.
     */
    public String getFollowersCount() {
        return followersCount == null ? "0" : followersCount;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public String getFansCount() {
        return fansCount == null ? "0" : fansCount;
    }

    public void setFansCount(String fansCount) {
        this.fansCount = fansCount;
    }

    public int getActive_degree() {
        return activeDegree;
    }

    public void setActive_degree(int active_degree) {
        this.activeDegree = active_degree;
    }

    public boolean isMutual_fan() {
        return mutualFan;
    }

    /**
     * Takes a raw int flag: 0 clears mutualFan and 1 sets it, while any other value, for example
     * 2, leaves the previous state untouched.
     */
    public void setMutual_fan(int mutual_fan) {
        if(mutual_fan==0){
            mutualFan=false;
        }else if(mutual_fan==1){
            mutualFan=true;
        }
    }

    public boolean isLoginUser() {
        return loginUser;
    }

    public void setLoginUser(boolean isLoginUser) {
        this.loginUser = isLoginUser;
    }

    public boolean isIsfollowers() {
        return isFollowers;
    }

    public void setIsfollowers(boolean isfollowers) {
        this.isFollowers = isfollowers;
    }


    /**
     * labelList is a raw List. These synchronized accessors guard only the reference swap; the
     * list itself is shared with the caller, not copied.
     */
    public synchronized void setLabelList(List<LabelInfo> labelList) {
        this.labelList = labelList;
    }

    public synchronized List<LabelInfo> getLabelList() {
        return labelList;
    }
}

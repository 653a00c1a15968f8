/*
 * Process-wide holder for the logged-in user's profile, reached through the lazily created
 * singleton from getInstance. The Context-taking getters fall back to the "config" preferences
 * written by LoginPrefs when their field is empty, and they cache what they read. cleanAllInfo
 * resets every field and then blanks those preferences, so the lazy getters reload nothing. Every
 * accessor except the two getLoginOrNot methods is synchronized on the instance.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obdano.multiscreenHelper.me.date.LabelInfo;

import java.util.List;

/******************************************************************************
 * 内容描述：用户信息
 *****************************************************************************/
public class UserInfo {
    private static UserInfo instance;
    private String userId;
    private String userName;
    private String headUrl;
    private String coverId;
    private String sex;
    private String birthday;
    private String location;
    private String introduction;
    private int followersCount;
    private int fansCount;
    private int watchCount;
    private List<LabelInfo> labelList;

    /**
     * Strings start empty rather than null, which the TextUtils.isEmpty checks in the lazy getters
     * treat as not yet loaded; labelList stays null.
     */
    private UserInfo() {
        userId = "";
        userName = "";
        headUrl = "";
        coverId = "";
        followersCount = 0;
        fansCount = 0;
        watchCount = 0;
        sex = "";
        birthday = "";
        location = "";
        introduction = "";
    }

    /**
     * Synchronized on the class, so two threads calling it for the first time at once still get
     * one instance.
     */
    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public synchronized String getUserid(Context mcontext) {
        // Example: if userId is empty and the stored userId preference holds a value, that value
        // is returned and cached. If the preference is missing too, an empty string comes back and
        // the next call reads storage again.
        if (TextUtils.isEmpty(userId)) {
            SharedPreferences share = mcontext.getSharedPreferences("config", Context.MODE_PRIVATE);
            if (share != null) {
                userId = share.getString("userId", "");
            }
        }
        return userId;
    }

    public synchronized void setUserid(String userId) {
        this.userId = userId;
    }

    public synchronized String getUserName(Context mcontext) {
        if (TextUtils.isEmpty(userName)) {
            userName = mcontext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", "");
        }
        return userName;
    }

    public synchronized void setUserName(String userName) {
        this.userName = userName;
    }

    public synchronized String getHeadUrl(Context context) {
        if (TextUtils.isEmpty(headUrl)){
            SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            headUrl = config.getString("headUrl","");
        }

        return headUrl;
    }

    public synchronized void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * Checks only the in-memory userId, without reading preferences or locking. It reports false
     * until a stored id has been loaded or set.
     */
    public Boolean getLoginOrNot() {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        return true;
    }

    /**
     * Goes through getUserid(context), so a stored id is loaded and cached before the check.
     */
    public Boolean getLoginOrNot(Context context) {
        if (TextUtils.isEmpty(getUserid(context))) {
            return false;
        }
        return true;
    }

    public synchronized String getCoverid(Context mcontext) {
        if (TextUtils.isEmpty(coverId)) {
            coverId = mcontext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("coverid", "");
        }
        return coverId;
    }

    public synchronized void setCoverid(String coverId) {
        this.coverId = coverId;
    }

    public synchronized int getFollowersCount() {
        return followersCount;
    }

    public synchronized void setFollowersCount(String followersCount) {
        // The count arrives as a string: "12" becomes 12, null or empty becomes 0, and non-numeric
        // text makes Integer.parseInt throw NumberFormatException to the caller.
        if (!TextUtils.isEmpty(followersCount)) {
            this.followersCount = Integer.parseInt(followersCount);
        } else {
            this.followersCount = 0;
        }
    }

    public synchronized int getFansCount() {
        return fansCount;
    }

    public synchronized void setFansCount(String fansCount) {
        if (!TextUtils.isEmpty(fansCount)) {
            this.fansCount = Integer.parseInt(fansCount);
        } else {
            this.fansCount = 0;
        }
    }

    public synchronized String getSex() {
        return sex;
    }

    public synchronized void setSex(String sex) {
        this.sex = sex;
    }

    public synchronized String getBirthday() {
        return birthday;
    }

    public synchronized void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public synchronized String getLocation() {
        // Returns an empty string for a null location but leaves the field as it is.
        return TextUtils.isEmpty(location)?"":location;
    }

    public synchronized void setLocation(String location) {
        this.location = location;
    }

    public synchronized String getIntroduction() {
        // An empty introduction is replaced by the placeholder text and stored, so later calls
        // return it too; null passes through.
        if ("".equals(introduction)) {
            introduction = "来早了，还没简介(∩_∩)~";
        }
        return introduction;
    }

    public synchronized void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public synchronized int getWatchCount() {
        return watchCount;
    }

    public synchronized void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }

    public synchronized void setLabelList(List<LabelInfo> labelList) {
        this.labelList = labelList;
    }

    public synchronized List<LabelInfo> getLabelList() {
        return labelList;
    }

    public synchronized void cleanAllInfo(Context context){
        userId = "";
        userName = "";
        headUrl = "";
        coverId = "";
        followersCount = 0;
        fansCount = 0;
        watchCount = 0;
        sex = "";
        birthday = "";
        location = "";
        introduction = "";
        labelList = null;
        // Runs after the fields are reset. LoginPrefs writes empty strings for every key, so the
        // lazy getters find nothing to reload.
        LoginPrefs.cleanLoginInfo(context);
    }
}

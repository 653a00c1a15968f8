/*
 * Holds playback state and listener references for one receiver, plus static sharing flags used
 * across the whole process. setCurrentVideoInfo stamps a status with the current user id and
 * refreshes updateTime before storing it. The private parseVideoInfo fills mVideoInfo from the
 * JSON object inside a message string, creating it on first use. The MESDatabase handle is
 * obtained in the constructor, and the two listener interfaces declare the play-state and
 * share-state callbacks.
 */
package com.obdano.multiscreenHelper.onlineVideo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.PlayStatus;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MESDatabase;

public class VideoMessageReceiver {
    private static final String TAG = "VideoMessageReceiver";

    private MediaPlayStateListener mediaPlayStateListener;

    private MediaSharedStateListener mediaSharedStateListener;

    private PlayStatus currentVideoInfo;

    private PlayStatus mVideoInfo;

    private int playNumber = 0;
    /**
     * Holds "-1" until setCurrentVideoInfo replaces it, matching the value used there when no user
     * id is found.
     */
    private String userId = "-1";
    /**
     * The kk pattern gives the hour as 1 to 24, so midnight prints as 24. The value is captured at
     * construction and refreshed by setCurrentVideoInfo.
     */
    private String updateTime = "" + DateFormat.format("yyyy-MM-dd kk:mm:ss",
            System.currentTimeMillis());
    private MESDatabase database;

    public VideoMessageReceiver(Context context) {
        super();
        database = MESDatabase.getMESDatabase(context);
    }

    public MediaSharedStateListener getMediaSharedStateListener() {
        return mediaSharedStateListener;
    }

    public void setMediaSharedStateListener(
            MediaSharedStateListener mediaSharedStateListener) {
        this.mediaSharedStateListener = mediaSharedStateListener;
    }

    public interface MediaSharedStateListener {
        public static final int SHARE_STATE_NONE = 0;
        public static final int SHARE_STATE_ACTIVE = 1;

        public void onSharedSuccessed();

        public void onSharedFail(int model);

        public void onShareExit();
    }

    public MediaPlayStateListener getMediaPlayStateListener() {
        return mediaPlayStateListener;
    }

    public void setMediaPlayStateListener(
            MediaPlayStateListener mediaPlayStateListener) {
        this.mediaPlayStateListener = mediaPlayStateListener;
    }

    public interface MediaPlayStateListener {
        public void onFinish();

        public void onError(int i, int j);

        public void showProgress(final int what, final int value);

        public void onPause();

        public void onResume();

        public void onVideoSizeChangeListener(int width, int height);

        public void release();


    }

    // 视频信息
    public PlayStatus getmVideoInfo() {
        return mVideoInfo;
    }

    public PlayStatus getCurrentVideoInfo() {
        return currentVideoInfo;
    }

    /**
     * MyApplication.instance must already be set. currentVideoInfo must not be null, because it is
     * stamped with the user id before it is stored.
     */
    public void setCurrentVideoInfo(PlayStatus currentVideoInfo) {
        String userid = UserInfo.getInstance().getUserid(
                MyApplication.instance.getApplicationContext());
        if (TextUtils.isEmpty(userid)) {
            userid = "-1";
        }

        updateTime = ""
                + DateFormat.format("yyyy-MM-dd kk:mm:ss",
                System.currentTimeMillis());
        userId = userid;
        currentVideoInfo.setUserID(userid);

        this.currentVideoInfo = currentVideoInfo;

    }

    private void parseVideoInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // Takes the text from the first '{' to the last '}', so anything around the object is
            // ignored. Text without braces makes substring throw, and the catch absorbs it,
            // leaving mVideoInfo as it was.
            JSONObject jsonObject = JSON.parseObject(json.substring(
                    json.indexOf("{"), json.lastIndexOf("}") + 1));
            if (jsonObject != null) {
                // The existing mVideoInfo is reused, so each message overwrites these eleven
                // fields in place instead of building a new status.
                if (mVideoInfo == null) {
                    mVideoInfo = new PlayStatus();
                }
                mVideoInfo.setMainUrl(jsonObject.getString("mainUrl"));
                mVideoInfo.setSrcSite(jsonObject.getString("srcSite"));
                mVideoInfo.setPlayUrl(jsonObject.getString("playUrl"));
                mVideoInfo.setTotalDuration(jsonObject
                        .getInteger("totalDuration"));
                mVideoInfo.setCurrentPlayNumber(jsonObject
                        .getInteger("currentPlayNumber"));
                mVideoInfo.setPlayState(jsonObject.getInteger("playState"));

                mVideoInfo.setCurrentPlayDuration(jsonObject
                        .getInteger("currentPlayDuration"));
                mVideoInfo.setVideoName(jsonObject.getString("videoName"));
                mVideoInfo.setVideoID(jsonObject.getString("videoID"));
                mVideoInfo.setCurrentPlayTitle(jsonObject
                        .getString("currentPlayTitle"));
                mVideoInfo.setUserID(jsonObject.getString("userID"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * These flags are static, so every receiver instance in the process sees the same values.
     */
    public static boolean isShared = false;
    public static String sharedUrl = "";
    public static String sharedName = "";

    /**
     * Starts at 0, the value of MediaSharedStateListener.SHARE_STATE_NONE.
     */
    public static int sharedState = 0;
}

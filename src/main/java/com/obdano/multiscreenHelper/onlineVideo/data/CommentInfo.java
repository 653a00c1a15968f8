/*
 * Plain holder for one comment on a video and, when it is a reply, the comment it answers. Each
 * accessor reads or writes one private field with no checks, so nulls and zero ids pass through
 * unchanged. The accessor names use a different spelling from the fields they touch.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

/******************************************************************************
 * 内容描述：评论信息
 *****************************************************************************/
public class CommentInfo {
    private int videoId;//评论的视频id
    private String videoName;//视频名称
    private int remindId;
    private String userId;//评论者id
    private String nickname;//评论者名
    private String userPhoto;//评论者头像
    private String sCommentDate;//评论时间
    /**
     * Id of this comment itself, read with getS_commentid. It goes with sContent and sCommentDate,
     * while fCommentId and fContent describe the comment being answered.
     */
    private int sCommentId;
    private String sContent;//评论内容
    /**
     * Defaults to 0 when setF_commentid is never called.
     */
    private int fCommentId;//回复的哪条评论id
    private String fContent;//回复的哪条评论

    public int getRemindid() {
        return remindId;
    }

    public void setRemindid(int remindid) {
        this.remindId = remindid;
    }

    public String getUserid() {
        return userId;
    }

    public void setUserid(String userid) {
        this.userId = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUser_photo() {
        return userPhoto;
    }

    public void setUser_photo(String user_photo) {
        this.userPhoto = user_photo;
    }

    public int getS_commentid() {
        return sCommentId;
    }

    public void setS_commentid(int s_commentid) {
        this.sCommentId = s_commentid;
    }

    public String getS_content() {
        return sContent;
    }

    public void setS_content(String s_content) {
        this.sContent = s_content;
    }

    /**
     * The date accessors are spelled s_commt_date but read and write sCommentDate.
     */
    public String getS_commt_date() {
        return sCommentDate;
    }

    public void setS_commt_date(String s_commt_date) {
        this.sCommentDate = s_commt_date;
    }

    public int getF_commentid() {
        return fCommentId;
    }

    public void setF_commentid(int f_commentid) {
        this.fCommentId = f_commentid;
    }

    public String getF_content() {
        return fContent;
    }

    public void setF_content(String f_content) {
        this.fContent = f_content;
    }

    public int getVideoid() {
        return videoId;
    }

    public void setVideoid(int videoid) {
        this.videoId = videoid;
    }

    public String getVideo_name() {
        return videoName;
    }

    public void setVideo_name(String video_name) {
        this.videoName = video_name;
    }
}

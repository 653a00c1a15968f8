/*
 * Data holder for one comment: author, time, text, comment id, praise flag and count, reply count,
 * an attached video, and the int fields setTop and replaced. It carries no logic of its own.
 * ReplyDiscuss extends it for replies, and DiscussLevel pairs it with its replies.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;

public class Discuss {

    private UserBrief person;
    private String time;
    private String comment;
    private int commentID;
    /**
     * praise and praiseCount are independent, since neither setter updates the other. A caller
     * toggling praise has to adjust the count itself.
     */
    private boolean praise;
    private int praiseCount;
    private int secondCommentCount;
    private VideoDataOfUser video;
    private int setTop;
    private int replaced;

    /**
     * Leaves every field at its default, so person stays null until setPerson is called.
     */
    public Discuss() {
        this.person = null;
    }

    /**
     * Sets only the comment fields, so video stays null and setTop and replaced stay 0.
     */
    public Discuss(UserBrief person, String time, String comment, int praiseCount, boolean isPraise,
                   int commentID, int secondCommentCount) {
        this.person = person;
        this.time = time;
        this.comment = comment;
        this.praiseCount = praiseCount;
        this.praise = isPraise;
        this.commentID = commentID;
        this.secondCommentCount = secondCommentCount;
    }

    public UserBrief getPerson() {
        return person;
    }

    public void setPerson(UserBrief person) {
        this.person = person;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getCommentID() {
        return commentID;
    }

    public void setCommentID(int commentID) {
        this.commentID = commentID;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    /**
     * These accessor names, like getSet_top below, are spelled differently from their fields.
     * Search by the accessor spelling when tracing uses.
     */
    public int getSecondcommentcount() {
        return secondCommentCount;
    }

    public void setSecondcommentcount(int secondCommentCount) {
        this.secondCommentCount = secondCommentCount;
    }

    public VideoDataOfUser getVideo() {
        return video;
    }

    public void setVideo(VideoDataOfUser video) {
        this.video = video;
    }

    public int getSet_top() {
        return setTop;
    }

    public void setSet_top(int setTop) {
        this.setTop = setTop;
    }

    public int getReplaced() {
        return replaced;
    }

    public void setReplaced(int replaced) {
        this.replaced = replaced;
    }
}

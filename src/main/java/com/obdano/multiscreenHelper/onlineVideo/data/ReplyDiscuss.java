/*
 * A reply entry that extends Discuss with the UserBrief being replied to, a firstContent text and
 * a name, and inherits every comment field.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

public class ReplyDiscuss extends Discuss {

    private UserBrief replyPerson;
    private String firstContent;
    private String name;

    public UserBrief getReplyPerson() {
        return replyPerson;
    }

    public void setReplyPerson(UserBrief replyPerson) {
        this.replyPerson = replyPerson;
    }

    public String getFirstContent() {
        return firstContent;
    }

    public void setFirstContent(String firstContent) {
        this.firstContent = firstContent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}

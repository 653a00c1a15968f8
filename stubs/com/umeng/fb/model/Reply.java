/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.model.Reply): one message of the feedback
 * conversation, written by the user (TYPE_USER_REPLY) or by the developer (DevReply,
 * TYPE_DEV_REPLY), with its time and whether it has been sent.
 */
package com.umeng.fb.model;

public class Reply {

    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String TYPE_DEV_REPLY = "dev_reply";

    private final String replyId;
    private final String content;
    private final String type;
    private final long createdAt;
    private boolean sent;

    Reply(String replyId, String content, String type, long createdAt, boolean sent) {
        this.replyId = replyId;
        this.content = content;
        this.type = type;
        this.createdAt = createdAt;
        this.sent = sent;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getContent() {
        return content;
    }

    /** TYPE_USER_REPLY or TYPE_DEV_REPLY. */
    public String getType() {
        return type;
    }

    /** When it was written, in milliseconds since 1970. */
    public long getCreatedAt() {
        return createdAt;
    }

    /** False for a user reply that the next sync has still to send. */
    public boolean isSent() {
        return sent;
    }

    void markSent() {
        sent = true;
    }

    @Override
    public String toString() {
        return type + "@" + createdAt + ": " + content;
    }
}

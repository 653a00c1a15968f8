/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.model.DevReply): a message of the feedback
 * conversation written by the developer (here: the stand-in's answer to a user reply, made when
 * Conversation.sync sends it).
 */
package com.umeng.fb.model;

public class DevReply extends Reply {

    DevReply(String replyId, String content, long createdAt) {
        super(replyId, content, TYPE_DEV_REPLY, createdAt, true);
    }
}

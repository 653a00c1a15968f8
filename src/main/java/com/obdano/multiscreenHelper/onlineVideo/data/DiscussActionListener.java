/*
 * Callbacks for discussion actions: posting a comment, praising one by id, replying to a top-level
 * comment, expanding or collapsing its replies, and supplying the video id.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

public interface DiscussActionListener {
    void addDiscuss();

    void addDiscussPraise(int discussID);

    void addLevelBDiscuss(int discussAID, String replyingPersonName, String content);

    void addMoreReply(int num, int discussID, int type);


    void cancelMoreReply(int num, int discussID, int type);

    int getVideoID();
}

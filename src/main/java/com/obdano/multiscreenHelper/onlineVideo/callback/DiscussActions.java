/*
 * Calls a discussion view makes on its host: add a comment, praise one, reply by ID, and load or
 * cancel replies by range.
 */
package com.obdano.multiscreenHelper.onlineVideo.callback;

public interface DiscussActions {
    void addDiscuss();

    int getVideoID();

    void addDiscussPraise(int position);

    void addLevelBDiscuss(int discussID, String content, String replyName);

    void addMoreReply(int discussID, int start, int count);

    void cancelMoreReply(int position, int start, int count);
}

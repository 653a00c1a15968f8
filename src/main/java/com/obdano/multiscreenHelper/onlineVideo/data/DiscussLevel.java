/*
 * Pairs one top-level Discuss with its list of ReplyDiscuss replies. The list is stored as given,
 * so it is null until set.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import java.util.List;

public class DiscussLevel {

    private Discuss discussLevelA;
    private List<ReplyDiscuss> discussLevelBs;

    public Discuss getDiscussLevelA() {
        return discussLevelA;
    }

    public void setDiscussLevelA(Discuss discussLevelA) {
        this.discussLevelA = discussLevelA;
    }

    public List<ReplyDiscuss> getDiscussLevelBs() {
        return discussLevelBs;
    }

    public void setDiscussLevelBs(List<ReplyDiscuss> discussLevelBs) {
        this.discussLevelBs = discussLevelBs;
    }

}

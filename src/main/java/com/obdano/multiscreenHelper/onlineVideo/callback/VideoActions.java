/*
 * Operations a video screen asks its host to carry out: history, favourites and a watch counter.
 */
package com.obdano.multiscreenHelper.onlineVideo.callback;

import com.obdano.multiscreenHelper.onlineVideo.data.PlayStatus;

/**
 * 视频相关接口
 */
public interface VideoActions {
    /**添加历史记录**/
    void addHistory(PlayStatus status);

    /**
     * 添加收藏
     */
    void addStore();

    /**
     * 删除收藏
     */
    void cancelStore();

    /**
     * Takes no arguments, so the implementer must already know which video is meant.
     */
    void addWatchCount();
}

/*
 * Three sequential int options, each derived from the one before: none is 0, first is 1 and second
 * is 2.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

/******************************************************************************
 * 内容描述：状态常量
 *****************************************************************************/
public interface StatusConstants {
    int OPTION_NONE = 0;
    int OPTION_FIRST = OPTION_NONE + 1;
    int OPTION_SECOND = OPTION_FIRST + 1;
}

package com.obdano.multiscreenHelper.box.mediacloud;

/**
 * Maps a play state reported by the TV for shared media onto the index that the phone-side
 * player dispatches on:
 * 0 started/error, 1 playing (progress), 2 paused, 3 finished, 4 stopped (exit).
 * The TV reports 0 error, 1 playing, 2 paused, 3 finished and 4 exit for every kind of media;
 * for an image, 0 means the picture could not be shown, which the slideshow treats as a
 * start so it can move on to the next picture.
 */
public class PlayerState {

    public enum MediaType {
        MEDIA_TYPE_IMAGE, MEDIA_TYPE_MUSICORVIDEO
    }

    public static final int STATE_ERROR = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_EXIT = 4;

    /** Index returned for a state the TV should not send. */
    public static final int INDEX_UNKNOWN = -1;

    /**
     * @param mediaType whether the report is for a shared picture or for music/video; both use
     *                  the same state numbers, the caller tells them apart when it dispatches
     * @param playState the state number from the TV's report
     * @return 0..4 as described above, or INDEX_UNKNOWN for an unknown state
     */
    public static int getPlayerStateIndex(MediaType mediaType, int playState) {
        switch (playState) {
            case STATE_ERROR:
                return 0;
            case STATE_PLAYING:
                return 1;
            case STATE_PAUSED:
                return 2;
            case STATE_FINISHED:
                return 3;
            case STATE_EXIT:
                return 4;
            default:
                return INDEX_UNKNOWN;
        }
    }
}

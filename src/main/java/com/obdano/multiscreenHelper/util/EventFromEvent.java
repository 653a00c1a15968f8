package com.obdano.multiscreenHelper.util;

/**
 * An EventBus message that says where a state change came from:
 * 1 the heartbeat to the TV is up, 2 playback stopped, 3 media state changed,
 * 4 the TV disconnected (playback on it closed), 5 an install has ended.
 */
public class EventFromEvent {

    public static final int FROM_HEARTBEAT_UP = 1;
    public static final int FROM_STOP_PLAY = 2;
    public static final int FROM_MEDIA_STATE = 3;
    public static final int FROM_DISCONNECT = 4;
    public static final int FROM_INSTALL_END = 5;

    private final int mEventFrom;

    public EventFromEvent(int eventFrom) {
        this.mEventFrom = eventFrom;
    }

    public int getmEventFrom() {
        return mEventFrom;
    }

    @Override
    public String toString() {
        return "EventFromEvent{" + mEventFrom + "}";
    }
}

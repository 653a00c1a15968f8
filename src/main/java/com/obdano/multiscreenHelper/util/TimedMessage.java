/*
 * Pairs a message text with an integer time, which defaults to 1 when the constructor is not given
 * one.
 */
package com.obdano.multiscreenHelper.util;

public class TimedMessage {
    private String message;
    private int time;

    public int getTime() {
        return time;
    }
    public String getMessage() {
        return message;
    }

    public TimedMessage(String message) {
        this.message = message;
        this.time = 1;
    }
    public TimedMessage(String message, int time) {
        this.message = message;
        this.time = time;
    }
}

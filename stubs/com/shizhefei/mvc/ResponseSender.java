/*
 * Stand-in for the MVC list-refresh helper (com.shizhefei.mvc): the channel through which a data
 * source answers one refresh or load-more request. It may be called from any thread; the helper
 * hands the answer to the adapter and the views on the UI thread. One request takes one answer.
 */
package com.shizhefei.mvc;

public interface ResponseSender<DATA> {

    /** Delivers the page (or the whole list, as the source decides) that the request loaded. */
    void sendData(DATA data);

    /** Reports that the request failed. */
    void sendError(Exception exception);
}

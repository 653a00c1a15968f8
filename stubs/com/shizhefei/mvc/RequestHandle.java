/*
 * Stand-in for the MVC list-refresh helper (com.shizhefei.mvc): the handle of one running request
 * of a data source. A data source returns one for each request it starts, so the helper can cancel
 * the request when a newer refresh replaces it or the screen is destroyed.
 */
package com.shizhefei.mvc;

public interface RequestHandle {

    /** Cancels the request; its answer, if it still comes, is ignored. */
    void cancle();

    /** True while the request has not yet been answered or cancelled. */
    boolean isRunning();
}

/*
 * Stand-in for the MVC list-refresh helper's request handle, under the name the decompiler gave it
 * (com.shizhefei.a.m = com.shizhefei.mvc.RequestHandle). A data source returns one for each
 * request it starts, so the helper can cancel the request when a newer refresh replaces it or the
 * screen is destroyed. This holds the members; com.shizhefei.mvc.RequestHandle extends it, so a
 * RequestHandle can be returned wherever an m is expected.
 */
package com.shizhefei.a;

public interface m {

    /** Cancels the request; its answer, if it still comes, is ignored. */
    void cancle();

    /** True while the request has not yet been answered or cancelled. */
    boolean isRunning();
}

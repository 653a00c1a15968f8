package com.obdano.multiscreenHelper.onlineVideo.views.scroll;

/**
 * Told by DetailLayoutBuilder how far its page has scrolled.
 */
public interface ScrollCallback {

    /**
     * @param actionBarAlpha the action bar background's alpha for the new scroll position, 0
     *                       (header fully shown) to 255 (header scrolled away)
     */
    void onScroll(int actionBarAlpha);

    /**
     * Called when the header crosses the top edge.
     *
     * @param isTop true when the header has scrolled away under the action bar, false when it
     *              shows again
     */
    void onHeaderScroll(boolean isTop);
}

package com.obdano.multiscreenHelper.util;

import com.obdano.multiscreenHelper.onlineVideo.data.Constants;

/**
 * The app store's name for the shared constants: its nested types (PullState, VideoSource,
 * EpgUrls) are those of {@link Constants}, inherited, not copied.
 */
public final class EventConstConfig extends Constants {

    private EventConstConfig() {
    }
}

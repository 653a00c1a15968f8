/*
 * Callback for a screen that either shows a channel list or reports no data.
 */
package com.obdano.multiscreenHelper.live.view;

import com.obdano.multiscreenHelper.live.data.Channel;

import java.util.List;

public interface ChannelListView {

    void showSuccess(List<Channel> channelList);

    void showNoData();

}

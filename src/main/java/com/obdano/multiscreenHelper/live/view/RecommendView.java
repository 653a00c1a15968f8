/*
 * Callback for the recommend screen: loading, failure, network loss, or a list of recommendations.
 */
package com.obdano.multiscreenHelper.live.view;

import com.obdano.multiscreenHelper.live.data.LiveChannel;

import java.util.List;

public interface RecommendView {

    void showLoading();

    void showFail();

    void showNetdisconn();

    void showSuccess(List<LiveChannel> recommendList);

}

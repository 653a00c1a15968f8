/*
 * Callback for a screen showing a loading state, then categories mapped to their channel lists.
 */
package com.obdano.multiscreenHelper.live.view;

import com.obdano.multiscreenHelper.live.data.Channel;

import java.util.LinkedHashMap;
import java.util.List;

public interface CategoryView {

    void showLoading();

    void showSuccess(LinkedHashMap<String, List<Channel>> map, String category);

}
